/*
 * Produces 6-character keys from alphaNumericString and rerolls until the key is not in
 * generatedKeys. Every key handed out is remembered, so keys never repeat until dispose clears the
 * set.
 */
package com.lib.engine.engine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;
import java.util.Set;

/**
 * Use method {@link RandomKeyGenerator#generateKey()} for generating
 * alpha-numeric String
 * All generated keys are stored
 * <p>
 * If any object calls {@link com.badlogic.gdx.utils.Disposable#dispose()} method,
 * all generated keys are cleared
 */
public class RandomKeyGenerator implements Disposable {

    private final Set<String> generatedKeys;
    private final String alphaNumericString;

    RandomKeyGenerator() {
        generatedKeys = new HashSet<>();
        alphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                + "0123456789"
                + "abcdefghijklmnopqrstuvxyz";
    }

    public String generateKey() {
        String generatedKey = generateRandom();
        // No retry limit: the more keys are stored, the more rerolls each call can need.
        while (generatedKeys.contains(generatedKey)) {
            generatedKey = generateRandom();
        }
        generatedKeys.add(generatedKey);
        return generatedKey;
    }

    private String generateRandom() {
        int count = 6;
        StringBuilder builder = new StringBuilder(count);

        // Post-decrement runs the body for count 6 down to 1, giving exactly six characters.
        while (count-- != 0) {
            // libGDX MathUtils.random(int, int) includes both ends, so length - 1 still reaches
            // the last character.
            int character = MathUtils.random(0, alphaNumericString.length() - 1);
            builder.append(alphaNumericString.charAt(character));
        }
        return builder.toString();
    }

    @Override
    public void dispose() {
        generatedKeys.clear();
    }
}

/*
 * Hands out a fresh builder that reads its font from the given internal file path.
 */
package com.lib.engine.impl.builders;

import com.lib.engine.api.builders.FontBuilder;

public class FontBuilderFactory {

    public static FontBuilder newBuilder(String fontPath) {
        return new FontBuilderImpl(fontPath);
    }
}

/*
 * Moves an element's alpha toward a target over a set time, one step per call to change. The step
 * size comes from a sine-shaped speed curve fed by how far the alpha has already moved from its
 * starting value.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.characteristics.Fadable;
import com.lib.engine.util.functions.MathFunctions;

public class FadableChangeable<T extends Fadable> extends AbstractChangeable<T> {

    private final float finalAlpha;
    private final float alphaChangeToMake;
    private final float initialAlpha;

    FadableChangeable(T fadable, float timeToChange, float finalAlpha) {
        super(fadable, timeToChange);
        this.finalAlpha = finalAlpha;
        // Taken from the element's alpha at construction, so the fade starts from wherever the
        // element currently is; a negative value means fading down.
        alphaChangeToMake = calculateAlphaChangeLeft();
        initialAlpha = fadable.getAlpha();
    }

    @Override
    public void setFinalValues() {
        element.setAlpha(finalAlpha);
    }

    @Override
    public boolean change(float deltaTime) {
        final float alphaAbs = MathFunctions.calculateSinSpeed(initialAlpha - element.getAlpha(), alphaChangeToMake, timeToChange) * deltaTime;
        // Snaps to the target when the remaining gap is no larger than this frame's step, which
        // prevents overshoot, or when start and target were equal; e.g. fading to 1.0 with 0.02
        // left and a step of 0.05 sets 1.0 and reports done.
        if (Math.abs(calculateAlphaChangeLeft()) <= Math.abs(alphaAbs) || alphaChangeToMake == 0) {
            setFinalValues();
            return true;
        }
        element.changeAlphaBy(alphaAbs);
        return false;
    }

    public float getFinalAlpha() { return finalAlpha; }

    public float getAlphaChangeToMake() { return alphaChangeToMake; }

    public float getInitialAlpha() { return initialAlpha; }

    private float calculateAlphaChangeLeft() {
        return finalAlpha - element.getAlpha();
    }
}

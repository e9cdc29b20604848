/*
 * Turns an element's rotation toward a target angle over a set time. Each frame's step comes from
 * the sine-shaped speed curve, fed by the rotation already applied since the start. The element is
 * rotated by that step until the remaining angle fits within one step.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.characteristics.Rotatable;
import com.lib.engine.util.functions.MathFunctions;

public class RotatableChangeable<T extends Rotatable> extends AbstractChangeable<T> {

    private final float finalRotation;
    private final float rotationToMake;
    private final float initialRotation;

    RotatableChangeable(T rotatable, float timeToChange, float finalRotation) {
        super(rotatable, timeToChange);
        this.finalRotation = finalRotation;
        // Signed difference taken at construction with no angle wrapping, so going from 350 to 10
        // turns back by 340 rather than forward by 20.
        rotationToMake = calculateRotationLeft();
        initialRotation = rotatable.getRotation();
    }

    @Override
    public void setFinalValues() {
        element.setRotation(finalRotation);
    }

    @Override
    public boolean change(float deltaTime) {
        final float rotation = MathFunctions.calculateSinSpeed(initialRotation - element.getRotation(), rotationToMake, timeToChange) * deltaTime;
        // Compares magnitudes so the finish test works in either turning direction; a zero total
        // rotation finishes on the first call.
        if (Math.abs(calculateRotationLeft()) <= Math.abs(rotation) || rotationToMake == 0) {
            setFinalValues();
            return true;
        }

        element.rotate(rotation);
        return false;
    }

    public float getFinalRotation() {
        return finalRotation;
    }

    public float getRotationToMake() {
        return rotationToMake;
    }

    public float getInitialRotation() {
        return initialRotation;
    }

    private float calculateRotationLeft() {
        return finalRotation - element.getRotation();
    }
}

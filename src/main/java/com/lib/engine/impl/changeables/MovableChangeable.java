/*
 * Moves an element in a straight line toward a target point over a set time. Each call to change
 * computes a step length from the sine-shaped speed curve, using the distance already covered from
 * the start point, and then translates the element that far. The direction to the target is
 * recomputed every frame from the current position, so the element keeps heading at the target
 * even if other code moves it.
 */
package com.lib.engine.impl.changeables;

import com.badlogic.gdx.math.Vector2;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.util.functions.MathFunctions;

public class MovableChangeable<T extends Positionable> extends AbstractChangeable<T> {

    private final float finalX;
    private final float finalY;
    private final float initialDistance;
    private final float initialX;
    private final float initialY;

    MovableChangeable(T positionable, float timeToChange, float finalX, float finalY) {
        super(positionable, timeToChange);
        this.finalX = finalX;
        this.finalY = finalY;
        // Measured from the element's position at construction, the same point stored as the
        // initial coordinates, so this is the straight start-to-target distance.
        initialDistance = calculateCurrentDistance();
        initialX = positionable.getX();
        initialY = positionable.getY();
    }

    @Override
    public void setFinalValues() {
        element.setPosition(finalX, finalY);
    }

    @Override
    public boolean change(float deltaTime) {
        final float magnitude = MathFunctions.calculateSinSpeed(
                MathFunctions.distance(initialX, initialY, element.getX(), element.getY()), initialDistance, timeToChange) * deltaTime;

        final float currentDistance = calculateCurrentDistance();
        // Finishes by snapping to the target when this step would reach or pass it, when it is
        // closer than 0.1, or when the start was already closer than 0.1; e.g. 0.05 left with a
        // step of 0.3 ends the move.
        if (currentDistance <= magnitude || currentDistance < 0.1f || initialDistance < 0.1f) {
            setFinalValues();
            return true;
        }

        final float angle = MathFunctions.pointsAngle(element.getX(), element.getY(), finalX, finalY);
        final Vector2 vector = MathFunctions.angleToVec(angle, magnitude);

        element.translate(vector.x, vector.y);
        return false;
    }

    public float getFinalX() {
        return finalX;
    }

    public float getFinalY() {
        return finalY;
    }

    public float getInitialDistance() {
        return initialDistance;
    }

    public float getInitialX() {
        return initialX;
    }

    public float getInitialY() {
        return initialY;
    }

    private float calculateCurrentDistance() {
        return MathFunctions.distance(finalX, finalY, element.getX(), element.getY());
    }
}

package com.lib.engine.util.functions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * General math functions that are very useful.
 */
public final class MathFunctions {
    /**
     * One shared vector, so callers must copy results before the next call.
     */
    private static final Vector2 utilVec = new Vector2();

    /**
     * Calculate the distance between two points
     *
     * @param x1 the x of the first point
     * @param y1 the y of the first point
     * @param x2 the x of the second point
     * @param y2 the y of the second point
     * @return the distance between them
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float xDiff = x1 - x2, yDiff = y1 - y2;
        // For example, (0, 0) to (3, 4) gives 5.
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Calculate the angle of the line from the first point to the second point
     *
     * @param x1 the x of the first point
     * @param y1 the y of the first point
     * @param x2 the x of the second point
     * @param y2 the y of the second point
     * @return the angle between them
     */
    public static float pointsAngle(float x1, float y1, float x2, float y2) {
        // The result is in radians, e.g. (0, 0) to (0, 1) gives about 1.571.
        return MathUtils.atan2((y2 - y1), (x2 - x1));
    }

    /**
     * Create a vector that has the specified angle and length.
     * The returned vector is shared and overwritten by the next call.
     *
     * @param angle the angle of the new vector
     * @param length the length of the new vector
     * @return the created vector
     */
    public static Vector2 angleToVec(float angle, float length){
        // The angle is in radians.
        return utilVec.set(MathUtils.cos(angle) * length, MathUtils.sin(angle) * length);
    }

    /**
     * Calculates the speed from the container and moving object.<br>
     * This method uses sin() of the clamped ratio of object radius to container radius,
     * scaled by the container radius divided by the time the change takes.
     *
     * @param objectRadius is the objects radius
     * @param containerRadius is the containers radius, its sign gives the direction
     * @param time is the time the whole change takes
     * @return the calculated speed
     */
    public static float calculateSinSpeed(float objectRadius, float containerRadius, float time) {
        // The sign of the container radius sets the direction; 0 gives a speed of 0 or NaN.
        float dir = Math.signum(containerRadius);
        containerRadius = Math.abs(containerRadius);
        objectRadius = Math.abs(objectRadius);

        float div = objectRadius / containerRadius;
        // A time of 0 makes the result infinite or NaN.
        float mul = dir * containerRadius / time;
        // The ratio is clamped to 0.125 to 0.9, so the sine argument stays between about 0.384 and
        // 2.768 radians.
        float sinedDiv = Math.max(Math.min(div, 0.9f), 0.125f) * 3.075f;

        // For example, radii 1 and 2 with time 4 give ratio 0.5 and mul 0.5, so about 1.0.
        return 2 * mul * MathUtils.sin(sinedDiv);
    }

    /**
     * Rounds the value up to a multiple of the given margin; a value of zero yields the margin itself.
     *
     * @param toRound is the value
     * @param margin is the given margin
     * @return the rounded value
     */
    public static float roundToHigherMultiplier(float toRound, float margin) {
        // Zero returns one margin instead of 0.
        if(toRound == 0) {
            return margin;
        }

        // For example, 7 with margin 5 gives 10, 10 stays 10, and -7 gives -5.
        return MathUtils.ceil(toRound / margin) * margin;
    }
}

/*
 * Characteristic with a rotation in degrees, set absolutely or changed relatively.
 */
package com.lib.engine.api.characteristics;

public interface Rotatable extends Characteristic {

    float getRotation();

    void setRotation(float degrees);

    void rotate(float degree);
}

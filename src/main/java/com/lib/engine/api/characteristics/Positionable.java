/*
 * Characteristic with an x/y position, set absolutely or moved relatively by translate.
 */
package com.lib.engine.api.characteristics;

public interface Positionable extends Characteristic {

    float getX();

    float getY();

    void setPosition(float x, float y);

    void translate(float x, float y);
}

/*
 * Characteristic with a width and height, read separately and set together.
 */
package com.lib.engine.api.characteristics;

public interface Resizeable extends Characteristic {

    void setSize(float w, float h);

    float getWidth();

    float getHeight();
}

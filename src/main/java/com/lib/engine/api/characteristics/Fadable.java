/*
 * Characteristic with an alpha value that can be read, set outright or shifted.
 */
package com.lib.engine.api.characteristics;

public interface Fadable extends Characteristic {

    float getAlpha();

    void setAlpha(float alpha);

    void changeAlphaBy(float sum);
}

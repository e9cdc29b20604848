package com.lib.engine.api.changeables;

import com.lib.engine.api.characteristics.Characteristic;

/**
 * Fluent builder: start() names the characteristic and amount, then rotatable, movable and fadable
 * add effects before build() returns one Changeable.
 */
public interface ChangeableBuilder {

    /**
     * Add effect
     * For @param characteristic use only class from {@link com.lib.engine.api.characteristics.Characteristic}
     * @param amountToChange is change
     * @return ChangeableBuilder
     */
    <T extends Characteristic> ChangeableBuilder start(T characteristic, float amountToChange);

    /**
     * Set rotatable delta
     * @param deltaDegree is delta degree
     * @return ChangeableBuilder
     */
    ChangeableBuilder rotatable(float deltaDegree);

    /**
     * Set movable delta
     * @param deltaX is x delta
     * @param deltaY is y delta
     * @return ChangeableBuilder
     */
    ChangeableBuilder movable(float deltaX, float deltaY);

    /**
     * Set fadable delta
     * @param deltaAlpha is delta
     * @return ChangeableBuilder
     */
    ChangeableBuilder fadable(float deltaAlpha);

    /**
     * @return changeable with some effects
     */
    Changeable build();
}

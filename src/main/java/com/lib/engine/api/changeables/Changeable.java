package com.lib.engine.api.changeables;

import com.lib.engine.api.characteristics.Characteristic;

/**
 * Changer calls change() every update until it returns true; setFinalValues() is called instead
 * when the change has no time to run.
 */
public interface Changeable<T extends Characteristic>  extends Characteristic {

    /**
     * Change any character's values
     * To define values of change() use method start of {@link ChangeableBuilder}
     * @param delta - delta time to define frame to velocity
     * @return true - if change is done, else false
     */
    boolean change(float delta);

    /**
     * Set values of changeable
     */
    void setFinalValues();

    T getCharacteristic();
}

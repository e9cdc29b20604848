/*
 * A Changeable that can take in further changeables of the same characteristic type through
 * addChangeable.
 */
package com.lib.engine.api.changeables;

import com.lib.engine.api.characteristics.Characteristic;

public interface MultiChangeable<T extends Characteristic> extends Changeable<T> {

    void addChangeable(Changeable<T> changeable);
}

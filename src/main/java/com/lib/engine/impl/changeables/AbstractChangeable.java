/*
 * Holds the element a timed change acts on and the change's duration, and answers identity queries
 * by delegating to that element, so a change is identified by the element it drives. Subclasses
 * read both fields directly in their per-frame steps.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.characteristics.Characteristic;

public abstract class AbstractChangeable<T extends Characteristic> implements Changeable<T> {

    final T element;
    final float timeToChange;

    AbstractChangeable(T element, float timeToChange) {
        this.element = element;
        this.timeToChange = timeToChange;
    }

    @Override
    public T getCharacteristic() { return element; }

    @Override
    public String getId() {
        return element.getId();
    }

    @Override
    public boolean idEquals(String id) {
        return element.idEquals(id);
    }

    public float getTimeToChange() { return timeToChange; }

}

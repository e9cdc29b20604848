/*
 * Groups several changes that all act on the same element and runs them as one change. The
 * characteristic and identity come from the first entry. Both constructors and addChangeable
 * reject entries whose id differs, so the group always refers to a single element. setFinalValues
 * snaps every entry to its target.
 */
package com.lib.engine.impl.changeables;

import com.badlogic.gdx.utils.Array;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.MultiChangeable;
import com.lib.engine.api.characteristics.Characteristic;

public class MultiChangeableImpl<T extends Characteristic> implements MultiChangeable<T> {

    private final Array<Changeable<T>> changeables;

    MultiChangeableImpl(Changeable<T> changeable) {
        // The single-entry form needs no id check and is never empty, so first() always has an
        // entry.
        changeables = Array.with(changeable);
    }

    MultiChangeableImpl(Array<Changeable<T>> array) {
        if (array.isEmpty()) {
            throw new IllegalArgumentException("At least one changeable should be present in array");
        }

        // Comparing each adjacent pair is enough, because if every neighbour matches then all ids
        // match; e.g. ids a, a, b fail at the second pair.
        for (int i = 0; i < array.size - 1; i++) {
            if (!array.get(i).idEquals(array.get(i + 1).getId())) {
                throw new IllegalArgumentException("All Changeables should contain the same element");
            }
        }

        // Copied into a new array so that later edits to the caller's array do not affect the
        // group.
        changeables = new Array<>(array);
    }

    @Override
    public T getCharacteristic() {
        return changeables.first().getCharacteristic();
    }

    @Override
    public boolean change(float deltaTime) {
        boolean done = true;
        // Indexes the backing items directly, bounded by size, because that backing array can be
        // longer than the number of entries.
        for (int i = 0; i < changeables.size; i++) {
            // Every change runs each frame; a finished one holds its final values, and the whole
            // change is done once all of them are.
            if (!changeables.items[i].change(deltaTime)) {
                done = false;
            }
        }

        return done;
    }

    @Override
    public void setFinalValues() {
        for (int i = 0; i < changeables.size; i++) {
            changeables.items[i].setFinalValues();
        }
    }

    @Override
    public String getId() {
        return changeables.first().getId();
    }

    @Override
    public boolean idEquals(String id) {
        return changeables.first().idEquals(id);
    }

    @Override
    public void addChangeable(Changeable<T> changeable) {
        if (!changeable.idEquals(changeables.first().getId())) {
            throw new IllegalArgumentException("All Changeables should contain the same element");
        }
        changeables.add(changeable);
    }
}

/*
 * Builds one combined change that drives several properties of the same element over the same
 * duration. start sets the element and time and clears any partial result. Each of fadable,
 * rotatable and movable checks the element's type, creates the matching change, and either starts
 * the combined change with it or appends it. build returns the result and resets the builder for
 * reuse, throwing if no property was added since start.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.changeables.MultiChangeable;
import com.lib.engine.api.characteristics.Characteristic;
import com.lib.engine.api.characteristics.Fadable;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.characteristics.Rotatable;

public class MultiChangeableBuilder implements ChangeableBuilder  {

    private Characteristic element;
    private float timeToChange;
    private MultiChangeable<Changeable> result;

    /**
     * Starts empty; start must be called with an element before any property method, because a
     * null element fails every instanceof check below.
     */
    MultiChangeableBuilder() {
        start(null, 0);
    }

    @Override
    public <T extends Characteristic> ChangeableBuilder start(T element, float timeToChange) {
        result = null;
        this.element = element;
        this.timeToChange = timeToChange;

        return this;
    }

    @Override
    public ChangeableBuilder fadable(float finalAlpha) {
        // Checked before creating the change so that an element lacking the property fails with a
        // clear message instead of a ClassCastException.
        if (!(element instanceof Fadable)) {
            throw new IllegalArgumentException("Given element is not Fadable");
        }
        createWithOrAdd(new FadableChangeable<>((Fadable) element, timeToChange, finalAlpha));
        return this;
    }

    @Override
    public ChangeableBuilder rotatable(float finalRotation) {
        if (!(element instanceof Rotatable)) {
            throw new IllegalArgumentException("Given element is not Rotatable");
        }
        createWithOrAdd(new RotatableChangeable<>((Rotatable) element, timeToChange, finalRotation));
        return this;
    }

    @Override
    public ChangeableBuilder movable(float finalX, float finalY) {
        if (!(element instanceof Positionable)) {
            throw new IllegalArgumentException("Given element is not Positionable");
        }
        createWithOrAdd(new MovableChangeable<>((Positionable) element, timeToChange, finalX, finalY));
        return this;
    }

    @Override
    public Changeable build() {
        MultiChangeable<Changeable> result = this.result;
        if (result == null) {
            throw new IllegalStateException("Changeable is not built yet!");
        }
        // Reset before returning, so a second build without a new start and property calls throws
        // instead of handing out the same object again.
        start(null, 0);
        return result;
    }

    private void createWithOrAdd(Changeable changeable) {
        MultiChangeable<Changeable> result = this.result;
        if (result == null) {
            // The first property creates the group; later ones are appended, which also checks
            // that they act on the same element.
            this.result = new MultiChangeableImpl<>(changeable);
        } else {
            result.addChangeable(changeable);
        }
    }
}

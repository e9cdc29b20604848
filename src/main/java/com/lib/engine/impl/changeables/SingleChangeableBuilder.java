/*
 * Builds exactly one change for an element. start sets the element and time, then one of fadable,
 * rotatable or movable creates the change. build returns it and resets the builder for the next
 * start. A second property call before build throws and points to the combined builder.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.characteristics.Characteristic;
import com.lib.engine.api.characteristics.Fadable;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.characteristics.Rotatable;

public class SingleChangeableBuilder implements ChangeableBuilder {

    private Characteristic element;
    private Changeable result;
    private float timeToChange;

    SingleChangeableBuilder() {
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
        checkAlreadyBuilt();
        // There is no type check here, so an element lacking the property fails at the cast with a
        // ClassCastException. A null element passes the cast and fails when the change reads its
        // starting value.
        result = new FadableChangeable<>((Fadable) element, timeToChange, finalAlpha);
        return this;
    }

    @Override
    public ChangeableBuilder rotatable(float finalRotation) {
        checkAlreadyBuilt();
        result = new RotatableChangeable<>((Rotatable) element, timeToChange, finalRotation);
        return this;
    }

    @Override
    public ChangeableBuilder movable(float finalX, float finalY) {
        checkAlreadyBuilt();
        result = new MovableChangeable<>((Positionable) element, timeToChange, finalX, finalY);
        return this;
    }

    @Override
    public Changeable build() {
        Changeable result = this.result;
        if (result == null) {
            throw new IllegalStateException("Changeable is not built yet!");
        }
        // Clears both the result and the element, so the next change needs a fresh start call.
        start(null, 0);
        return result;
    }

    private void checkAlreadyBuilt() {
        // A non-null result means a property was already set since the last start or build.
        if (result != null) {
            throw new IllegalStateException("To make multi changeable use MultiChangeableBuilder");
        }
    }
}

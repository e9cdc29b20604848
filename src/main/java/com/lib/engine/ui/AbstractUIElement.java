/*
 * Base for UI elements that takes an id for each instance from the engine's key generator at
 * construction and compares ids by string equality.
 */
package com.lib.engine.ui;

import com.lib.engine.api.ui.UIElement;
import com.lib.engine.engine.Engine;

public abstract class AbstractUIElement implements UIElement {
    protected final String id;

    protected AbstractUIElement() {
        id = Engine.getEngine().getRandomKeyGenerator().generateKey();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean idEquals(String comparedId) {
        return this.id.equals(comparedId);
    }
}

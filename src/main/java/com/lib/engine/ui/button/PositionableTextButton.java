/*
 * Wraps a scene2d TextButton as a leaf UIElement: it gets a generated id, ties its alpha to
 * visibility and ignores child, update and dispose calls.
 */
package com.lib.engine.ui.button;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.engine.Engine;

public class PositionableTextButton extends TextButton implements UIElement {
    private final String id;

    public PositionableTextButton(String text, Skin skin) {
        super(text, skin);
        id = Engine.getEngine().getRandomKeyGenerator().generateKey();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Alpha is forced to 1 or 0 along with visibility, overwriting any earlier fade.
        this.getColor().a = (visible) ? 1.f : 0.f;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void addChild(UIElement uiElement) {

    }

    @Override
    public UIElement getChild(String childId) {
        return null;
    }

    @Override
    public UIElement removeChild(String childId) {
        return null;
    }

    @Override
    public void draw(Batch batch) {
        // Uses parent alpha 1, so the text button's own color alpha alone controls transparency.
        draw(batch, 1.f);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void translate(float dx, float dy) {
        // Shifts by dx and dy relative to the current position.
        this.moveBy(dx, dy);
    }

    @Override
    public boolean idEquals(String comparedId) {
        return this.id.equals(comparedId);
    }
}

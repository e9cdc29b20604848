/*
 * Adapts a libGDX TextArea to the engine's UIElement interface. At construction, each instance
 * gets a random id from the engine's key generator, which getId and idEquals use. translate maps
 * to moveBy, and draw uses full parent alpha. The child methods store nothing and return null, and
 * update and dispose do nothing.
 */
package com.lib.engine.ui.textarea;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.engine.Engine;

/**
 * Wrapping around the libgdx TextArea to add some more game-ness to it
 */
public class PositionableTextArea extends TextArea implements UIElement {
    private final String id;

    public PositionableTextArea(String text, Skin skin) {
        super(text, skin);
        id = Engine.getEngine().getRandomKeyGenerator().generateKey();
    }

    public PositionableTextArea(String text, TextField.TextFieldStyle style) {
        super(text, style);
        id = Engine.getEngine().getRandomKeyGenerator().generateKey();
    }

    @Override
    protected InputListener createInputListener () {
        // Swaps in the listener below, whose empty setCursorPosition stops clicks from moving the
        // text cursor.
        return new MenuTextAreaListener();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void translate(float dx, float dy) {
        moveBy(dx, dy);
    }

    @Override
    public boolean idEquals(String otherId) {
        return id.equals(otherId);
    }

    public float getLineHeight() {
        // Returns the text height kept by the libGDX text field base class.
        return textHeight;
    }

    @Override
    public void addChild(UIElement element) {}

    @Override
    public UIElement getChild(String id) {
        return null;
    }

    @Override
    public UIElement removeChild(String id) {
        return null;
    }

    @Override
    public void update(float delta) {}

    @Override
    public void dispose() {}

    @Override
    public void draw(Batch batch) {
        // A parent alpha of 1 leaves the area's own alpha unchanged.
        draw(batch, 1f);
    }

    public class MenuTextAreaListener extends TextAreaListener {
        @Override
        protected void setCursorPosition(float x, float y) {
        }
    }
}

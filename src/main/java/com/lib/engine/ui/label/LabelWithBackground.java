/*
 * Draws a text label centred on a background sprite. The sprite holds the label's position and
 * size: the getters read from it, and setPosition, setSize and setText move the text so it sits in
 * the sprite's middle. Alpha changes are passed on to the sprite so both fade together.
 */
package com.lib.engine.ui.label;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Label that has a background
 */
public class LabelWithBackground extends Label {
    private final Sprite background;

    public LabelWithBackground(String text, BitmapFont font, Sprite background) {
        super(text, font);
        this.background = background;
        background.setColor(color);
    }

    @Override
    public void draw(Batch batch) {
        background.draw(batch);
        super.draw(batch);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Recentres the text, because the new text can have a different width and height.
        updateLabelPosition();
    }

    @Override
    public float getX() {
        return background.getX();
    }

    @Override
    public float getY() {
        return background.getY();
    }

    @Override
    public float getWidth() {
        return background.getWidth();
    }

    @Override
    public float getHeight() {
        return background.getHeight();
    }

    @Override
    public void setSize(float width, float height) {
        background.setSize(width, height);
        updateLabelPosition();
    }

    @Override
    public void setPosition(float x, float y) {
        background.setPosition(x, y);
        updateLabelPosition();
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        background.translate(dx, dy);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        background.setAlpha(alpha);
    }

    @Override
    public void changeAlphaBy(float amount) {
        super.changeAlphaBy(amount);
        // Copies the label's resulting alpha instead of adding the amount again, so the sprite
        // follows whatever value the label ended with.
        background.setAlpha(getAlpha());
    }

    private void updateLabelPosition() {
        // For example, a background at x 10 with width 100 and text 40 wide puts the text at 10 +
        // (100 - 40) * 0.5 = 40.
        x = background.getX() + (background.getWidth() - textWidth) * 0.5f;
        y = background.getY() + (background.getHeight() - textHeight) * 0.5f;
    }
}

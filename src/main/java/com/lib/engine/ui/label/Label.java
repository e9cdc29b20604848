package com.lib.engine.ui.label;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.lib.engine.api.characteristics.Fadable;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.impl.calculators.TextSizeCalculator;
import com.lib.engine.ui.AbstractUIElement;

/**
 * A line of text drawn with a BitmapFont. Its box is the measured text, with x, y as the lower-left
 * corner. It is a leaf, so the child methods do nothing or return null. The font belongs to the
 * caller and is not disposed here.
 */
public class Label extends AbstractUIElement implements Fadable {
    private final BitmapFont font;
    private final TextSizeCalculator textSizeCalculator;
    private String text;

    protected final Color color;
    protected float x;
    protected float y;
    protected float textWidth;
    protected float textHeight;

    public Label(String text, BitmapFont font) {
        this.font = font;
        this.textSizeCalculator = new TextSizeCalculator(font);
        this.color = new Color(Color.WHITE);
        // Not setText: subclasses override it and are not built yet.
        measure(text);
    }

    public void setText(String text) {
        measure(text);
    }

    private void measure(String text) {
        this.text = text;
        textWidth = textSizeCalculator.getWidth(text);
        textHeight = textSizeCalculator.getHeight(text);
    }

    @Override
    public void draw(Batch batch) {
        font.setColor(color);
        // BitmapFont draws from the top of the text, so the box's top edge is passed.
        font.draw(batch, text, x, y + textHeight);
    }

    @Override
    public void update(float deltaTime) {
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        return textWidth;
    }

    @Override
    public float getHeight() {
        return textHeight;
    }

    /**
     * The size is the text's own, so it only changes with setText.
     */
    @Override
    public void setSize(float width, float height) {
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public float getAlpha() {
        return color.a;
    }

    @Override
    public void setAlpha(float alpha) {
        color.a = alpha;
    }

    @Override
    public void changeAlphaBy(float sum) {
        color.a += sum;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getTextHeight() {
        return textHeight;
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
    public void dispose() {
    }
}

/*
 * Wraps one UIElement and forwards draw, update, id, size, position and dispose calls to it, so
 * subclasses override only the calls they change. Child operations are ignored because the
 * decorator acts as a leaf. getUIElement returns the wrapped element with its concrete type.
 */
package com.lib.engine.ui.decorators;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.api.ui.UIElementDecorator;

public class AbstractUIElementDecorator<T extends UIElement> implements UIElementDecorator<T> {
    protected final T uiElement;

    public AbstractUIElementDecorator(T uiElement) {
        // The wrapped element is fixed for the decorator's life, and disposing the decorator
        // disposes it too.
        this.uiElement = uiElement;
    }

    @Override
    public void addChild(UIElement uiElement) {
        // leaf so we don't support this command
    }

    @Override
    public UIElement getChild(String childId) {
        // Returns null for any id, even one the wrapped element could find, since child lookups
        // are not forwarded.
        return null;
    }

    @Override
    public UIElement removeChild(String childId) {
        return null;
    }

    @Override
    public void draw(Batch batch) {
        uiElement.draw(batch);
    }

    @Override
    public void update(float deltaTime) {
        uiElement.update(deltaTime);
    }

    @Override
    public String getId() {
        return uiElement.getId();
    }

    @Override
    public boolean idEquals(String comparedId) {
        // Id comparisons use the wrapped element's id, so the decorator matches wherever the
        // element itself would.
        return uiElement.idEquals(comparedId);
    }

    @Override
    public float getX() {
        return uiElement.getX();
    }

    @Override
    public float getY() {
        return uiElement.getY();
    }

    @Override
    public float getWidth() {
        return uiElement.getWidth();
    }

    @Override
    public float getHeight() {
        return uiElement.getHeight();
    }

    @Override
    public void setSize(float width, float height) {
        uiElement.setSize(width, height);
    }

    @Override
    public void setPosition(float posX, float posY) {
        uiElement.setPosition(posX, posY);
    }

    @Override
    public void translate(float dx, float dy) {
        uiElement.translate(dx, dy);
    }

    @Override
    public void dispose() {
        uiElement.dispose();
    }

    @Override
    public T getUIElement() {
        return uiElement;
    }
}

/*
 * Keeps a wrapped element at a fixed offset from a parent element and re-applies that placement
 * after every update. The offset can anchor either the element's position point or its center.
 */
package com.lib.engine.ui.decorators;

import com.lib.engine.api.ui.UIElement;

public class UIElementWithOffset<T extends UIElement, P extends UIElement> extends AbstractUIElementDecorator<T> {
    protected final P parentElement;

    protected float xOffset;
    protected float yOffset;
    protected boolean isCenterPoint;

    public UIElementWithOffset(T uiElement, P parentElement) {
        super(uiElement);

        this.parentElement = parentElement;

        this.xOffset = 0.f;
        this.yOffset = 0.f;
        this.isCenterPoint = false;
    }

    @Override
    public void update(float deltaTime) {
        // The wrapped element updates first, so any position it sets itself is then replaced by
        // the parent-relative one.
        super.update(deltaTime);

        /*
          The position is recomputed from the parent on every update, so moving this
          element with translate or setPosition is overridden by the next update.
         */
        correctPositionFor(parentElement.getX(), parentElement.getY());
    }

    protected void correctPositionFor(float x, float y) {
        if (isCenterPoint) {
            // Centering subtracts half the size: parent (100, 50), offsets (10, 20) and size 40x30
            // give (90, 55); without centering the result would be (110, 70).
            uiElement.setPosition(
                    x + xOffset - uiElement.getWidth() * 0.5f,
                    y + yOffset - uiElement.getHeight() * 0.5f);
        } else {
            uiElement.setPosition(x + xOffset, y + yOffset);
        }

    }

    public P getParentElement() {
        return parentElement;
    }

    public void setOffsets(float xOffset, float yOffset) {
        // New offsets take effect at the next update, not immediately.
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setIsCenterPoint(boolean isCenterPoint) {
        this.isCenterPoint = isCenterPoint;
    }
}

/*
 * Groups UI elements under one bounding rectangle and keeps each child at a stored offset from the
 * table's corner. Children sit in a map by id. Adding a child records its current distance from
 * the table. setPosition and translate then place every child at the table's new corner plus that
 * offset. update, draw and dispose pass on to every child in the map's unordered iteration order.
 */
package com.lib.engine.ui.table;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.ui.AbstractUIElement;

import java.util.HashMap;
import java.util.Map;

public class Table extends AbstractUIElement {
    private final Rectangle boundingRectangle;
    /**
     * Keyed by each child's id, so adding an element whose id is already present replaces the
     * earlier entry.
     */
    private final Map<String, Child> children;

    public Table() {
        boundingRectangle = new Rectangle();
        children = new HashMap<>();
    }

    @Override
    public void update(float delta) {
        for(Child child: children.values()) {
            child.uiElement.update(delta);
        }
    }

    @Override
    public void draw(Batch batch) {
        for(Child child: children.values()) {
            child.uiElement.draw(batch);
        }
    }

    @Override
    public float getX() {
        return boundingRectangle.x;
    }

    @Override
    public float getY() {
        return boundingRectangle.y;
    }

    @Override
    public float getWidth() {
        return boundingRectangle.width;
    }

    @Override
    public float getHeight() {
        return boundingRectangle.height;
    }

    @Override
    public void setSize(float width, float height) {
        // Only the rectangle changes; children are neither moved nor resized.
        boundingRectangle.setSize(width, height);
    }

    @Override
    public void translate(float dx, float dy) {
        boundingRectangle.setPosition(boundingRectangle.x + dx, boundingRectangle.y + dy);
        updateChildPositions();
    }

    @Override
    public void setPosition(float x, float y) {
        boundingRectangle.setPosition(x, y);
        updateChildPositions();
    }

    @Override
    public void addChild(UIElement element) {
        // The offset is measured from the table's position at add time. For example, an element at
        // (30, 50) added to a table at (10, 20) is stored with offset (20, 30).
        children.put(element.getId(), new Child(element, element.getX() - getX(), element.getY() - getY()));
    }

    @Override
    public UIElement getChild(String id) {
        // An unknown id makes the map return null, so reading uiElement then throws
        // NullPointerException; removeChild behaves the same way.
        return children.get(id).uiElement;
    }

    @Override
    public UIElement removeChild(String id) {
        return children.remove(id).uiElement;
    }

    @Override
    public void dispose() {
        for(Child child: children.values()) {
            child.uiElement.dispose();
        }
        // Clearing after disposal leaves the table with no children.
        children.clear();
    }

    public boolean contains(float x, float y) {
        return boundingRectangle.contains(x, y);
    }

    public Array<UIElement> getChildren() {
        Array<UIElement> uiElements = new Array<>();
        for(Child child: children.values()) {
            uiElements.add(child.uiElement);
        }
        return uiElements;
    }


    /**
     * Only changes the stored offset; the child moves to it on the next setPosition or translate.
     */
    public void setOffsetForChild(String id, float xOffset, float yOffset) {
        Child child = children.get(id);
        if(child != null) {
            child.xOffset = xOffset;
            child.yOffset = yOffset;
        } else {
            throw new IllegalArgumentException(String.format("No child with id %s in the table", id));
        }
    }

    private void updateChildPositions() {
        float x = getX(), y = getY();
        for(Child child: children.values()) {
            child.correctPosition(x, y);
        }
    }

    private static class Child {
        private UIElement uiElement;
        private float xOffset;
        private float yOffset;

        public Child(UIElement uiElement, float xOffset, float yOffset) {
            this.uiElement = uiElement;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        private void correctPosition(float x, float y) {
            uiElement.setPosition(x + xOffset, y + yOffset);
        }
    }
}

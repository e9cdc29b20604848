/*
 * Draws a sprite behind a table's children and keeps it on the table's rectangle. Each position,
 * move and size change goes to both the table and the sprite.
 */
package com.lib.engine.ui.table;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Table decorated with a background
 */
public class TableWithBackground extends Table {
    private Sprite background;

    public TableWithBackground(Sprite background) {
        super();
        this.background = background;
    }

    @Override
    public void draw(Batch batch) {
        // Drawn first so the children appear on top of it.
        background.draw(batch);
        super.draw(batch);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        background.setPosition(x, y);
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        background.translate(dx, dy);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setSize(width, height);
    }
}

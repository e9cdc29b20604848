/*
 * Anything that can render itself into a libGDX Batch.
 */
package com.lib.engine.api.util;

import com.badlogic.gdx.graphics.g2d.Batch;

public interface Drawable {

    void draw(Batch batch);
}

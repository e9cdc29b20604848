/*
 * Measures the laid-out width and height of strings in one font and remembers both per distinct
 * string, so repeated queries skip layout. A miss in either getter lays the text out once and
 * fills both caches, so a later query for the other dimension is a cache hit. Entries are never
 * removed.
 */
package com.lib.engine.impl.calculators;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.HashMap;
import java.util.Map;

public class TextSizeCalculator {

    private final BitmapFont font;
    private final GlyphLayout glyphLayout;
    private final Map<String, Float> widthsCache;
    private final Map<String, Float> heightsCache;

    public TextSizeCalculator(BitmapFont font) {
        this.font = font;
        glyphLayout = new GlyphLayout();
        widthsCache = new HashMap<>();
        heightsCache = new HashMap<>();
    }

    public float getWidth(String text) {
        Float width = widthsCache.get(text);
        if (width == null) {
            setGlyphAndAddToCache(text);
            width = glyphLayout.width;
        }
        return width;
    }

    public float getHeight(String text) {
        Float height = heightsCache.get(text);

        if (height == null) {
            setGlyphAndAddToCache(text);
            height = glyphLayout.height;
        }

        return height;
    }

    private void setGlyphAndAddToCache(String text) {
        // One GlyphLayout is reused for every measurement, so its width and height are only valid
        // until the next call and are copied into the caches at once.
        glyphLayout.setText(font, text);
        widthsCache.put(text, glyphLayout.width);
        heightsCache.put(text, glyphLayout.height);
    }
}

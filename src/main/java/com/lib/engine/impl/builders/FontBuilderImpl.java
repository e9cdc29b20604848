/*
 * Collects FreeType generation settings through chained setters, then turns the font file into a
 * bitmap font when build is called. Each setter writes one field of a single shared parameter
 * object and returns the same builder. Nothing is read from disk until build, so setter order does
 * not matter and a repeated setter call overwrites the earlier value. Because the parameter object
 * is kept, build can be called again and regenerates the font from the current settings.
 */
package com.lib.engine.impl.builders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.lib.engine.api.builders.FontBuilder;

class FontBuilderImpl implements FontBuilder {

    private final String fontPath;
    /**
     * Passed whole to the generator; fields no setter touched keep the library's default values,
     * and Color arguments are stored as the given references.
     */
    private final FreeTypeFontGenerator.FreeTypeFontParameter parameters;

    FontBuilderImpl(String fontPath) {
        this.fontPath = fontPath;
        parameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
    }

    @Override
    public FontBuilder size(int size) {
        parameters.size = size;
        return this;
    }

    @Override
    public FontBuilder color(Color color) {
        parameters.color = color;
        return this;
    }

    @Override
    public FontBuilder borderWidth(float borderWidth) {
        parameters.borderWidth = borderWidth;
        return this;
    }

    @Override
    public FontBuilder borderColor(Color borderColor) {
        parameters.borderColor = borderColor;
        return this;
    }

    @Override
    public FontBuilder borderStraight(boolean borderStraight) {
        parameters.borderStraight = borderStraight;
        return this;
    }

    @Override
    public FontBuilder shadowOffsetX(int shadowOffsetX) {
        parameters.shadowOffsetX = shadowOffsetX;
        return this;
    }

    @Override
    public FontBuilder shadowOffsetY(int shadowOffsetY) {
        parameters.shadowOffsetY = shadowOffsetY;
        return this;
    }

    @Override
    public FontBuilder shadowColor(Color shadowColor) {
        parameters.shadowColor = shadowColor;
        return this;
    }

    @Override
    public FontBuilder characters(String characters) {
        parameters.characters = characters;
        return this;
    }

    @Override
    public FontBuilder kerning(boolean kerning) {
        parameters.kerning = kerning;
        return this;
    }

    @Override
    public FontBuilder flip(boolean flip) {
        parameters.flip = flip;
        return this;
    }

    @Override
    public BitmapFont build() {
        // A generator is created for each build and disposed right after generating, so every call
        // reopens the font file; the returned font is used independently of the generator.
        final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(fontPath));
        final BitmapFont font = generator.generateFont(parameters);
        generator.dispose();

        return font;
    }
}

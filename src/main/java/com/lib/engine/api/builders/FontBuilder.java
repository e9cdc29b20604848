/*
 * Fluent contract for configuring a BitmapFont: each setter returns a FontBuilder so calls can be
 * chained, and build turns the settings given so far (size, colours, border, shadow offsets,
 * character set, kerning, flip) into the font.
 */
package com.lib.engine.api.builders;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface FontBuilder {

    FontBuilder size(int size);

    FontBuilder borderWidth(float borderWidth);

    FontBuilder color(Color color);

    FontBuilder borderColor(Color borderColor);

    FontBuilder shadowColor(Color shadowColor);

    FontBuilder shadowOffsetX(int shadowOffsetX);

    FontBuilder shadowOffsetY(int shadowOffsetY);

    FontBuilder characters(String characters);

    FontBuilder borderStraight(boolean borderStraight);

    FontBuilder kerning(boolean kerning);

    FontBuilder flip(boolean flip);

    BitmapFont build();
}

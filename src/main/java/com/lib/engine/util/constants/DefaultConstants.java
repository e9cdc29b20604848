package com.lib.engine.util.constants;

import com.badlogic.gdx.Gdx;

/**
 * The screen's size in pixels, as libGDX reports it when this class is first used.
 */
public class DefaultConstants {

    public static final float SCREEN_WIDTH = Gdx.graphics.getWidth();

    public static final float SCREEN_HEIGHT = Gdx.graphics.getHeight();
}

package com.lib.engine.util.functions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Utils of skins
 */
public final class SkinUtils {
    /**
     * Load a skin for ui buildup.<p>
     * This will create a skin from <name>.atlas <b>and</b> <name>.json
     *
     * @param name the name of the skin (without extension)
     * @return the created skin
     */
    public static Skin loadSkin(String name) {
        // The skin keeps the atlas and disposes it with itself. Its regions are added before the
        // JSON loads so styles can refer to them by name.
        Skin skin = new Skin(new TextureAtlas(Gdx.files.internal(name + ".atlas")));
        skin.load(Gdx.files.internal(name + ".json"));
        return skin;
    }

    /**
     * Load a skin for ui build up with specific font.<p>
     * This will create a skin from <name>.atlas <b>and</b> <name>.json
     *
     * @param name the name of the skin (without extension)
     * @param font the font to add to the skin
     * @return the created skin
     */
    public static Skin loadSkinWithFont(String name, BitmapFont font) {
        // Missing atlas or JSON files throw from libGDX. The skin keeps the atlas and disposes it
        // with itself.
        Skin skin = new Skin(new TextureAtlas(Gdx.files.internal(name + ".atlas")));
        // The font is added before the JSON loads so JSON styles can use it as default_font.
        skin.add("default_font", font, BitmapFont.class);
        skin.load(Gdx.files.internal(name + ".json"));
        return skin;
    }
}

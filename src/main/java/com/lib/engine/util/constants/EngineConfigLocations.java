package com.lib.engine.util.constants;

/**
 * This class contains simple information about the engine configuration locations
 */
public class EngineConfigLocations {

    /**
     * This is the name of the file in local storage that will hold the settings data.
     */
    public static final String SETTINGS_SAVE = "saves/settings.json";

    /**
     * This is the name of the default file which holds the settings of the game.
     */
    public static final String SETTINGS_DEFAULT_SAVE = "configs/game/settings_default_save.json";
}

/*
 * Lazily created singleton that owns the Changer, Messenger, RandomKeyGenerator, Sounder and the
 * settings JSON. init must run before update, dispose or any getter is used, because every service
 * field stays null until then. update advances the changer before the messenger, so messages the
 * changer queues with zero delay go out in the same frame when deltaTime is positive.
 */
package com.lib.engine.engine;

import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.util.Updateable;
import com.lib.engine.util.functions.FileUtils;

import org.json.JSONObject;

public class Engine implements Updateable, Disposable {

    private static Engine instance;

    private Changer changer;
    private Messenger messenger;
    private RandomKeyGenerator randomKeyGenerator;
    private Sounder sounder;
    private JSONObject settings;

    private Engine() {
    }

    /**
     * Not synchronized, and only constructs the instance; it does not call init.
     */
    public static Engine getEngine() {
        if (instance == null) {
            instance = new Engine();
        }

        return instance;
    }

    /**
     * Each call builds fresh services, then writes the chosen settings straight back to the local
     * save.
     */
    public void init() {
        changer = new Changer();
        messenger = new Messenger();
        randomKeyGenerator = new RandomKeyGenerator();
        sounder = new Sounder();
        settings = loadSettings();
        saveCurrentSettings();
    }

    @Override
    public void update(float deltaTime) {
        changer.update(deltaTime);
        messenger.update(deltaTime);
    }

    @Override
    public void dispose() {
        messenger.dispose();
        changer.dispose();
        randomKeyGenerator.dispose();
        sounder.dispose();
    }

    public Changer getChanger() {
        return changer;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public RandomKeyGenerator getRandomKeyGenerator() {
        return randomKeyGenerator;
    }

    public Sounder getSounder() {
        return sounder;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public void saveCurrentSettings() {
        FileUtils.writeJSONObject("saves/settings.json", settings);
    }

    /**
     * Only key counts are compared: a local file with 3 keys against a default with 4 falls back
     * to the defaults, dropping every local value.
     */
    private JSONObject loadSettings() {
        JSONObject localSettings = FileUtils.loadJSONObjectFromLocal("saves/settings.json");
        JSONObject defaultSettings = FileUtils.loadJSONObjectFromInternal("configs/game/settings_default_save.json");
        if (localSettings.length() != defaultSettings.length()) {
            return defaultSettings;
        }

        return localSettings;
    }
}

/*
 * Plays sounds and music by key from maps supplied through setSounds and setMusics, which must be
 * set before any play call. Playback is gated by the "sound" and "music" booleans in the Engine
 * settings. Only one music track is tracked as current.
 */
package com.lib.engine.engine;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.Map;

import org.json.JSONObject;

public class Sounder implements Disposable {

    private String currentMusicKey;
    private Map<String, Sound> sounds;
    private Map<String, Music> musics;

    Sounder() {
    }

    public void setSounds(Map<String, Sound> sounds) {
        this.sounds = sounds;
    }

    public void setMusics(Map<String, Music> musics) {
        this.musics = musics;
    }

    public void playSound(String key) {
        JSONObject settings = Engine.getEngine().getSettings();
        // org.json getBoolean throws JSONException when the key is missing or not a boolean.
        if (settings.getBoolean("sound")) {
            sounds.get(key).play();
        }
    }

    public void playMusic(String key) {
        JSONObject settings = Engine.getEngine().getSettings();
        if (settings.getBoolean("music")) {
            // The previous track is stopped first; passing the current key stops it and starts it
            // again.
            if (currentMusicKey != null) {
                musics.get(currentMusicKey).stop();
            }
            musics.get(key).play();
            currentMusicKey = key;
        }
    }

    /**
     * Bypasses the settings check and leaves currentMusicKey unchanged.
     */
    public void muteMusic(String key) {
        musics.get(key).pause();
    }

    public void unmuteMusic(String key) {
        musics.get(key).play();
    }

    @Override
    public void dispose() {
        // Null checks cover setters that were never called.
        if (sounds != null) {
            for (Sound sound : sounds.values()) {
                sound.dispose();
            }
            // The setters keep the caller's map itself, so clearing here also empties that map.
            sounds.clear();
        }
        if (musics != null) {
            for (Music music : musics.values()) {
                music.dispose();
            }
            musics.clear();
        }
        currentMusicKey = null;
    }
}

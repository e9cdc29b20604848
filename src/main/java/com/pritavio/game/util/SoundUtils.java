package com.pritavio.game.util;

import com.badlogic.gdx.utils.TimeUtils;
import com.lib.engine.engine.Engine;

/**
 * Plays interface and card sounds through the engine's sounder. Draw and shuffle sounds are
 * throttled: a call within 75 ms of that sound's last play is dropped, and each of the two keeps
 * its own timestamp.
 */
public class SoundUtils {

    /**
     * Both start at 0, so the time since them is huge and the first call of each sound always
     * plays.
     */
    private static long drawLastPlayTime, shuffleLastPlayTime;

    public static void playButtonSound() {
        Engine.getEngine().getSounder().playSound("sounds/button.ogg");
    }

    public static void playDrawSound() {
        // For example, two draws 50 ms apart produce one sound, and a third at 80 ms after the
        // first plays again.
        long timeSince = TimeUtils.timeSinceMillis(drawLastPlayTime);
        if (timeSince < 75L) return;
        drawLastPlayTime = TimeUtils.millis();
        Engine.getEngine().getSounder().playSound("sounds/draw.ogg");
    }

    public static void playErrorSound() {
        Engine.getEngine().getSounder().playSound("sounds/error.ogg");
    }

    public static void playPlaceSound() {
        Engine.getEngine().getSounder().playSound("sounds/place.ogg");
    }

    public static void playShuffleSound() {
        long timeSince = TimeUtils.timeSinceMillis(shuffleLastPlayTime);
        if (timeSince < 75L) return;
        shuffleLastPlayTime = TimeUtils.millis();
        Engine.getEngine().getSounder().playSound("sounds/shuffle.ogg");
    }

}

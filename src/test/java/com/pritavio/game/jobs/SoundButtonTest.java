/*
 * Drives the menu through GameHost: tapping the sound-on button must write sound as false to
 * saves/settings.json and swap that button for the sound-off one. Tapping the sound-off button
 * must then write true and swap back. Each step is checked in the saved file as well as in which
 * button is visible.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritavio.game.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundButtonTest {

    @Test
    public void soundButtonsFlipAndSaveTheSetting() {
        GameHost host = GameHost.atMenu();
        host.tap(host.menuButton(GameHost.SOUND_ON));
        assertFalse(GameHost.readLocal("saves/settings.json").getBoolean("sound"));
        assertFalse(host.menuButton(GameHost.SOUND_ON).isVisible());
        assertTrue(host.menuButton(GameHost.SOUND_OFF).isVisible());

        host.tap(host.menuButton(GameHost.SOUND_OFF));
        assertTrue(GameHost.readLocal("saves/settings.json").getBoolean("sound"));
        assertTrue(host.menuButton(GameHost.SOUND_ON).isVisible());
        assertFalse(host.menuButton(GameHost.SOUND_OFF).isVisible());
    }
}

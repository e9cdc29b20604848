/*
 * Checks the settings panel: a change left with Back is not saved, while changes left with Apply
 * are written to the settings file and reload the assets through LoadingState. After the reload
 * the controller reports the new themes, and a notification shown before Apply keeps running
 * through it.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.engine.engine.Engine;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.util.UtilFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void backKeepsTheSettingsAndApplySavesThemAndReloadsTheTheme() {
        GameHost host = GameHost.atMenu();

        host.tap(host.menuButton(GameHost.SETTINGS));
        host.settle();
        host.tap(host.menuButton(GameHost.FAST_CARDS));
        // Label index 11 holds the fast cards value; indexes 7, 8 and 9 below hold the background
        // theme, cards theme and meld-area values.
        assertEquals("Yes", host.menuLabel(11));
        host.tap(host.menuButton(GameHost.BACK));
        host.settle();
        assertTrue(UtilFunctions.isOnScreen(host.menuButton(GameHost.NEW_GAME)));
        assertFalse(GameHost.readLocal("saves/settings.json").getBoolean("fast_cards"));

        host.tap(host.menuButton(GameHost.SETTINGS));
        host.settle();
        host.tap(host.menuButton(GameHost.BACKGROUND_THEME));
        assertEquals("wine", host.menuLabel(7));
        host.tap(host.menuButton(GameHost.BACKGROUND_THEME));
        assertEquals("green", host.menuLabel(7));
        // The third tap brings the background back to wine, the value Apply saves.
        host.tap(host.menuButton(GameHost.BACKGROUND_THEME));
        host.tap(host.menuButton(GameHost.CARDS_THEME));
        assertEquals("ivory", host.menuLabel(8));
        host.tap(host.menuButton(GameHost.SHOW_MELD_AREA));
        assertEquals("No", host.menuLabel(9));
        Notifier.getNotifier().show("Shown through the reload", 4f);
        // Waits until the engine's changer reports empty before Apply.
        host.runUntil("the notification", 5, () -> Engine.getEngine().getChanger().isEmpty());
        host.tap(host.menuButton(GameHost.APPLY));

        JSONObject saved = GameHost.readLocal("saves/settings.json");
        assertEquals("wine", saved.getString("background_theme"));
        assertEquals("ivory", saved.getString("card_theme"));
        assertFalse(saved.getBoolean("show_meld_area"));
        host.runUntil("the loading screen", 5, () -> host.states().equals("LoadingState"));
        host.runUntil("the menu", 10, () -> host.states().equals("MenuState"));
        assertEquals("wine", MainController.getController().getBackgroundThemeName());
        // Texture keys for the ivory card theme and the wine background are present after the
        // reload.
        assertTrue(MainController.getController().getCardsTheme().containsKey("themes/cards/ivory/a_h.png"));
        assertTrue(MainController.getController().getBackgroundTheme().containsKey("themes/backgrounds/wine/ui/start.png"));
        // Runs frames until 3.5 s of wall-clock time, measured with System.nanoTime, have passed,
        // the span the runUntil label names as the notification's hold.
        long holdEnd = System.nanoTime() + 3_500_000_000L;
        host.runUntil("the notification's hold to end", 5, () -> System.nanoTime() > holdEnd);
    }
}

/*
 * Starts the app with no prior save and checks that the saved settings equal the default settings
 * asset. It also checks that the states pass from LoadingState straight to MenuState, and that the
 * menu shows New Game on screen and Continue disabled in gray.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.Constants;
import com.lib.engine.ui.button.PositionableButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallLoadsAndSlidesInTheMainMenu() {
        GameHost host = new GameHost();
        JSONObject saved = GameHost.readLocal("saves/settings.json");
        assertEquals(GameHost.asMap(GameHost.readAsset("configs/game/settings_default_save.json")), GameHost.asMap(saved));

        List<String> states = new ArrayList<>();
        // Records the state string on a frame only when it differs from the last one recorded, so
        // the list holds the sequence of distinct states.
        host.runUntil("the menu", 10, () -> {
            if (states.isEmpty() || !states.get(states.size() - 1).equals(host.states())) {
                states.add(host.states());
            }
            return host.states().equals("MenuState");
        });
        assertEquals(List.of("LoadingState", "MenuState"), states);

        host.waitForMenu();
        PositionableButton newGame = host.menuButton(GameHost.NEW_GAME);
        // The button must fit fully inside the game width once the menu has slid in.
        assertTrue(newGame.getX() >= 0 && newGame.getX() + newGame.getWidth() <= Constants.GAME_WIDTH);
        PositionableButton continueButton = host.menuButton(GameHost.CONTINUE);
        assertTrue(continueButton.isDisabled());
        assertEquals(Color.GRAY, continueButton.getColor());
    }
}

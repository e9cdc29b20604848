/*
 * Checks the new-game options panel: each option button cycles its label, Back returns to the main
 * menu, and Start writes the chosen rules. Start also clears the scores, turns and board save left
 * by an earlier game.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.button.PositionableButton;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.UtilFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGameOptionsTest {

    @Test
    public void optionsCycleBackReturnsAndStartSavesTheRulesAndOpensTheBoard() {
        // Scores, turns and a board save are seeded so Start can be seen to reset them.
        GameHost.writeSettings("player_score", 1200, "enemy_score", 800, "starting_turn", 1, "current_turn", 0);
        GameHost.writeLocal("saves/board_save.json", "{\"draw_pile\":[]}");
        GameHost host = GameHost.atMenu();

        host.tap(host.menuButton(GameHost.NEW_GAME));
        host.settle();
        host.tap(host.menuButton(GameHost.PLAYERS));
        // Labels are read by index: 0 players, 1 winning score, 2 dealt cards, 3 canastas, 4 draw
        // two cards.
        assertEquals("4", host.menuLabel(0));
        host.tap(host.menuButton(GameHost.WINNING_SCORE));
        assertEquals("Infinite", host.menuLabel(1));
        host.tap(host.menuButton(GameHost.WINNING_SCORE));
        assertEquals("1500", host.menuLabel(1));
        host.tap(host.menuButton(GameHost.DEALT_CARDS));
        assertEquals("13", host.menuLabel(2));
        host.tap(host.menuButton(GameHost.CANASTAS));
        assertEquals("2", host.menuLabel(3));
        host.tap(host.menuButton(GameHost.DRAW_2_CARDS));
        assertEquals("Yes", host.menuLabel(4));

        host.tap(host.menuButton(GameHost.BACK));
        host.settle();
        assertTrue(UtilFunctions.isOnScreen(host.menuButton(GameHost.NEW_GAME)));
        assertFalse(UtilFunctions.isOnScreen(host.menuButton(GameHost.START)));

        // The panel is reopened after Back, and the values Start saves below are the ones chosen
        // before Back, so Back keeps them.
        host.tap(host.menuButton(GameHost.NEW_GAME));
        host.settle();
        host.tap(host.menuButton(GameHost.START));
        JSONObject saved = GameHost.readLocal("saves/settings.json");
        assertEquals(4, saved.getInt("players"));
        assertEquals(1500, saved.getInt("winning_score"));
        assertEquals(13, saved.getInt("dealt_cards"));
        assertEquals(2, saved.getInt("canastas"));
        assertTrue(saved.getBoolean("draw_2_cards"));
        assertEquals(0, saved.getInt("player_score"));
        assertEquals(0, saved.getInt("enemy_score"));
        assertEquals(-1, saved.getInt("starting_turn"));
        assertEquals(-1, saved.getInt("current_turn"));
        // The board save must have no keys left.
        assertEquals(0, GameHost.readLocal("saves/board_save.json").length());
        // Start also leaves the menu for the board state.
        host.runUntil("the board", 5, () -> host.states().startsWith("BoardState"));
    }
}

/*
 * Restores a game on the player's turn with scores 120 and 80, then checks the pause panel. The
 * pause button shows it with both scores and the win score, one button resumes, and the back key
 * pauses again. The other button returns to the menu, from which Continue restores the same turn.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.controllers.BoardController;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.states.board.PlayState;
import com.pritavio.game.util.enums.BoardPlace;

import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {

    @Test
    public void pauseShowsTheScoresAndMenuLeadsBackToTheSavedTurn() {
        GameHost.writeSettings("starting_turn", 1, "current_turn", 0, "player_score", 120, "enemy_score", 80);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "7K 9P 6H JT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();
        Object boardController = GameHost.field(host.mainState(), "boardController");
        Table pauseTable = (Table) GameHost.field(boardController, "pauseTable");

        host.tap((PositionableButton) GameHost.field(boardController, "pauseButton"));
        host.settle();
        assertTrue(BoardController.isPaused());
        assertEquals(175f, pauseTable.getY(), 0.5f);
        // The win score shows 5000 although no winning_score is written here.
        assertTrue(GameHost.texts(pauseTable).containsAll(List.of("You: 120", "Rivals: 80", "Win score: 5000")));

        // Sorted by Y, index 1 resumes and index 0, the lowest, goes to the menu.
        List<PositionableButton> buttons = GameHost.buttons(pauseTable, Comparator.comparing(PositionableButton::getY));
        host.tap(buttons.get(1));
        host.settle();
        assertFalse(BoardController.isPaused());
        // Once resumed, the panel sits above Y 1000, off the top of the screen.
        assertTrue(pauseTable.getY() > 1000);

        host.pressBack();
        host.settle();
        assertTrue(BoardController.isPaused());
        host.tap(buttons.get(0));
        host.waitForMenu();

        host.tap(host.menuButton(GameHost.CONTINUE));
        host.runUntil("the saved game", 10, () -> host.boardState() instanceof PlayState);
        // currentTurn is read by reflection from the board state; 0 means the saved player's turn
        // was kept.
        assertEquals(0, (int) (Integer) GameHost.field(host.boardState(), "currentTurn"));
        assertEquals("Your Turn", GameHost.notification());
    }
}

/*
 * Plays into a new game, leaves it through the pause menu, then presses back at the menu and
 * closes the activity. It checks that the board's stage is emptied and the controller's states
 * cache ends empty.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.states.board.PlayState;

import java.util.Comparator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backAtTheMenuAfterAGameClosesTheAppCleanly() {
        GameHost host = GameHost.atMenu();
        host.tap(host.menuButton(GameHost.NEW_GAME));
        host.settle();
        host.tap(host.menuButton(GameHost.START));
        host.runUntil("the game", 20, () -> host.boardState() instanceof PlayState);
        // Private fields are read by reflection before leaving, because the board stage and pause
        // table are checked after the board is gone.
        Object boardController = GameHost.field(host.mainState(), "boardController");
        Table pauseTable = (Table) GameHost.field(boardController, "pauseTable");
        Stage stage = (Stage) GameHost.field(boardController, "stage");
        host.pressBack();
        // The pause table has finished sliding in once its Y is within half a unit of 175.
        host.runUntil("the pause menu", 10, () -> Math.abs(pauseTable.getY() - 175) < 0.5f);
        // The button with the lowest Y is the one that returns to the menu.
        host.tap(GameHost.buttons(pauseTable, Comparator.comparing(PositionableButton::getY)).get(0));
        host.waitForMenu();
        assertEquals(0, stage.getActors().size);

        host.pressBack();
        assertTrue(host.launcher.isFinishing());
        host.closeActivity();
        assertTrue(((Map<?, ?>) GameHost.field(MainController.getController(), "statesCache")).isEmpty());
    }
}

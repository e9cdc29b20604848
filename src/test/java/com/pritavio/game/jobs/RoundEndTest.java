/*
 * Restores a board whose draw pile holds one card, draws it and discards a nine, which ends the
 * round. It checks the saved scores and turns, the emptied board save and the score table, and
 * that its right-hand button deals the next round.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundEndTest {

    @Test
    public void usedUpDrawPileEndsTheRoundAndContinueDealsTheNextOne() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0, "player_score", 100, "enemy_score", 50);
        new BoardSave().draw("9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AH KT 9P 8K 6H")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();

        host.tap(host.board().getDrawPile());
        host.settle();
        host.tap(host.holder(BoardPlace.FIRST_PLAYER_HAND).getCardsByRank(Rank._9).first());
        host.tap(host.board().getDiscardPile());
        Table table = host.waitForScoreTable();

        JSONObject saved = GameHost.readLocal("saves/settings.json");
        // Both sides score -55 this round: 100 - 55 = 45 for the player and 50 - 55 = -5 for the
        // rival.
        assertEquals(45, saved.getInt("player_score"));
        assertEquals(-5, saved.getInt("enemy_score"));
        // starting_turn moves from 0 to 1 for the next round, while current_turn becomes -1.
        assertEquals(1, saved.getInt("starting_turn"));
        assertEquals(-1, saved.getInt("current_turn"));
        assertEquals(0, GameHost.readLocal("saves/board_save.json").length());
        assertTrue(GameHost.texts(table).containsAll(List.of("Game Points", "Round Points", "-55", "45", "-5")));

        // Sorted by X, there are two buttons here, against one after a won game, and the rightmost
        // continues.
        List<PositionableButton> buttons = GameHost.buttons(table, Comparator.comparing(PositionableButton::getX));
        assertEquals(2, buttons.size());
        host.tap(buttons.get(1));
        host.runUntil("the next deal", 10, () -> host.states().equals("BoardState > DealState"));
        host.runUntil("the next round's play", 30, () -> host.states().equals("BoardState > PlayState"));
        // The next deal keeps starting_turn at 1, so the rival opens that round.
        assertEquals(1, GameHost.settings().getInt("starting_turn"));
    }
}

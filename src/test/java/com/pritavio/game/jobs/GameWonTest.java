/*
 * Starts at 1400 points with 1500 needed to win and goes out by drawing, laying one card on the
 * seven-king meld and discarding the last. It then checks the final score table, the reset
 * settings and the way back to the menu.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameWonTest {

    @Test
    public void goingOutPastTheWinningScoreShowsTheWinnerAndOnlyMenu() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0, "player_score", 1400, "winning_score", 1500);
        new BoardSave().draw("5T 6T KH").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "KT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P")
                .meld(BoardPlace.PLAYER_MELDS, "K", "KT KH KP KK KT KH KP").write();
        GameHost host = GameHost.continueSavedGame();
        CardHolder hand = host.holder(BoardPlace.FIRST_PLAYER_HAND);

        host.tap(host.board().getDrawPile());
        host.settle();
        host.tap(hand.getCard(0));
        host.tap(host.holder(BoardPlace.PLAYER_MELDS).getCardsByRank(Rank.K).first());
        host.settle();
        host.tap(hand.getCard(0));
        host.tap(host.board().getDiscardPile());
        Table table = host.waitForScoreTable();
        // Round items 100, 500 and 80 add 680 to the 1400 start, giving the 2080 total shown.
        assertTrue(GameHost.texts(table).containsAll(List.of("You won!", "100", "500", "80", "2080")));
        // A won game offers only one button, with no way to continue.
        assertEquals(1, GameHost.buttons(table, Comparator.comparing(PositionableButton::getX)).size());
        JSONObject saved = GameHost.readLocal("saves/settings.json");
        // After the win the saved score is reset to 0 and starting_turn to -1, the same values
        // that starting a new game writes.
        assertEquals(0, saved.getInt("player_score"));
        assertEquals(-1, saved.getInt("starting_turn"));

        host.tap(GameHost.buttons(table, Comparator.comparing(PositionableButton::getX)).get(0));
        host.runUntil("the menu", 10, () -> host.states().equals("MenuState"));
    }
}

/*
 * On the player's turn, draws, melds three sevens and tries to discard a nine before reaching the
 * minimum meld of 50, which is refused. The reset button then undoes the whole turn, draw
 * included, and a new draw is allowed.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lib.engine.ui.button.PositionableButton;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetTurnTest {

    @Test
    public void resetButtonBringsBackTheTurnsStart() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "7K 7H 7T 9P 6H JT QK")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();
        CardHolder hand = host.holder(BoardPlace.FIRST_PLAYER_HAND);

        host.tap(host.board().getDrawPile());
        host.settle();
        for (int i = 0; i < 3; i++) {
            host.tap(hand.getCardsByRank(Rank._7).get(i));
        }
        host.tapPlayerMeldArea();
        host.settle();
        host.tap(hand.getCardsByRank(Rank._9).first());
        host.tap(host.board().getDiscardPile());
        assertEquals("You should satisfy min meld\n(50) before ending your turn", GameHost.notification());
        host.settle();

        PositionableButton reset = (PositionableButton) GameHost.field(host.boardState(), "resetButton");
        assertTrue(UtilFunctions.isOnScreen(reset));
        host.tap(reset);
        host.settle();
        // Seven again means the drawn card and the three melded sevens all came back, leaving the
        // melds empty.
        assertEquals(7, host.holder(BoardPlace.FIRST_PLAYER_HAND).cardCount());
        assertEquals(0, host.holder(BoardPlace.PLAYER_MELDS).cardCount());
        // The drawn card goes back to the draw pile, which returns to six.
        assertEquals(6, host.board().getDrawPile().cardCount());

        host.tap(host.board().getDrawPile());
        host.settle();
        // Drawing works again after a reset: seven plus one.
        assertEquals(8, host.holder(BoardPlace.FIRST_PLAYER_HAND).cardCount());
    }
}

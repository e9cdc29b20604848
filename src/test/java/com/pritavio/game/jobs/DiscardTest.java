/*
 * Restores a board on the player's turn, draws one card, selects a nine and taps the discard pile.
 * It then checks that the nine is the new top card, the hand is back to five, and the saved turn
 * has passed to 1.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;

import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscardTest {

    @Test
    public void discardingOneCardPassesTheTurnToTheBot() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T QP QK").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AH KT 9P 8K 6H")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();

        host.tap(host.board().getDrawPile());
        host.settle();
        Card nine = host.holder(BoardPlace.FIRST_PLAYER_HAND).getCardsByRank(Rank._9).first();
        // Selecting the card and tapping the pile run with no settle between them, as one discard
        // gesture.
        host.tap(nine);
        host.tap(host.board().getDiscardPile());
        host.settle();
        assertEquals(nine, host.board().getDiscardPile().getTopCard());
        assertEquals(5, host.holder(BoardPlace.FIRST_PLAYER_HAND).cardCount());
        assertEquals(1, GameHost.readLocal("saves/settings.json").getInt("current_turn"));
    }
}

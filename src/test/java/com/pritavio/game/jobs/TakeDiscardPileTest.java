/*
 * Loads a saved position and plays it through taps. The top discard and two aces from the hand are
 * sent to the player's meld area. After the board settles, the three aces must sit in the melds
 * and the rest of the pile in the hand.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeDiscardPileTest {

    @Test
    public void meldingTheTopCardTakesThePile() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("4T 9K AH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AT AP 5K 6H 8P JT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AK KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();
        CardHolder hand = host.holder(BoardPlace.FIRST_PLAYER_HAND);

        host.tap(host.board().getDiscardPile().getTopCard());
        host.tap(hand.getCardsByRank(Rank.A).get(0));
        host.tap(hand.getCardsByRank(Rank.A).get(1));
        host.tapPlayerMeldArea();
        host.settle();
        assertEquals(3, host.holder(BoardPlace.PLAYER_MELDS).getCardsByRank(Rank.A).size);
        assertTrue(host.board().getDiscardPile().isEmpty());
        // Six follows from the deal: six cards, less the two aces melded, plus the 4T and 9K left
        // under the AH that was on top.
        assertEquals(6, hand.cardCount());
        assertTrue(hand.hasCardsWithRank(Rank._4) && hand.hasCardsWithRank(Rank._9));
    }
}

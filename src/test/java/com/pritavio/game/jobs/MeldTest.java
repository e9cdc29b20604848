/*
 * Builds melds from the hand on the player's turn. After drawing, three of the four aces start a
 * new meld, the fourth is laid onto it, and a pair of nines is refused.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;

import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeldTest {

    @Test
    public void meldsSelectedCardsAsANewMeldAndExtendsItAndRefusesABadOne() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AH AT AP AK 9T 9P 6H JT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P").write();
        GameHost host = GameHost.continueSavedGame();
        CardHolder hand = host.holder(BoardPlace.FIRST_PLAYER_HAND);
        CardHolder melds = host.holder(BoardPlace.PLAYER_MELDS);

        host.tap(host.board().getDrawPile());
        host.settle();
        // Eight held plus one drawn.
        assertEquals(9, hand.cardCount());

        for (int i = 0; i < 3; i++) {
            host.tap(hand.getCardsByRank(Rank.A).get(i));
        }
        // Tapping the meld area while cards are selected, rather than tapping a meld card, makes a
        // new meld.
        host.tapPlayerMeldArea();
        host.settle();
        assertEquals(3, melds.getCardsByRank(Rank.A).size);
        assertEquals(6, hand.cardCount());

        // Selecting a hand card and then tapping a card in a meld adds it to that meld.
        host.tap(hand.getCardsByRank(Rank.A).first());
        host.tap(melds.getCardsByRank(Rank.A).first());
        host.settle();
        assertEquals(4, melds.getCardsByRank(Rank.A).size);

        host.tap(hand.getCardsByRank(Rank._9).get(0));
        host.tap(hand.getCardsByRank(Rank._9).get(1));
        host.tapPlayerMeldArea();
        assertEquals("Meld should consist\nof at least 3 cards", GameHost.notification());
        host.settle();
        // The hand stays at five, six minus the added ace, and only one rank meld exists, so both
        // nines stayed in the hand.
        assertEquals(5, hand.cardCount());
        assertEquals(1, melds.getRankCards().size());
    }
}

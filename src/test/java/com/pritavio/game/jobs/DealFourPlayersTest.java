/*
 * Drives a new game from the menu through the deal into play and checks the dealt board. The
 * four-player case writes the player count first, and the two-player test reuses the same check.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealFourPlayersTest {

    @Test
    public void dealsElevenCardsToEachOfFourHands() {
        GameHost.writeSettings("players", 4);
        startNewGameAndCheckTheDeal(4);
    }

    /**
     * Waits for DealState and then PlayState, so the draw pile's spot is read during the deal and
     * every other check runs on the finished deal.
     */
    static void startNewGameAndCheckTheDeal(int players) {
        GameHost host = GameHost.atMenu();
        host.tap(host.menuButton(GameHost.NEW_GAME));
        host.settle();
        host.tap(host.menuButton(GameHost.START));
        host.runUntil("the deal", 10, () -> host.states().equals("BoardState > DealState"));
        Board board = host.board();
        // While dealing, the draw pile sits half a card width from the left edge.
        assertEquals(Constants.CARD_WIDTH * 0.5f, board.getDrawPile().getX(), 0.5f);
        host.runUntil("the play", 30, () -> host.states().equals("BoardState > PlayState"));

        int cards = board.getDrawPile().cardCount() + board.getDiscardPile().cardCount();
        for (Map.Entry<BoardPlace, CardHolder> entry : board.getCardHolders().entrySet()) {
            CardHolder holder = entry.getValue();
            cards += holder.cardCount();
            for (Card card : holder.getAsArray()) {
                // Meld holders may hold only red threes and hands none, so every dealt red three
                // ends up in a meld holder.
                assertEquals(entry.getKey().isMeld(), UtilFunctions.isRedThree(card));
            }
            if (!entry.getKey().isMeld()) {
                assertEquals(11, holder.cardCount());
            }
        }
        // The board has players + 2 holders in all, for example six for four players.
        assertEquals(players + 2, board.getCardHolders().size());
        Array<Card> hand = new Array<>(board.getCardHolders().get(BoardPlace.FIRST_PLAYER_HAND).getAsArray());
        // Ordering the hand by screen X and requiring rank indices never to decrease shows the
        // hand is laid out sorted by rank.
        hand.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        for (int i = 1; i < hand.size; i++) {
            assertTrue(hand.get(i - 1).getRank().getIndex() <= hand.get(i).getRank().getIndex());
        }
        // Every card is counted once across the piles and holders, so the total must be exactly
        // 108.
        assertEquals(108, cards);
        Card top = board.getDiscardPile().getTopCard();
        assertFalse(top.isWild() || UtilFunctions.isRedThree(top));
        assertEquals((Constants.GAME_WIDTH - Constants.CARD_WIDTH) * 0.5f, board.getDiscardPile().getX(), 0.5f);

        int starter = GameHost.settings().getInt("starting_turn");
        // The notification reads Your Turn only when the player starts; otherwise it is empty.
        assertEquals(starter == 0 ? "Your Turn" : "", GameHost.notification());
    }
}

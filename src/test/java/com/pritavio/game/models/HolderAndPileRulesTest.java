/*
 * Checks the board's card holders and piles on fresh two-player boards from TestBoards: which
 * cards a hand, the melds and each pile accept, and how melds are scored and counted. It also
 * covers how the discard pile spaces its cards and keeps that spacing when moved, and what the
 * draw pile's label shows. Private fields are read through GameHost.field. The engine's changer is
 * emptied after each test so that queued changes don't carry over.
 */
package com.pritavio.game.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.host.TestBoards;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.DiscardPile;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import java.util.EmptyStackException;
import java.util.Stack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The card holders' and the piles' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HolderAndPileRulesTest {

    @After
    public void tearDown() {
        Engine.getEngine().getChanger().clear();
    }

    @Test
    public void handsTakeNoRedThreesAndWildsGoThroughTheirOwnMethod() {
        Board board = TestBoards.board(2);
        CardHolder hand = board.getCardHolders().get(BoardPlace.FIRST_PLAYER_HAND);
        // 3H and 2T are refused as natural cards and 5K as a wild. Since each of these calls
        // throws, the hand stays empty.
        assertThrows(IllegalArgumentException.class, () -> hand.addNaturalCard(TestBoards.card("3H")));
        assertThrows(IllegalArgumentException.class, () -> hand.addNaturalCard(TestBoards.card("2T")));
        assertThrows(IllegalArgumentException.class, () -> hand.addWildCard(TestBoards.card("5K"), Rank._5));
        assertEquals(0, hand.cardCount());
        // The 3H the hand refused goes into the melds without an exception, which is all this line
        // checks.
        board.getCardHolders().get(BoardPlace.PLAYER_MELDS).addNaturalCard(TestBoards.card("3H"));
    }

    @Test
    public void meldScoresCanastasAndRedThrees() {
        Board board = TestBoards.board(2);
        CardHolder melds = board.getCardHolders().get(BoardPlace.PLAYER_MELDS);
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank._3, "3H 3K 3P");
        assertFalse(melds.hasMeld());
        assertEquals(2, melds.getRedThreesCount());
        // With only threes melded, hasMeld stays false. This score of 5 reappears as the first
        // term of the sum asserted below.
        assertEquals(5, melds.calculateScore());

        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.K, "KT KH KP KK KT KH KP");
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.Q, "QT QH QP QK QT QH JKP");
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank._3, "3T 3P 3T 3P");
        assertTrue(melds.hasMeld());
        assertEquals(2, melds.getAllCanastasCount());
        // getAllCanastasCount sees both seven-card melds, while calculateCanastasCount gives 1 for
        // either argument.
        assertEquals(1, melds.calculateCanastasCount(false));
        assertEquals(1, melds.calculateCanastasCount(true));
        assertEquals(5 + 70 + 60 + 50 + 20, melds.calculateScore());
    }

    @Test
    public void removingTheLastCardOfARankDropsTheRank() {
        Board board = TestBoards.board(2);
        CardHolder hand = board.getCardHolders().get(BoardPlace.FIRST_PLAYER_HAND);
        TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "9K");
        hand.removeCard(hand.getCardsByRank(Rank._9).first());
        assertFalse(hand.hasCardsWithRank(Rank._9));
        assertEquals(0, hand.cardCount());

        CardHolder melds = board.getCardHolders().get(BoardPlace.PLAYER_MELDS);
        // TestBoards.meld hands back the melded cards, so first() is the lone 2T placed under rank
        // 9. Removing it drops rank 9, as removing the 9K did in the hand.
        melds.removeCard(TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank._9, "2T").first());
        assertFalse(melds.hasCardsWithRank(Rank._9));
        assertEquals(0, melds.cardCount());
    }

    @Test
    public void discardPileRefusesRedThreesAndCountsWildCards() {
        Pile pile = TestBoards.board(2).getDiscardPile();
        assertThrows(IllegalArgumentException.class, () -> pile.addCard(TestBoards.card("3K")));
        // An empty pile throws EmptyStackException; its cards are kept in a Stack, the pileStack
        // field read in a later test.
        assertThrows(EmptyStackException.class, pile::takeTopCard);
        TestBoards.pile(pile, "2T 9K JKP", 100, 550);
        // Of 2T 9K JKP, two count as wild. Taking JKP and then 9K from the top leaves 2T, so
        // hasWildCards stays true until the third take.
        assertEquals(2, pile.getWildCardsCount());
        pile.takeTopCard();
        pile.takeTopCard();
        assertTrue(pile.hasWildCards());
        pile.takeTopCard();
        assertFalse(pile.hasWildCards());
    }

    @Test
    public void discardPileFansItsCardsWithinItsWidth() {
        DiscardPile pile = (DiscardPile) TestBoards.board(2).getDiscardPile();
        TestBoards.pile(pile, "4T 5T", 100, 550);
        assertEquals(Constants.CARD_WIDTH * 0.15f, pile.calculateCardsOffset(), 0.01f);
        TestBoards.pile(pile, "4T 5T 6T 7T 8T 9T 10T 4T 5T 6T 7T 8T 9T 10T 4T 5T 6T 7T 8T 9T", 100, 550);
        float offset = pile.calculateCardsOffset();
        assertTrue(offset < Constants.CARD_WIDTH * 0.15f);
        // With many cards the step shrinks below 15% of a card width, so that one card width plus
        // 21 steps comes to half of GAME_WIDTH, within 0.5.
        assertEquals(Constants.GAME_WIDTH * 0.5f, Constants.CARD_WIDTH + 21 * offset, 0.5f);
    }

    @Test
    public void discardPileKeepsItsFanWhenItMoves() {
        DiscardPile pile = (DiscardPile) TestBoards.board(2).getDiscardPile();
        TestBoards.pile(pile, "4T 5T 2H 6T", 100, 550);
        // Changes queued while the pile was built are dropped, so only the move below runs when
        // settle is called.
        Engine.getEngine().getChanger().clear();
        Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false).start(pile, 0.3f)
                .movable(300, 550).build());
        GameHost.shared().settle();
        Stack<?> cards = (Stack<?>) GameHost.field(pile, "pileStack");
        float offset = pile.calculateCardsOffset();
        // After the move to x 300, the top card (index 3) sits two steps in. The 2H below it
        // (index 2) sits at the same two steps plus half of CARD_HEIGHT minus CARD_WIDTH.
        assertEquals(300 + 2 * offset, ((Card) cards.get(3)).getX(), 0.5f);
        assertEquals(300 + 2 * offset + (Constants.CARD_HEIGHT - Constants.CARD_WIDTH) * 0.5f,
                ((Card) cards.get(2)).getX(), 0.5f);
    }

    @Test
    public void drawPileShowsHowManyCardsAreLeft() {
        Pile pile = TestBoards.board(2).getDrawPile();
        TestBoards.pile(pile, "4T 5T 6T", 60, 550);
        pile.takeTopCard();
        // Three cards less the one taken leaves the private sizeLabel's text at 2.
        assertEquals("2", GameHost.field(GameHost.field(pile, "sizeLabel"), "text"));
    }
}

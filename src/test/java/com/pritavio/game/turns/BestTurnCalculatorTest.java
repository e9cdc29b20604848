/*
 * Checks the choices made by the bestTurnCalculator of a BotTurn on a two-player board, with
 * FIRST_ENEMY_HAND as the bot's hand. The settings ask for one canasta and an unfrozen discard
 * start, and the draw pile holds three cards. Each test deals cards with TestBoards and compares a
 * Play from calculateBestTurn, or the card from findBestToDiscard. It makes that comparison before
 * and after one change to the board or to the call's arguments.
 */
package com.pritavio.game.turns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.engine.engine.Engine;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.host.TestBoards;
import com.pritavio.game.models.Board;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bots' choices: what to meld, when to take the pile, what to discard.
 */
@RunWith(RobolectricTestRunner.class)
public class BestTurnCalculatorTest {
    private Board board;
    private BotTurn turn;

    @Before
    public void setUp() {
        board = TestBoards.board(2);
        GameHost.settings().put("canastas", 1).put("discard_start_frozen", false).put("enemy_score", 0);
        TestBoards.pile(board.getDrawPile(), "5T 6T 7T", 60, 550);
        turn = new BotTurn(board, BoardPlace.FIRST_ENEMY_HAND);
    }

    @After
    public void tearDown() {
        Engine.getEngine().getChanger().clear();
    }

    @Test
    public void pileHoldingAWildCardIsTakenOnlyWithTwoMatchingNaturals() {
        TestBoards.pile(board.getDiscardPile(), "2H 4T AH", 250, 550);
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "AT 5K 6H 8P JT 9K 10T 4K 7H");
        // The top discard is AH, with 2H lower in the pile. With only AT in the hand no discard
        // play is chosen; adding AP yields one whose ace play holds three cards.
        assertFalse(turn.bestTurnCalculator.calculateBestTurn(true, true, 5, false, false, true).hasDiscardPlay());

        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "AP");
        Play play = turn.bestTurnCalculator.calculateBestTurn(true, true, 5, false, false, true);
        assertTrue(play.hasDiscardPlay());
        assertEquals(3, play.getMeldPlays().get(Rank.A).play.size);
    }

    @Test
    public void wildsCompleteACanasta() {
        TestBoards.meld(board, BoardPlace.ENEMY_MELDS, Rank.K, "KT KH KP KK KT");
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "2T JKP 5K 6H 8P 9K 10T");
        Play play = turn.bestTurnCalculator.calculateBestTurn(false, false, 0, true, false, true);
        // Five kings are already melded, and both of the hand's wilds, 2T and JKP, go to the king
        // meld.
        assertEquals(2, play.getMeldPlays().get(Rank.K).getWildsCount());
    }

    @Test
    public void collectingKeepsCardsInHandUntilEnoughAreHeld() {
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "QT QH QP QK 2T 5K 8P 9H JT 4P");
        // The same hand gives no play when the third argument is 25, and a five-card queen play
        // when it is 0. That play passes satisfiesMinMeld.
        assertEquals(0, turn.bestTurnCalculator.calculateBestTurn(false, true, 25, true, false, true).getPlaysCount());
        Play play = turn.bestTurnCalculator.calculateBestTurn(false, true, 0, true, false, true);
        assertEquals(5, play.getMeldPlays().get(Rank.Q).play.size);
        assertTrue(turn.satisfiesMinMeld(play));
    }

    @Test
    public void aLongPlayIsKeptWholeWhereTrimmingWouldCutIt() {
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "QT QH QP QK QT 5K 8P");
        // The five queens are played only when the last argument is true; with it false they are
        // left out altogether.
        assertFalse(turn.bestTurnCalculator.calculateBestTurn(false, true, 5, false, false, false).hasMeldPlayWithRank(Rank.Q));
        assertEquals(5, turn.bestTurnCalculator.calculateBestTurn(false, true, 5, false, false, true)
                .getMeldPlays().get(Rank.Q).play.size);
    }

    @Test
    public void blackThreesAreMeldedOnlyToGoOut() {
        TestBoards.meld(board, BoardPlace.ENEMY_MELDS, Rank.Q, "QT QH QP QK QT QH QP");
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "3T 3P 3T 9K 8K 7K 6H");
        // While 9K 8K 7K 6H are in hand the threes stay out. Once the 6, 7 and 8 are removed, the
        // hand is 3T 3P 3T 9K and the threes are melded.
        assertFalse(turn.bestTurnCalculator.calculateBestTurn(false, false, 0, true, false, true).hasMeldPlayWithRank(Rank._3));

        board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).removeCard(
                board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).getCardsByRank(Rank._6).first());
        board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).removeCard(
                board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).getCardsByRank(Rank._7).first());
        board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).removeCard(
                board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).getCardsByRank(Rank._8).first());
        assertTrue(turn.bestTurnCalculator.calculateBestTurn(false, false, 0, true, false, true).hasMeldPlayWithRank(Rank._3));
    }

    @Test
    public void discardsALoneCardOfARankNobodyMelded() {
        TestBoards.pile(board.getDiscardPile(), "4T", 250, 550);
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "QK QH 5T 9K 9P");
        TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "AT AH KT");
        // 5T is the hand's only card of its rank and no 5s are melded, so it is chosen. Once 5s
        // appear in the player's melds, the choice moves to a 9.
        assertEquals(Rank._5, turn.bestTurnCalculator.findBestToDiscard().getRank());

        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank._5, "5K 5H 5P");
        assertEquals(Rank._9, turn.bestTurnCalculator.findBestToDiscard().getRank());
    }

    @Test
    public void discardsABlackThreeOnABigPile() {
        TestBoards.pile(board.getDiscardPile(), "4T 6H 8K", 250, 550);
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "3T 3P QK QH 9K");
        // With three cards in the discard pile, a black three is chosen over the pair of queens
        // and the lone 9K.
        assertEquals(Rank._3, turn.bestTurnCalculator.findBestToDiscard().getRank());
    }
}

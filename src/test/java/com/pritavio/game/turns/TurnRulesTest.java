/*
 * Exercises PlayerTurn on a two-player board that needs one canasta, with top_card_on_canasta on
 * and an unfrozen discard start. Each refusal is read back as the text GameHost.notification
 * returns. Most tests deal cards, select some and send them with sendCardsTo, then check the
 * message and the hand's size. The last group taps the discard pile with a faked touch and runs
 * one execute frame. Notifier starts each test empty, so an accepted action reads back as an empty
 * string.
 */
package com.pritavio.game.turns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.lib.engine.engine.Engine;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.host.TestBoards;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Turn's meld checks and their messages, and the draw step's discard pile refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnRulesTest {
    private Board board;
    private PlayerTurn turn;
    private CardHolder hand;
    private Input input;

    @Before
    public void setUp() {
        board = TestBoards.board(2);
        GameHost.settings().put("canastas", 1).put("top_card_on_canasta", true).put("discard_start_frozen", false);
        TestBoards.pile(board.getDrawPile(), "5T 6T 7T", Constants.CARD_WIDTH * 0.5f, 550);
        turn = new PlayerTurn(board, BoardPlace.FIRST_PLAYER_HAND, data -> { });
        hand = board.getCardHolders().get(BoardPlace.FIRST_PLAYER_HAND);
        // Gdx.input is kept here and restored in tearDown, so input a test installs does not leak
        // into the next test.
        input = Gdx.input;
        Notifier.getNotifier().show("", 1f);
    }

    @After
    public void tearDown() {
        Gdx.input = input;
        Engine.getEngine().getChanger().clear();
    }

    /**
     * Adds handCards to the hand, selects them by space-separated indexes into the dealt cards,
     * and sends the selection to PLAYER_MELDS under customRank. It returns the notification
     * without clearing it first, so a caller that wants a fresh reading must reset Notifier.
     */
    private String meld(String handCards, String selected, Rank customRank) {
        Array<Card> cards = TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, handCards);
        for (String index : selected.split(" ")) {
            turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(Integer.parseInt(index)));
        }
        turn.sendCardsTo(BoardPlace.PLAYER_MELDS, customRank);
        return GameHost.notification();
    }

    @Test
    public void validMeldLeavesTheHand() {
        assertEquals("", meld("QH QT 2P 5K 9T", "0 1 2", null));
        assertEquals(2, hand.cardCount());
    }

    @Test
    public void newMeldRefusals() {
        assertEquals("Meld should consist\nof at least 2\nnatural cards", meld("2H JKT 2P 5K 9T", "0 1 2", null));
        turn.clearSelection();
        assertEquals("All natural cards in\nmeld should have the\nsame rank", meld("QH QT 5P", "0 1 2", null));
        turn.clearSelection();
        assertEquals("Meld can't have more\nwild cards than natural", meld("QH 2T 2P JKP 9K", "0 1 2 3", null));
        // No refused selection leaves the hand: 5 + 3 + 5 dealt cards make 13.
        assertEquals(13, hand.cardCount());
    }

    @Test
    public void blackThreesOnlyAsTheLastMeld() {
        assertEquals("You can meld black\nthrees only as the\nlast meld", meld("3T 3P 3T 9K 8K", "0 1 2", null));
        assertEquals(5, hand.cardCount());
    }

    @Test
    public void extendingAMeldKeepsWildsBelowNaturals() {
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.Q, "QH QT 2P");
        // Two wilds alone would leave the queen meld with 2 naturals and 3 wilds, and both rules
        // named in the message refuse that.
        assertEquals("All natural cards in meld\nshould have the same rank\nand it shouldn't have more\nwilds than naturals",
                meld("2H JKT", "0 1", Rank.Q));
        turn.clearSelection();
        assertEquals("Meld can't have more\nwild cards than natural", meld("2H JKT 2T QK 9T", "0 1 2 3", Rank.Q));
        turn.clearSelection();
        // The previous refusal's text is still showing, so it is blanked to let the accepted meld
        // read back as empty.
        Notifier.getNotifier().show("", 1f);
        assertEquals("", meld("QP", "0", Rank.Q));
        // 2 + 5 + 1 dealt cards, less the melded QP, leave 7.
        assertEquals(7, hand.cardCount());
    }

    @Test
    public void goingOutNeedsTheCanastas() {
        // Melding the three queens would leave only 9K in hand with no canasta made, and the
        // settings ask for 1.
        assertEquals("You need 1 canasta\nto go out", meld("QH QT QP 9K", "0 1 2", null));
        assertEquals(4, hand.cardCount());
    }

    @Test
    public void aLastWildCardCompletesOnlyAMeldThatCanTakeIt() {
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.K, "KH KT KP 2P 2H JKT");
        // Melding the queens would leave 2T alone. The king meld already has three naturals and
        // three wilds, so a fourth wild would break the rule shown in
        // extendingAMeldKeepsWildsBelowNaturals.
        assertEquals("You need 1 canasta\nto go out", meld("QH QT QP 2T", "0 1 2", null));
        assertEquals(4, hand.cardCount());
    }

    @Test
    public void topDiscardCardOnACompletedCanastaFollowsTheSetting() {
        GameHost.settings().put("top_card_on_canasta", false);
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.Q, "QH QT QP QK QH QT 2P");
        TestBoards.pile(board.getDiscardPile(), "5H QP", 250, 550);
        Array<Card> cards = TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "QK QT 5T 6T");
        turn.selectCard(BoardPlace.DISCARD_PILE, board.getDiscardPile().getTopCard());
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(0));
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(1));
        turn.sendCardsTo(BoardPlace.PLAYER_MELDS, Rank.Q);
        assertEquals("You can't take discard\ntop card on a completed\ncanasta", GameHost.notification());
        // With the option off, taking QP from the top onto the seven-card queen meld is refused,
        // and both discards stay in the pile.
        assertEquals(2, board.getDiscardPile().cardCount());
    }

    @Test
    public void onlyOneCardCanBeDiscarded() {
        TestBoards.pile(board.getDiscardPile(), "5H", 250, 550);
        Array<Card> cards = TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "QK QT 5T");
        turn.drawn = true;
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(0));
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(1));
        // drawn is set directly rather than by drawing. Two selected cards are refused; after
        // removeCard leaves one, the discard goes through, clearing drawn and leaving two of the
        // three cards.
        turn.sendCardsTo(BoardPlace.DISCARD_PILE);
        assertEquals("Only one card\ncan be discarded", GameHost.notification());
        turn.removeCard(cards.get(1));
        turn.sendCardsTo(BoardPlace.DISCARD_PILE);
        assertFalse(turn.drawn);
        assertEquals(2, hand.cardCount());
    }

    @Test
    public void pileHoldingAWildCardNeedsTwoNaturalsFromTheHand() {
        TestBoards.pile(board.getDiscardPile(), "2H 9K", 250, 550);
        Array<Card> cards = TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "9T 9P 5T");
        turn.selectCard(BoardPlace.DISCARD_PILE, board.getDiscardPile().getTopCard());
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(0));
        // One 9 from the hand is not enough to take the 9K, which has 2H under it; a second 9 is.
        assertFalse(turn.canDrawDiscardSelection());
        turn.selectCard(BoardPlace.FIRST_PLAYER_HAND, cards.get(1));
        assertTrue(turn.canDrawDiscardSelection());
    }

    private String tapDiscardPileInTheDrawStep(String pile) {
        TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "9T 9P 5T");
        TestBoards.pile(board.getDiscardPile(), pile, 250, 550);
        Engine.getEngine().getChanger().clear();
        Pile discardPile = board.getDiscardPile();
        // Taps 10 units right of the top card's x at y 560, just above the pile's y of 550, then
        // runs one 0.016 s frame so the turn reads the tap.
        TestBoards.touchAt(discardPile.getTopCard().getX() + 10, 560);
        turn.execute(0.016f);
        return GameHost.notification();
    }

    @Test
    public void discardPileRefusedWithABlackThreeOnTop() {
        assertEquals("Discard pile can't be picked\nif top card is a black three", tapDiscardPileInTheDrawStep("9K 3P"));
        assertTrue(turn.isSelectionEmpty());
    }

    @Test
    public void discardPileRefusedWithAWildCardOnTop() {
        assertEquals("Discard pile can't be\npicked if top card is wild", tapDiscardPileInTheDrawStep("9K JKT"));
        assertTrue(turn.isSelectionEmpty());
    }

    @Test
    public void frozenStartRefusesThePileUntilAMeld() {
        GameHost.settings().put("discard_start_frozen", true);
        assertEquals("Can't take discard pile\nuntil you have a meld", tapDiscardPileInTheDrawStep("9K"));
        assertTrue(turn.isSelectionEmpty());
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.Q, "QH QT QP");
        Engine.getEngine().getChanger().clear();
        // No new tap is made: once the meld exists, running the same frame again leaves a
        // selection.
        turn.execute(0.016f);
        assertFalse(turn.isSelectionEmpty());
    }
}

/*
 * With draw_2_cards on, one tap on the draw pile moves two cards: the hand of five becomes seven
 * and the pile of six becomes four.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;

import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.enums.BoardPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    @Test
    public void drawPileGivesTwoCardsWithDrawTwoCards() {
        // Both turn keys are 0, so the restored game opens on the player's turn.
        GameHost.writeSettings("draw_2_cards", true, "starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "AH KT 9P 8K 6H").hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P")
                .write();
        GameHost host = GameHost.continueSavedGame();

        host.tap(host.board().getDrawPile());
        host.settle();
        assertEquals(7, host.holder(BoardPlace.FIRST_PLAYER_HAND).cardCount());
        assertEquals(4, host.board().getDrawPile().cardCount());
    }
}

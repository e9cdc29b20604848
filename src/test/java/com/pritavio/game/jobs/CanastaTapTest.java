/*
 * Checks that tapping a completed seven-king meld switches it between a zipped, stacked layout and
 * a spread layout, judged by the vertical span of the kings' positions.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanastaTapTest {

    @Test
    public void tappingACanastaSpreadsItAndTappingAgainZipsIt() {
        GameHost.writeSettings("starting_turn", 0, "current_turn", 0);
        new BoardSave().draw("4P 5T 6T 7T 8T 9T").discard("QH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "7K 9P 6H JT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT KH 9K 8P 6P")
                .meld(BoardPlace.PLAYER_MELDS, "K", "KT KH KP KK KT KH KP").write();
        GameHost host = GameHost.continueSavedGame();
        CardHolder melds = host.holder(BoardPlace.PLAYER_MELDS);
        Array<Card> kings = melds.getCardsByRank(Rank.K);
        assertTrue(melds.isZipCanastas());
        float zipped = span(kings);

        host.tap(kings.first());
        host.settle();
        assertFalse(melds.isZipCanastas());
        // Spread means the span grew by more than half a card height; the draw pile still holding
        // six shows the tap did not also draw a card.
        assertTrue(span(kings) > zipped + Constants.CARD_HEIGHT * 0.5f);
        assertEquals(6, host.board().getDrawPile().cardCount());

        host.tap(kings.first());
        host.settle();
        assertTrue(melds.isZipCanastas());
        // Zipping again must bring the span back to within one unit of the first measurement.
        assertTrue(span(kings) < zipped + 1f);
    }

    /**
     * Returns the distance between the lowest and highest Y of the cards; for an empty array it is
     * -MAX_VALUE minus MAX_VALUE, which overflows to negative infinity.
     */
    private static float span(Array<Card> cards) {
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        for (Card card : cards) {
            low = Math.min(low, card.getY());
            high = Math.max(high, card.getY());
        }
        return high - low;
    }
}

/*
 * Restores a saved board where the bot moves next, continues it from the menu, and runs frames
 * until the saved turn comes back to the player. It then checks the bot's move: three aces melded,
 * one card left on the discard pile, and nine cards in its hand, which is ten held plus the
 * three-card pile, minus three melded and one discarded.
 */
package com.pritavio.game.jobs;

import static org.junit.Assert.assertEquals;

import com.pritavio.game.host.BoardSave;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BotTurnTest {

    @Test
    public void botTakesThePileMeldsDiscardsAndPlayComesBack() {
        GameHost.writeSettings("starting_turn", 1, "current_turn", 1);
        new BoardSave().draw("5T 6T 7T 8T 9T 10P").discard("4T 9P AH")
                .hand(BoardPlace.FIRST_PLAYER_HAND, "7K 9P 6H JT")
                .hand(BoardPlace.FIRST_ENEMY_HAND, "AT AP 5K 6H 8P JT 9K 10T 4K 7H").write();
        GameHost host = GameHost.atMenu();
        host.tap(host.menuButton(GameHost.CONTINUE));
        host.runUntil("the bot's turn to end", 30,
                () -> GameHost.readLocal("saves/settings.json").getInt("current_turn") == 0);
        host.settle();

        assertEquals(3, host.holder(BoardPlace.ENEMY_MELDS).getCardsByRank(Rank.A).size);
        assertEquals(1, host.board().getDiscardPile().cardCount());
        assertEquals(9, host.holder(BoardPlace.FIRST_ENEMY_HAND).cardCount());
        assertEquals("Your Turn", GameHost.notification());
    }
}

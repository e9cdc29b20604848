/*
 * Runs the shared deal check for two players without writing settings, so it relies on the stored
 * player count being two.
 */
package com.pritavio.game.jobs;

import com.pritavio.game.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealTwoPlayersTest {

    @Test
    public void dealsElevenCardsToBothHands() {
        DealFourPlayersTest.startNewGameAndCheckTheDeal(2);
    }
}

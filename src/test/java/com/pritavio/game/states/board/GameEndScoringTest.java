/*
 * Builds boards by hand, runs GameEndState.reset on them and checks the two eight-entry score rows
 * it computes. It also checks the totals and turn values reset saves to GameHost.settings. In all
 * three cases, entry 6 of a row is the sum of entries 0 to 5. Entry 7 adds entry 6 to the score
 * saved before the round.
 */
package com.pritavio.game.states.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lib.engine.engine.Engine;
import com.pritavio.game.host.GameHost;
import com.pritavio.game.host.TestBoards;
import com.pritavio.game.models.Board;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The round's score rows and what the round end saves.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEndScoringTest {

    @After
    public void tearDown() {
        Engine.getEngine().getChanger().clear();
    }

    private static GameEndState endRound(Board board) {
        // A new Stage and a callback that ignores its data are all the state needs. The rows and
        // settings are asserted right after reset returns.
        GameEndState state = new GameEndState(board, new Stage(), data -> { });
        state.reset();
        return state;
    }

    @Test
    public void goingOutCanastasMeldsHandsAndRedThrees() {
        Board board = TestBoards.board(2);
        GameHost.settings().put("players", 2).put("player_score", 100).put("enemy_score", 0)
                .put("winning_score", 5000).put("starting_turn", 1);
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.K, "KT KH KP KK KT KH KP");
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank.Q, "QT QH QP QK QT QH 2P");
        TestBoards.meld(board, BoardPlace.PLAYER_MELDS, Rank._3, "3H 3K 3H 3K");
        TestBoards.meld(board, BoardPlace.ENEMY_MELDS, Rank._3, "3H");
        TestBoards.add(board, BoardPlace.FIRST_ENEMY_HAND, "AT 5K");

        GameEndState state = endRound(board);
        // Player row: 100+500+300+150+0+800 is 1850. The 100 saved before brings entry 7 to 1950,
        // the value player_score holds afterwards.
        assertArrayEquals(new int[]{100, 500, 300, 150, 0, 800, 1850, 1950}, (int[]) GameHost.field(state, "playerScores"));
        // Enemy row: -25 and -100 give -125, and with 0 saved before, the total stays -125.
        assertArrayEquals(new int[]{0, 0, 0, 0, -25, -100, -125, -125}, (int[]) GameHost.field(state, "enemyScores"));
        JSONObject settings = GameHost.settings();
        assertEquals(1950, settings.getInt("player_score"));
        assertEquals(-125, settings.getInt("enemy_score"));
        // With two players, starting_turn goes from 1 to 0 for the next round, and current_turn is
        // saved as -1.
        assertEquals(0, settings.getInt("starting_turn"));
        assertEquals(-1, settings.getInt("current_turn"));
    }

    @Test
    public void fourPlayersCountBothPartnersHands() {
        Board board = TestBoards.board(4);
        GameHost.settings().put("players", 4).put("player_score", 0).put("enemy_score", 0)
                .put("winning_score", 5000).put("starting_turn", 3);
        TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "AT 5K");
        TestBoards.add(board, BoardPlace.SECOND_PLAYER_HAND, "KT");
        TestBoards.add(board, BoardPlace.SECOND_ENEMY_HAND, "JKT 9K");
        TestBoards.meld(board, BoardPlace.ENEMY_MELDS, Rank._9, "9T 9H 9P");

        GameEndState state = endRound(board);
        assertArrayEquals(new int[]{0, 0, 0, 0, -35, 0, -35, -35}, (int[]) GameHost.field(state, "playerScores"));
        // Four-player enemy row: 100+30-60 is 70, and from a saved 0 the total is also 70. Here
        // starting_turn goes from 3 to 0.
        assertArrayEquals(new int[]{100, 0, 0, 30, -60, 0, 70, 70}, (int[]) GameHost.field(state, "enemyScores"));
        assertEquals(0, GameHost.settings().getInt("starting_turn"));
    }

    @Test
    public void reachingTheWinningScoreEndsTheGame() {
        Board board = TestBoards.board(2);
        GameHost.settings().put("players", 2).put("player_score", 0).put("enemy_score", 1450)
                .put("winning_score", 1500).put("starting_turn", 0);
        TestBoards.add(board, BoardPlace.FIRST_PLAYER_HAND, "AT");
        TestBoards.meld(board, BoardPlace.ENEMY_MELDS, Rank.A, "AH AK AP");

        GameEndState state = endRound(board);
        // The saved 1450 plus this round's 160 gives 1610, past the winning score of 1500. So both
        // scores are saved as 0 and starting_turn as -1.
        assertEquals(1610, ((int[]) GameHost.field(state, "enemyScores"))[7]);
        JSONObject settings = GameHost.settings();
        assertEquals(0, settings.getInt("player_score"));
        assertEquals(0, settings.getInt("enemy_score"));
        assertEquals(-1, settings.getInt("starting_turn"));
    }
}

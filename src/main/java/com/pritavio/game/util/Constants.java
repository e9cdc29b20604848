/*
 * Layout, timing, font and colour constants for the card table. The game space is 1000 units high,
 * and its width follows the screen's aspect ratio. Card size derives from that width, and the Y
 * bands chain off one another, so changing a base value shifts every band built on it.
 */
package com.pritavio.game.util;

import com.badlogic.gdx.graphics.Color;
import com.lib.engine.util.constants.DefaultConstants;

public class Constants {

    public static final float UI_REACH_TIME = 0.75f;

    // draw cards from piles or deal cards to the player hands
    static final float CARD_REACH_TIME = 0.6f;
    static final float FAST_CARD_REACH_TIME = 0.4f;

    public static final int DEFAULT_FONT_SIZE = 50;

    // const values for Y coordinates of card holders
    public static final float LOW_HIGH_Y = 250f;
    public static final float LOW_LOW_Y = 0f;

    public static final float PILES_LOW_Y = 500f;

    public static final float PLAYER_MELDS_LOW_Y = 250f;
    public static final float PLAYER_MELDS_HIGH_Y = 500f;

    // constants relative to screen dimensions and card dimensions
    public static final float GAME_HEIGHT = 1000f;
    public static final float GAME_WIDTH = GAME_HEIGHT
            * (DefaultConstants.SCREEN_WIDTH / DefaultConstants.SCREEN_HEIGHT);

    /**
     * Card width is GAME_WIDTH / 5.25, and height keeps a width-to-height ratio of 0.7368421. For
     * example, a game width of 1500 gives cards about 285.7 wide and 387.8 high.
     */
    public static final float CARD_WIDTH = GAME_WIDTH / 5.25f,
            CARD_HEIGHT = CARD_WIDTH / 0.7368421f;

    /**
     * The piles band spans one and a half card heights above its fixed bottom of 500.
     */
    public static final float PILES_HIGH_Y = PILES_LOW_Y + CARD_HEIGHT * 1.5f;

    public static final float ENEMY_MELDS_LOW_Y = PILES_HIGH_Y;
    public static final float ENEMY_MELDS_HIGH_Y = ENEMY_MELDS_LOW_Y + 225f;

    public static final float HIGH_LOW_Y = ENEMY_MELDS_HIGH_Y;

    /**
     * The top hand band is 1.1 card heights tall, starting where the enemy melds band ends.
     */
    public static final float HIGH_HIGH_Y = HIGH_LOW_Y + CARD_HEIGHT * 1.1f;

    public static final float MIDDLE_LOW_Y = PLAYER_MELDS_LOW_Y + CARD_WIDTH;

    public static final float MIDDLE_HIGH_Y = HIGH_LOW_Y - CARD_WIDTH;

    // color for picked elements
    public static final Color PICKED_COLOR = new Color(248f / 255, 221f / 255, 69f / 255, 255f / 255);

}

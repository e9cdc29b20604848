/*
 * Static helpers for the game: random map keys, screen-to-camera conversion, fonts and themed
 * buttons, on-screen checks, canasta classification, save-file checks and meld score thresholds.
 * The card-sending path is the central one. The sendCard overloads fill in zero offsets and the
 * settings-based reach time. They then derive the target from getFinalXFor and getFinalYFor using
 * the board's holders, choose facing and rotation from the target place, and queue one
 * move-and-rotate animation on the engine's changer.
 */
package com.pritavio.game.util;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.DiscardPile;
import com.pritavio.game.util.config.ConfigKeys;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.builders.FontBuilderFactory;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.util.functions.FileUtils;

import java.util.HashMap;
import java.util.Map;

public final class UtilFunctions {

    /**
     * A single shared vector: screenToCamera returns this same instance each time, so its result
     * is overwritten by the next call and must be copied if kept.
     */
    private static final Vector3 utilVec = new Vector3();

    public static <T> String getRandomKeyFromMap(final Map<String, T> map) {
        String[] mapKeys = map.keySet().toArray(new String[0]);

        // The map must not be empty, because the index is drawn uniformly from 0 to size - 1 over
        // the copied key array.
        int randomPos = MathUtils.random(0, map.size() - 1);
        return mapKeys[randomPos];
    }

    public static Vector3 screenToCamera(final OrthographicCamera camera, final float x, final float y) {
        return camera.unproject(utilVec.set(x, y, 0f));
    }

    public static BitmapFont buildDefaultFont() {
        return buildDefaultFont(Constants.DEFAULT_FONT_SIZE);
    }

    /**
     * The border is a tenth of the size, so the default 50 gives a border of 5.
     */
    public static BitmapFont buildDefaultFont(final int fontSize) {
        return FontBuilderFactory.newBuilder(ConfigKeys.DEFAULT_FONT_PATH)
                .size(fontSize)
                .borderWidth(fontSize / 10f)
                .build();
    }

    /**
     * The cast is unchecked because of erasure, so a value of the wrong type is not caught here;
     * it fails only where it is later used as T.
     */
    @SuppressWarnings("unchecked") // the values are assumed to be of type T
    public static <T> Map<String, T> convertMap(final Map<String, Object> map) {
        Map<String, T> newMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            newMap.put(entry.getKey(), (T) entry.getValue());
        }

        return newMap;
    }

    /**
     * The path is the background themes folder, then the current theme name, then "/ui/", then the
     * button name plus ".png". It is looked up in the controller's background theme textures.
     */
    public static PositionableButton loadButton(final String buttonName) {
        return new PositionableButton(
                new TextureRegionDrawable(
                        MainController.getController().getBackgroundTheme()
                                .get(String.format("%s%s/ui/%s.png", ConfigKeys.BACKGROUND_THEMES_PATH,
                                        MainController.getController().getBackgroundThemeName(), buttonName))));
    }

    public static boolean isOnScreen(final UIElement element) {
        float elementX = element.getX(),
                elementY = element.getY();

        float elementWidth = element.getWidth(),
                elementHeight = element.getHeight();

        // This tests whether the element's box overlaps the game area. An edge that only touches
        // counts as off screen: x = -100 with width 100 gives 0, which is not > 0.
        return elementX + elementWidth > 0f && elementX < Constants.GAME_WIDTH
                && elementY + elementHeight > 0f && elementY < Constants.GAME_HEIGHT;
    }

    /**
     * Uses no offset and the reach time from the fast_cards setting.
     */
    public static void sendCard(final ChangeableBuilder changeableBuilder, final Board board,
                                final BoardPlace holderPlace, final SendableCard card) {
        sendCard(changeableBuilder, board, holderPlace, card, 0f, 0f, UtilFunctions.getCardReachTime());
    }

    public static void sendCard(final ChangeableBuilder changeableBuilder, final Board board,
                                final BoardPlace holderPlace, final SendableCard card,
                                final float offsetX, final float offsetY) {
        sendCard(changeableBuilder, board, holderPlace, card, offsetX, offsetY, UtilFunctions.getCardReachTime());
    }

    // moves and rotates the card towards the holder at the given place, shifted by the offsets
    public static void sendCard(final ChangeableBuilder changeableBuilder, final Board board,
                                final BoardPlace holderPlace, final SendableCard card,
                                final float offsetX, final float offsetY, final float reachTime) {
        // The target is the holder's slot for this card, shifted by the caller's offsets.
        float targetX = getFinalXFor(board, card, holderPlace) + offsetX;
        float targetY = getFinalYFor(board, holderPlace) + offsetY;

        float currentRotation = card.getRotation();
        int playersCount = Engine.getEngine().getSettings().getInt("players");
        // Wild cards going to the discard pile are laid across the pile instead of upright.
        boolean isWildToDiscard = card.isWild() && holderPlace == BoardPlace.DISCARD_PILE;
        // Cards face up in both meld areas, the first player's hand and the discard pile. They
        // face down in every other place, including the second player's hand, the enemy hands and
        // the draw pile.
        switch (holderPlace) {
            case PLAYER_MELDS:
            case ENEMY_MELDS:
            case FIRST_PLAYER_HAND:
            case DISCARD_PILE:
                card.setFrontFacing(true);
                break;
            default:
                card.setFrontFacing(false);
        }
        // A sideways card is shifted right by half of (height - width). With a width of 100 and a
        // height of about 135.7, that is about 17.9.
        float newTargetX = isWildToDiscard ? targetX + (Constants.CARD_HEIGHT - Constants.CARD_WIDTH) * 0.5f : targetX;

        Changer changer = Engine.getEngine().getChanger();
        // By default a card flips between 0 and π: a card at 0 turns to π, and a card already at
        // or past π turns back to 0.
        float finalRotation = MathUtils.PI;
        // Cross-laid discards and enemy hands in a four-player game use three quarters of a turn
        // instead.
        if (isWildToDiscard
                || (playersCount == 4 && (holderPlace == BoardPlace.FIRST_ENEMY_HAND
                || holderPlace == BoardPlace.SECOND_ENEMY_HAND))) {
            // three quarters of a full turn
            finalRotation = 4.712389f;
        } else if (currentRotation >= MathUtils.PI) {
            finalRotation = 0f;
        }
        // Only queues the animation over reachTime; the card reaches its target as the changer
        // runs it, not when this returns.
        changer.add(changeableBuilder.start(card, reachTime)
                .movable(newTargetX, targetY).rotatable(finalRotation).build());
    }

    public static float getFinalXFor(final Board board, final SendableCard card, final BoardPlace holderPlace) {
        if (holderPlace == BoardPlace.DISCARD_PILE) {
            DiscardPile discardPile = (DiscardPile) board.getDiscardPile();
            // Each natural card already in the pile moves the next slot one offset right. For
            // example, 3 naturals with an offset of 20 give pile X + 60.
            return discardPile.getX() + discardPile.calculateCardsOffset() * discardPile.countNaturals();
        }

        CardHolder cardHolder = board.getCardHolders().get(holderPlace);
        Rank rank = card.getRank(), meldRank = card.getMeldRank();

        // A card's meld rank is tried before its own rank, so it joins an existing group of that
        // meld rank when one is held. Otherwise it joins its own rank's group.
        if (meldRank != null && cardHolder.hasCardsWithRank(meldRank)) {
            return cardHolder.getXForRank(meldRank);
        } else if (cardHolder.hasCardsWithRank(rank)) {
            return cardHolder.getXForRank(rank);
        }

        // With no matching group, the card is centred across the holder: holder x 0, width 500 and
        // card width 100 give 200.
        return cardHolder.getX() + (cardHolder.getWidth() - Constants.CARD_WIDTH) * 0.5f;
    }

    public static float getFinalYFor(final Board board, final BoardPlace holderPlace) {
        if (holderPlace == BoardPlace.DISCARD_PILE) return board.getDiscardPile().getY();

        CardHolder cardHolder = board.getCardHolders().get(holderPlace);
        // The card is centred vertically in the holder, while the discard pile uses its own Y
        // directly.
        return cardHolder.getY() + (cardHolder.getHeight() - Constants.CARD_HEIGHT) * 0.5f;
    }

    public static boolean isRedThree(final Card card) {
        return card.getSuit().isRed() && card.getRank() == Rank._3;
    }

    public static boolean isBlackThree(final Card card) {
        return !card.getSuit().isRed() && card.getRank() == Rank._3;
    }

    /**
     * Fewer than 7 cards throws. Otherwise the canasta is natural only when no card is wild, so
     * for any valid canasta exactly one of this and isMixedCanasta is true.
     */
    public static boolean isNaturalCanasta(final Array<Card> cards) {
        if (cards.size < 7) throw new IllegalArgumentException("The array passed is not a canasta");

        for (Card card : cards) {
            if (card.isWild()) return false;
        }

        return true;
    }

    public static boolean isMixedCanasta(final Array<Card> cards) {
        if (cards.size < 7) throw new IllegalArgumentException("The array passed is not a canasta");

        for (Card card : cards) {
            if (card.isWild()) return true;
        }

        return false;
    }

    public static boolean isBoardSaveAvailable() {
        // A save counts as present when the stored JSON object has at least one key, which pairs
        // with clearBoardSave writing an empty object.
        return FileUtils.loadJSONObjectFromLocal(ConfigKeys.BOARD_SAVE_PATH).length() != 0;
    }

    public static void clearBoardSave() {
        FileUtils.writeString(ConfigKeys.BOARD_SAVE_PATH, "{}");
    }

    /**
     * A null array is treated as empty.
     */
    public static <T> int arraySize(final Array<T> array) {
        return array == null ? 0 : array.size;
    }

    /**
     * The setting is read on every call, so toggling fast_cards affects the next card sent.
     */
    public static float getCardReachTime() {
        return Engine.getEngine().getSettings().getBoolean("fast_cards")
                ? Constants.FAST_CARD_REACH_TIME : Constants.CARD_REACH_TIME;
    }

    /**
     * The threshold is 15 below 0, 50 from 0 to 1499, 90 from 1500 to 2999 and 120 from 3000. For
     * example, a score of exactly 1500 needs 90.
     */
    public static int getMinMeldScore(final int teamScore) {
        if (teamScore < 0) {
            return 15;
        } else if (teamScore < 1500) {
            return 50;
        } else if (teamScore < 3000) {
            return 90;
        } else {
            return 120;
        }
    }

}

/*
 * Builds boards, cards and piles for rule tests without going through a deal. board() makes the
 * hand and meld holders plus a draw and a discard pile, and card() turns text such as "10K" into a
 * Card through BoardSave.card. add, meld and pile then place those cards. touchAt swaps Gdx.input
 * for a proxy, so code that polls input sees one tap at a chosen point.
 */
package com.pritavio.game.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.holders.HorizontalCardHolder;
import com.pritavio.game.models.holders.RectangleCardHolder;
import com.pritavio.game.models.holders.VerticalCardHolder;
import com.pritavio.game.models.piles.DiscardPile;
import com.pritavio.game.models.piles.DrawPile;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.pritavio.game.util.enums.Suit;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Boards for the rule tests, laid out as the game lays them out, with cards written as in
 * BoardSave ("AH", "10K", "2T", "JKP").
 */
public class TestBoards {

    public static Board board(int players) {
        // Launches the shared host first, so libGDX is running before the font and holders are
        // made; later calls reuse that launch.
        GameHost.shared();
        Map<BoardPlace, CardHolder> holders = new HashMap<>();
        holders.put(BoardPlace.FIRST_PLAYER_HAND, new RectangleCardHolder(false, 0, 250, 0, Constants.GAME_WIDTH));
        holders.put(BoardPlace.FIRST_ENEMY_HAND, new HorizontalCardHolder(false, Constants.HIGH_LOW_Y, Constants.HIGH_HIGH_Y, 0, Constants.GAME_WIDTH));
        // Only a count of exactly 4 adds the second player and second enemy hands; any other count
        // gives the two-hand layout.
        if (players == 4) {
            holders.put(BoardPlace.SECOND_PLAYER_HAND, new HorizontalCardHolder(false, Constants.HIGH_LOW_Y, Constants.HIGH_HIGH_Y, 0, Constants.GAME_WIDTH));
            holders.put(BoardPlace.SECOND_ENEMY_HAND, new VerticalCardHolder(false, Constants.MIDDLE_LOW_Y, Constants.MIDDLE_HIGH_Y, 0, Constants.CARD_WIDTH));
        }
        holders.put(BoardPlace.PLAYER_MELDS, new RectangleCardHolder(true, 250, 500, 0, Constants.GAME_WIDTH));
        holders.put(BoardPlace.ENEMY_MELDS, new RectangleCardHolder(true, Constants.ENEMY_MELDS_LOW_Y, Constants.ENEMY_MELDS_HIGH_Y, 0, Constants.GAME_WIDTH));
        Pile drawPile = new DrawPile(new Sprite(), UtilFunctions.buildDefaultFont(20));
        Pile discardPile = new DiscardPile(new Sprite(), Constants.GAME_WIDTH * 0.5f);
        return new Board(drawPile, discardPile, holders);
    }

    /**
     * The last character is always the suit, so "JKP" gives JOKER of P and "10K" gives _10 of K;
     * an unknown rank or suit letter makes valueOf throw.
     */
    public static Card card(String text) {
        JSONObject saved = BoardSave.card(text);
        Card card = new Card(Rank.valueOf(saved.getString("rank")), Suit.valueOf(saved.getString("suit")),
                new Sprite(), new Sprite(), true, 1);
        // The size matters because GameHost.tap(Card) finds its tap point from the card's width
        // and height.
        card.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        return card;
    }

    public static Array<Card> cards(String cards) {
        Array<Card> array = new Array<>();
        for (String card : cards.split(" ")) {
            array.add(card(card));
        }
        return array;
    }

    /**
     * Adds cards to a holder, each under its own rank, and lays the holder out at once.
     */
    public static Array<Card> add(Board board, BoardPlace place, String cards) {
        CardHolder holder = board.getCardHolders().get(place);
        Array<Card> added = cards(cards);
        for (Card card : added) {
            // A wild card here stays under its own rank, unlike meld(), which files it under the
            // meld's rank.
            if (card.isWild()) {
                holder.addWildCard(card, card.getRank());
            } else {
                holder.addNaturalCard(card);
            }
        }
        holder.sendCardsToAlign(!place.isMeld(), true, true, true);
        return added;
    }

    /**
     * Adds a meld of the given rank, wild cards included, to a meld holder.
     */
    public static Array<Card> meld(Board board, BoardPlace place, Rank rank, String cards) {
        CardHolder holder = board.getCardHolders().get(place);
        Array<Card> added = cards(cards);
        for (Card card : added) {
            if (card.isWild()) {
                // Wild cards join the meld's rank, so meld(board, PLAYER_MELDS, Rank.K, "KH KT
                // 2P") puts the 2 among the kings.
                holder.addWildCard(card, rank);
            } else {
                holder.addNaturalCard(card);
            }
        }
        holder.sendCardsToAlign(false, true, true, true);
        return added;
    }

    /**
     * Puts cards on a pile, bottom to top, and places the pile at the given point.
     */
    public static void pile(Pile pile, String cards, float x, float y) {
        pile.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        // "" would split into one empty token, which card() cannot parse, so an empty pile skips
        // adding cards.
        if (!cards.isEmpty()) {
            for (Card card : cards(cards)) {
                pile.addCard(card);
            }
        }
        pile.setPosition(x, y);
    }

    /**
     * Makes Gdx.input report a tap at (x, y) in game units, for a turn's execute().
     */
    public static void touchAt(float x, float y) {
        // libGDX counts input y from the top, so y is flipped: a point at a quarter of GAME_HEIGHT
        // on an 800-pixel screen gives py = 0.75 * 800 = 600. Both values are cut to whole pixels.
        int px = (int) (x / Constants.GAME_WIDTH * Gdx.graphics.getWidth());
        int py = (int) ((1f - y / Constants.GAME_HEIGHT) * Gdx.graphics.getHeight());
        // Methods are matched by name only, so every getX or getY overload returns the same pixel.
        // Any other method gets false, 0, 0f or null by its return type. The proxy stays in place
        // after the call.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "justTouched" -> true;
                    case "getX" -> px;
                    case "getY" -> py;
                    default -> method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : method.getReturnType() == float.class ? 0f : null;
                });
    }
}

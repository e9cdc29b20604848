package com.pritavio.game.host;

import com.pritavio.game.util.enums.BoardPlace;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds saves/board_save.json as the game writes it. Cards are written like "AH", "10K", "2T" or
 * "JKP" (a joker): rank, then suit T, K, H or P. Piles are listed bottom to top.
 */
public class BoardSave {
    private final JSONArray drawPile = new JSONArray();
    private final JSONArray discardPile = new JSONArray();
    private final JSONObject holders = new JSONObject();

    public BoardSave() {
        for (BoardPlace place : BoardPlace.values()) {
            if (!place.isPile()) {
                holders.put(place.toString(), new JSONObject());
            }
        }
    }

    public BoardSave draw(String cards) {
        for (String card : cards.split(" ")) {
            drawPile.put(card(card));
        }
        return this;
    }

    public BoardSave discard(String cards) {
        for (String card : cards.split(" ")) {
            discardPile.put(card(card));
        }
        return this;
    }

    /**
     * Adds cards to a hand, each under its own rank.
     */
    public BoardSave hand(BoardPlace place, String cards) {
        for (String card : cards.split(" ")) {
            JSONObject json = card(card);
            add(place, json.getString("rank"), json);
        }
        return this;
    }

    /**
     * Adds a meld of the given rank (e.g. "K", "_3") to a side's melds.
     */
    public BoardSave meld(BoardPlace place, String rank, String cards) {
        for (String card : cards.split(" ")) {
            add(place, rank, card(card));
        }
        return this;
    }

    public void write() {
        GameHost.writeLocal("saves/board_save.json", new JSONObject()
                .put("draw_pile", drawPile)
                .put("discard_pile", discardPile)
                .put("card_holders", holders).toString());
    }

    private void add(BoardPlace place, String rank, JSONObject card) {
        JSONObject holder = holders.getJSONObject(place.toString());
        if (!holder.has(rank)) {
            holder.put(rank, new JSONArray());
        }
        holder.getJSONArray(rank).put(card);
    }

    /**
     * @return the card as the save holds it: {rank, suit, deckNum}
     */
    static JSONObject card(String text) {
        String rank = text.substring(0, text.length() - 1);
        rank = rank.equals("JK") ? "JOKER" : Character.isDigit(rank.charAt(0)) ? "_" + rank : rank;
        return new JSONObject().put("rank", rank).put("suit", text.substring(text.length() - 1)).put("deckNum", 1);
    }
}

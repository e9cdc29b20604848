/*
 * Holds the board's draw pile, discard pile and card holders keyed by board place. It draws the
 * piles and then every holder, and it serializes the whole board to one JSON object.
 */
package com.pritavio.game.models;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.JSONAble;

import java.util.Map;

import org.json.JSONObject;

public class Board implements Drawable, JSONAble {
    private final Pile drawPile;
    private final Pile discardPile;
    private final Map<BoardPlace, CardHolder> cardHolders;

    public Board(Pile drawPile, Pile discardPile, Map<BoardPlace, CardHolder> cardHolders)
    {
        this.drawPile = drawPile;
        this.discardPile = discardPile;
        this.cardHolders = cardHolders;
    }

    /**
     * Piles are drawn first, so any holder that overlaps them is drawn on top.
     */
    @Override
    public void draw(Batch batch)
    {
        drawPile.draw(batch);
        discardPile.draw(batch);

        // Draw all card holders with the cards inside
        for(CardHolder cardHolder : cardHolders.values()) {
            cardHolder.draw(batch);
        }
    }

    public Pile getDrawPile()
    {
        return drawPile;
    }

    public Pile getDiscardPile()
    {
        return discardPile;
    }

    public Map<BoardPlace, CardHolder> getCardHolders()
    {
        return cardHolders;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // Only the "pile" array is taken from each pile's JSON, so the board stores the two piles
        // as plain arrays.
        jsonObject.put("draw_pile", drawPile.toJSON().getJSONArray("pile"));
        jsonObject.put("discard_pile", discardPile.toJSON().getJSONArray("pile"));

        JSONObject cardHoldersJSON  = new JSONObject();
        for(Map.Entry<BoardPlace, CardHolder> entry : cardHolders.entrySet()) {
            // Each holder is keyed by the BoardPlace's toString value.
            cardHoldersJSON.put(entry.getKey().toString(), entry.getValue().toJSON());
        }
        jsonObject.put("card_holders", cardHoldersJSON);
        return jsonObject;
    }
}

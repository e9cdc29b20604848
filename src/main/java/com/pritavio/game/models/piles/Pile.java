package com.pritavio.game.models.piles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.pritavio.game.models.card.Card;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.characteristics.Resizeable;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.JSONAble;
import com.lib.engine.engine.Engine;

import java.util.Collections;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A pile of cards.
 */
public abstract class Pile implements Positionable, Resizeable, Drawable, JSONAble {

    /**
     * id for a characteristic
     */
    private final String id = Engine.getEngine().getRandomKeyGenerator().generateKey();

    /**
     * a sprite that will be rendered when pile is empty
     */
    protected final Sprite emptySprite;

    /**
     * keeps the pile bounds
     */
    protected Rectangle dimensionsRectangle;

    /**
     * the cards in this pile
     * <p>
     * only the last-added card can be taken (a stack)
     */
    protected final Stack<Card> pileStack;

    /**
     * the count of wild cards in this pile
     */
    protected int wildCardsCount;

    /**
     * @param emptySprite The sprite used to render holder when empty
     */
    Pile(Sprite emptySprite) {
        this.emptySprite = emptySprite;
        this.dimensionsRectangle = new Rectangle();
        this.pileStack = new Stack<>();
        wildCardsCount = 0;
    }

    /**
     * adds a card on top of this pile
     */
    public void addCard(Card card) {
        // Base piles keep every card at the pile origin with no animation, so the cards stack on
        // one point.
        card.setPosition(dimensionsRectangle.x, dimensionsRectangle.y);
        pileStack.push(card);

        // wildCardsCount must match the wild cards in pileStack, so every push and pop updates it.
        if (card.isWild()) {
            wildCardsCount++;
        }
    }

    /**
     * Returns the topmost card; does not remove it from pile
     */
    public Card getTopCard() {
        // Stack.peek throws EmptyStackException when the pile is empty.
        return pileStack.peek();
    }

    /**
     * Returns the topmost card; removes it from pile
     */
    public Card takeTopCard() {
        Card card = pileStack.pop();

        if (card.isWild()) {
            wildCardsCount--;
        }
        return card;
    }

    /**
     * Shuffles all the contents of this pile
     */
    public void shuffle() {
        // Only the order changes, so the wild count stays valid.
        Collections.shuffle(pileStack);
    }

    @Override
    public void draw(Batch batch) {
        if (pileStack.isEmpty()) {
            emptySprite.draw(batch);
        } else {
            // All cards sit on one point, so only the top one is drawn.
            pileStack.peek().draw(batch);
        }
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final boolean idEquals(String id) {
        return this.id.equals(id);
    }

    @Override
    public float getX() {
        return dimensionsRectangle.x;
    }

    @Override
    public float getY() {
        return dimensionsRectangle.y;
    }

    @Override
    public float getWidth() {
        return dimensionsRectangle.width;
    }

    @Override
    public float getHeight() {
        return dimensionsRectangle.height;
    }

    @Override
    public void setSize(float width, float height) {
        this.dimensionsRectangle.setSize(width, height);
        emptySprite.setSize(width, height);

        for (Card card : pileStack) {
            // Every card takes the pile's size.
            card.setSize(width, height);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        this.dimensionsRectangle.setPosition(x, y);
        emptySprite.setPosition(x, y);

        for (Card card : pileStack) {
            card.setPosition(x, y);
        }
    }

    @Override
    public void translate(float xAmount, float yAmount) {
        this.dimensionsRectangle.setPosition(dimensionsRectangle.x + xAmount, dimensionsRectangle.y + yAmount);
        emptySprite.translate(xAmount, yAmount);

        for (Card card : pileStack) {
            card.translate(xAmount, yAmount);
        }
    }

    public int cardCount() {
        return pileStack.size();
    }

    public boolean isEmpty() {
        return pileStack.isEmpty();
    }

    public boolean hasWildCards() {
        return wildCardsCount > 0;
    }

    public int getWildCardsCount() {
        return wildCardsCount;
    }

    public boolean contains(float x, float y) {
        return dimensionsRectangle.contains(x, y);
    }

    @Override
    public JSONObject toJSON() {
        JSONArray array = new JSONArray();

        // Cards are listed bottom to top, in the order they were pushed.
        for (Card card : pileStack) {
            array.put(card.toJSON());
        }
        return new JSONObject().put("pile", array);
    }
}

/*
 * Models one playing card as a pair of sprites, front and back, that are positioned, sized,
 * rotated and faded together, plus a rank, suit and deck number. Identity comes from a random key
 * drawn at construction, so equality, hashing and copies follow that key rather than rank and
 * suit. Score and wildness are derived once from rank and suit in the constructor. The facing flag
 * picks which sprite draw renders, and rotation is exchanged in radians while the sprites hold
 * degrees.
 */
package com.pritavio.game.models.card;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.pritavio.game.util.enums.Rank;
import com.pritavio.game.util.enums.Suit;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.JSONAble;
import com.lib.engine.engine.Engine;

import java.util.Objects;

import org.json.JSONObject;

public class Card implements Drawable, JSONAble, Comparable<Card>, Disposable {
    /**
     * Unique key from the engine's random key generator; equals and hashCode rely on it alone, so
     * two cards of the same rank and suit from different decks stay distinct.
     */
    private final String id;
    private final Rank rank;
    private final Suit suit;
    private final Sprite sprite;
    private final Sprite backSprite;
    /**
     * Used only for serialization in toJSON; it plays no part in equality or ordering.
     */
    private final int deckNum;
    private final int score;
    private final boolean isWild;

    private DrawType drawType;

    public Card(Rank rank, Suit suit, Sprite frontSprite, Sprite backSprite, boolean isFrontFacing, int deckNum) {
        this.id = Engine.getEngine().getRandomKeyGenerator().generateKey();
        this.rank = Objects.requireNonNull(rank);
        this.suit = Objects.requireNonNull(suit);
        this.sprite = Objects.requireNonNull(frontSprite);
        this.backSprite = Objects.requireNonNull(backSprite);
        this.deckNum = deckNum;
        // Centred origins make rotation turn each sprite about its middle rather than its
        // lower-left corner.
        sprite.setOriginCenter();
        backSprite.setOriginCenter();
        // Rank and suit are final, so these derived values computed once here never go stale.
        this.score = calculateScore();
        this.isWild = determineIsWild();
        setFrontFacing(isFrontFacing);
    }

    /**
     * Copies field by field, sharing the same Sprite objects and id, so the copy equals the
     * original and moving either one moves both.
     */
    public Card(Card card) {
        this.id = card.id;
        this.rank = card.rank;
        this.suit = card.suit;
        this.sprite = card.sprite;
        this.backSprite = card.backSprite;
        this.deckNum = card.deckNum;
        this.score = card.score;
        this.isWild = card.isWild;
        this.drawType = card.drawType;
    }

    public String toString() {
        return String.format("%s:%s", rank.toString(), suit.toString());
    }

    public boolean equals(Object o) {
        if (o == id) {
            return true;
        } else if (o instanceof Card) {
            return id.equals(((Card) o).id);
        }
        return false;
    }

    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public void draw(Batch batch) {
        switch (drawType) {
            case FRONT:
                sprite.draw(batch);
                break;
            case BACK:
                backSprite.draw(batch);
                break;
        }
    }

    @Override
    public int compareTo(Card o) {
        // Orders by rank index, breaking ties by suit index; for example equal ranks with suit
        // indexes 3 and 1 give 2, so the first card sorts after the second.
        return rank == o.rank ? suit.getIndex() - o.suit.getIndex() : rank.getIndex() - o.rank.getIndex();
    }

    public String getId() {
        return id;
    }

    public float getX() {
        return sprite.getX();
    }

    public float getY() {
        return sprite.getY();
    }

    public float getWidth() {
        return sprite.getWidth();
    }

    public float getHeight() {
        return sprite.getHeight();
    }

    public void setSize(float width, float height) {
        sprite.setSize(width, height);
        backSprite.setSize(width, height);
        // Origins are re-centred because setting a new size leaves the origin where the old centre
        // was.
        sprite.setOriginCenter();
        backSprite.setOriginCenter();
    }

    public float getRotation() {
        // Sprites store degrees and the card API works in radians, so a sprite at 90 degrees reads
        // back as about 1.571.
        return sprite.getRotation() * MathUtils.degreesToRadians;
    }

    public void setPosition(float x, float y) {
        sprite.setPosition(x, y);
        backSprite.setPosition(x, y);
    }

    public void translate(float xAmount, float yAmount) {
        sprite.translate(xAmount, yAmount);
        backSprite.translate(xAmount, yAmount);
    }

    public void setRotation(float rotation) {
        // Input is radians: passing PI/2 turns each sprite to 90 degrees.
        sprite.setRotation(rotation * MathUtils.radiansToDegrees);
        backSprite.setRotation(rotation * MathUtils.radiansToDegrees);
    }

    public void rotate(float amount) {
        sprite.rotate(amount * MathUtils.radiansToDegrees);
        backSprite.rotate(amount * MathUtils.radiansToDegrees);
    }

    public float getAlpha() {
        return sprite.getColor().a;
    }

    public void setAlpha(float alpha) {
        sprite.setAlpha(alpha);
        backSprite.setAlpha(alpha);
    }

    public void changeAlphaBy(float amount) {
        sprite.setAlpha(sprite.getColor().a + amount);
        // The back copies the front's resulting alpha instead of adding amount itself, which keeps
        // the two sprites equal even if they had differed before.
        backSprite.setAlpha(sprite.getColor().a);
    }

    @Override
    public JSONObject toJSON() {
        // Only suit, rank and deck number are written; id, position and facing are not.
        JSONObject cardJSON = new JSONObject();
        cardJSON.put("suit", suit.toString());
        cardJSON.put("rank", rank.toString());
        cardJSON.put("deckNum", deckNum);
        return cardJSON;
    }

    @Override
    public void dispose() {
        sprite.getTexture().dispose();
    }

    public Rank getRank() {
        return rank;
    }

    public Suit getSuit() {
        return suit;
    }

    public int getScore() {
        return score;
    }

    public boolean isWild() {
        return isWild;
    }

    public void setFrontFacing(boolean isFrontFacing) {
        drawType = isFrontFacing ? DrawType.FRONT : DrawType.BACK;
    }

    public void setColor(Color color) {
        sprite.setColor(color);
    }

    public boolean contains(float x, float y) {
        return sprite.getBoundingRectangle().contains(x, y);
    }

    private int calculateScore() {
        // Red threes score 100 ahead of the table; a black three falls through to the 5-point
        // case.
        if (rank == Rank._3 && suit.isRed()) {
            return 100;
        }
        return switch (rank) {
            case _3, _4, _5, _6, _7 -> 5;
            case _8, _9, _10, J, Q, K -> 10;
            case _2, A -> 20;
            case JOKER -> 50;
            default -> throw new IllegalStateException(String.format("Rank %s is not supported", rank.toString()));
        };
    }

    private boolean determineIsWild() {
        return rank == Rank._2 || rank == Rank.JOKER;
    }

    private enum DrawType {
        FRONT, BACK
    }
}

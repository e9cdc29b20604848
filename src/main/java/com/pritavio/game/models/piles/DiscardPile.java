/*
 * Lays the discard pile out as a horizontal fan: natural cards step right by a computed offset,
 * and wild cards lie rotated across the slot after the last natural. addCard and takeTopCard keep
 * the stack and the wild count in step and queue animated moves through the engine's Changer,
 * while setPosition and translate place cards at once. A messenger subscription made in the
 * constructor copies any queued move of the pile itself onto every card, and dispose removes it.
 */
package com.pritavio.game.models.piles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Disposable;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.characteristics.Characteristic;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.changeables.MovableChangeable;

/**
 * A pile of cards; a discard-pile.
 */
public class DiscardPile extends Pile implements Disposable {

    /**
     * Upper bound on the step between natural cards; calculateCardsOffset returns it unless a
     * tighter step is needed to fit maxWidth.
     */
    private static final float MAX_OFFSET = Constants.CARD_WIDTH * 0.15f;

    /**
     * Static, so every DiscardPile subscribes and unsubscribes under this same key.
     */
    private static final String CHANGEABLE_ADDED_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();

    /**
     * Width the fan must fit into; it also caps the pile width in setSize.
     */
    private final float maxWidth;

    /**
     * @param emptySprite    The sprite used to render holder
     * @param width          width on the screen/window
     */
    public DiscardPile(Sprite emptySprite, float width) {
        super(emptySprite);
        this.maxWidth = width;

        // When the engine queues a move for this pile, each card gets a move by the same distance
        // over the same time, so the cards travel with the pile and keep their fan.
        Engine.getEngine().getMessenger().subscribe("changeable-added", CHANGEABLE_ADDED_KEY, new Observer<Changeable>() {
            @Override
            public void receiveData(Changeable changeable) {
                Characteristic characteristic = changeable.getCharacteristic();
                // Only changeables whose characteristic carries this pile's id are handled.
                if (!idEquals(characteristic.getId())) { // not for us
                    return;
                }

                if (changeable instanceof MovableChangeable) {
                    MovableChangeable movableChangeable = (MovableChangeable) changeable;
                    float time = movableChangeable.getTimeToChange();
                    float x = movableChangeable.getFinalX();
                    float y = movableChangeable.getFinalY();
                    Changer changer = Engine.getEngine().getChanger();
                    ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);

                    // discard pile has changed its position, so cards need to move
                    for (Card card : pileStack) {
                        // Each card's target is its current position plus the pile's displacement;
                        // a pile at x 100 moving to 160 sends a card at 130 to 190.
                        Changeable cardChangeable = builder.start(SendableCard.of(card, null), time).movable(card.getX() + x - getX(), card.getY() + y - getY()).build();
                        changer.add(cardChangeable);
                    }
                }
            }
        });
    }

    @Override
    public void draw(Batch batch) {
        // The holder sprite also shows when the only card is wild, since that card lies rotated
        // rather than in a natural slot.
        if (pileStack.isEmpty() || (pileStack.size() == 1 && pileStack.firstElement().isWild())) {
            emptySprite.draw(batch);
        }

        // Cards are drawn in stack order, so each later card overlaps the ones below it.
        for (Card card : pileStack) {
            card.draw(batch);
        }
    }

    @Override
    public void addCard(Card card) {
        // Red threes are rejected before the push, leaving the stack and the wild count untouched.
        if (UtilFunctions.isRedThree(card)) {
            throw new IllegalArgumentException("Red three can't be added to the discard pile");
        }
        pileStack.push(card);
        // Moves for the whole fan are queued, since adding a card can change both the offset and
        // the wild slot.
        updatePositions();

        if (card.isWild()) {
            wildCardsCount++;
        }
    }

    @Override
    public Card takeTopCard() {
        // Popping an empty stack throws EmptyStackException before any position or count changes.
        Card card = pileStack.pop();
        updatePositions();

        if (card.isWild()) {
            wildCardsCount--;
        }
        return card;
    }

    @Override
    public void setSize(float width, float height) {
        // make pile-sprite to fit maxWidth, if needed
        float newWidth = Math.min(width, maxWidth);
        // Height scales with width so the aspect ratio holds: 200 x 300 requested with maxWidth
        // 100 gives 100 x 150.
        float newHeight = height / width * newWidth;
        super.setSize(newWidth, newHeight);
    }

    @Override
    public void setPosition(float x, float y) {
        this.dimensionsRectangle.setPosition(x, y);
        emptySprite.setPosition(x, y);

        // Unlike updatePositions, this places the cards immediately, with no animation.
        float offset = calculateCardsOffset();
        float nextX = 0;
        int naturalsCount = countNaturals();

        for (int i = 0; i < pileStack.size(); i++) {
            Card card = pileStack.get(i);

            // Wild cards are laid across the pile past the last natural slot, shifted by half of
            // card height minus card width.
            if (card.isWild()) {
                card.setPosition(dimensionsRectangle.x + (naturalsCount - 1) * offset + (Constants.CARD_HEIGHT - Constants.CARD_WIDTH) * 0.5f, dimensionsRectangle.y);
            } else {
                card.setPosition(x + nextX, y);
                nextX += offset;
            }
        }
    }

    @Override
    public void translate(float xAmount, float yAmount) {
        // Routed through setPosition, so the fan is rebuilt around the new origin.
        this.setPosition(dimensionsRectangle.x + xAmount, dimensionsRectangle.y + yAmount);
    }

    @Override
    public boolean contains(float x, float y) {
        // An empty pile is hit-tested against its own rectangle.
        if (pileStack.isEmpty()) {
            return this.dimensionsRectangle.contains(x, y);
        }

        // Horizontally the area runs from the first natural card's left edge to the top card's
        // right edge; vertically it uses the pile rectangle.
        return x >= firstNonWild().getX() && x <= pileStack.lastElement().getX() + pileStack.lastElement().getWidth()
                && y >= this.dimensionsRectangle.y && y <= this.dimensionsRectangle.y + this.dimensionsRectangle.height;
    }

    /**
     * When the cards overflow maxWidth, the preferred step makes the fan span it exactly: maxWidth
     * 300, card width 100 and 20 cards give space -1700, gap -89.47 and step 10.53, so 19 steps
     * plus one card make 300. Otherwise the cap MAX_OFFSET wins, and a negative step falls back to
     * that cap.
     */
    public float calculateCardsOffset() {
        float space = maxWidth - pileStack.size() * Constants.CARD_WIDTH;
        float freeSpacePerGap = space / (pileStack.size() - 1);

        float prefOffset = Constants.CARD_WIDTH + freeSpacePerGap;
        float offset = Math.min(MAX_OFFSET, prefOffset);

        return offset < 0 ? MAX_OFFSET : offset;
    }

    /**
     * Counts non-wild cards; the wild slot is placed after the last of them.
     */
    public int countNaturals() {
        int i = 0;

        for (Card card : pileStack) {
            if (!card.isWild()) {
                i++;
            }
        }

        return i;
    }

    @Override
    public void dispose() {
        // Removes the constructor's subscription; after this, moves of the pile no longer carry
        // the cards along.
        Engine.getEngine().getMessenger().unsubscribe("changeable-added", CHANGEABLE_ADDED_KEY);
    }

    private void updatePositions() {
        // An empty pile has nothing to move.
        if (pileStack.isEmpty()) {
            return;
        }

        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
        Changer changer = Engine.getEngine().getChanger();
        float offset = calculateCardsOffset();
        float nextX = 0;

        int naturalsCount = countNaturals();
        for (Card card : pileStack) {

            if (card.isWild()) {
                // The rotation is applied at once; only the position is animated.
                card.setRotation(4.712389F); // (270 * (float) Math.PI / 180) as radians;

                // All wild cards share one target, the last natural's x plus the shift, and take
                // the full reach time, while naturals take 0.75 of it.
                Changeable cardChangeable = builder.start(SendableCard.of(card, null), UtilFunctions.getCardReachTime())
                        .movable(dimensionsRectangle.x + (naturalsCount - 1) * offset + (Constants.CARD_HEIGHT - Constants.CARD_WIDTH) * 0.5f, dimensionsRectangle.y)
                        .build();
                changer.add(cardChangeable);
            } else {
                Changeable cardChangeable = builder.start(SendableCard.of(card, null), UtilFunctions.getCardReachTime() * 0.75f)
                        .movable(dimensionsRectangle.x + nextX, dimensionsRectangle.y)
                        .build();
                changer.add(cardChangeable);
                // Only naturals advance nextX, so wild cards never take a slot in the fan.
                nextX += offset;
            }
        }
    }

    /**
     * Falls back to the bottom card when every card is wild.
     */
    private Card firstNonWild() {
        for (Card card : pileStack) {
            if (!card.isWild()) {
                return card;
            }
        }
        return pileStack.firstElement();
    }
}

/*
 * Extends the base pile with a label that shows how many cards it holds, centered over the holder
 * sprite. Each override that takes a card, moves the pile or resizes it runs the base behaviour
 * first. It then refreshes the label's text and position from the updated rectangle.
 */
package com.pritavio.game.models.piles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.pritavio.game.models.card.Card;
import com.lib.engine.ui.label.Label;

/**
 * A pile of cards; a draw-pile, also a card holder.
 */
public class DrawPile extends Pile {

    /**
     * a label that renders the card-holder text
     */
    private Label sizeLabel;

    /**
     * @param emptySprite The sprite used to render holder
     */
    public DrawPile(Sprite emptySprite, BitmapFont bitmapFont) {
        super(emptySprite);
        // The label is built after super, so it starts at the rectangle's origin as the base
        // constructor left it.
        init(bitmapFont);
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);

        // The count is hidden on an empty pile, where only the holder sprite shows.
        if (!pileStack.isEmpty()) {
            sizeLabel.draw(batch);
        }
    }

    @Override
    public Card takeTopCard() {
        Card card = super.takeTopCard();
        recalculateTextPosition();
        return card;
    }

    @Override
    public void translate(float xAmount, float yAmount) {
        super.translate(xAmount, yAmount);
        recalculateTextPosition();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        recalculateTextPosition();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        recalculateTextPosition();
    }

    private void init(BitmapFont bitmapFont) {
        sizeLabel = new Label("", bitmapFont);
        sizeLabel.setPosition(dimensionsRectangle.x + emptySprite.getWidth() * 0.5f,
                dimensionsRectangle.y + emptySprite.getHeight() * 0.5f);
    }

    private void recalculateTextPosition() {
        // Guards against calls that arrive before init has created the label.
        if (sizeLabel == null) { // label not created yet
            return;
        }
        // Text is set first because centering uses the label's width and height for that text.
        sizeLabel.setText(String.valueOf(pileStack.size()));

        // center the label over a card holder
        sizeLabel.setPosition(dimensionsRectangle.x + (emptySprite.getWidth() - sizeLabel.getWidth()) * 0.5f,
                dimensionsRectangle.y + (emptySprite.getHeight() - sizeLabel.getHeight()) * 0.5f);
    }
}

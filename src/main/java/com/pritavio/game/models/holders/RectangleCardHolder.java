/*
 * Lays cards out in two dimensions via the aligner, either over the whole card list or group by
 * rank group, and can re-align a single rank group where it stands.
 */
package com.pritavio.game.models.holders;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.util.enums.Rank;

public class RectangleCardHolder extends CardHolder {
    public RectangleCardHolder(boolean isMeldHolder, float bottomY, float topY, float leftX, float rightX) {
        super(isMeldHolder, bottomY, topY, leftX, rightX);
    }

    @Override
    public void sendCardsToAlign(boolean shouldAutoAlignAll, boolean isMovingCards, boolean isMovingAllCards, boolean zipCanastas) {
        // The zip setting is stored on the aligner before either branch, so both layouts read the
        // current value.
        cardAligner.setZipCanastas(zipCanastas);
        if (shouldAutoAlignAll) {
            cardAligner.align2D(cards, isMovingCards, isMovingAllCards);
        } else {
            // Align by rank, then rebuild the main collection from the reversed rank arrays.
            cardAligner.align2D(rankCards, true, isMovingCards, isMovingAllCards);
            cards.clear();
            for (Array<Card> cardArray : rankCards.values()) {
                // Reversal happens in place, so each rank array's stored order flips on every pass
                // through this branch.
                cardArray.reverse();
                cards.addAll(cardArray);
            }
        }
    }

    @Override
    public void alignRankCards(Rank rank, boolean zipCanastas) {
        Array<Card> cardArray = rankCards.get(rank);
        cardAligner.setZipCanastas(zipCanastas);
        // The group keeps its current left edge, taken from its first card, so the rank must have
        // cards in this holder.
        cardAligner.alignRankCards(rank, cardArray, cardArray.first().getX());
    }
}

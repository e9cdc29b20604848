/*
 * Hands all cards, in insertion order, to the aligner's alignHorizontally; the auto-align and zip
 * flags are ignored, and per-rank alignment does nothing.
 */
package com.pritavio.game.models.holders;

import com.pritavio.game.util.enums.Rank;

public class HorizontalCardHolder extends CardHolder {
    public HorizontalCardHolder(boolean isMeldHolder, float bottomY, float topY, float leftX, float rightX) {
        super(isMeldHolder, bottomY, topY, leftX, rightX);
    }

    @Override
    public void sendCardsToAlign(boolean shouldAutoAlignAll, boolean isMovingCards, boolean isMovingAllCards, boolean zipCanastas) {
        cardAligner.alignHorizontally(cards, isMovingCards, isMovingAllCards);
    }

    @Override
    public void alignRankCards(Rank rank, boolean zipCanastas) {}
}

/*
 * Computes target positions for cards inside the box leftX..rightX by lowY..highY and queues a
 * move for each through the engine's Changer. align2D groups cards by rank into a TreeMap, so
 * columns follow rank order; it spreads the columns across the width and hands each one to
 * alignRankCards, which stacks it downward from highY. alignHorizontally and alignVertically lay
 * out one sorted row or column, centered on the other axis. Meld mode tightens column spacing and,
 * for columns of seven or more non-three cards, reorders colours and can stack them tightly
 * (zipCanastas).
 */
package com.pritavio.game.service;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class aligns cards into vertical, or horizontal sequences within given bounds (low, high).
 */
public class CardAligner {

    private final float lowY, highY, leftX, rightX;
    private final boolean isMeld;
    /**
     * Reused across align2D calls and cleared first, so groups from an earlier call do not carry
     * into the next.
     */
    private final Map<Rank, Array<Card>> sortCards;

    /**
     * On by default; it is read only in meld mode for columns longer than six.
     */
    private boolean zipCanastas;

    /**
     * @param isMeld If true; takes some careful measures not to escape bounds
     */
    public CardAligner(float lowY, float highY, float leftX, float rightX, boolean isMeld) {
        this.lowY = lowY;
        this.highY = highY;
        this.leftX = leftX;
        this.rightX = rightX;
        this.isMeld = isMeld;

        this.sortCards = new TreeMap<>();

        zipCanastas = true;
    }

    /**
     * Align given cards into a 2D-mesh into the given bounds in this CardsAlignment.
     * This separates cards by rank, and puts each rank in its own column.
     */
    public void align2D(Array<Card> cards, boolean instant, boolean far) {
        // Sorted first so each rank's group is filled in card order.
        cards.sort();
        sortCards.clear();

        for (Card card : cards) {
            Rank rank = card.getRank();
            Array<Card> rankedCards = sortCards.get(rank);
            if (rankedCards == null) {
                rankedCards = new Array<>();
                sortCards.put(rank, rankedCards);
            }
            rankedCards.add(card);
        }
        // Columns keep ascending order here (reverse is false).
        align2D(sortCards, false, instant, far);
    }

    /**
     * @param reverse reverse each column of cards
     */
    public void align2D(Map<Rank, Array<Card>> sortCards, boolean reverse, boolean instant, boolean far) {
        float freeSpace = rightX - leftX - Constants.CARD_WIDTH * sortCards.size();

        float xOffset;
        float nextX;

        if (isMeld) {
            // Meld columns start flush at leftX, with at most 5% of a card width between them and
            // less when space is short.
            xOffset = Math.min(Constants.CARD_WIDTH * 0.05f, freeSpace / (sortCards.size() - 1));
            nextX = leftX;
        } else {
            // With room to spare, signum adds one, so the free space splits into n+1 equal gaps
            // including margins: width 1000, card 100 and 4 columns give free 600, gap 120 and
            // columns at 120, 340, 560, 780. When cards overflow, signum subtracts one, so n-1
            // negative gaps make the overlapped run fit exactly, and max keeps the first card at
            // leftX.
            xOffset = freeSpace / (sortCards.size() + Math.signum(freeSpace));
            nextX = Math.max(leftX + xOffset, leftX);
        }

        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
        for (Map.Entry<Rank, Array<Card>> entry : sortCards.entrySet()) {
            alignRankCards(builder, entry.getKey(), entry.getValue(), reverse, instant, far, nextX);
            nextX += Constants.CARD_WIDTH + xOffset;
        }
    }

    public void alignRankCards(Rank rank, Array<Card> sortedCards, float xTowardsTo) {
        // Public shortcut that reverses the column, animates at the near time and uses a fresh
        // builder.
        alignRankCards(ChangeableBuilderFactory.newBuilder(false), rank, sortedCards, true, false, false, xTowardsTo);
    }

    public void alignHorizontally(Array<Card> cards, boolean instant, boolean far) {
        cards.sort();

        float freeSpace = rightX - leftX - Constants.CARD_WIDTH * cards.size;
        // Same gap rule as the non-meld branch of align2D, applied to single cards.
        float xOffset = freeSpace / (cards.size + Math.signum(freeSpace));
        float nextX = Math.max(leftX + xOffset, leftX);
        // The row is centered vertically in the box.
        float y = lowY + (highY - lowY - Constants.CARD_HEIGHT) * 0.5f;

        Changer changer = Engine.getEngine().getChanger();
        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);

        // align one by one
        for (Card card : cards) {
            Changeable changeable = builder.start(SendableCard.of(card, null), getTimeFor(instant, far))
                    .movable(nextX, y).build();
            changer.add(changeable);
            nextX += Constants.CARD_WIDTH + xOffset;
        }
    }

    public void alignVertically(Array<Card> cards, boolean instant, boolean far) {
        cards.sort();

        float freeSpace = highY - lowY - Constants.CARD_HEIGHT * cards.size;
        // Same rule along the height: on overflow the cards overlap so the column spans the box.
        float yOffset = freeSpace / (cards.size + Math.signum(freeSpace));
        // The column is centered horizontally in the box.
        float x = leftX + (rightX - leftX - Constants.CARD_WIDTH) * 0.5f;
        float nextY = Math.max(lowY + yOffset, lowY);

        Changer changer = Engine.getEngine().getChanger();
        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);

        // align one by one
        for (Card card : cards) {
            Changeable changeable = builder.start(SendableCard.of(card, null), getTimeFor(instant, far))
                    .movable(x, nextY).build();
            changer.add(changeable);
            nextY += Constants.CARD_HEIGHT + yOffset;
        }
    }

    public boolean isZipCanastas() {
        return zipCanastas;
    }

    public void setZipCanastas(boolean zipCanastas) {
        this.zipCanastas = zipCanastas;
    }

    private float getTimeFor(boolean instant, boolean far) {
        // Instant moves take zero time; others take 1.25 of the card reach time when far and 0.75
        // otherwise.
        return instant ? 0 : UtilFunctions.getCardReachTime() * (far ? 1.25f : 0.75f);
    }

    private void alignRankCards(ChangeableBuilder builder, Rank rank, Array<Card> sortedCards, boolean reverse, boolean instant, boolean far, float xTowardsTo) {
        sortedCards.sort();
        if (reverse) {
            sortedCards.reverse();
        }

        // Keeps 5% of a card height spare beyond the cards themselves.
        float freeSpace = highY - lowY - Constants.CARD_HEIGHT * 0.05f - Constants.CARD_HEIGHT * sortedCards.size;
        float yOffset;

        if (rank != Rank._3 && isMeld && zipCanastas && sortedCards.size > 6) {
            // With zip on, a canasta steps only 1% of a card height per card, so seven cards take
            // barely more than one card's height.
            yOffset = -Constants.CARD_HEIGHT * 0.99f; // to fit canastas (7) (curtailed)
        } else {
            // Each card steps down by CARD_HEIGHT + yOffset, and min caps yOffset at -0.8
            // CARD_HEIGHT, so a step is at most a fifth of a card: height 100, box 400 and 3 cards
            // give free 95 and 95/4 = 23.75, so min picks -80 and the step is 20.
            yOffset = Math.min(-Constants.CARD_HEIGHT * 0.8f, freeSpace / (sortedCards.size + Math.signum(freeSpace)));
        }

        // The first card's top sits 2.5% of a card height below highY.
        float nextY = highY - Constants.CARD_HEIGHT * 1.025f;
        Changer changer = Engine.getEngine().getChanger();

        // We have a canasta; we reorder the cards, so colors do not interfere too much with each other
        if (rank != Rank._3 && isMeld && sortedCards.size > 6) {
            // move a red natural card to the end of a natural canasta, a black natural card to the end of a mixed one
            boolean isNatural = UtilFunctions.isNaturalCanasta(sortedCards);
            Card card;
            // The loop stops before the last index and breaks after one swap, so at most one card
            // moves to the end; if none matches, the order stays as it was.
            for (int j = 0; j < sortedCards.size - 1; j++) {
                card = sortedCards.get(j);
                if (isNatural) {
                    if (card.getSuit().isRed() && !card.isWild()) {
                        sortedCards.swap(j, sortedCards.size - 1);
                        break;
                    }
                } else {
                    if (!card.getSuit().isRed() && !card.isWild()) {
                        sortedCards.swap(j, sortedCards.size - 1);
                        break;
                    }
                }
            }
        }

        // we draw the cards in reverse order, so sorted order is better seen
        if (rank != Rank._3 && isMeld && sortedCards.size > 6 && !zipCanastas) {
            // The array is reversed in place and then walked from its last index, so targets run
            // top-down in the pre-reversal order while the array itself is left reversed.
            sortedCards.reverse();
            for (int i = sortedCards.size - 1; i >= 0; i--) {
                Changeable changeable = builder.start(SendableCard.of(sortedCards.get(i), null), getTimeFor(instant, far))
                        .movable(xTowardsTo, nextY).build();
                changer.add(changeable);
                nextY -= Constants.CARD_HEIGHT + yOffset;
            }

        } else {
            // draw cards with zip next to their neighbours, so that the rank is visible
            for (Card card : sortedCards) {
                Changeable changeable = builder.start(SendableCard.of(card, null), getTimeFor(instant, far))
                        .movable(xTowardsTo, nextY).build();
                changer.add(changeable);
                nextY -= Constants.CARD_HEIGHT + yOffset;
            }
        }
    }
}

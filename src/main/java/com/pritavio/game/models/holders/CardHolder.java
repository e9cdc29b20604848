/*
 * Holds cards in two views kept in step: cards in insertion order, and rankCards, which files each
 * card under a rank in a TreeMap sorted by the Rank enum's order. Natural cards are filed under
 * their own rank and wild cards under the rank they stand in for, so per-rank queries, the JSON
 * form and meld drawing see wilds inside the group they join. Layout is delegated to a CardAligner
 * built from the same bounds as the bounding rectangle, and subclasses choose which aligner method
 * to call. Scoring and canasta counts read the rank groups.
 */
package com.pritavio.game.models.holders;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.service.CardAligner;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.JSONAble;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("java:S4249")
public abstract class CardHolder implements Drawable, JSONAble {
    protected final CardAligner cardAligner;
    protected final boolean isMeldHolder;
    protected final Array<Card> cards;
    protected final Map<Rank, Array<Card>> rankCards;
    protected final Rectangle boundingRectangle;

    CardHolder(boolean isMeldHolder, float bottomY, float topY, float leftX, float rightX) {
        this.cardAligner = new CardAligner(bottomY, topY, leftX, rightX, isMeldHolder);
        this.isMeldHolder = isMeldHolder;
        this.cards = new Array<>();
        this.rankCards = new TreeMap<>();
        this.boundingRectangle = new Rectangle(leftX, bottomY, rightX - leftX, topY - bottomY);
    }

    @Override
    public void draw(Batch batch) {
        // Meld holders draw group by group, each array from last to first, so earlier cards in a
        // group are drawn later and end up on top.
        if (isMeldHolder) {
            for (Array<Card> cardArray : rankCards.values()) {
                for (int i = cardArray.size - 1; i >= 0; i--) {
                    cardArray.get(i).draw(batch);
                }
            }
        } else {
            for (Card card : cards) {
                card.draw(batch);
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject rankCardsTableJSON = new JSONObject();
        for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
            JSONArray rankCardsArrayJSON = new JSONArray();
            for (Card card : entry.getValue()) {
                rankCardsArrayJSON.put(card.toJSON());
            }
            rankCardsTableJSON.put(entry.getKey().toString(), rankCardsArrayJSON);
        }
        return rankCardsTableJSON;
    }

    public void addNaturalCard(Card card) {
        if (card.isWild()) {
            throw new IllegalArgumentException("Wild cards should be added via addWildCard(Card, Rank) method");
        }
        // Filing into rankCards comes first, so a red three rejected there is never added to
        // cards.
        addToRankCards(card, card.getRank());
        cards.add(card);
    }

    public void addWildCard(Card card, Rank representedRank) {
        if (!card.isWild()) {
            throw new IllegalArgumentException("Natural cards should be added via addNaturalCard(Card) method");
        }
        addToRankCards(card, representedRank);
        cards.add(card);
    }

    public void removeCard(Card card) {
        // With identity false, removeValue matches by equals, which means by id. A wild card is
        // looked up under the rank it was filed for. The rank entry is dropped once its array is
        // empty.
        cards.removeValue(card, false);
        Rank rank = card.getRank();
        for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
            if (entry.getValue().contains(card, false)) {
                rank = entry.getKey();
            }
        }
        Array<Card> rankArray = rankCards.get(rank);
        rankArray.removeValue(card, false);
        if (rankArray.isEmpty()) {
            rankCards.remove(rank);
        }
    }

    public abstract void sendCardsToAlign(boolean shouldAutoAlignAll, boolean isMovingCards, boolean isMovingAllCards, boolean zipCanastas);

    public abstract void alignRankCards(Rank rank, boolean zipCanastas);

    public Array<Card> getCardsByRank(Rank rank) {
        return rankCards.get(rank);
    }

    public boolean hasCardsWithRank(Rank rank) {
        return rankCards.containsKey(rank);
    }

    public Card getCard(int index) {
        return cards.get(index);
    }

    public Array<Card> getAsArray() {
        // Returns the live array, not a copy, so changes made by callers alter this holder.
        return cards;
    }

    public Map<Rank, Array<Card>> getRankCards() {
        return rankCards;
    }

    public float getX() {
        return boundingRectangle.x;
    }

    public float getY() {
        return boundingRectangle.y;
    }

    public float getWidth() {
        return boundingRectangle.width;
    }

    public float getHeight() {
        return boundingRectangle.height;
    }

    public boolean isZipCanastas() {
        return cardAligner.isZipCanastas();
    }

    public int cardCount() {
        return cards.size;
    }

    public boolean contains(float x, float y) {
        return boundingRectangle.contains(x, y);
    }

    /**
     * Scans cards from the end, the last drawn and so topmost in non-meld drawing, then maps the
     * hit card's id back to the rank it is filed under; returns null when no card contains the
     * point.
     */
    public Rank findRankContaining(float x, float y) {
        String cardId = null;
        for (int i = cards.size - 1; i >= 0; i--) {
            Card card = cards.get(i);
            if (card.contains(x, y)) {
                cardId = card.getId();
                break;
            }
        }
        if (cardId == null) {
            return null;
        }
        for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
            Array<Card> cardArray = entry.getValue();
            for (Card card : cardArray) {
                if (card.getId().equals(cardId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public float getXForRank(Rank rank) {
        // Precondition: the rank must have cards here, since get returns null for a missing rank.
        return rankCards.get(rank).first().getX();
    }

    /**
     * Sums card scores but skips red threes, so a red three, a king and a two score 10 + 20 = 30.
     */
    public int calculateScore() {
        int score = 0;
        for (Card card : cards) {
            if (!UtilFunctions.isRedThree(card)) {
                score += card.getScore();
            }
        }
        return score;
    }

    public int getRedThreesCount() {
        Array<Card> redThreesCards = rankCards.get(Rank._3);
        if (redThreesCards == null) {
            return 0;
        }
        int count = 0;
        for (Card card : redThreesCards) {
            if (card.getSuit().isRed()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasMeld() {
        for (Array<Card> cardArray : rankCards.values()) {
            // A group counts as a meld at three or more cards, unless it is led by a red three.
            if (cardArray.size > 2 && !UtilFunctions.isRedThree(cardArray.first())) {
                return true;
            }
        }
        return false;
    }

    public int getAllCanastasCount() {
        int count = 0;
        for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
            // Seven or more cards in any group other than threes make a canasta, mixed or natural
            // alike.
            if (entry.getKey() != Rank._3 && entry.getValue().size > 6) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same seven-card threshold and three exclusion, but a group counts only when UtilFunctions
     * classes it as mixed (isMixedMeld true) or natural (false).
     */
    public int calculateCanastasCount(boolean isMixedMeld) {
        int count = 0;
        if (isMixedMeld) {
            for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
                if (entry.getKey() == Rank._3) {
                    continue;
                }
                Array<Card> cardArray = entry.getValue();
                if (cardArray.size > 6 && UtilFunctions.isMixedCanasta(cardArray)) {
                    count++;
                }
            }
        } else {
            for (Map.Entry<Rank, Array<Card>> entry : rankCards.entrySet()) {
                if (entry.getKey() == Rank._3) {
                    continue;
                }
                Array<Card> cardArray = entry.getValue();
                if (cardArray.size > 6 && UtilFunctions.isNaturalCanasta(cardArray)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getNaturalsCountMatchingCard(Card card) {
        // Threes and wild cards yield 0; otherwise the size of the group filed under the card's
        // rank, or 0 when there is none.
        if (card.getRank() != Rank._3 && !card.isWild()) {
            Array<Card> matchingArray = rankCards.get(card.getRank());
            return matchingArray == null ? 0 : matchingArray.size;
        }
        return 0;
    }

    public void sendCardsToAlign(boolean shouldAutoAlignAll) {
        // Passes false for both moving flags and true for zipCanastas.
        sendCardsToAlign(shouldAutoAlignAll, false, false, true);
    }

    private void addToRankCards(Card card, Rank rank) {
        // Only meld holders accept red threes; other holders reject them before anything is
        // stored.
        if (!isMeldHolder && UtilFunctions.isRedThree(card)) {
            throw new IllegalArgumentException("Red three can't be added to the discard pile");
        }
        Array<Card> rankArray = rankCards.computeIfAbsent(Objects.requireNonNull(rank), rankKey -> new Array<>());
        rankArray.add(card);
    }
}

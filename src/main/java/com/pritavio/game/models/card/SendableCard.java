/*
 * Extends a card with a board place and an optional meld rank. The of factories reuse an existing
 * SendableCard by overwriting its place and meld rank, and otherwise wrap a plain card through the
 * copy constructor, which shares its id and sprites.
 */
package com.pritavio.game.models.card;

import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.characteristics.Fadable;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.characteristics.Resizeable;
import com.lib.engine.api.characteristics.Rotatable;

public class SendableCard extends Card implements Positionable, Rotatable, Fadable, Resizeable {
    private BoardPlace place;
    private Rank meldRank;

    private SendableCard(Card card, BoardPlace place, Rank meldRank) {
        super(card);
        this.place = place;
        this.meldRank = meldRank;
    }

    public static SendableCard of(Card card, BoardPlace place) {
        // The meld rank defaults to null.
        return of(card, place, null);
    }

    public static SendableCard of(Card card, BoardPlace place, Rank meldRank) {
        if (card instanceof SendableCard) {
            SendableCard sendableCard = (SendableCard) card;
            sendableCard.place = place;
            sendableCard.meldRank = meldRank;
            return sendableCard;
        }
        return new SendableCard(card, place, meldRank);
    }

    @Override
    public boolean idEquals(String id) {
        // Matches on the id shared with the wrapped card, so a wrapper and the card it came from
        // answer alike.
        return getId().equals(id);
    }

    public BoardPlace getPlace() {
        return place;
    }

    public Rank getMeldRank() {
        return meldRank;
    }
}

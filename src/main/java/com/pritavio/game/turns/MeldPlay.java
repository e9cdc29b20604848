/*
 * Holds one candidate meld as a list of cards, each paired with the board place it is taken from.
 * It reports the meld's total score, its number of wild cards and whether any card comes from the
 * discard pile.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.util.models.Pair;

class MeldPlay {
	Array<Pair<BoardPlace, Card>> play = new Array<>();

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("[");
		for (Pair<BoardPlace, Card> card : play) {
			s.append(card.getSecond().toString() + ", ");
		}
		// Replaces the trailing ", " with "]"; for example, two cards give "[A, B]".
		return s.replace(s.length() - 2, s.length(), "]").toString();
	}

	int calculateScore() {
		int score = 0;
		for (Pair<BoardPlace, Card> meldPair : play) {
			score += meldPair.getSecond().getScore();
		}

		return score;
	}

	boolean isDiscardPlay() {
		for (Pair<BoardPlace, Card> meldPair : play)
			if (meldPair.getFirst() == BoardPlace.DISCARD_PILE)
				return true;
		return false;
	}

	int getWildsCount() {
		int count = 0;
		for (Pair<BoardPlace, Card> meldPair : play)
			if (meldPair.getSecond().isWild())
				count++;
		return count;
	}
}

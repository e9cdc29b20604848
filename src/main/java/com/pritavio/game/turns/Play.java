/*
 * Groups candidate melds by rank in a sorted map and plays each one by removing it from the map as
 * its cards are sent to the turn's meld area. getAsCommands creates one play command per meld at
 * call time, and each command plays the highest remaining rank, so melds go out from the last key
 * downward. The discard rank is found once, in the constructor.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.impl.commands.WaitForNoChangeCommand;
import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.util.models.Pair;

import java.util.Map;
import java.util.SortedMap;

class Play {
	private final SortedMap<Rank, MeldPlay> meldPlays;
	private final Rank discardPlayRank;

	Play(SortedMap<Rank, MeldPlay> meldPlays) {
		this.meldPlays = meldPlays;
		// Set to the first rank, in key order, whose meld holds a card from the discard pile, or
		// null if none does.
		this.discardPlayRank = getDiscardPlayRank();
	}

	/**
	 * Throws IllegalStateException when there is no discard meld; otherwise plays that meld
	 * immediately.
	 */
	void playDiscard(Turn turn) {
		if (!hasDiscardPlay())
			throw new IllegalStateException("Can't play discard as it is not available");
		sendMeldPlay(turn, discardPlayRank);
	}

	Array<CommandWithArgument<Float>> getAsCommands(Turn turn, Supplier<Workflow<Float>> workflowSupplier) {
		Array<CommandWithArgument<Float>> commands = new Array<>();

		// The count is fixed now: three melds give three play commands and three waits, each
		// command taking whichever rank is highest when it runs.
		for (int i = 0; i < meldPlays.size(); i++) {
			commands.add(new CommandWithArgument<Float>() {

				@Override
				public boolean execute(Float data) {
					playNext(turn);
					return true;
				}
			});
			commands.add(new WaitForNoChangeCommand(workflowSupplier));
		}

		return commands;
	}

	int calculatePlayScore() {
		int score = 0;
		for (Map.Entry<Rank, MeldPlay> play : meldPlays.entrySet()) {
			for (Pair<BoardPlace, Card> pair : play.getValue().play)
				score += pair.getSecond().getScore();
		}
		return score;
	}

	boolean hasDiscardPlay() {
		return discardPlayRank != null;
	}

	boolean hasMeldPlayWithRank(Rank rank) {
		return meldPlays.containsKey(rank);
	}

	Map<Rank, MeldPlay> getMeldPlays() {
		return meldPlays;
	}

	int getPlaysCount() {
		return meldPlays.size();
	}

	private void playNext(Turn turn) {
		// lastKey throws NoSuchElementException when the map is empty.
		sendMeldPlay(turn, meldPlays.lastKey());
	}

	private void sendMeldPlay(Turn turn, Rank rank) {
		// Removing the meld before sending it means each meld is played at most once and
		// getPlaysCount shrinks as melds go out.
		turn.selectCards(meldPlays.remove(rank));
		turn.sendCardsTo(turn.myMeldsPlace, rank);
	}

	private Rank getDiscardPlayRank() {
		for (Map.Entry<Rank, MeldPlay> play : meldPlays.entrySet()) {
			for (Pair<BoardPlace, Card> pair : play.getValue().play) {
				if (pair.getFirst() == BoardPlace.DISCARD_PILE)
					return play.getKey();
			}
		}
		return null;
	}
}

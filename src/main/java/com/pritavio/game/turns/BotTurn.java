/*
 * Drives a computer-controlled turn as a fixed sequence of timed commands: a pause, drawing from
 * the pile or taking the discard pile, making melds, then discarding one card. Each board-changing
 * step is followed by waits until the board stops changing. The turn object is itself the Workflow
 * those waits observe. The card thresholds and the justCollected and checkForNewPlays flags carry
 * decisions from the draw step into the meld step, and reset clears the flags for the next round.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.commands.TimerCommand;
import com.lib.engine.impl.commands.WaitForNoChangeCommand;
import com.lib.engine.impl.commands.Workflow;

public class BotTurn extends Turn {
	/**
	 * Set when the bot has taken cards without yet meeting the minimum meld score; it changes the
	 * limits passed to the meld search.
	 */
	private boolean justCollected;
	/**
	 * Set after the discard pile is taken, so the meld step searches again once its first melds
	 * have settled.
	 */
	private boolean checkForNewPlays;
	private final boolean discardStartFrozen;
	private final int collectCardsCount;
	private final int playCardsCount;

	public BotTurn(Board board, BoardPlace myPlace) {
		super(board, myPlace);
		this.discardStartFrozen = Engine.getEngine().getSettings().getBoolean("discard_start_frozen");
		// Thresholds in cards: 5 for both with four players, otherwise 25 to collect and 10 to
		// play.
		if (Engine.getEngine().getSettings().getInt("players") == 4) {
			collectCardsCount = 5;
			playCardsCount = 5;
		} else {
			collectCardsCount = 25;
			playCardsCount = 10;
		}
	}

	@Override
	public void reset() {
		super.reset();
		checkForNewPlays = false;
		justCollected = false;
	}

	@Override
	protected Array<CommandWithArgument<Float>> createCommands() {
		Supplier<Workflow<Float>> workflowSupplier = new Supplier<Workflow<Float>>() {

			@Override
			public Workflow<Float> get() {
				return BotTurn.this;
			}

		};
		Array<CommandWithArgument<Float>> commands = new Array<>();
		commands.add(new TimerCommand(0.5f));
		commands.add(new Draw());
		// Waiting for the board to stop changing means the next timer starts on a settled board.
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new TimerCommand(0.25f));
		commands.add(new MakeMelds());
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new TimerCommand(0.25f));
		commands.add(new Discard());
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new TimerCommand(0.25f));
		return commands;
	}

	private void checkCollected() {
		// Marks the bot as collecting when it has not reached the minimum meld score yet holds at
		// least collectCardsCount cards; with a limit of 25, a hand of 24 cards leaves the flag
		// unchanged.
		if (!currentScoreSatisfiesMinMeld() && board.getCardHolders().get(myPlace).cardCount() >= collectCardsCount)
			justCollected = true;
	}

	/**
	 * Returns the card-count argument for the meld search: 0 once the bot has at least as many
	 * canastas as the canastas setting, playCardsCount once its score meets the minimum meld,
	 * otherwise collectCardsCount.
	 */
	private int getMinCardsCount() {
		if (board.getCardHolders().get(myMeldsPlace).getAllCanastasCount() >= Engine.getEngine().getSettings()
				.getInt("canastas")) {
			return 0;
		}
		if (currentScoreSatisfiesMinMeld())
			return playCardsCount;
		return collectCardsCount;
	}

	private class Draw implements CommandWithArgument<Float> {

		@Override
		public boolean execute(Float data) {
			// The last argument is true once the score meets the minimum or the hand holds at
			// least playCardsCount cards.
			Play play = bestTurnCalculator.calculateBestTurn(true, true, 5, false, false,
					currentScoreSatisfiesMinMeld()
							|| board.getCardHolders().get(myPlace).cardCount() >= playCardsCount);

			// Takes the discard pile only if the minimum meld is met, either already or through
			// this play, and the pile has fewer than 3 cards or the hand has more than 2.
			// Otherwise it draws the top card of the draw pile.
			if (play.hasDiscardPlay() && (currentScoreSatisfiesMinMeld() || satisfiesMinMeld(play)) && (
					board.getDiscardPile().cardCount() < 3 || board.getCardHolders().get(myPlace).cardCount() > 2)) {
				play.playDiscard(BotTurn.this);
				checkForNewPlays = true;
				if (!currentScoreSatisfiesMinMeld())
					justCollected = true;
			} else {
				selectCard(BoardPlace.DRAW_PILE, board.getDrawPile().getTopCard());
				sendCardsTo(myPlace);
			}
			// Finishes in one call; the following waits let the card moves settle.
			return true;
		}
	}

	private class MakeMelds implements CommandWithArgument<Float> {
		/**
		 * Built on the first call, then run over later frames until it finishes.
		 */
		private Workflow<Float> workflow;
		private boolean first = true;
		private Supplier<Workflow<Float>> workflowSupplier = new Supplier<Workflow<Float>>() {

			@Override
			public Workflow<Float> get() {
				return workflow;
			}
		};

		@Override
		public boolean execute(Float data) {
			if (first) {
				first = false;
				checkCollected();
				int minCardsCount = getMinCardsCount();
				// Collects only if it has not just collected and, when the discard pile starts
				// frozen, only after meeting the minimum meld.
				boolean collect = !justCollected && (!discardStartFrozen || currentScoreSatisfiesMinMeld());
				// When not collecting, the search target is the points still missing to reach
				// minMeldScore, floored at 0; for example, a minimum of 50 with 30 scored asks for
				// 20.
				Play play = bestTurnCalculator.calculateBestTurn(false, collect,
						collect ? minCardsCount : Math.max(0, minMeldScore - calculateCurrentScore()), true, false,
						currentScoreSatisfiesMinMeld()
								|| board.getCardHolders().get(myPlace).cardCount() >= playCardsCount);

				// If the first play falls short of the minimum, a second search runs with collect
				// set to !justCollected and, when it has just collected, the missing points as the
				// target. If that also falls short, the step ends with no melds.
				if (calculateCurrentScore() + play.calculatePlayScore() < minMeldScore) {
					play = bestTurnCalculator.calculateBestTurn(false, !justCollected,
							justCollected ? Math.max(0, minMeldScore - calculateCurrentScore()) : minCardsCount, false,
							false,
							currentScoreSatisfiesMinMeld()
									|| board.getCardHolders().get(myPlace).cardCount() >= playCardsCount);
					if (calculateCurrentScore() + play.calculatePlayScore() < minMeldScore) {
						return true;
					} else if (justCollected)
						justCollected = false;
				} else if (justCollected)
					justCollected = false;

				// Each meld becomes a play command plus a wait, followed by a short timer.
				final Array<CommandWithArgument<Float>> commands = play.getAsCommands(BotTurn.this, workflowSupplier);
				commands.add(new TimerCommand(0.1f));

				// After the discard pile is taken, one more search runs once the first melds
				// settle, and its commands are appended to the array the workflow was built from.
				if (checkForNewPlays && !justCollected) {
					commands.add(new WaitForNoChangeCommand(workflowSupplier));
					commands.add(new CommandWithArgument<Float>() {
						boolean first = true;

						@Override
						public boolean execute(Float data) {
							if (first) {
								first = false;
								checkCollected();
								commands.addAll(bestTurnCalculator.calculateBestTurn(false, !justCollected,
										justCollected ? Math.max(0, minMeldScore - calculateCurrentScore())
												: getMinCardsCount(),
										true, false,
										currentScoreSatisfiesMinMeld()
												|| board.getCardHolders().get(myPlace).cardCount() >= playCardsCount)
										.getAsCommands(BotTurn.this, workflowSupplier));
							}
							return true;
						}
					});
					commands.add(new WaitForNoChangeCommand(workflowSupplier));
					commands.add(new WaitForNoChangeCommand(workflowSupplier));
				}
				workflow = new Workflow<>(commands);
			}
			return workflow.execute(data);
		}

	}

	private class Discard implements CommandWithArgument<Float> {
		@Override
		public boolean execute(Float data) {
			// An empty hand leaves nothing to discard, so the step simply finishes.
			if (board.getCardHolders().get(myPlace).cardCount() == 0)
				return true;
			Card biggestValueCard = bestTurnCalculator.findBestToDiscard();
			selectCard(myPlace, biggestValueCard);
			sendCardsTo(BoardPlace.DISCARD_PILE);
			return true;
		}
	}
}

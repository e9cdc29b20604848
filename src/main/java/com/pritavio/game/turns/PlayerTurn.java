/*
 * Turns the local player's screen taps into card actions for one turn. Each frame, execute records
 * whether a new touch arrived while the engine's changer is empty. A tap on a canasta is handled
 * first; only taps it does not take reach the inherited workflow. That workflow runs Draw, a wait,
 * Discard and another wait in that order. All of them share the input flag and the selection state
 * inherited from Turn, and Discard can report to the reset-button observer.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.commands.WaitForNoChangeCommand;
import com.lib.engine.impl.commands.Workflow;

import java.util.Locale;

public class PlayerTurn extends Turn
{
	private boolean input;
	private final Observer<Boolean> resetButtonObserver;

	public PlayerTurn(Board board, BoardPlace myPlace, Observer<Boolean> resetButtonObserver)
	{
		super(board, myPlace);
		this.resetButtonObserver = resetButtonObserver;
	}

	@Override
	public boolean execute(Float delta)
	{
		// Taps made while the engine's changer holds anything are ignored, so input can only be
		// true on a frame with an empty changer and a fresh touch.
		input = Engine.getEngine().getChanger().isEmpty() && Gdx.input.justTouched();

		// A tap used by a canasta returns false, so the workflow does not advance on that frame.
		if (tapCanasta())
			return false;
		else
			return super.execute(delta);
	}

	@Override
	public void reset()
	{
		super.reset();
		// Cleared so a tap recorded before the reset cannot drive the next run of the commands.
		input = false;
	}

	@Override
	protected Array<CommandWithArgument<Float>> createCommands()
	{
		// Gives both wait commands this turn as the workflow they refer to.
		final Supplier<Workflow<Float>> workflowSupplier = new Supplier<Workflow<Float>>()
		{
			@Override
			public Workflow<Float> get()
			{
				return PlayerTurn.this;
			}
		};
		// The order matters: Draw repeats until it reports drawn, and only then does Discard start
		// receiving taps.
		Array<CommandWithArgument<Float>> commands = new Array<>();
		commands.add(new Draw());
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		commands.add(new Discard());
		commands.add(new WaitForNoChangeCommand(workflowSupplier));
		return commands;
	}

	private boolean tapCanasta()
	{
		if (!input)
			return false;

		Vector3 tap = UtilFunctions.screenToCamera(MainController.getController().getCamera(),
				Gdx.input.getX(), Gdx.input.getY());

		CardHolder holderPlayer = board.getCardHolders().get(BoardPlace.PLAYER_MELDS);
		CardHolder holderEnemy = board.getCardHolders().get(BoardPlace.ENEMY_MELDS);

		// Because of short-circuiting, enemy melds are only checked when the player's own melds
		// did not take the tap.
		return tapMeldHolderCanasta(holderPlayer, tap, true) || tapMeldHolderCanasta(holderEnemy, tap, false);
	}

	private boolean tapMeldHolderCanasta(CardHolder holder, Vector3 tap, boolean playerMelds)
	{
		if (!holder.contains(tap.x, tap.y))
			return false;
		// While cards are selected, taps on the player's own melds are left for meld sending
		// instead of canasta toggling; enemy melds still toggle.
		if (!isSelectionEmpty() && playerMelds)
			return false;

		Rank rank = holder.findRankContaining(tap.x, tap.y);
		if (rank == null)
			return false;
		Array<Card> rankCards = holder.getCardsByRank(rank);
		// Fewer than seven cards of one rank is not a canasta; for example, six kings returns
		// false and the tap falls through.
		if (rankCards.size < 7)
			return false;

		// The zip flag is read before alignRankCards, and the check after it asks the holder
		// again.
		boolean reversed = holder.isZipCanastas();
		holder.alignRankCards(rank, !reversed);
		if (holder.isZipCanastas())
			rankCards.reverse();

		return true;
	}

	private void attemptSelectCard(CardHolder holder, float x, float y)
	{
		Array<Card> cards = holder.getAsArray();
		// The search runs from the last card to the first and stops at the first hit, so one tap
		// toggles at most one card, the highest-index card under the point.
		for (int i = cards.size - 1; i >= 0; i--)
		{
			Card card = cards.get(i);
			if (card.contains(x, y))
			{
				if (isAlreadySelected(card))
					removeCard(card);
				else
					selectCard(myPlace, card);
				break;
			}
		}
	}

	private void attemptSendToMelds(CardHolder holder, float x, float y, boolean discard)
	{
		Pile discardPile = board.getDiscardPile();
		// This is true only during the draw step, when the discard pile's top card is part of the
		// selection.
		boolean discardTopSelected = discard && isAlreadySelected(discardPile.getTopCard());
		if (discard && discardTopSelected && !canDrawDiscardSelection())
		{
			String message = "You can take discard pile\n" + "with wild card(s) only by\n"
					+ "melding it's top card with\n" + "at least 2 naturals in\n" + "your hand";
			notify(message, 5f);
			return;
		}

		Rank rank = holder.findRankContaining(x, y);
		// Only a selection whose meld rank is three may go onto the threes rank.
		if (rank == Rank._3 && getSelectedMeldRank() != Rank._3)
		{
			notify("Only meld of black threes\n" + "can be added to red threes", 2.5f);
			return;
		}

		Rank selectedRank = getSelectedMeldRank();
		// When the selection's rank differs from the tapped rank, a null rank is passed instead of
		// the tapped one.
		if (selectedRank != null && selectedRank != rank)
			rank = null;
		sendCardsTo(myMeldsPlace, rank);
	}

	private class Draw implements CommandWithArgument<Float>
	{
		@Override
		public boolean execute(Float delta)
		{
			// Returns false until a tap arrives; otherwise it returns the inherited drawn flag, so
			// the workflow moves on once a draw has happened.
			if (!input)
				return false;
			Vector3 tap = UtilFunctions.screenToCamera(MainController.getController().getCamera(),
					Gdx.input.getX(), Gdx.input.getY());
			CardHolder holderPlayer = board.getCardHolders().get(myPlace);
			// Once the discard top is selected, taps in the hand add cards to the selection or
			// remove them.
			if (holderPlayer.contains(tap.x, tap.y) && isAlreadySelected(board.getDiscardPile().getTopCard()))
				attemptSelectCard(holderPlayer, tap.x, tap.y);
			else
			{
				CardHolder holderMeld = board.getCardHolders().get(myMeldsPlace);
				if (holderMeld.contains(tap.x, tap.y))
					attemptSendToMelds(holderMeld, tap.x, tap.y, true);
				else
				{
					Pile discardPile = board.getDiscardPile();
					if (!discardPile.isEmpty() && discardPile.contains(tap.x, tap.y))
					{
						Card top = discardPile.getTopCard();
						if (UtilFunctions.isBlackThree(top))
							PlayerTurn.this.notify("Discard pile can't be picked\n" + "if top card is a black three", 2.75f);
						else if (top.isWild())
							PlayerTurn.this.notify("Discard pile can't be\n" + "picked if top card is wild", 2.75f);
						// with this setting the pile stays frozen until the player has a meld
						else if (!holderMeld.hasMeld()
								&& Engine.getEngine().getSettings().getBoolean("discard_start_frozen"))
							PlayerTurn.this.notify("Can't take discard pile\n" + "until you have a meld");
						else
						{
							// Tapping the selected top card again clears the whole selection.
							if (isAlreadySelected(top))
								clearSelection();
							else
								selectCard(BoardPlace.DISCARD_PILE, top);
						}
					}
					else if (board.getDrawPile().contains(tap.x, tap.y))
					{
						// A draw-pile tap drops any discard selection, then sends the top card
						// straight to the hand.
						clearSelection();
						Card card = board.getDrawPile().getTopCard();
						selectCard(BoardPlace.DRAW_PILE, card);
						sendCardsTo(myPlace);
					}
				}
			}
			return drawn;
		}
	}

	private class Discard implements CommandWithArgument<Float>
	{
		@Override
		public boolean execute(Float delta)
		{
			if (!input)
				return false;
			Vector3 tap = UtilFunctions.screenToCamera(MainController.getController().getCamera(),
					Gdx.input.getX(), Gdx.input.getY());
			CardHolder holderPlayer = board.getCardHolders().get(myPlace);
			if (holderPlayer.contains(tap.x, tap.y))
				attemptSelectCard(holderPlayer, tap.x, tap.y);
			else
			{
				CardHolder holderMeld = board.getCardHolders().get(myMeldsPlace);
				if (holderMeld.contains(tap.x, tap.y))
				{
					attemptSendToMelds(holderMeld, tap.x, tap.y, false);
				}
				else if (board.getDiscardPile().contains(tap.x, tap.y))
				{
					holderPlayer = board.getCardHolders().get(myPlace);
					int canastasRequired = Engine.getEngine().getSettings().getInt("canastas");
					// For example, with canastas set to 2, one card left in hand and one canasta,
					// only the message appears and nothing is discarded.
					if (holderPlayer.cardCount() == 1 && holderMeld.getAllCanastasCount() < canastasRequired)
					{
						if (canastasRequired == 1)
							PlayerTurn.this.notify("You need 1 canasta\nto go out");
						else
							PlayerTurn.this.notify(String.format(Locale.ENGLISH, "You need %d canastas\nto go out", canastasRequired));
					}
					else if (holderMeld.hasMeld() && !currentScoreSatisfiesMinMeld())
					{
						if (selectedCardsCount() == 1)
						{
							PlayerTurn.this.notify(String.format("You should satisfy min meld\n" + "(%s) before ending your turn",
									minMeldScore));
							// A positive current score enables the reset button with true.
							if (calculateCurrentScore() > 0)
								resetButtonObserver.receiveData(true);
						}
						else
							PlayerTurn.this.notify("Only one card\ncan be discarded");
					}
					else
					{
						sendCardsTo(BoardPlace.DISCARD_PILE);
						// After a successful discard, false is sent when drawn is now false.
						if (!drawn)
							resetButtonObserver.receiveData(false);
					}
				}
			}

			// The inverse of Draw: this step completes once the drawn flag is false.
			return !drawn;
		}
	}

}

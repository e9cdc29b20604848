/*
 * Manages one side's turn in a canasta-style card game: it keeps a selection of cards, each paired
 * with the place it was picked from, checks whether that selection may be sent to a meld, the
 * discard pile or a hand, and then moves the cards through a changeable builder. sendCardsTo is
 * the entry point. It runs the meld checks (canAddSelectionToExistingMeld, isSelectionMeld,
 * canMeldSelection) and then finalSend, which moves the cards, draws from the piles and may hand
 * over the rest of the discard pile once the meld score reaches minMeldScore. The drawn and
 * sendDiscardPile flags carry state between calls, and reset and setBoard clear them. Subclasses
 * supply the workflow commands through createCommands, which the constructor calls via reset, so
 * it runs before any subclass field initializers.
 */
package com.pritavio.game.turns;

import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.util.models.Pair;

import java.util.Locale;
import java.util.Map;

import static com.badlogic.gdx.graphics.Color.WHITE;
import static com.pritavio.game.util.Constants.PICKED_COLOR;
import static com.pritavio.game.util.enums.BoardPlace.DISCARD_PILE;
import static com.pritavio.game.util.enums.BoardPlace.DRAW_PILE;
import static com.pritavio.game.util.enums.BoardPlace.ENEMY_MELDS;
import static com.pritavio.game.util.enums.BoardPlace.PLAYER_MELDS;
import static com.pritavio.game.util.enums.Rank._3;
import static com.lib.engine.util.models.Pair.of;
import static java.lang.Math.abs;

public abstract class Turn extends Workflow<Float> {

	final BoardPlace myPlace;
	/**
	 * Set to PLAYER_MELDS or ENEMY_MELDS depending on whether myPlace is the player or the enemy
	 * hand.
	 */
	final BoardPlace myMeldsPlace;
	/**
	 * The score the melds must reach before the discard pile can be taken in full. It is read
	 * once, from the "player_score" or "enemy_score" setting through getMinMeldScore.
	 */
	final int minMeldScore;
	final BestTurnCalculator bestTurnCalculator;

	/**
	 * Entries are kept in selection order, and getSelectedMeldRank depends on that order because
	 * it returns the rank of the first natural card.
	 */
	private final MeldPlay selectedCards;

	Board board;

	/**
	 * Becomes true once the draw pile or the discard pile has been taken from. While it is true,
	 * sendCardsTo rejects sending cards to a hand and only meld or pile targets are handled.
	 */
	boolean drawn;
	/**
	 * Becomes true when the discard top card was taken while the meld score was still below
	 * minMeldScore. The rest of the pile is then handed over by a later finalSend whose score
	 * reaches the minimum, and cardsAfterPlayingSelection counts it in the meantime.
	 */
	boolean sendDiscardPile;

	Turn(Board board, BoardPlace myPlace) {
		// Only a player or enemy hand can own a turn, because myMeldsPlace and the score setting
		// are both chosen from that side.
		if (!myPlace.isPlayer() && !myPlace.isEnemy())
			throw new IllegalArgumentException(String.format("Expected player/enemy place, but got %s", myPlace.toString()));

		this.board = board;
		this.myPlace = myPlace;
		myMeldsPlace = myPlace.isPlayer() ? PLAYER_MELDS : ENEMY_MELDS;
		minMeldScore = UtilFunctions.getMinMeldScore(Engine.getEngine().getSettings().getInt(myPlace.isPlayer() ? "player_score" : "enemy_score"));
		selectedCards = new MeldPlay();
		bestTurnCalculator = new BestTurnCalculator(this);

		// reset runs last because clearSelection needs selectedCards to exist and createCommands
		// may read the fields set above.
		reset();
	}

	public void reset() {
		resetWith(createCommands());
		clearSelection();
		drawn = false;
		sendDiscardPile = false;
	}

	void sendCardsTo(BoardPlace place) {
		sendCardsTo(place, null);
	}

	/** customRank, when given, overrides the meld rank derived from the selection */
	void sendCardsTo(BoardPlace place, Rank customRank) {
		if (selectedCards.play.isEmpty()) {
			notify("Select at least\none card");
			return;
		}

		// A meld place that is not this side's own melds falls through and nothing happens.
		if (place.isMeld()) {
			if (place == myMeldsPlace) {
				// A null result means the selection was rejected and a message was already shown.
				// False means it does not extend an existing meld and must stand as a new meld.
				// True means it extends one.
				Boolean result = canAddSelectionToExistingMeld(place, customRank);
				if (result == null)
					return;
				else if (!result) {
					if (!isSelectionMeld())
						return;
				}

				if (!canMeldSelection(customRank)) {
					int canastas = Engine.getEngine().getSettings().getInt("canastas");
					if (canastas == 1)
						notify("You need 1 canasta\nto go out");
					else
						notify(String.format(Locale.ENGLISH, "You need %d canastas\nto go out", canastas));
					return;
				}

				// Without a custom rank, the meld takes the rank of the first natural card in the
				// selection.
				finalSend(place, customRank == null ? getSelectedMeldRank() : customRank);
			}
		} else if (drawn) {
			if (place.isPlayer() || place.isEnemy())
				throw new IllegalArgumentException("Already drawn. Can only send to meld/discard pile");

			if (selectedCards.play.size == 1)
				finalSend(place, customRank);
			else notify("Only one card\ncan be discarded");
		} else if (place.isEnemy() || place.isPlayer()) {
			if (selectedCards.play.size != 1)
				throw new IllegalStateException("Only one card should be selected to send from draw pile");

			finalSend(place, customRank);
		}
	}

	/**
	 * Swaps the board and clears both flags, but leaves the selection and the commands as they
	 * are.
	 */
	public void setBoard(Board board) {
		this.board = board;
		drawn = false;
		sendDiscardPile = false;
	}

	boolean currentScoreSatisfiesMinMeld() {
		return calculateCurrentScore() >= minMeldScore;
	}

	boolean satisfiesMinMeld(Play play) {
		return play.calculatePlayScore() >= minMeldScore;
	}

	/**
	 * When the discard pile holds wilds, taking it needs at least two natural cards picked from
	 * outside the pile. For example, two natural sevens from the hand give 2 > 1 and pass, while
	 * one natural and one wild fail.
	 */
	boolean canDrawDiscardSelection() {
		if (!board.getDiscardPile().hasWildCards())
			return true;

		int naturalCardsFromSelection = 0;
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			if (pair.getFirst() != DISCARD_PILE && !pair.getSecond().isWild())
				naturalCardsFromSelection++;
		}
		return naturalCardsFromSelection > 1;
	}

	int selectedCardsCount() {
		return selectedCards.play.size;
	}

	void notify(String text) {
		notify(text, 2.25f);
	}

	void notify(String text, float duration) {
		// Every notification plays the error sound, so notify is used only for rejections.
		SoundUtils.playErrorSound();
		Notifier.getNotifier().show(text, 375f, duration);
	}

	boolean isSelectionEmpty() {
		return selectedCards.play.isEmpty();
	}

	int calculateCurrentScore() {
		return board.getCardHolders().get(myMeldsPlace).calculateScore();
	}

	int calculateSelectionScore() {
		return selectedCards.calculateScore();
	}

	/** Returns the sum of the scores of the play's wild cards which are also in the selection */
	int calculateSelectionWildsIntersectionWithPlayScore(MeldPlay play) {
		int score = 0;
		for (int i = 0; i < play.play.size; i++) {
			Card card = play.play.get(i).getSecond();
			if (card.isWild()) {
				for (Pair<BoardPlace, Card> pair : selectedCards.play) {
					Card cardFromSelection = pair.getSecond();
					if (card.getId().equals(cardFromSelection.getId()))
						score += card.getScore();
				}
			}
		}
		return score;
	}

	void selectCard(BoardPlace place, Card card) {
		card.setColor(PICKED_COLOR);
		selectedCards.play.add(of(place, card));
	}

	/**
	 * Unlike selectCard, this does not tint the cards and does not check for duplicates.
	 */
	void selectCards(MeldPlay meldPlay) {
		selectedCards.play.addAll(meldPlay.play);
	}

	/**
	 * Removes only the first matching entry and restores its white color.
	 */
	void removeCard(Card card) {
		for (int i = 0; i < selectedCards.play.size; i++) {
			if (selectedCards.play.get(i).getSecond().equals(card)) {
				card.setColor(WHITE);
				selectedCards.play.removeIndex(i);
				return;
			}
		}
	}

	void clearSelection() {
		for (Pair<BoardPlace, Card> pair : selectedCards.play)
			pair.getSecond().setColor(WHITE);
		selectedCards.play.clear();
	}

	boolean isAlreadySelected(Card card) {
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			if (pair.getSecond().equals(card))
				return true;
		}
		return false;
	}

	/**
	 * Returns null when the selection is empty or holds only wild cards.
	 */
	Rank getSelectedMeldRank() {
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			Card card = pair.getSecond();
			if (!card.isWild())
				return card.getRank();
		}
		return null;
	}

	/**
	 * Example: with 10 cards in hand and 3 selected, the result is 7. If the play takes the
	 * discard pile, or a pile hand-over is pending and the pile holds 5 cards, the result is 12.
	 */
	int cardsAfterPlayingSelection() {
		return board.getCardHolders().get(myPlace).cardCount() - selectedCards.play.size
				+ (selectedCards.isDiscardPlay() || sendDiscardPile ? board.getDiscardPile().cardCount() : 0);
	}

	private Boolean canAddSelectionToExistingMeld(BoardPlace place, Rank customRank) {
		CardHolder holder = board.getCardHolders().get(place);
		if (!holder.hasMeld())
			return false;

		Rank meldRank = getSelectedMeldRank();
		// An all-wild selection can only be added to the group named by customRank, and only while
		// the combined naturals are not fewer than the combined wilds. canTakeWildForSelected
		// accepts a null group.
		if (meldRank == null) {
			Card discardTopCard = getDiscardTopCardFromSelection();
			if (discardTopCard != null && discardTopCard.isWild() && selectedCards.play.size < 3) {
				notify("You need at least 2\nnatural cards to take\nfrozen discard pile");
				return null;
			}

			if (!(customRank != null && canTakeWildForSelected(holder.getCardsByRank(customRank)))) {
				notify("All natural cards in meld\nshould have the same rank\nand it shouldn't have more\nwilds than naturals", 3f);
				return null;
			}
			return true;
		}
		// A selection of threes is never added to an existing group. It is allowed only when it
		// empties the hand or leaves one card, and then it is checked as a new meld.
		if (meldRank == _3) {
			if (abs(selectedCards.play.size - board.getCardHolders().get(myPlace).cardCount()) > 1) {
				notify("You can meld black\nthrees only as the\nlast meld");
				return null;
			}
			return false;
		}

		Card discardTopCard = getDiscardTopCardFromSelection();
		// A frozen discard pile, meaning its taken top card is wild, needs the selection to hold
		// at least three cards.
		if (discardTopCard != null && discardTopCard.isWild() && selectedCards.play.size < 3) {
			notify("You need at least 2\nnatural cards to take\nfrozen discard pile");
			return null;
		}

		// A custom rank must match the selection's natural rank, and the target melds must already
		// hold cards of that rank. Otherwise false sends the caller on to the new-meld check.
		Rank rank = customRank;
		if (rank == null) {
			if (!holder.hasCardsWithRank(meldRank))
				return false;
			rank = meldRank;
		} else if (meldRank != rank)
			return false;
		else if (!holder.hasCardsWithRank(rank))
			return false;

		Array<Card> cards = holder.getCardsByRank(rank);
		int wilds = 0;
		int natural = 0;


		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			Card card = pair.getSecond();
			boolean wild = card.isWild();
			if (wild) wilds++;
			else natural++;

			if (card.getRank() != meldRank && !wild) {
				notify("All natural cards in\nmeld should have the\nsame rank");
				return null;
			}
		}

		for (Card card : cards) {
			if (card.isWild()) wilds++;
			else natural++;
		}

		// This returns false rather than null, so sendCardsTo goes on to check the selection as a
		// new meld on its own.
		if (wilds > natural) {
			notify("Meld can't have more\nwild cards than natural");
			return false;
		}

		// A group with more than six cards is a completed canasta. The "top_card_on_canasta"
		// setting decides whether the discard top card may be added to it.
		if (discardTopCard != null && cards.size > 6 && !Engine.getEngine().getSettings().getBoolean("top_card_on_canasta")) {
			notify("You can't take discard\ntop card on a completed\ncanasta");
			return null;
		}

		return true;
	}

	/**
	 * Requiring at least 3 cards and no more wilds than naturals together ensures at least 2
	 * naturals. For example, 3 cards with 1 wild leave 2 naturals.
	 */
	private boolean isSelectionMeld() {
		if (selectedCards.play.size < 3) {
			notify("Meld should consist\nof at least 3 cards");
			return false;
		}

		Rank meldRank = getSelectedMeldRank();
		if (meldRank == null) {
			notify("Meld should consist\nof at least 2\nnatural cards");
			return false;
		}
		// The allowed difference of one lets the hand be emptied or leave a single card.
		if (meldRank == _3) {
			if (abs(selectedCards.play.size - board.getCardHolders().get(myPlace).cardCount()) > 1) {
				notify("You can meld black\nthrees only as the\nlast meld");
				return false;
			}
		}

		int wilds = 0;
		int natural = 0;
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			Card card = pair.getSecond();
			boolean wild = card.isWild();
			if (wild) wilds++;
			else natural++;

			if (card.getRank() != meldRank && !wild) {
				notify("All natural cards in\nmeld should have the\nsame rank");
				return false;
			}
		}

		if (wilds > natural) {
			notify("Meld can't have more\nwild cards than natural");
			return false;
		}

		return true;
	}

	private void finalSend(BoardPlace place, Rank customRank) {
		ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(true);
		// The score is computed before any card moves, from the current melds plus the whole
		// selection, whatever the target is.
		int meldScore = calculateCurrentScore() + selectedCards.calculateScore();
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			BoardPlace cardHolderPlace = pair.getFirst();
			if (cardHolderPlace == DISCARD_PILE) {
				SoundUtils.playDrawSound();
				Pile pile = board.getDiscardPile();
				UtilFunctions.sendCard(builder, board, place, SendableCard.of(pile.takeTopCard(), place, customRank));
				// Once the score reaches the minimum, the remaining discard pile goes into this
				// side's hand. Otherwise the hand-over is deferred through sendDiscardPile.
				if (meldScore >= minMeldScore) {
					while (!pile.isEmpty())
						UtilFunctions.sendCard(builder, board, myPlace, SendableCard.of(pile.takeTopCard(), myPlace));
					sendDiscardPile = false;
				} else sendDiscardPile = true;
				drawn = true;
			} else if (cardHolderPlace == DRAW_PILE) {
				SoundUtils.playDrawSound();
				sendFromDrawPile(builder, place);
				// With the "draw_2_cards" setting on, a second card is drawn in the same send.
				// Each draw skips past red threes on its own.
				boolean instantDrawTwoCards = Engine.getEngine().getSettings().getBoolean("draw_2_cards");
				if (instantDrawTwoCards) {
					sendFromDrawPile(builder, place);
				}
				drawn = true;
			} else {
				SoundUtils.playDrawSound();
				CardHolder holder = board.getCardHolders().get(cardHolderPlace);
				holder.removeCard(pair.getSecond());
				// The holder is realigned after the card is removed, and the alignment argument is
				// true only for non-meld holders.
				holder.sendCardsToAlign(!cardHolderPlace.isMeld());
				UtilFunctions.sendCard(builder, board, place, SendableCard.of(pair.getSecond(), place, customRank));
				// Sending a hand card to a pile clears drawn.
				if (place.isPile())
					drawn = false;
			}
		}
		// This completes a deferred hand-over once a later meld brings the score up to
		// minMeldScore.
		if (sendDiscardPile && meldScore >= minMeldScore) {
			Pile discardPile = board.getDiscardPile();
			while (!discardPile.isEmpty())
				UtilFunctions.sendCard(builder, board, myPlace, SendableCard.of(discardPile.takeTopCard(), myPlace));
			sendDiscardPile = false;
		}
		clearSelection();
	}

	private void sendFromDrawPile(ChangeableBuilder builder, BoardPlace place) {
		Pile drawPile = board.getDrawPile();

		// Red threes go straight to the melds and another card is drawn in their place
		while (true) {
			// An empty draw pile ends the draw silently, even if only red threes were taken.
			if (drawPile.isEmpty())
				return;
			Card card = drawPile.takeTopCard();
			boolean isRedThree = UtilFunctions.isRedThree(card);
			BoardPlace meldPlace = isRedThree ? myMeldsPlace : place;
			UtilFunctions.sendCard(builder, board, meldPlace, SendableCard.of(card, meldPlace));
			if (!isRedThree)
				break;
		}
	}

	/**
	 * Returns how many more wilds the group can take while keeping wilds no more than naturals.
	 * For example, 4 naturals and 1 wild give 3, and the result is never negative.
	 */
	private int canTakeWildCount(Array<Card> cards) {
		int natural = 0;
		int wilds = 0;

		for (Card card : cards) {
			if (card.isWild()) wilds++;
			else natural++;
		}

		return Math.max(natural - wilds, 0);
	}

	private boolean canTakeWildForSelected(Array<Card> cards) {
		int natural = 0;
		int wilds = 0;

		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			if (pair.getSecond().isWild()) wilds++;
			else natural++;
		}

		if (cards != null) {
			for (Card card : cards) {
				if (card.isWild()) wilds++;
				else natural++;
			}
		}

		return natural >= wilds;
	}

	// When the play leaves at most one card in hand, checks that enough canastas are made for going out
	private boolean canMeldSelection(Rank customRank) {
		int cardsLeftAfterPlay = cardsAfterPlayingSelection();
		if (cardsLeftAfterPlay > 1)
			return true;
		// A setting of 0 removes the canasta requirement for going out.
		int canastasNeededForGoingOut = Engine.getEngine().getSettings().getInt("canastas");
		if (canastasNeededForGoingOut == 0)
			return true;
		return canastasAfterPlayingSelection(customRank, cardsLeftAfterPlay == 1) >= canastasNeededForGoingOut;
	}

	/**
	 * Counts the existing canastas and adds one when the selection brings its target group from
	 * under seven cards to seven or more, for example 5 held plus 2 selected. With checkLastCard
	 * set, the first unselected hand card is treated as the last card to be played. If it would
	 * complete some six-card group, either by matching that group's rank or as a wild on a group
	 * with more naturals than wilds, one more canasta is counted, at most once.
	 */
	private int canastasAfterPlayingSelection(Rank customRank, boolean checkLastCard) {
		CardHolder holder = board.getCardHolders().get(myMeldsPlace);
		int currentCanastas = holder.getAllCanastasCount();
		Rank meldRank = getSelectedMeldRank();

		Card notSelected = null;

		if ((customRank != null && holder.hasCardsWithRank(customRank)) ||
				(meldRank != null && holder.hasCardsWithRank(meldRank))) {
			Rank rank = customRank == null ? meldRank : customRank;
			Array<Card> cards = holder.getCardsByRank(rank);
			if (cards.size < 7 && cards.size + selectedCards.play.size > 6)
				currentCanastas++;

			if (!checkLastCard)
				return currentCanastas;

			notSelected = findFirstNotSelected();
			if (notSelected == null)
				return currentCanastas;
			Rank notSelectedRank = notSelected.getRank();
			boolean isWild = notSelected.isWild();

			for (Map.Entry<Rank, Array<Card>> entry : holder.getRankCards().entrySet()) {
				Rank key = entry.getKey();
				if (key == _3)
					continue;

				cards = entry.getValue();
				// The target group is counted with the selection already added. Threes are skipped
				// because they are not counted toward canastas here.
				if (cards.size + (key == rank ? selectedCards.play.size : 0) == 6) {
					if (key == notSelectedRank || (isWild && canTakeWildCount(cards) > 0)) {
						currentCanastas++;
						break;
					}
				}
			}
		} else {
			// The selection starts a new group, so it is a canasta only if it holds seven or more
			// cards.
			if (selectedCards.play.size > 6)
				currentCanastas++;

			Rank rank = customRank == null ? meldRank : customRank;
			if (!checkLastCard || rank == null)
				return currentCanastas;

			notSelected = findFirstNotSelected();
			if (notSelected == null)
				return currentCanastas;
			Rank notSelectedRank = notSelected.getRank();
			boolean isWild = notSelected.isWild();

			for (Map.Entry<Rank, Array<Card>> entry : holder.getRankCards().entrySet()) {
				Rank key = entry.getKey();
				// The new group's rank is skipped because its size already includes the selection.
				if (key == rank)
					continue;
				if (entry.getValue().size == 6) {
					if (key == notSelectedRank || (isWild && canTakeWildCount(entry.getValue()) > 0)) {
						currentCanastas++;
						break;
					}
				}
			}
		}

		return currentCanastas;
	}

	/**
	 * Returns the first selection entry taken from the discard pile, or null when there is none.
	 */
	private Card getDiscardTopCardFromSelection() {
		for (Pair<BoardPlace, Card> pair : selectedCards.play) {
			if (pair.getFirst() == DISCARD_PILE)
				return pair.getSecond();
		}
		return null;
	}

	/**
	 * Returns null when the hand holds no more cards than the selection. Otherwise it returns the
	 * first hand card that is not selected, and it throws if every hand card is found in the
	 * selection.
	 */
	private Card findFirstNotSelected() {
		CardHolder holder = board.getCardHolders().get(myPlace);
		if (holder.getAsArray().size <= selectedCards.play.size)
			return null;
		for (Card card : holder.getAsArray()) {
			if (!isAlreadySelected(card))
				return card;
		}
		throw new IllegalStateException("Cards in the holder and the selected cards differ");
	}

	/**
	 * Called from the constructor through reset and again on every reset, so it must not rely on
	 * subclass fields being initialized.
	 */
	abstract Array<CommandWithArgument<Float>> createCommands();
}

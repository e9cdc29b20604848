/*
 * Runs one game on the board by cycling through a list of turns: the human player's turn at index
 * 0, then one bot, or three bots when settings ask for four players. Each frame, update advances
 * the current turn. When a turn reports it is finished, update checks whether the draw pile can
 * still serve a draw, resets that turn and moves to the next index, wrapping to 0 and announcing
 * the player's turn. It then writes the board and the turn index to disk. reset must run before
 * update or draw because it builds the reset button and the turn list, and the reset button swaps
 * in a fresh board for every turn.
 */
package com.pritavio.game.states.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.controllers.BoardController;
import com.pritavio.game.models.Board;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.turns.BotTurn;
import com.pritavio.game.turns.PlayerTurn;
import com.pritavio.game.turns.Turn;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.util.functions.FileUtils;

import org.json.JSONObject;

public class PlayState implements State {
	private final Stage stage;
	private final Supplier<Board> resettedBoardSupplier;
	private int currentTurn;
	private Array<Turn> gameFlow;
	private PositionableButton resetButton;
	private Board board;

	public PlayState(Board board, Stage stage, Supplier<Board> resettedBoardSupplier) {
		this.board = board;
		this.stage = stage;
		this.resettedBoardSupplier = resettedBoardSupplier;
	}

	@Override
	public void draw(Batch batch) {
		if (UtilFunctions.isOnScreen(resetButton))
			resetButton.draw(batch);
	}

	@Override
	public void update(float delta) {
		// execute returns true when the current turn has finished; until then the same index is
		// called again on the next frame.
		if (gameFlow.get(currentTurn).execute(delta)) {
			checkForDraw();
			// The post-increment resets the finished turn and then advances the index; with two
			// turns, index 1 finishing becomes 2, which equals size and wraps to 0.
			gameFlow.get(currentTurn++).reset();
			if (currentTurn == gameFlow.size) {
				currentTurn = 0;
				notifyPlayerTurn();
			}
			// Saved after every finished turn so that reloading resumes at the new index.
			saveCurrentState();
		}
	}

	@Override
	public void reset() {
		initResetButton();
		JSONObject settings = Engine.getEngine().getSettings();
		int players = settings.getInt("players");
		int startingTurn = settings.getInt("starting_turn");
		// A value of -1 in current_turn or starting_turn means unset. When no starting turn
		// exists, an index in 0..players-1 is picked and saved, so a reload starts the same way;
		// when only current_turn is unset, play resumes at the starting turn.
		currentTurn = settings.getInt("current_turn");

		if (startingTurn == -1) {
			currentTurn = MathUtils.random(0, players - 1);
			settings.put("starting_turn", currentTurn);
			settings.put("current_turn", currentTurn);
			Engine.getEngine().saveCurrentSettings();
		} else if (currentTurn == -1)
			currentTurn = startingTurn;

		gameFlow = new Array<>();
		gameFlow.add(new PlayerTurn(board, BoardPlace.FIRST_PLAYER_HAND, new Observer<Boolean>() {

			@Override
			public void receiveData(Boolean data) {
				// The PlayerTurn observer receives true to enable the reset button and slide it
				// in, and false to disable it and slide it out.
				resetButton.setTouchable(data ? Touchable.enabled : Touchable.disabled);
				moveResetButton(data);
			}
		}));
		gameFlow.add(new BotTurn(board, BoardPlace.FIRST_ENEMY_HAND));

		if (players == 4) {
			gameFlow.add(new BotTurn(board, BoardPlace.SECOND_PLAYER_HAND));
			gameFlow.add(new BotTurn(board, BoardPlace.SECOND_ENEMY_HAND));
		}

		// Index 0 is the human player's turn, so the prompt appears only when play starts there.
		if (currentTurn == 0)
			notifyPlayerTurn();

		saveCurrentState();
		// Checked at once so that a loaded game with a short draw pile ends before any turn runs.
		checkForDraw();
	}

	@Override
	public void dispose() {
		// After dispose, reset must run again before the next update.
		gameFlow = null;
		currentTurn = -1;
		resetButton = null;
	}

	/**
	 * Animates only the y position over UI_REACH_TIME: in puts the bottom edge 1.5 button heights
	 * below GAME_HEIGHT, and out puts it half a height above GAME_HEIGHT, off screen.
	 */
	public void moveResetButton(boolean in) {
		Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false)
				.start(resetButton, Constants.UI_REACH_TIME)
				.movable(resetButton.getX(),
						in ? Constants.GAME_HEIGHT - resetButton.getHeight() * 1.5f
								: Constants.GAME_HEIGHT + resetButton.getHeight() * 0.5f)
				.build());
	}

	private void initResetButton() {
		resetButton = UtilFunctions.loadButton("reset_turn");
		resetButton.setSize(Constants.GAME_WIDTH * 0.6f, Constants.GAME_WIDTH * 0.15f);
		// Starts centred horizontally at the same hidden spot that moveResetButton(false) returns
		// it to.
		resetButton.setPosition((Constants.GAME_WIDTH - resetButton.getWidth()) * 0.5f,
				Constants.GAME_HEIGHT + resetButton.getHeight() * 0.5f);
		resetButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Presses are ignored while the board is paused.
				if (BoardController.isPaused())
					return;

				SoundUtils.playButtonSound();
				// Resets the current turn, then replaces the board from the supplier and gives the
				// new board to every turn, so that turn starts over on it.
				gameFlow.get(currentTurn).reset();
				Changer changer = Engine.getEngine().getChanger();
				Notifier.getNotifier().cancelCurrent();

				board = resettedBoardSupplier.get();
				for (Turn turn : gameFlow)
					turn.setBoard(board);

				// Queued changes are dropped before the slide-out is added, so the slide-out
				// itself is not cleared.
				changer.clear();
				moveResetButton(false);
			}
		});
		stage.addActor(resetButton);
	}

	private void notifyPlayerTurn() {
		Notifier.getNotifier().show("Your Turn", 375, 1.75f);
	}

	private void saveCurrentState() {
		FileUtils.writeJSONObject("saves/board_save.json", board.toJSON());
		Engine.getEngine().getSettings().put("current_turn", currentTurn);
		Engine.getEngine().saveCurrentSettings();
	}

	/**
	 * The game ends when the draw pile cannot serve the next draw: fewer than 2 cards when
	 * draw_2_cards is on, otherwise an empty pile. For example, with the setting on and 1 card
	 * left, GameEndState is published.
	 */
	private void checkForDraw() {
		boolean draw2Cards = Engine.getEngine().getSettings().getBoolean("draw_2_cards");
		if ((draw2Cards && board.getDrawPile().cardCount() < 2) || (!draw2Cards && board.getDrawPile().isEmpty())) {
			Engine.getEngine().getMessenger().publish("state-changed", GameEndState.class);
		}
	}
}

/*
 * Runs the title menu as an engine State with three groups of buttons (main, new game and
 * settings) and a help panel, all slid on or off screen by animations given to the engine changer.
 * reset must run first: it builds the stage, buttons, value labels, help table and workflow in
 * that order, then wires the button listeners. Setting edits go to a private copy of the engine
 * settings, which Start or Apply writes back to the live settings and saves. A button leaves the
 * menu by setting nextState; when the messenger next sends "no-changing" with nextState set, the
 * observer publishes "state-changed" with that class. update only drives the workflow, which waits
 * 0.25 s, slides the main menu in, then keeps refreshing the labels.
 */
package com.pritavio.game.states.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.commands.TimerCommand;
import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.decorators.UIElementWithOffset;
import com.lib.engine.ui.label.LabelWithBackground;
import com.lib.engine.ui.table.TableWithBackground;
import com.lib.engine.ui.textarea.PositionableTextArea;
import com.lib.engine.util.functions.FileUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuState implements State {
	
	/**
	 * Slots in the buttons array, 0 to 20. sendOutOfScreen picks a default exit side from whether
	 * the slot number is even (left) or odd (right).
	 */
	private static final int CONTINUE = 0;
	private static final int NEW_GAME = 1;
	private static final int HELP = 2;
	private static final int SETTINGS = 3;
	private static final int SOUND_ON = 4;
	private static final int SOUND_OFF = 5;
	private static final int START = 6;
	private static final int PLAYERS = 7;
	private static final int WINNING_SCORE = 8;
	private static final int DEALT_CARDS = 9;
	private static final int CANASTAS = 10;
	private static final int DRAW_2_CARDS = 11;
	private static final int DISCARD_START_FROZEN = 12;
	private static final int TOP_DISCARD_ON_CANASTA = 13;
	private static final int BACKGROUND_THEME = 14;
	private static final int CARDS_THEME = 15;
	private static final int SHOW_MELD_AREA = 16;
	private static final int SHOW_MELDED_POINTS = 17;
	private static final int FAST_CARDS = 18;
	private static final int BACK = 19;
	private static final int APPLY = 20;
	
	/**
	 * Slots in the labels array, 0 to 11. Each label is attached to the button of the matching
	 * setting.
	 */
	private static final int PLAYERS_LABEL = 0;
	private static final int WINNING_SCORE_LABEL = 1;
	private static final int DEALT_CARDS_LABEL = 2;
	private static final int CANASTAS_LABEL = 3;
	private static final int DRAW_2_CARDS_LABEL = 4;
	private static final int DISCARD_START_FROZEN_LABEL = 5;
	private static final int TOP_DISCARD_ON_CANASTA_LABEL = 6;
	private static final int BACKGROUND_THEME_LABEL = 7;
	private static final int CARDS_THEME_LABEL = 8;
	private static final int SHOW_MELD_AREA_LABEL = 9;
	private static final int SHOW_MELDED_POINTS_LABEL = 10;
	private static final int FAST_CARDS_LABEL = 11;
	
	/**
	 * Groups passed together to sendToScreen and sendOutOfScreen. BACK is in both the new game and
	 * the settings group, so one button serves both panels.
	 */
	private static final int[] MAIN_MENU_INDEXES = new int[]{CONTINUE, NEW_GAME, HELP, SETTINGS, SOUND_ON, SOUND_OFF};
	private static final int[] NEW_GAME_MENU_INDEXES = new int[]{START, PLAYERS, WINNING_SCORE, DEALT_CARDS, CANASTAS, DRAW_2_CARDS, DISCARD_START_FROZEN, TOP_DISCARD_ON_CANASTA, BACK};
	private static final int[] SETTING_MENU_INDEXES = new int[]{BACKGROUND_THEME, CARDS_THEME, SHOW_MELD_AREA, SHOW_MELDED_POINTS, FAST_CARDS, BACK, APPLY};
	
	/**
	 * Static, so it is generated once when the class loads and every reset subscribes and
	 * unsubscribes under the same key.
	 */
	private static final String START_LOADING_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();
	
	/**
	 * Filled by loadButtons; every slot holds a button after reset, which draw, sendToScreen and
	 * the listeners rely on.
	 */
	private final PositionableButton[] buttons = new PositionableButton[21];
	/**
	 * Each entry pairs a value label with the button it sits beside; filled by initLabels, which
	 * needs the buttons to exist already.
	 */
	private final UIElementWithOffset<LabelWithBackground, PositionableButton>[] labels = new UIElementWithOffset[12];
	
	private Stage stage;
	/**
	 * Stays null while the menu remains open; Continue, Start and a theme-changing Apply set it,
	 * and the messenger observer only acts once it is non-null.
	 */
	private Class nextState;
	private BitmapFont labelsFont;
	private TableWithBackground helpTable;
	private PositionableTextArea helpTextArea;
	private Workflow<Float> workflow;
	
	/**
	 * Buttons are drawn here directly, and only while on screen; the stage only receives input.
	 * Labels and the help table are drawn every frame wherever they are.
	 */
	@Override
	public void draw(Batch batch) {
		for (PositionableButton button : buttons) {
			if (UtilFunctions.isOnScreen(button)) {
				button.draw(batch);
			}			
		}
		
		for (UIElementWithOffset<LabelWithBackground, PositionableButton> label : labels) {
			label.draw(batch);
		}
		
		helpTable.draw(batch);
	}
	
	/**
	 * Advances the workflow built by initWorkflow; its label step returns false, unlike the
	 * one-shot step before it, and refreshes the labels on each call.
	 */
	@Override
	public void update(float delta) {
		workflow.execute(delta);
	}

	/**
	 * Order matters: initStage creates the stage that initHelpTable adds its back button to, and
	 * loadButtons must run before initLabels because every label takes its button as parent.
	 */
	@Override
	public void reset() {
		initStage();
		loadButtons();
		initLabels();
		initHelpTable();
		initWorkflow();
		
		// The live settings object; the sound toggles write to it at once, Start and Apply copy
		// chosen keys from the edit copy into it, and each change is persisted with
		// saveCurrentSettings.
		final JSONObject settings = Engine.getEngine().getSettings();
		// Holds, per setting name, a JSON array of allowed values that switchSetting cycles
		// through.
		JSONObject globalSettings = FileUtils.loadJSONObjectFromInternal("configs/game/game_settings_config.json");
		
		// edited copy, written back to the saved settings on start/apply
		final JSONObject settingsCopy = new JSONObject();
		// Only top-level entries are copied. The copy is built once per reset, so values changed
		// and then left with Back stay in it and on the labels until the next reset.
		for (String key : settings.keySet()) {
			settingsCopy.put(key, settings.get(key));
		}
					
		// initLabels printed the raw number, so a winning score of Integer.MAX_VALUE (2147483647)
		// is shown as "Infinite" instead.
		if (settingsCopy.getInt("winning_score") == Integer.MAX_VALUE) {
			labels[WINNING_SCORE_LABEL].getUIElement().setText("Infinite");
		}
		
		// Theme choices are the entry names found in the two theme folders, in listing order; the
		// string overload of switchSetting cycles through them.
		final Array<String> backgroundThemesNamings = new Array<>();
		final Array<String> cardsThemesNamings = new Array<>();
		
		for (FileHandle handle : Gdx.files.internal("themes/backgrounds/").list()) {
			backgroundThemesNamings.add(handle.name());
		}
		
		for (FileHandle handle : Gdx.files.internal("themes/cards/").list()) {
			cardsThemesNamings.add(handle.name());
		}
					
		// Continue does not change state itself: it slides the main menu away and sets nextState,
		// and the messenger observer later publishes the switch to BoardState. loadButtons
		// disables this button when no game can be resumed.
		buttons[CONTINUE].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				sendOutOfScreen(MAIN_MENU_INDEXES);
				nextState = BoardState.class;
				MainController.getController().setBackgroundToCurrentTheme(2);
			}
		});
		
		buttons[NEW_GAME].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				// Catching the back key keeps it inside the app so the stage's keyUp can call
				// backFunction; backFunction releases it again.
				Gdx.input.setCatchKey(Input.Keys.BACK, true);
				sendOutOfScreen(MAIN_MENU_INDEXES);
				sendToScreen(NEW_GAME_MENU_INDEXES);
				MainController.getController().setBackgroundToCurrentTheme(1);
			}
		});
		
		// The main menu stays where it is but stops taking touches, and the help table slides from
		// below the screen to its vertical centre over Constants.UI_REACH_TIME.
		buttons[HELP].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				Gdx.input.setCatchKey(Input.Keys.BACK, true);
				for (int index : MAIN_MENU_INDEXES) {
					buttons[index].setTouchable(Touchable.disabled);
				}
				
				Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false)
						.start(helpTable, Constants.UI_REACH_TIME)
						.movable(
								helpTable.getX(),
								(Constants.GAME_HEIGHT - helpTable.getHeight()) * 0.5f
								)
						.build());
			}
		});
		
		buttons[SETTINGS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				Gdx.input.setCatchKey(Input.Keys.BACK, true);
				sendOutOfScreen(MAIN_MENU_INDEXES);
				sendToScreen(SETTING_MENU_INDEXES);
				MainController.getController().setBackgroundToCurrentTheme(1);
			}
		});
		
		// SOUND_ON is shown while sound is enabled and turns it off; SOUND_OFF does the reverse.
		// They share one position, so visibility alone decides which one can be pressed.
		buttons[SOUND_ON].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				settings.put("sound", false);
				Engine.getEngine().saveCurrentSettings();
				buttons[SOUND_ON].setVisible(false);
				buttons[SOUND_OFF].setVisible(true);
			}
		});
		
		// Sets the flag before playing the click, the reverse of the order in the SOUND_ON
		// handler.
		buttons[SOUND_OFF].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				settings.put("sound", true);
				SoundUtils.playButtonSound();
				Engine.getEngine().saveCurrentSettings();
				buttons[SOUND_ON].setVisible(true);
				buttons[SOUND_OFF].setVisible(false);
			}
		});
		
		// Starts a fresh game: rule choices from the copy go to the live settings, scores reset to
		// 0 and both turn fields to -1, which loadButtons also reads when deciding whether
		// Continue is enabled.
		buttons[START].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				settings.put("players", settingsCopy.get("players"))
						.put("winning_score", settingsCopy.get("winning_score"))
						.put("dealt_cards", settingsCopy.get("dealt_cards"))
						.put("canastas", settingsCopy.get("canastas"))
						.put("draw_2_cards", settingsCopy.get("draw_2_cards"))
						.put("discard_start_frozen", settingsCopy.get("discard_start_frozen"))
						.put("top_card_on_canasta", settingsCopy.get("top_card_on_canasta"))
						.put("player_score", 0)
						.put("enemy_score", 0)
						.put("starting_turn", -1)
						.put("current_turn", -1);
				Engine.getEngine().saveCurrentSettings();
				
				// The old board save is cleared after the new settings are saved; with
				// starting_turn at -1 and no save, a later menu shows Continue disabled.
				UtilFunctions.clearBoardSave();
				
				sendOutOfScreen(NEW_GAME_MENU_INDEXES);
				nextState = BoardState.class;
				MainController.getController().setBackgroundToCurrentTheme(2);
			}
		});
		
		// Each press moves to the next value in the players array of the game settings config,
		// wrapping from the last to the first.
		buttons[PLAYERS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, globalSettings, "players", PLAYERS_LABEL);
			}
		});
		
		buttons[WINNING_SCORE].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, globalSettings, "winning_score", WINNING_SCORE_LABEL);
				// switchSetting wrote String.valueOf(2147483647) to the label, so the text is
				// replaced right after.
				if (settingsCopy.getInt("winning_score") == Integer.MAX_VALUE) {
					labels[WINNING_SCORE_LABEL].getUIElement().setText("Infinite");
				}
			}
		});
		
		buttons[DEALT_CARDS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, globalSettings, "dealt_cards", DEALT_CARDS_LABEL);
			}
		});
		
		buttons[CANASTAS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, globalSettings, "canastas", CANASTAS_LABEL);
			}
		});
		
		// Boolean settings flip between true and false in the copy, with the label showing "Yes"
		// or "No".
		buttons[DRAW_2_CARDS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "draw_2_cards", DRAW_2_CARDS_LABEL);
			}
		});
		
		buttons[DISCARD_START_FROZEN].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "discard_start_frozen", DISCARD_START_FROZEN_LABEL);
			}
		});
		
		buttons[TOP_DISCARD_ON_CANASTA].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "top_card_on_canasta", TOP_DISCARD_ON_CANASTA_LABEL);
			}
		});
		
		// Cycles through the folder names gathered above; throws if the saved theme is not among
		// them.
		buttons[BACKGROUND_THEME].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, backgroundThemesNamings, "background_theme", BACKGROUND_THEME_LABEL);
			}
		});
		
		buttons[CARDS_THEME].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchSetting(settingsCopy, cardsThemesNamings, "card_theme", CARDS_THEME_LABEL);
			}
		});
		
		buttons[SHOW_MELD_AREA].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "show_meld_area", SHOW_MELD_AREA_LABEL);
			}
		});
		
		buttons[SHOW_MELDED_POINTS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "show_melded_points", SHOW_MELDED_POINTS_LABEL);
			}
		});
		
		buttons[FAST_CARDS].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				switchBooleanSetting(settingsCopy, "fast_cards", FAST_CARDS_LABEL);
			}
		});
		
		// backFunction works out which panel is open from what is on screen, so this one listener
		// serves both the new game and the settings panel.
		buttons[BACK].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				backFunction();
				MainController.getController().setBackgroundToCurrentTheme(0);
			}
		});
		
		// The settings panel always slides out first. If either theme differs from the live
		// settings, the menu stays empty and LoadingState comes next; otherwise the main menu
		// returns.
		buttons[APPLY].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				sendOutOfScreen(SETTING_MENU_INDEXES);
				// The comparison has to come before the put below; once the copy is written back
				// both sides are equal and a theme change would never lead to LoadingState.
				if (!settingsCopy.getString("card_theme").equals(settings.getString("card_theme")) ||
						!settingsCopy.getString("background_theme").equals(settings.getString("background_theme"))) {
					nextState = LoadingState.class;
				} else {
					sendToScreen(MAIN_MENU_INDEXES);
				}
				
				settings.put("background_theme", settingsCopy.get("background_theme"))
						.put("card_theme", settingsCopy.get("card_theme"))
						.put("show_meld_area", settingsCopy.get("show_meld_area"))
						.put("show_melded_points", settingsCopy.get("show_melded_points"))
						.put("fast_cards", settingsCopy.get("fast_cards"));
				
				Engine.getEngine().saveCurrentSettings();
				MainController.getController().setBackgroundToCurrentTheme(0);
			}
		});
		
		// Shows the sound button that matches the saved flag on entry.
		boolean sound = settings.getBoolean("sound");
		
		buttons[SOUND_ON].setVisible(sound);
		buttons[SOUND_OFF].setVisible(!sound);
		
		// Cleared so a value left from an earlier visit cannot make the new observer switch state
		// right away.
		nextState = null;
		
		// Adding the buttons to the stage lets them get touch events; the help table's own back
		// button is added in initHelpTable.
		for (PositionableButton button : buttons) {
			stage.addActor(button);
		}
		
		// Each "no-changing" message is ignored until a button sets nextState. The observer then
		// unsubscribes before publishing, so one transition publishes "state-changed" only once.
		Engine.getEngine().getMessenger().subscribe("no-changing", START_LOADING_KEY, new Observer<Boolean>() {
			@Override
			public void receiveData(Boolean data) {
				if (nextState == null) {
					return;
				}
				
				Engine.getEngine().getMessenger().unsubscribe("no-changing", START_LOADING_KEY);
				Engine.getEngine().getMessenger().publish("state-changed", nextState);
			}
		});
	}

	/**
	 * Frees what this state created: the shared label font, the font built for the help text
	 * style, the stage and the help table. The references are dropped, so reset must run again
	 * before the next draw or update.
	 */
	@Override
	public void dispose() {
		Arrays.fill(buttons, null);
		Arrays.fill(labels, null);
		
		stage.dispose();
		stage = null;
		
		labelsFont.dispose();
		helpTextArea.getStyle().font.dispose();
		
		nextState = null;
		
		helpTable.dispose();
		
		helpTable = null;
		helpTextArea = null;
	}
	
	/**
	 * A Stage subclass runs backFunction when the back key is released and still passes the key to
	 * the default handling.
	 */
	private void initStage() {
		stage = new Stage() {
			@Override
			public boolean keyUp(int keycode) {
				if (keycode == Input.Keys.BACK) {
					SoundUtils.playButtonSound();
					backFunction();
				}
				
				return super.keyUp(keycode);
			}
		};
		
		// The stage camera gets a fixed GAME_WIDTH by GAME_HEIGHT view, centred on the width; its
		// vertical position is the fixed value set here.
		Camera camera = stage.getCamera();
		camera.viewportWidth = Constants.GAME_WIDTH;
		camera.viewportHeight = Constants.GAME_HEIGHT;
		camera.position.set(Constants.GAME_WIDTH * 0.5f, 500, 0);
		camera.update();
		
		// The gesture detector is added first, so pans over the help text are handled there before
		// the stage sees them.
		InputMultiplexer multiplexer = new InputMultiplexer();
		
		multiplexer.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
			// Keeps pan distance between calls. It is cleared only after a scroll, so a leftover
			// from one drag carries into the next.
			private float scrolledAmount = 0;
			
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// Converts with the main controller's camera, not the stage camera, before
				// comparing with the text area's bounds.
				Vector3 position = UtilFunctions.screenToCamera(MainController.getController().getCamera(), x, y);
				
				// Pans outside the text area return false and go on to the stage.
				if (position.x < helpTextArea.getX()
						|| position.x > helpTextArea.getX() + helpTextArea.getWidth()
						|| position.y < helpTextArea.getY()
						|| position.y > helpTextArea.getY() + helpTextArea.getHeight()) {
					return false;
				}
				
				// Movement is added up until it reaches one line height; for example, with 30 px
				// lines, deltas of 12 and 12 make 24 and nothing happens, and a third 12 reaches
				// 36 and scrolls once.
				scrolledAmount += deltaY;
				
				float lineHeight = helpTextArea.getLineHeight();
				if (Math.abs(scrolledAmount) < lineHeight) {
					return false;
				}
				
				helpTextArea.moveCursorLine(scrolledAmount > 0 ? helpTextArea.getFirstLineShowing() - 1 : (int)(helpTextArea.getFirstLineShowing() + helpTextArea.getHeight() / lineHeight + 1));
				scrolledAmount = 0;
				
				return true;
			}
		}));
		
		// The stage comes after the gesture detector, so button clicks still reach it when the pan
		// handler returns false.
		multiplexer.addProcessor(stage);
		
		Gdx.input.setInputProcessor(multiplexer);
		// On the main menu the back key is not caught, so the system handles it.
		Gdx.input.setCatchKey(Input.Keys.BACK, false);
	}
	
	/**
	 * Loads each button by name into its slot, then sizes the buttons and sets their off-screen
	 * starting places; every button starts off screen.
	 */
	private void loadButtons() {
		buttons[CONTINUE] = UtilFunctions.loadButton("continue");
		buttons[NEW_GAME] = UtilFunctions.loadButton("new_game");
		buttons[HELP] = UtilFunctions.loadButton("help");
		buttons[SETTINGS] = UtilFunctions.loadButton("settings");
		buttons[SOUND_ON] = UtilFunctions.loadButton("sound_on");
		buttons[SOUND_OFF] = UtilFunctions.loadButton("sound_off");
		buttons[START] = UtilFunctions.loadButton("start");
		buttons[PLAYERS] = UtilFunctions.loadButton("players");
		buttons[WINNING_SCORE] = UtilFunctions.loadButton("winning_score");
		buttons[DEALT_CARDS] = UtilFunctions.loadButton("dealt_cards");
		buttons[CANASTAS] = UtilFunctions.loadButton("canastas");
		buttons[DRAW_2_CARDS] = UtilFunctions.loadButton("draw_2_cards");
		buttons[DISCARD_START_FROZEN] = UtilFunctions.loadButton("discard_start_frozen");
		buttons[TOP_DISCARD_ON_CANASTA] = UtilFunctions.loadButton("top_discard_on_canasta");
		buttons[BACKGROUND_THEME] = UtilFunctions.loadButton("background_theme");
		buttons[CARDS_THEME] = UtilFunctions.loadButton("cards_theme");
		buttons[SHOW_MELD_AREA] = UtilFunctions.loadButton("show_meld_area");
		buttons[SHOW_MELDED_POINTS] = UtilFunctions.loadButton("show_melded_points");
		buttons[FAST_CARDS] = UtilFunctions.loadButton("fast_cards");
		buttons[BACK] = UtilFunctions.loadButton("back");
		buttons[APPLY] = UtilFunctions.loadButton("apply");
		
		// All three button sizes keep a 4:1 ratio. With a game width of 720, large is 480 x 120,
		// small about 389 x 97, and the image size 576 x 144.
		float largeWidth = Constants.GAME_WIDTH / 1.5f;
		float largeHeight = largeWidth / 4.0f;
		
		float smallWidth = Constants.GAME_WIDTH / 1.85f;
		float smallHeight = smallWidth / 4.0f;
		
		float imageWidth = Constants.GAME_WIDTH / 1.25f;
		float imageHeight = imageWidth / 4.0f;
		
		setSizes(largeWidth, largeHeight, CONTINUE, NEW_GAME, HELP);
		// Settings and the two sound buttons are square, largeHeight on each side.
		setSizes(largeHeight, largeHeight, SETTINGS, SOUND_ON, SOUND_OFF);
		setSizes(smallWidth, smallHeight, PLAYERS, WINNING_SCORE, DEALT_CARDS, CANASTAS, DRAW_2_CARDS,
				DISCARD_START_FROZEN, TOP_DISCARD_ON_CANASTA, BACKGROUND_THEME, CARDS_THEME, SHOW_MELD_AREA,
				SHOW_MELDED_POINTS, FAST_CARDS, BACK);
		buttons[START].setSize(imageWidth, imageHeight);
		buttons[APPLY].setSize(imageWidth, imageHeight);
		
		float verticalSpacing = largeHeight * 0.5f;
		
		// Stacks each group centred vertically and places the rows off screen, alternately left
		// and right. The new game group uses a 1.5x width only for those off-screen x values; its
		// buttons keep their small size.
		setOutPositions(largeWidth, largeHeight, verticalSpacing, CONTINUE, NEW_GAME, HELP);
		setOutPositions(smallWidth, smallHeight, smallHeight * 0.5f,
				BACKGROUND_THEME, CARDS_THEME, SHOW_MELD_AREA, SHOW_MELDED_POINTS,
				FAST_CARDS, APPLY);
		setOutPositions(smallWidth * 1.5f, smallHeight,
				smallHeight * 0.25f, START, PLAYERS, WINNING_SCORE, DEALT_CARDS, CANASTAS, DRAW_2_CARDS,
				DISCARD_START_FROZEN, TOP_DISCARD_ON_CANASTA);
		
		// Buttons left out of the stacks get fixed off-screen places: settings and back near the
		// bottom left, the sound buttons at the bottom right.
		buttons[SETTINGS].setPosition(-largeHeight * 1.5f, largeHeight * 0.25f);
		buttons[SOUND_ON].setPosition(Constants.GAME_WIDTH + verticalSpacing,largeHeight * 0.25f);
		buttons[SOUND_OFF].setPosition(Constants.GAME_WIDTH + verticalSpacing,largeHeight * 0.25f);
		buttons[BACK].setPosition(-smallWidth * 1.5f, smallHeight * 0.25f);
		
		// Continue is disabled only when there is no board save and starting_turn is still -1, the
		// value Start writes for a fresh game.
		if (!UtilFunctions.isBoardSaveAvailable()
				&& Engine.getEngine().getSettings().getInt("starting_turn") == -1) {
			// A copy is used so the shared GRAY constant is not changed when the button's color
			// changes.
			buttons[CONTINUE].setColor(Color.GRAY.cpy());
			buttons[CONTINUE].setDisabled(true);
		}
	}
	
	/**
	 * Builds one value label per setting from the live settings, all sharing one font and one
	 * label texture, each with its own Sprite.
	 */
	private void initLabels() {
		JSONObject settings = Engine.getEngine().getSettings();
		
		labelsFont = UtilFunctions.buildDefaultFont(25);
		
		Texture texture = MainController.getController().getBackgroundTheme().get(
				"themes/backgrounds/" + MainController.getController().getBackgroundThemeName() + "/ui/label.png"
				);
		// Numeric settings are shown with String.valueOf; a winning score of Integer.MAX_VALUE
		// shows as digits here until reset replaces the text.
		labels[PLAYERS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				String.valueOf(settings.getInt("players")),
				labelsFont,
				new Sprite(texture)),
				buttons[PLAYERS]
				);
		
		labels[WINNING_SCORE_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				String.valueOf(settings.getInt("winning_score")),
				labelsFont,
				new Sprite(texture)),
				buttons[WINNING_SCORE]
				);
		
		labels[DEALT_CARDS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				String.valueOf(settings.getInt("dealt_cards")),
				labelsFont,
				new Sprite(texture)),
				buttons[DEALT_CARDS]
				);
		
		labels[CANASTAS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				String.valueOf(settings.getInt("canastas")),
				labelsFont,
				new Sprite(texture)),
				buttons[CANASTAS]
				);
		
		labels[DRAW_2_CARDS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("draw_2_cards") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[DRAW_2_CARDS]
				);
		
		labels[DISCARD_START_FROZEN_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("discard_start_frozen") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[DISCARD_START_FROZEN]
				);
		
		labels[TOP_DISCARD_ON_CANASTA_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("top_card_on_canasta") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[TOP_DISCARD_ON_CANASTA]
				);
		
		labels[BACKGROUND_THEME_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getString("background_theme"),
				labelsFont,
				new Sprite(texture)),
				buttons[BACKGROUND_THEME]
				);
		
		labels[CARDS_THEME_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getString("card_theme"),
				labelsFont,
				new Sprite(texture)),
				buttons[CARDS_THEME]
				);
		
		labels[SHOW_MELD_AREA_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("show_meld_area") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[SHOW_MELD_AREA]
				);
		
		labels[SHOW_MELDED_POINTS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("show_melded_points") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[SHOW_MELDED_POINTS]
				);
		
		labels[FAST_CARDS_LABEL] = new UIElementWithOffset<>(new LabelWithBackground(
				settings.getBoolean("fast_cards") ? "Yes" : "No",
				labelsFont,
				new Sprite(texture)),
				buttons[FAST_CARDS]
				);
		
		for (UIElementWithOffset label : labels) {
			// The label is as tall as its button and 1.5 times as wide, offset right by the button
			// width plus a quarter of its own width; for a 389 x 97 button that is a 146 x 97
			// label offset by about 425.
			label.setSize(label.getParentElement().getHeight() * 1.5f, label.getParentElement().getHeight());
			label.setOffsets(label.getParentElement().getWidth() + label.getWidth() * 0.25f, 0);
			label.setIsCenterPoint(false);
			// A zero-delta update places the label next to its button at once, before the
			// workflow's label step starts running.
			label.update(0);
		}
	}
	
	/**
	 * Builds the help panel below the screen, with the help text and its own back button as
	 * children.
	 */
	private void initHelpTable() {
		helpTable = new TableWithBackground(new Sprite(MainController.getController().getBackgroundTheme().get(
				"themes/backgrounds/" + MainController.getController().getBackgroundThemeName() +
				"/ui/background_table.png"
				)));
		
		helpTable.setSize(Constants.GAME_WIDTH - 50.0f, 950.0f);
		// Starts 1.5 table heights below the origin; the help listener and backFunction move it
		// between there and the vertical centre.
		helpTable.setPosition((Constants.GAME_WIDTH - helpTable.getWidth()) * 0.5f,
				-helpTable.getHeight() * 1.5f);
		
		// A separate back button, placed relative to the table's starting position and also added
		// to the stage so it gets touches.
		PositionableButton backButton = UtilFunctions.loadButton("back");
		backButton.setSize(Constants.GAME_WIDTH / 1.85f, Constants.GAME_WIDTH / 7.4f);
		backButton.setPosition(
				helpTable.getX() + (helpTable.getWidth() - backButton.getWidth()) * 0.5f,
				helpTable.getY() + backButton.getHeight() * 0.5f);
		
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundUtils.playButtonSound();
				backFunction();
			}
		});
		
		stage.addActor(backButton);
		
		
		// The help text comes from help.txt, and its font is built here, which is why dispose
		// frees it through the text area's style.
		helpTextArea = new PositionableTextArea(
				FileUtils.readFileFromInternal("help.txt"),
				new TextField.TextFieldStyle(
						UtilFunctions.buildDefaultFont(25), Color.WHITE.cpy(),
						null, null,
						null
						)
				);
		
		// The text area fills the space above the back button, 87.5% of the table width and 95% of
		// the remaining height.
		float areaHeight = helpTable.getHeight() - backButton.getHeight() * 1.5f;
		helpTextArea.setSize(helpTable.getWidth() * 0.875f, areaHeight * 0.95f);
		helpTextArea.setPosition(
				helpTable.getX() + (helpTable.getWidth() - helpTextArea.getWidth()) * 0.5f + 25.0f,
				helpTable.getY() + backButton.getHeight() * 1.5f - 15.0f
				);
		// Disabled so the text cannot be edited; the pan handler still scrolls it.
		helpTextArea.setDisabled(true);
		
		helpTable.addChild(helpTextArea);
		helpTable.addChild(backButton);
	}
	
	private void initWorkflow() {
		// Runs in order: a 0.25 s wait, a single slide-in of the main menu (returns true), then a
		// label update on every call (returns false).
		workflow = new Workflow<>(Array.with(
				new TimerCommand(0.25f),
				new CommandWithArgument<Float>() {
					@Override
					public boolean execute(Float delta) {
						sendToScreen(MAIN_MENU_INDEXES);
						return true;
					}
				},
				new CommandWithArgument<Float>() {
					@Override
					public boolean execute(Float delta) {
						for (UIElementWithOffset label : labels) {
							label.update(delta);
						}
						
						return false;
					}
				}
		));
	}
	
	/**
	 * Releases the back key first, since every branch returns toward the main menu. On the main
	 * menu itself nothing is on screen to close, so nothing else happens.
	 */
	private void backFunction() {
		Gdx.input.setCatchKey(Input.Keys.BACK, false);
		
		// The open panel is found by probing its buttons: START marks the new game panel, APPLY
		// the settings panel, and the help table itself the help view.
		if (UtilFunctions.isOnScreen(buttons[START])) {
			sendOutOfScreen(NEW_GAME_MENU_INDEXES);
			sendToScreen(MAIN_MENU_INDEXES);
		} else if (UtilFunctions.isOnScreen(buttons[APPLY])) {
			sendOutOfScreen(SETTING_MENU_INDEXES);
			sendToScreen(MAIN_MENU_INDEXES);
		} else if (UtilFunctions.isOnScreen(helpTable)) {
			// Help only disabled the main menu buttons, so they are made touchable again while the
			// table slides back down.
			for (int index : MAIN_MENU_INDEXES) {
				buttons[index].setTouchable(Touchable.enabled);
			}
			Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false)
					.start(helpTable, Constants.UI_REACH_TIME)
					.movable(
							helpTable.getX(),
							-helpTable.getHeight() * 1.5f
							)
					.build());
		}
	}
	
	/**
	 * Touches are disabled before the animations start, so buttons cannot be pressed while
	 * leaving.
	 */
	private void sendOutOfScreen(int... indexes) {
		setTouchable(Touchable.disabled, indexes);
		
		ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
		
		for (int index : indexes) {
			if (index == SETTINGS) {
				sendButton(builder, buttons[index], -buttons[index].getWidth() * 1.5f, buttons[index].getY());
			} else if (index == SOUND_ON || index == SOUND_OFF) {
				sendButton(builder, buttons[index], Constants.GAME_WIDTH + buttons[index].getWidth() * 0.5f, buttons[index].getY());
			} else {
				float buttonWidth = buttons[index].getWidth();
				// Other buttons leave by slot parity, even to the left and odd to the right, 1.5
				// or 0.5 widths past the edge; this can differ from the side setOutPositions chose
				// by list position, as with APPLY, slot 20.
				sendButton(builder,
						buttons[index],
						index % 2 == 0 ? -buttonWidth * 1.5f : buttonWidth * 0.5f + Constants.GAME_WIDTH,
						buttons[index].getY()
						);
			}
		}
	}
	
	/**
	 * Touches are enabled right away, before the slide-in ends. Every slot in the three group
	 * arrays has a case below and keeps its current y.
	 */
	private void sendToScreen(int... indexes) {
		setTouchable(Touchable.enabled, indexes);
		
		ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
		
		for (int index : indexes) {
			switch (index) {
				case CONTINUE:
				case NEW_GAME:
				case HELP:
				case START:
				case BACK:
				case APPLY:
					sendButton(
							builder,
							buttons[index],
							(Constants.GAME_WIDTH - buttons[index].getWidth()) * 0.5f,
							buttons[index].getY()
							);
					break;
				case SETTINGS:
					sendButton(
							builder,
							buttons[index],
							buttons[index].getWidth() * 0.25f,
							buttons[index].getY()
							);
					break;
				case SOUND_ON:
				case SOUND_OFF:
					sendButton(
							builder,
							buttons[index],
							Constants.GAME_WIDTH - buttons[index].getWidth() * 1.25f,
							buttons[index].getY()
							);
					break;
				case PLAYERS:
				case WINNING_SCORE:
				case DEALT_CARDS:
				case CANASTAS:
				case DRAW_2_CARDS:
				case DISCARD_START_FROZEN:
				case TOP_DISCARD_ON_CANASTA:
					// Option rows line up with START's left edge, not their own centre, leaving
					// room for the label on the right; for a 720 width and a 576 START that is x =
					// 72.
					sendButton(
							builder,
							buttons[index],
							(Constants.GAME_WIDTH - buttons[START].getWidth()) * 0.5f,
							buttons[index].getY()
							);
					break;
				case BACKGROUND_THEME:
				case CARDS_THEME:
				case SHOW_MELD_AREA:
				case SHOW_MELDED_POINTS:
				case FAST_CARDS:
					// Settings rows line up with APPLY's left edge in the same way.
					sendButton(
							builder,
							buttons[index],
							(Constants.GAME_WIDTH - buttons[APPLY].getWidth()) * 0.5f,
							buttons[index].getY()
							);
					break;
			}
		}
	}
	
	private void setSizes(float width, float height, int... indexes) {
		for (int index : indexes) {
			buttons[index].setSize(width, height);
		}
	}
	
	/**
	 * Gives the rows x values off screen, alternately left and right, and y values that stack them
	 * top down from a centred start.
	 */
	private void setOutPositions(float width, float height, float verticalSpacing, int... indexes) {
		float leftX = -width * 1.5f;
		float rightX = Constants.GAME_WIDTH + width * 0.5f;
		// Centres the whole stack: for 3 rows of 120 with spacing 60 and a height of 1280, (360 +
		// 1280 + 120) / 2 - 120 = 760, so the rows sit at 760, 580 and 400, spanning 400 to 880
		// around 640.
		float currentY = (indexes.length * height + Constants.GAME_HEIGHT + (indexes.length - 1) * verticalSpacing) * 0.5f - height;
		
		for (int i = 0; i < indexes.length; i++) {
			buttons[indexes[i]].setPosition(i % 2 == 0 ? leftX : rightX, currentY);
			currentY -= height + verticalSpacing;
			
			// An extra gap goes in before APPLY; it is not part of the centring total, so such a
			// stack sits one spacing lower.
			if (i < indexes.length - 1 && indexes[i + 1] == APPLY) {
				currentY -= verticalSpacing;
			}
		}
	}
	
	private void setTouchable(Touchable touchable, int... indexes) {
		for (int index : indexes) {
			buttons[index].setTouchable(touchable);
		}
	}
	
	/**
	 * Every move takes Constants.UI_REACH_TIME and is run by the engine changer.
	 */
	private void sendButton(ChangeableBuilder builder, PositionableButton button, float x, float y) {
		Engine.getEngine().getChanger().add(builder.start(button, Constants.UI_REACH_TIME).movable(x, y).build());
	}
	
	/**
	 * Works on the edit copy; the label shows the new value, which is the opposite of the one
	 * read.
	 */
	private void switchBooleanSetting(JSONObject settings, String key, int label) {
		boolean current = settings.getBoolean(key);
		labels[label].getUIElement().setText(current ? "No" : "Yes");
		settings.put(key, !current);
	}
	
	/**
	 * Finds the current value in the config array and picks the next one, wrapping around; with
	 * options [2, 4] and current 4 it picks 2.
	 */
	private void switchSetting(JSONObject settings, JSONObject globalSettings, String name, int label) {
		JSONArray options = globalSettings.getJSONArray(name);
		Object setting = settings.get(name);
		Object newSetting = null;
		
		// Matching uses equals, so the first equal entry wins, and a value of another boxed number
		// type than the array entry counts as not found.
		for (int i = 0; i < options.length(); i++) {
			if (!options.get(i).equals(setting)) {
				continue;
			}
			
			if (i == options.length() - 1) {
				newSetting = options.get(0);
			} else {
				newSetting = options.get(i + 1);
			}
			
			break;
		}
		
		// Reached when the value is missing or the array is empty; an exception is thrown and
		// neither the label nor the copy changes.
		if (newSetting == null) {
			throw new IllegalStateException("Currently selected setting is not available in settings");
		}
		
		labels[label].getUIElement().setText(String.valueOf(newSetting));
		settings.put(name, newSetting);
	}
	
	/**
	 * Same cycling over theme folder names, comparing strings; an empty folder list or an unknown
	 * saved theme throws.
	 */
	private void switchSetting(JSONObject settings, Array<String> options, String name, int label) {
		String setting = settings.getString(name);
		String newSetting = null;
		
		for (int i = 0; i < options.size; i++) {
			if (!options.get(i).equals(setting)) {
				continue;
			}
			
			if (i == options.size - 1) {
				newSetting = options.get(0);
			} else {
				newSetting = options.get(i + 1);
			}
			
			break;
		}
		
		if (newSetting == null) {
			throw new IllegalStateException("Currently selected setting is not available in settings");
		}
		
		labels[label].getUIElement().setText(newSetting);
		settings.put(name, newSetting);
	}
}

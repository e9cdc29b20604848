/*
 * Runs the card-game board screen: it builds the piles, the card holders, the pause overlay and
 * the optional meld-area lines and score labels, then slides them onto the screen and starts the
 * first game state. Card movements are handled through the engine's messenger. A
 * "changeable-added" event puts an in-flight card with a destination into cardsToDraw. The
 * matching "changing-done" event takes the card out again and hands it to its pile or holder. The
 * shared board field is rebuilt in place when a save is reloaded, and init must run before update
 * or draw because it creates every field they read.
 */
package com.pritavio.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.card.SendableCard;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.holders.HorizontalCardHolder;
import com.pritavio.game.models.holders.RectangleCardHolder;
import com.pritavio.game.models.holders.VerticalCardHolder;
import com.pritavio.game.models.piles.DiscardPile;
import com.pritavio.game.models.piles.DrawPile;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.states.board.DealState;
import com.pritavio.game.states.board.GameEndState;
import com.pritavio.game.states.board.PlayState;
import com.pritavio.game.states.main.MenuState;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.enums.Rank;
import com.pritavio.game.util.enums.Suit;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.changeables.ChangeableBuilder;
import com.lib.engine.api.characteristics.Characteristic;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Changer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.commands.TimerCommand;
import com.lib.engine.impl.commands.WaitForNoChangeCommand;
import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.impl.controllers.AbstractControllerWithState;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.label.Label;
import com.lib.engine.ui.label.LabelWithBackground;
import com.lib.engine.ui.table.Table;
import com.lib.engine.ui.table.TableWithBackground;
import com.lib.engine.util.functions.FileUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works as a state-driven controller: createState builds the states, the workflow decides when the
 * first one starts, and update passes each frame to the current state through the inherited
 * update.
 */
public class BoardController extends AbstractControllerWithState {

    /**
     * These four subscriber ids are created once, when the class is loaded, and each one pairs a
     * subscribe call in init with the matching unsubscribe call in disposeController.
     */
    private static final String GO_MENU_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();
    private static final String CARD_REACHED_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();
    private static final String CARD_ADDED_TO_CHANGEABLE = Engine.getEngine().getRandomKeyGenerator().generateKey();
    private static final String STATE_CHANGE_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();

    /**
     * The pause flag is static so that other code can read it through isPaused() without holding
     * this controller; both init and disposeController set it back to false.
     */
    private static boolean isPaused;
    private BitmapFont font, smallFont;
    private Stage stage;
    private Board board;
    private TableWithBackground pauseTable;
    private PositionableButton pauseButton;
    /**
     * Holds the cards that are in flight toward a pile or a holder, keyed by card id, so that draw
     * paints them while they belong to no holder; checkWinner waits until this map is empty.
     */
    private Map<String, SendableCard> cardsToDraw;
    /**
     * Set by initBoard to DealState for a fresh game or to PlayState when a save is loaded, and
     * read once by the workflow step that creates the first state.
     */
    private Class startingStateClass;
    private Table mainTable;
    private int playerMinMeldScore;
    private int enemyMinMeldScore;
    private Label playerScoreLabel;
    private Label enemyScoreLabel;
    /**
     * Stays null until initWorkflow runs; the workflow's own wait step reads it lazily through a
     * supplier.
     */
    private Workflow<Float> workflow;
    /**
     * Set only by the menu button; the "no-changing" observer switches to the menu once it is true
     * and every slide-out has finished.
     */
    private boolean goMenu;

    /**
     * The order of setup matters: the stage must exist first because it creates the font-based
     * pause table and the pause button, and the board must exist before addPointLabelsToTable
     * reads its meld scores and the discard pile position.
     */
    @Override
    public void init() {
        this.font = UtilFunctions.buildDefaultFont(35);
        this.smallFont = UtilFunctions.buildDefaultFont(25);
        initStage();
        initBoard(false);
        initWorkflow();
        this.mainTable = new Table();
        if (Engine.getEngine().getSettings().getBoolean("show_meld_area")) {
            // The mainTable children added here and below all start off-screen, and
            // sendAllToScreen slides them into view.
            addLinesToTable();
        }
        if (Engine.getEngine().getSettings().getBoolean("show_melded_points")) {
            addPointLabelsToTable();
        }
        this.cardsToDraw = new HashMap<>();
        isPaused = false;
        this.goMenu = false;
        // This call runs only after every element has been built, so each one gets its slide-in
        // animation.
        sendAllToScreen();
        subscribeForStateChange(STATE_CHANGE_KEY);
        // The observer ignores "no-changing" events until the menu button sets goMenu, so the
        // switch to MenuState waits until the slide-out animations have stopped.
        Engine.getEngine().getMessenger().subscribe("no-changing", GO_MENU_KEY, new Observer<Boolean>() {
            @Override
            public void receiveData(Boolean data) {
                if(!goMenu) {
                    return;
                }
                Engine.getEngine().getMessenger().publish("state-changed", MenuState.class);
            }
        });
        // Runs when any animation finishes, and finishing cards are routed to their destination
        // here.
        Engine.getEngine().getMessenger().subscribe("changing-done", CARD_REACHED_KEY, new Observer<Changeable>() {
            @Override
            public void receiveData(Changeable changeable) {
                Characteristic characteristic = changeable.getCharacteristic();
                // When the finished animation belongs to the discard pile itself, its top card is
                // taken off and added back; an empty pile is skipped so that takeTopCard is never
                // called on it.
                if (board != null && characteristic.idEquals(board.getDiscardPile().getId())) {
                    Pile discardPile = board.getDiscardPile();
                    if(!discardPile.isEmpty()) {
                        discardPile.addCard(discardPile.takeTopCard());
                    }
                }
                if (!(characteristic instanceof SendableCard)) {
                    return;
                }
                SendableCard card = (SendableCard) characteristic;
                // A card sent with a null place, such as the slide-outs in sendAllOutOfScreen, is
                // only moved and never added back into a holder.
                if (card.getPlace() == null) {
                    return;
                }
                // The card is removed from the in-flight map before it joins a pile or holder, so
                // it is drawn once, by its new owner.
                cardsToDraw.remove(card.getId());
                BoardPlace place = card.getPlace();
                if (place == BoardPlace.DISCARD_PILE) {
                    SoundUtils.playPlaceSound();
                    board.getDiscardPile().addCard(card);
                    checkWinner();
                } else {
                    CardHolder holder = board.getCardHolders().get(place);
                    if (card.isWild()) {
                        Rank meldRank = card.getMeldRank();
                        // A wild card that carries no meld rank is filed under its own rank.
                        holder.addWildCard(card, meldRank == null ? card.getRank() : meldRank);
                    } else {
                        holder.addNaturalCard(card);
                    }
                    // The argument is true for hands and false for meld areas.
                    holder.sendCardsToAlign(!place.isMeld());
                    if(currentState != null && currentState instanceof PlayState) {
                        SoundUtils.playShuffleSound();
                    }
                    // Only meld areas change the score labels, and finishing a meld can empty a
                    // hand, which is why the winner check runs here as well, though only while in
                    // PlayState.
                    if (place.isMeld()) {
                        updateScoreLabels();
                        if (currentState instanceof PlayState) {
                            checkWinner();
                        }
                    }
                }
            }
        });
        // Any card that starts an animation with a destination is tracked, so that draw paints it
        // on top while it moves and checkWinner holds off until it lands.
        Engine.getEngine().getMessenger().subscribe("changeable-added", CARD_ADDED_TO_CHANGEABLE, new Observer<Changeable>() {
            @Override
            public void receiveData(Changeable changeable) {
                Characteristic characteristic = changeable.getCharacteristic();
                if (!(characteristic instanceof SendableCard)) {
                    return;
                }
                SendableCard card = (SendableCard) characteristic;
                if (card.getPlace() == null) {
                    return;
                }
                cardsToDraw.put(card.getId(), card);
            }
        });
    }

    /**
     * While the game is paused the workflow does not advance, so the current state receives no
     * updates either.
     */
    @Override
    public void update(float delta) {
        if (isPaused) {
            return;
        }
        this.workflow.execute(delta);
    }

    /**
     * Layers are painted from back to front: the table lines and labels, then the board, then
     * in-flight cards above it, the state's own drawing, notifications and the pause button. The
     * pause table is drawn only while the pause button is on screen.
     */
    @Override
    public void draw(Batch batch) {
        this.mainTable.draw(batch);
        this.board.draw(batch);
        for (Card card : this.cardsToDraw.values()) {
            card.draw(batch);
        }
        // The current state stays null until the workflow's state step has run, so the inherited
        // draw is skipped until then.
        if (this.currentState != null) {
            super.draw(batch);
        }
        Notifier.getNotifier().draw(batch);
        this.pauseButton.draw(batch);
        if (UtilFunctions.isOnScreen(this.pauseButton)) {
            this.pauseTable.draw(batch);
        }
    }

    /**
     * Classes are matched by simple name, and any class other than the three listed produces null.
     */
    @Override
    protected State createState(Class clazz) {
        String simpleName = clazz.getSimpleName();
        if (simpleName.equals(DealState.class.getSimpleName())) {
            return new DealState(this.board);
        }
        if (simpleName.equals(PlayState.class.getSimpleName())) {
            // The supplier lets PlayState ask for a fresh board built from the save file, with the
            // board already placed on screen.
            return new PlayState(this.board, this.stage, new Supplier<Board>() {
                @Override
                public Board get() {
                    // This rebuilds the board from the save already placed on screen, with no
                    // slide-in, and refreshes the score labels. A loaded save leaves
                    // startingStateClass unchanged here. The replaced discard pile is disposed.
                    ((DiscardPile) board.getDiscardPile()).dispose();
                    initBoard(true);
                    updateScoreLabels();
                    return board;
                }
            });
        }
        if (simpleName.equals(GameEndState.class.getSimpleName())) {
            // When GameEndState signals through this observer, everything slides off screen.
            return new GameEndState(this.board, this.stage, new Observer<Boolean>() {
                @Override
                public void receiveData(Boolean data) {
                    sendAllOutOfScreen();
                }
            });
        }
        return null;
    }

    /**
     * Releases the resources built in init and removes all four subscriptions. The "state-changed"
     * one was registered through subscribeForStateChange.
     */
    @Override
    protected void disposeController() {
        ((DiscardPile) this.board.getDiscardPile()).dispose();
        this.board = null;
        this.stage.dispose();
        this.stage = null;
        this.font.dispose();
        this.font = null;
        this.smallFont.dispose();
        this.smallFont = null;
        this.mainTable.dispose();
        this.mainTable = null;
        this.pauseTable.dispose();
        this.pauseTable = null;
        this.pauseButton.dispose();
        this.pauseButton = null;
        this.cardsToDraw.clear();
        this.cardsToDraw = null;
        isPaused = false;
        this.goMenu = false;
        Engine.getEngine().getMessenger().unsubscribe("no-changing", GO_MENU_KEY);
        Engine.getEngine().getMessenger().unsubscribe("changing-done", CARD_REACHED_KEY);
        Engine.getEngine().getMessenger().unsubscribe("changeable-added", CARD_ADDED_TO_CHANGEABLE);
        Engine.getEngine().getMessenger().unsubscribe("state-changed", STATE_CHANGE_KEY);
    }

    /**
     * Gives other classes a way to read the pause flag without reaching this controller.
     */
    public static boolean isPaused() {
        return isPaused;
    }

    /**
     * Builds the pause overlay above the visible area and the pause button off the left edge. It
     * also makes a Stage that takes input and treats the BACK key as a pause toggle.
     */
    private void initStage() {
        this.pauseTable = new TableWithBackground(new Sprite(MainController.getController().getBackgroundTheme().get("themes/backgrounds/" +
                MainController.getController().getBackgroundThemeName() + "/ui/pause_table.png")));
        // The overlay is 95% of the game width and 650 units tall. Its y of height*0.5 +
        // GAME_HEIGHT keeps it fully above the screen until pause moves it in.
        this.pauseTable.setSize(Constants.GAME_WIDTH * 0.95f, 650);
        this.pauseTable.setPosition((Constants.GAME_WIDTH - this.pauseTable.getWidth()) * 0.5f, this.pauseTable.getHeight() * 0.5f + Constants.GAME_HEIGHT);
        PositionableButton menuButton = UtilFunctions.loadButton("menu");
        PositionableButton continueButton = UtilFunctions.loadButton("continue");
        int winningScore = Engine.getEngine().getSettings().getInt("winning_score");
        Label winScoreLabel = new Label(String.format(Locale.ENGLISH, "Win score: %s",
                winningScore == Integer.MAX_VALUE ? "infinite" : winningScore), this.font);
        Label youLabel = new Label(String.format(Locale.ENGLISH, "You: %d",
                Engine.getEngine().getSettings().getInt("player_score")), this.font);
        Label rivalsLabel = new Label(String.format(Locale.ENGLISH, "Rivals: %d",
                Engine.getEngine().getSettings().getInt("enemy_score")), this.font);
        this.pauseButton = UtilFunctions.loadButton("pause");
        // Both buttons are 80% of the table width wide and 20% of it tall, and the x offset of 10%
        // centres them. The continue button sits above the menu button with a gap of 6% of the
        // table width.
        menuButton.setSize(this.pauseTable.getWidth() * 0.8f, this.pauseTable.getWidth() * 0.2f);
        continueButton.setSize(this.pauseTable.getWidth() * 0.8f, this.pauseTable.getWidth() * 0.2f);
        this.pauseButton.setSize(Constants.GAME_WIDTH * 0.105f, Constants.GAME_WIDTH * 0.105f);
        menuButton.setPosition(this.pauseTable.getX() + this.pauseTable.getWidth() * 0.1f, this.pauseTable.getY() + this.pauseTable.getWidth() * 0.15f);
        continueButton.setPosition(this.pauseTable.getX() + this.pauseTable.getWidth() * 0.1f, menuButton.getY() + this.pauseTable.getWidth() * 0.06f + menuButton.getHeight());
        // The pause button starts one and a half widths to the left of the screen; sendAllToScreen
        // slides it in to a quarter of its width from the left edge.
        this.pauseButton.setPosition(-this.pauseButton.getWidth() * 1.5f, Constants.GAME_HEIGHT - this.pauseButton.getHeight() * 1.25f);
        // The free height above the continue button, minus three label heights, is split into four
        // gaps for three labels. For example, a table top 250 above the button's top with labels
        // 50 tall gives (250 - 150) * 0.25 = 25 per gap.
        float labelDistance = (this.pauseTable.getY() + this.pauseTable.getHeight() - continueButton.getY() -
                continueButton.getHeight() - winScoreLabel.getHeight() * 3) * 0.25f;
        rivalsLabel.setPosition(continueButton.getX(), continueButton.getY() + continueButton.getHeight() + labelDistance);
        youLabel.setPosition(continueButton.getX(), rivalsLabel.getY() + rivalsLabel.getHeight() + labelDistance);
        winScoreLabel.setPosition(continueButton.getX(), youLabel.getY() + youLabel.getHeight() + labelDistance - 10);
        // Leaving for the menu unpauses the animations so the slide-out can run. goMenu then lets
        // the "no-changing" observer publish MenuState once everything has stopped moving.
        menuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundUtils.playButtonSound();
                Engine.getEngine().getChanger().unpauseAll();
                sendAllOutOfScreen();
                goMenu = true;
                MainController.getController().setBackgroundToCurrentTheme(0);
            }
        });
        continueButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundUtils.playButtonSound();
                unpause();
            }
        });
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundUtils.playButtonSound();
                if (isPaused) {
                    unpause();
                } else {
                    pause();
                }
            }
        });
        this.pauseTable.addChild(menuButton);
        this.pauseTable.addChild(continueButton);
        this.pauseTable.addChild(winScoreLabel);
        this.pauseTable.addChild(youLabel);
        this.pauseTable.addChild(rivalsLabel);
        // The overridden keyUp toggles pause on BACK and still passes the key on to the normal
        // Stage handling.
        this.stage = new Stage() {
            @Override
            public boolean keyUp(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    SoundUtils.playButtonSound();
                    if (isPaused) {
                        unpause();
                    } else {
                        pause();
                    }
                }
                return super.keyUp(keyCode);
            }
        };
        Camera camera = this.stage.getCamera();
        camera.viewportWidth = Constants.GAME_WIDTH;
        camera.viewportHeight = Constants.GAME_HEIGHT;
        // The camera shows exactly one game-sized viewport, centred horizontally at half the game
        // width, with its vertical centre at 500.
        camera.position.set(Constants.GAME_WIDTH * 0.5f, 500,0);
        camera.update();
        this.stage.addActor(menuButton);
        this.stage.addActor(continueButton);
        this.stage.addActor(this.pauseButton);
        // BACK is caught so the toggle above receives it. The stage becomes the input processor so
        // that its buttons get touches.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setInputProcessor(this.stage);
    }

    /**
     * Builds a new Board and stores it in the board field. A fresh game gets a full shuffled deck;
     * otherwise the saved layout is loaded. With onScreen false the piles start off screen for
     * sendAllToScreen; with true everything is placed in its final spot at once.
     */
    private void initBoard(boolean onScreen) {
        Map<String, Texture> cardsTheme = MainController.getController().getCardsTheme();
        Texture emptyPile = cardsTheme.get("themes/cards/" +
                MainController.getController().getCardThemeName() + "/empty.png");
        Pile drawPile = new DrawPile(new Sprite(emptyPile), this.font);
        // The discard pile's constructor gets a horizontal offset of 0.85 of the game width minus
        // the pile's centred x.
        Pile discardPile = new DiscardPile(new Sprite(emptyPile), Constants.GAME_WIDTH * 0.85f -
                (Constants.GAME_WIDTH - Constants.CARD_WIDTH) * 0.5f);
        int players = Engine.getEngine().getSettings().getInt("players");
        Map<BoardPlace, CardHolder> cardHolders = new HashMap<>();
        float low = Constants.CARD_HEIGHT * 0.025f;
        float high = Constants.GAME_WIDTH - Constants.CARD_HEIGHT * 0.025f;
        // The human player's hand spans the full width, minus a margin of 2.5% of the card height
        // on each side.
        cardHolders.put(BoardPlace.FIRST_PLAYER_HAND, new RectangleCardHolder(false, Constants.LOW_LOW_Y,
                Constants.LOW_HIGH_Y, low, high));
        // Only 2 or 4 players are supported, and any other value from the settings throws here
        // before the board is built.
        switch (players) {
            case 2:
                cardHolders.put(BoardPlace.FIRST_ENEMY_HAND, new HorizontalCardHolder(false, Constants.HIGH_LOW_Y,
                        Constants.HIGH_HIGH_Y, low, high));
                break;
            case 4:
                // In the four-player layout the side hands are vertical holders that hang mostly
                // off screen. One spans from -0.875 to 0.125 of a card width, and the other is the
                // mirror image past the right edge.
                cardHolders.put(BoardPlace.FIRST_ENEMY_HAND, new VerticalCardHolder(false, Constants.MIDDLE_LOW_Y,
                        Constants.MIDDLE_HIGH_Y, -Constants.CARD_WIDTH * 0.875f, Constants.CARD_WIDTH * 0.125f));
                cardHolders.put(BoardPlace.SECOND_PLAYER_HAND, new HorizontalCardHolder(false, Constants.HIGH_LOW_Y,
                        Constants.HIGH_HIGH_Y, low, high));
                cardHolders.put(BoardPlace.SECOND_ENEMY_HAND, new VerticalCardHolder(false, Constants.MIDDLE_LOW_Y,
                        Constants.MIDDLE_HIGH_Y, Constants.GAME_WIDTH - Constants.CARD_WIDTH * 0.125f,
                        Constants.GAME_WIDTH + Constants.CARD_WIDTH * 0.875f));
                // In the four-player layout the meld areas get a margin of half a card width, with
                // low set first and high derived from it, so they stay clear of the side hands.
                high = Constants.GAME_WIDTH - (low = Constants.CARD_WIDTH * 0.5f);
                break;
            default:
                throw new IllegalStateException(String.format("Unsupported number of players: %d", players));
        }
        cardHolders.put(BoardPlace.PLAYER_MELDS, new RectangleCardHolder(true, Constants.PLAYER_MELDS_LOW_Y,
                Constants.PLAYER_MELDS_HIGH_Y, low, high));
        cardHolders.put(BoardPlace.ENEMY_MELDS, new RectangleCardHolder(true, Constants.ENEMY_MELDS_LOW_Y,
                Constants.ENEMY_MELDS_HIGH_Y, low, high));
        // The board must be assigned before any loading, because createAndConfigCard reads the
        // draw pile through this.board.
        this.board = new Board(drawPile, discardPile, cardHolders);
        if (!UtilFunctions.isBoardSaveAvailable()) {
            fillDrawPile(cardsTheme, drawPile);
            drawPile.shuffle();
            // With no save, the game starts from the deal.
            this.startingStateClass = DealState.class;
        } else {
            loadBoardFromJSON(cardsTheme, drawPile, discardPile, cardHolders,
                    FileUtils.loadJSONObjectFromLocal("saves/board_save.json"));
            // A reload requested by PlayState passes onScreen true and keeps startingStateClass
            // unchanged; only the first build switches to PlayState.
            if (!onScreen) {
                this.startingStateClass = PlayState.class;
            }
        }
        drawPile.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        discardPile.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        if (onScreen) {
            // The vertical formula centres a card within the piles band. For example, a band from
            // 800 to 1200 with cards 200 tall gives (1200 - 800 - 200) * 0.5 + 800 = 900.
            drawPile.setPosition(Constants.CARD_WIDTH * 0.5f, (Constants.PILES_HIGH_Y - Constants.PILES_LOW_Y -
                    Constants.CARD_HEIGHT) * 0.5f + Constants.PILES_LOW_Y);
            discardPile.setPosition((Constants.GAME_WIDTH - Constants.CARD_WIDTH) * 0.5f,
                    (Constants.PILES_HIGH_Y - Constants.PILES_LOW_Y - Constants.CARD_HEIGHT) * 0.5f + Constants.PILES_LOW_Y);
            for (Map.Entry<BoardPlace, CardHolder> entry : cardHolders.entrySet()) {
                // Every holder aligns at once; the first argument is true for hands and false for
                // meld areas.
                entry.getValue().sendCardsToAlign(!entry.getKey().isMeld(), true, true, true);
            }
            // In the four-player layout the cards of both side hands are turned to the fixed
            // rotation used again in sendAllToScreen.
            if (Engine.getEngine().getSettings().getInt("players") == 4) {
                for (Card card : cardHolders.get(BoardPlace.FIRST_ENEMY_HAND).getAsArray()) {
                    card.setRotation(4.712389f);
                }
                for (Card card : cardHolders.get(BoardPlace.SECOND_ENEMY_HAND).getAsArray()) {
                    card.setRotation(4.712389f);
                }
            }
        } else {
            // Off-screen starting spots: the draw pile sits one and a half card widths left of the
            // screen and the discard pile half a card width past the right edge.
            drawPile.setPosition(-Constants.CARD_WIDTH * 1.5f, (Constants.PILES_HIGH_Y - Constants.PILES_LOW_Y -
                    Constants.CARD_HEIGHT) * 0.5f + Constants.PILES_LOW_Y);
            discardPile.setPosition(Constants.GAME_WIDTH + Constants.CARD_WIDTH * 0.5f,
                    (Constants.PILES_HIGH_Y - Constants.PILES_LOW_Y - Constants.CARD_HEIGHT) * 0.5f + Constants.PILES_LOW_Y);
        }
    }

    /**
     * The steps run in order: a zero-length timer, a wait until no animation is running, a
     * half-second timer, a step that creates the starting state, and a final step that passes each
     * frame's delta to the inherited update. That last step returns false, unlike the state step.
     */
    private void initWorkflow() {
        // A supplier is used because the workflow field is still null while the workflow is being
        // built, so the wait step can only reach it by reading the field later.
        Supplier<Workflow<Float>> workflowSupplier = new Supplier<Workflow<Float>>() {
            @Override
            public Workflow<Float> get() {
                return workflow;
            }
        };
        this.workflow = new Workflow<>(Array.with(new TimerCommand(0),
                new WaitForNoChangeCommand<>(workflowSupplier),
                new TimerCommand(0.5f),
                new CommandWithArgument<Float>() {
                    @Override
                    public boolean execute(Float argument) {
                        // resetAndGetState is given the class chosen by initBoard, so a loaded
                        // save starts straight in PlayState and a new game starts in DealState.
                        currentState = resetAndGetState(startingStateClass);
                        return true;
                    }
                },
                new CommandWithArgument<Float>() {
                    @Override
                    public boolean execute(Float argument) {
                        BoardController.super.update(argument);
                        return false;
                    }
                }));
    }

    /**
     * Adds four 2-unit-tall lines at fixed heights, the meld area's low and high edges, the piles'
     * top and the upper hand's bottom. They start alternately past the right edge and past the
     * left edge, and sendAllToScreen moves them to x = 0.
     */
    private void addLinesToTable() {
        Texture emptyLineT = MainController.getController().getBackgroundTheme()
                .get("themes/backgrounds/" +
                        MainController.getController().getBackgroundThemeName() + "/meld_area_line.png");
        LabelWithBackground topLine = new LabelWithBackground("", this.font, new Sprite(emptyLineT));
        LabelWithBackground meldLine = new LabelWithBackground("", this.font, new Sprite(emptyLineT));
        LabelWithBackground bottomLine = new LabelWithBackground("", this.font, new Sprite(emptyLineT));
        LabelWithBackground lowLine = new LabelWithBackground("", this.font, new Sprite(emptyLineT));
        topLine.setSize(Constants.GAME_WIDTH, 2);
        meldLine.setSize(Constants.GAME_WIDTH, 2);
        bottomLine.setSize(Constants.GAME_WIDTH, 2);
        lowLine.setSize(Constants.GAME_WIDTH, 2);
        topLine.setPosition(Constants.GAME_WIDTH + topLine.getWidth(), Constants.PLAYER_MELDS_LOW_Y);
        meldLine.setPosition(-meldLine.getWidth(), Constants.PLAYER_MELDS_HIGH_Y);
        bottomLine.setPosition(Constants.GAME_WIDTH + bottomLine.getWidth(), Constants.PILES_HIGH_Y);
        lowLine.setPosition(-lowLine.getWidth(), Constants.HIGH_LOW_Y);
        this.mainTable.addChild(topLine);
        this.mainTable.addChild(meldLine);
        this.mainTable.addChild(bottomLine);
        this.mainTable.addChild(lowLine);
    }

    /**
     * The label text is "score (minimum)". For example, a meld score of 40 against a minimum of 50
     * shows "40 (50)". The minimums come from the accumulated scores in the settings and stay the
     * same for the whole board.
     */
    private void addPointLabelsToTable() {
        Pile discardPile = this.board.getDiscardPile();
        this.playerMinMeldScore = UtilFunctions.getMinMeldScore(
                Engine.getEngine().getSettings().getInt("player_score")
        );
        this.enemyMinMeldScore = UtilFunctions.getMinMeldScore(
                Engine.getEngine().getSettings().getInt("enemy_score")
        );
        this.playerScoreLabel = new Label(String.format(Locale.ENGLISH, "%d (%d)",
                this.board.getCardHolders().get(BoardPlace.PLAYER_MELDS).calculateScore(),
                this.playerMinMeldScore), this.smallFont);
        this.enemyScoreLabel = new Label(String.format(Locale.ENGLISH, "%d (%d)",
                this.board.getCardHolders().get(BoardPlace.ENEMY_MELDS).calculateScore(),
                this.enemyMinMeldScore), this.smallFont);
        // Both labels start past the right edge. The player label is centred vertically between
        // the bottom of the piles band and the discard pile, and the enemy label between the
        // discard pile's top and the top of the band.
        this.playerScoreLabel.setPosition(Constants.GAME_WIDTH + this.enemyScoreLabel.getWidth() * 0.5f,
                (discardPile.getY() - Constants.PILES_LOW_Y - this.playerScoreLabel.getHeight()) * 0.5f + Constants.PILES_LOW_Y);
        this.enemyScoreLabel.setPosition(Constants.GAME_WIDTH + this.enemyScoreLabel.getWidth() * 0.5f,
                discardPile.getY() + discardPile.getHeight() + (Constants.PILES_HIGH_Y -
                        discardPile.getY() - discardPile.getHeight() - this.enemyScoreLabel.getHeight()) * 0.5f);
        this.mainTable.addChild(this.playerScoreLabel);
        this.mainTable.addChild(this.enemyScoreLabel);
    }

    /**
     * Slides the table children, both piles and the pause button to their on-screen spots while
     * keeping each one's y. Lines go to x = 0 and every other child is centred horizontally.
     */
    private void sendAllToScreen() {
        Pile drawPile = this.board.getDrawPile();
        Pile discardPile = this.board.getDiscardPile();
        Changer changer = Engine.getEngine().getChanger();
        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
        for (UIElement element : this.mainTable.getChildren()) {
            changer.add(builder.start(element, Constants.UI_REACH_TIME).movable(element instanceof LabelWithBackground ? 0 :
                    0.5f * (Constants.GAME_WIDTH - element.getWidth()), element.getY()).build());
        }
        sendPositionable(builder, drawPile, Constants.CARD_WIDTH * 0.5f, drawPile.getY());
        sendPositionable(builder, discardPile, (Constants.GAME_WIDTH - discardPile.getWidth()) * 0.5f,
                discardPile.getY());
        sendPositionable(builder, this.pauseButton, this.pauseButton.getWidth() * 0.25f, this.pauseButton.getY());
        // A loaded save already filled the holders, so their cards are aligned here with an
        // animation; a fresh game has nothing in them until DealState deals.
        if (UtilFunctions.isBoardSaveAvailable()) {
            Map<BoardPlace, CardHolder> cardHolders = this.board.getCardHolders();
            for (Map.Entry<BoardPlace, CardHolder> entry : cardHolders.entrySet()) {
                entry.getValue().sendCardsToAlign(!entry.getKey().isMeld(), false, true, true);
            }
            if (Engine.getEngine().getSettings().getInt("players") == 4) {
                for (Card card : cardHolders.get(BoardPlace.FIRST_ENEMY_HAND).getAsArray()) {
                    card.setRotation(4.712389f);
                }
                for (Card card : cardHolders.get(BoardPlace.SECOND_ENEMY_HAND).getAsArray()) {
                    card.setRotation(4.712389f);
                }
            }
        }
    }

    /**
     * Moves everything off screen, hands and melds first. Player-side cards go below the screen,
     * enemy-side cards go above it, and the four-player side hands go off the left and right
     * edges.
     */
    private void sendAllOutOfScreen() {
        ChangeableBuilder builder = ChangeableBuilderFactory.newBuilder(false);
        Array<UIElement> elements = this.mainTable.getChildren();
        for (int i = 0; i < elements.size; i++) {
            UIElement element = elements.get(i);
            // Lines alternate by index, so even-indexed lines leave to the left and odd-indexed
            // ones to the right; labels leave past the right edge.
            sendPositionable(builder, element, element instanceof LabelWithBackground ? i % 2 == 0 ?
                    -element.getWidth() : Constants.GAME_WIDTH : Constants.GAME_WIDTH + element.getWidth() * 0.5f,
                    element.getY());
        }
        Pile drawPile = this.board.getDrawPile();
        Pile discardPile = this.board.getDiscardPile();
        sendPositionable(builder, drawPile, -drawPile.getWidth() * 1.5f, drawPile.getY());
        sendPositionable(builder, discardPile, Constants.GAME_WIDTH + discardPile.getWidth() * 0.5f, discardPile.getY());
        sendPositionable(builder, this.pauseButton, -this.pauseButton.getWidth() * 1.5f, this.pauseButton.getY());
        for (Card card : this.board.getCardHolders().get(BoardPlace.PLAYER_MELDS).getAsArray()) {
            // Each card is wrapped with a null place, so the "changing-done" observer ignores it
            // and no card is put back into a holder.
            sendPositionable(builder, SendableCard.of(card, null), card.getX(), -card.getHeight() * 1.5f);
        }
        for (Card card : this.board.getCardHolders().get(BoardPlace.ENEMY_MELDS).getAsArray()) {
            sendPositionable(builder, SendableCard.of(card, null), card.getX(), card.getHeight() * 0.5f + Constants.GAME_HEIGHT);
        }
        for (Card card : this.board.getCardHolders().get(BoardPlace.FIRST_PLAYER_HAND).getAsArray()) {
            sendPositionable(builder, SendableCard.of(card, null), card.getX(), -card.getHeight() * 1.5f);
        }
        for (Card card : this.board.getCardHolders().get(BoardPlace.FIRST_ENEMY_HAND).getAsArray()) {
            sendPositionable(builder, SendableCard.of(card, null), card.getX(), card.getHeight() * 0.5f + Constants.GAME_HEIGHT);
        }
        // The second hands exist only in four-player games, so these holders may be null.
        CardHolder holder = this.board.getCardHolders().get(BoardPlace.SECOND_PLAYER_HAND);
        if (holder != null) {
            for (Card card : holder.getAsArray()) {
                sendPositionable(builder, SendableCard.of(card, null), -card.getWidth() * 1.5f, card.getY());
            }
        }
        holder = this.board.getCardHolders().get(BoardPlace.SECOND_ENEMY_HAND);
        if (holder != null) {
            for (Card card : holder.getAsArray()) {
                sendPositionable(builder, SendableCard.of(card, null), Constants.GAME_WIDTH + card.getWidth() * 0.5f,
                        card.getY());
            }
        }
        sendPositionable(builder, this.pauseTable, (Constants.GAME_WIDTH - this.pauseTable.getWidth()) * 0.5f,
                this.pauseTable.getHeight() * 0.5f + Constants.GAME_HEIGHT);
        ChangeableBuilder multiBuilder = ChangeableBuilderFactory.newBuilder(true);
        // A card still in flight goes above the screen when its centre y is at least 0.6 of the
        // game width, and below it otherwise; its rotation is also reset to 0.
        for (SendableCard card : this.cardsToDraw.values()) {
            Engine.getEngine().getChanger().add(multiBuilder.start(SendableCard.of(card, null), Constants.UI_REACH_TIME)
                    .movable(card.getX(), card.getY() + Constants.CARD_HEIGHT * 0.5f
                            >= Constants.GAME_WIDTH * 0.6f ? Constants.CARD_HEIGHT * 0.5f + Constants.GAME_HEIGHT :
                            Constants.CARD_HEIGHT * -1.5f).rotatable(0).build());
        }
        if (this.currentState instanceof PlayState) {
            ((PlayState) this.currentState).moveResetButton(false);
        }
    }

    /**
     * Has no effect once the game has ended. It halts the changer's animations, slides the pause
     * table to the centre of the screen and sets the flag that stops the workflow.
     */
    private void pause() {
        if (this.currentState instanceof GameEndState) {
            return;
        }
        Engine.getEngine().getChanger().pauseAll();
        Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false).start(pauseTable, Constants.UI_REACH_TIME)
                .movable((Constants.GAME_WIDTH - pauseTable.getWidth()) * 0.5f,
                        (Constants.GAME_HEIGHT - pauseTable.getHeight()) * 0.5f).build());
        isPaused = true;
    }

    /**
     * Undoes pause: animations resume, the table slides back above the screen and the workflow
     * runs again. It also has no effect in GameEndState.
     */
    private void unpause() {
        if (this.currentState instanceof GameEndState) {
            return;
        }
        Engine.getEngine().getChanger().unpauseAll();
        Engine.getEngine().getChanger().add(ChangeableBuilderFactory.newBuilder(false).start(pauseTable, Constants.UI_REACH_TIME)
                .movable((Constants.GAME_WIDTH - pauseTable.getWidth()) * 0.5f,
                        pauseTable.getHeight() * 0.5f + Constants.GAME_HEIGHT).build());
        isPaused = false;
    }

    /**
     * For every non-joker rank and every suit it adds two face-down cards, one from each deck,
     * with deck 1 using back_1 and deck 2 using back_2. Jokers get four cards: each of the two
     * joker faces in both decks, with suit T for deck 1 and P for deck 2.
     */
    private void fillDrawPile(Map<String, Texture> cardsTheme, Pile drawPile) {
        String path = "themes/cards/" + MainController.getController().getCardThemeName() + "/";
        Texture back1 = cardsTheme.get(path + "back_1.png");
        Texture back2 = cardsTheme.get(path + "back_2.png");
        String formattedPath = path + "%s_%s.png";
        for (Rank rank : Rank.values()) {
            if (rank == Rank.JOKER) {
                Texture face1T = cardsTheme.get(String.format(formattedPath, Rank.JOKER.getPath(), "1"));
                Texture face2T = cardsTheme.get(String.format(formattedPath, Rank.JOKER.getPath(), "2"));
                drawPile.addCard(new Card(rank, Suit.T, new Sprite(face1T),
                        new Sprite(back1), false, 1));
                drawPile.addCard(new Card(rank, Suit.P, new Sprite(face1T),
                        new Sprite(back2), false, 2));
                drawPile.addCard(new Card(rank, Suit.T, new Sprite(face2T),
                        new Sprite(back1), false, 1));
                drawPile.addCard(new Card(rank, Suit.P, new Sprite(face2T),
                        new Sprite(back2), false, 2));
            } else {
                for (Suit suit : Suit.values()) {
                    Texture texture = cardsTheme.get(String.format(formattedPath, rank.getPath(), suit.getPath()));
                    drawPile.addCard(new Card(rank, suit, new Sprite(texture), new Sprite(back1), false, 1));
                    drawPile.addCard(new Card(rank, suit, new Sprite(texture), new Sprite(back2), false, 2));
                }
            }
        }
    }

    /**
     * Reads the "draw_pile" and "discard_pile" arrays and the "card_holders" object. card_holders
     * must have an entry for every holder on the board, named by BoardPlace, or getJSONObject
     * throws. Each entry maps rank names to arrays of cards given by rank, suit and deckNum.
     */
    private void loadBoardFromJSON(Map<String, Texture> cardsTheme, Pile drawPile, Pile discardPile,
                                   Map<BoardPlace, CardHolder> cardHolders, JSONObject json) {
        JSONArray drawPileJSON = json.getJSONArray("draw_pile");
        JSONArray discardPileJSON = json.getJSONArray("discard_pile");
        JSONObject cardHoldersJSON = json.getJSONObject("card_holders");
        String path = "themes/cards/" + MainController.getController().getCardThemeName() + "/";
        Texture back1T = cardsTheme.get(path + "back_1.png");
        Texture back2T = cardsTheme.get(path + "back_2.png");
        String formattedPath = path + "%s_%s.png";
        fillPileFromJSON(cardsTheme, drawPile, back1T, back2T, drawPileJSON, formattedPath, false);
        fillPileFromJSON(cardsTheme, discardPile, back1T, back2T, discardPileJSON, formattedPath, true);
        for (Map.Entry<BoardPlace, CardHolder> cardHolder : cardHolders.entrySet()) {
            BoardPlace place = cardHolder.getKey();
            CardHolder holder = cardHolder.getValue();
            // After loading, the player's own hand and both meld areas are face up, while every
            // other hand stays hidden.
            boolean visible = place == BoardPlace.FIRST_PLAYER_HAND ||
                    place == BoardPlace.PLAYER_MELDS || place == BoardPlace.ENEMY_MELDS;
            JSONObject cards = cardHoldersJSON.getJSONObject(place.toString());
            for (String rank : cards.keySet()) {
                Rank keyRank = Rank.valueOf(rank);
                JSONArray wildOrNatural = cards.getJSONArray(rank);
                JSONObject cardData;
                for (int i = 0; i < wildOrNatural.length(); i++) {
                    cardData = wildOrNatural.getJSONObject(i);
                    Rank cardRank = Rank.valueOf(cardData.getString("rank"));
                    Suit suit = Suit.valueOf(cardData.getString("suit"));
                    int deckNum = cardData.getInt("deckNum");
                    // A joker's face texture is chosen by deck number, and any other card's by
                    // suit, which matches how fillDrawPile names the textures.
                    String cardPath = cardRank == Rank.JOKER ? String.format(formattedPath,
                            cardRank.getPath(), String.valueOf(deckNum)) : String.format(formattedPath,
                            cardRank.getPath(), suit.getPath());
                    Card card = createAndConfigCard(cardRank, suit, new Sprite(cardsTheme.get(cardPath)),
                            new Sprite(deckNum == 1 ? back1T : back2T), visible, deckNum);
                    if (card.isWild()) {
                        // In a meld area a wild card is filed under the rank key it was stored in,
                        // which is the meld it belongs to; in a hand it keeps its own rank.
                        holder.addWildCard(card, place.isMeld() ? keyRank : cardRank);
                    } else {
                        holder.addNaturalCard(card);
                    }
                }
            }
        }
    }

    /**
     * Pile cards are built directly, without the sizing and positioning from createAndConfigCard.
     * The discard pile passes visible true and the draw pile false.
     */
    private void fillPileFromJSON(Map<String, Texture> cardsTheme, Pile pile, Texture back1, Texture back2,
                                  JSONArray array, String formattedPath, boolean visible) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject cardData = array.getJSONObject(i);
            Rank rank = Rank.valueOf(cardData.getString("rank"));
            Suit suit = Suit.valueOf(cardData.getString("suit"));
            int deckNum = cardData.getInt("deckNum");
            String cardPath = rank == Rank.JOKER ? String.format(formattedPath, rank.getPath(),
                    String.valueOf(deckNum)) : String.format(formattedPath, rank.getPath(), suit.getPath());
            Texture texture = cardsTheme.get(cardPath);
            pile.addCard(new Card(rank, suit, new Sprite(texture), new Sprite(deckNum == 1 ? back1 : back2),
                    visible, deckNum));
        }
    }

    /**
     * Sizes the card and places it at the draw pile's current position. It needs this.board to be
     * assigned already.
     */
    private Card createAndConfigCard(Rank rank, Suit suit, Sprite front, Sprite back, boolean visible,
                                     int deckNum) {
        Card card = new Card(rank, suit, front, back, visible, deckNum);
        Pile mainDeck = this.board.getDrawPile();
        card.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        card.setPosition(mainDeck.getX(), mainDeck.getY());
        return card;
    }

    /**
     * Queues a single move of the element to (x, y), taking the standard UI travel time.
     */
    private void sendPositionable(ChangeableBuilder builder, Positionable positionable, float x, float y) {
        Engine.getEngine().getChanger().add(builder.start(positionable, Constants.UI_REACH_TIME).movable(x, y).build());
    }

    /**
     * The labels exist only when "show_melded_points" is on, so this returns early rather than
     * touch null fields. Each label is re-centred after the update, because the text width changes
     * with the score.
     */
    private void updateScoreLabels() {
        if (!Engine.getEngine().getSettings().getBoolean("show_melded_points")) {
            return;
        }
        this.playerScoreLabel.setText(String.format(Locale.ENGLISH, "%d (%d)",
                this.board.getCardHolders().get(BoardPlace.PLAYER_MELDS).calculateScore(), this.playerMinMeldScore));
        this.enemyScoreLabel.setText(String.format(Locale.ENGLISH, "%d (%d)",
                this.board.getCardHolders().get(BoardPlace.ENEMY_MELDS).calculateScore(), this.enemyMinMeldScore));
        this.playerScoreLabel.setPosition((Constants.GAME_WIDTH - this.playerScoreLabel.getWidth()) * 0.5f,
                this.playerScoreLabel.getY());
        this.enemyScoreLabel.setPosition((Constants.GAME_WIDTH - this.enemyScoreLabel.getWidth()) * 0.5f,
                this.enemyScoreLabel.getY());
    }

    /**
     * Waits until no card is in flight. It then checks the holders for the first `players`
     * BoardPlace constants in declaration order and switches to GameEndState as soon as one of
     * them is empty. With 2 players only the first two constants are checked.
     */
    private void checkWinner() {
        if (!this.cardsToDraw.isEmpty()) {
            return;
        }
        int players = Engine.getEngine().getSettings().getInt("players");
        for (int i = 0; i < players; i++) {
            if (this.board.getCardHolders().get(BoardPlace.values()[i]).cardCount() == 0) {
                Engine.getEngine().getMessenger().publish("state-changed", GameEndState.class);
                break;
            }
        }
    }
}

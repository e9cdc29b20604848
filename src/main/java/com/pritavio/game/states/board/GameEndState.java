/*
 * Scores a finished round, shows the breakdown on a panel that slides in, and then moves to the
 * next round or to the menu. reset finds who went out, computes both sides' scores, and writes the
 * running totals and the next starting turn into the engine settings before saving them. It then
 * builds the table, buttons and labels, which depend on those scores and on whether the game
 * ended. Two workflows run in parallel: one slides the panel in, and one may show an interstitial
 * ad every second round. A button press slides the panel out, and the next "no-changing" message
 * publishes the chosen state.
 */
package com.pritavio.game.states.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.states.main.BoardState;
import com.pritavio.game.states.main.MenuState;
import com.pritavio.game.util.Constants;
import com.pritavio.game.util.SoundUtils;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Engine;
import com.lib.engine.impl.builders.FontBuilderFactory;
import com.lib.engine.impl.changeables.ChangeableBuilderFactory;
import com.lib.engine.impl.commands.TimerCommand;
import com.lib.engine.impl.commands.Workflow;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.label.Label;
import com.lib.engine.ui.table.Table;
import com.lib.engine.ui.table.TableWithBackground;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class GameEndState implements State {
    /**
     * Row indexes into the label grid built by initLabels: descriptions, player column, rival
     * column.
     */
    private static final int
            DESCRIPTIONS = 0,
            PLAYER_SCORES = 1,
            ENEMY_SCORES = 2;
    /**
     * Eight score rows: going out, natural canastas, mixed canastas, melded cards, cards in hand,
     * red threes, round total, game total.
     */
    private static final int SCORES_COUNT = 8;
    /**
     * Static, so it counts rounds across instances; the ad workflow resets it after reaching 2.
     */
    private static int showAdsRound = 0;

    private final Board board;
    private final Stage stage;
    private final Observer<Boolean> sendOutObserver;
    private BitmapFont smallFont;
    private Table labelTable;

    private int[] playerScores, enemyScores;
    private boolean nextRound, goMenu, gameEnded;

    /**
     * The seat whose hand emptied, or null when no seat did.
     */
    private BoardPlace goOuterPlace;
    private Workflow<Float> workflow, workflowShowAds;

    /**
     * Shared by all instances and used by the "no-changing" observer to remove its own
     * subscription.
     */
    private static final String NO_CHANGING_KEY = Engine.getEngine().getRandomKeyGenerator().generateKey();

    public GameEndState(Board board, Stage stage, Observer<Boolean> sendOutObserver) {
        this.board = board;
        this.stage = stage;
        this.sendOutObserver = sendOutObserver;
    }

    @Override
    public void draw(Batch batch) {
        labelTable.draw(batch);
    }

    @Override
    public void update(float delta) {
        // Both workflows are created in reset, so update requires reset first.
        workflow.execute(delta);
        workflowShowAds.execute(delta);
    }

    @Override
    public void reset() {
        // Must come before initScores, which awards the going-out bonus from this value.
        goOuterPlace = findWinner();

        smallFont = FontBuilderFactory.newBuilder("fonts/default_font.ttf").size(25).build();
        nextRound = false;
        goMenu = false;
        gameEnded = false;

        // initScores sets gameEnded and the score arrays, and initTable creates the panel;
        // initButtons and initLabels read all of these, so this order is required.
        initScores();
        initTable();
        initButtons();
        initLabels();

        Array<CommandWithArgument<Float>> commands = Array.with(
                new TimerCommand(0.75f),
                new CommandWithArgument<Float>() {
                    @Override
                    public boolean execute(Float arg) {
                        sendIn();

                        System.out.println("Ads maybe here...");
                        // Counts round endings for the ad check in the second workflow.
                        showAdsRound++;
                        return true;
                    }
                }
        );

        workflow = new Workflow<>(commands);

        Array<CommandWithArgument<Float>> showAdsCommands = Array.with(
                new TimerCommand(2f),
                new CommandWithArgument<Float>() {
                    @Override
                    public boolean execute(Float arg) {
                        JSONObject settings = Engine.getEngine().getSettings();
                        System.out.println("The turn is " + settings.getInt("starting_turn"));
                        System.out.println("Now display ads Ads maybe here...");
                        // The counter is incremented after the 0.75 timer and checked after the 2
                        // timer. On the first round end it becomes 1 and nothing is shown. On the
                        // second it reaches 2, so the ad is shown and the counter returns to 0.
                        if (showAdsRound == 2) {
                            showAdsRound = 0;
                            MainController.getController().showInterstitialAd();
                        }
                        return true;
                    }
                }
        );

        workflowShowAds = new Workflow<>(showAdsCommands);

        // Nothing happens until a button sets a flag. The first "no-changing" message after that
        // publishes BoardState when continuing (nextRound wins if both flags are set) or
        // MenuState, and then unsubscribes so the switch is published once.
        Engine.getEngine().getMessenger().subscribe("no-changing", NO_CHANGING_KEY, new Observer<Boolean>() {
            @Override
            public void receiveData(Boolean data) {
                if (nextRound || goMenu) {
                    System.out.println("After nextRound....");
                    Engine.getEngine().getMessenger().publish("state-changed", nextRound ? BoardState.class : MenuState.class);
                    Engine.getEngine().getMessenger().unsubscribe("no-changing", NO_CHANGING_KEY);
                }
            }
        });
    }

    @Override
    public void dispose() {
        goOuterPlace = null;
        if (smallFont != null) {
            smallFont.dispose();
            smallFont = null;
        }

        nextRound = false;
        goMenu = false;
        gameEnded = false;

        labelTable = null;
        playerScores = null;
        enemyScores = null;

        workflow = null;
    }

    private void initTable() {
        labelTable = new TableWithBackground(new Sprite(MainController.getController().getBackgroundTheme().get("themes/backgrounds/" +
                MainController.getController().getBackgroundThemeName() + "/ui/background_table.png")));
        labelTable.setSize(Constants.GAME_WIDTH * 0.9f, 700f);
        // Places the panel above the top of the screen; sendIn later moves it down to the vertical
        // centre.
        labelTable.setPosition((Constants.GAME_WIDTH - labelTable.getWidth()) * 0.5f, Constants.GAME_HEIGHT + labelTable.getWidth() * 0.25f);
    }

    private void initScores() {
        playerScores = new int[SCORES_COUNT];
        enemyScores = new int[SCORES_COUNT];

        Arrays.fill(playerScores, 0);
        Arrays.fill(enemyScores, 0);

        // goOuterPlace must be a player or enemy seat; any other place is rejected with an
        // exception.
        if (goOuterPlace != null) {
            if (goOuterPlace.isPlayer()) {
                playerScores[0] = 100;
            } else if (goOuterPlace.isEnemy()) {
                enemyScores[0] = 100;
            } else {
                throw new IllegalStateException("Something wrong, go outer's place is " + goOuterPlace.toString());
            }
        }

        Map<BoardPlace, CardHolder> cardHolders = board.getCardHolders();

        CardHolder playerCardHolder = cardHolders.get(BoardPlace.PLAYER_MELDS);
        CardHolder enemyCardHolder = cardHolders.get(BoardPlace.ENEMY_MELDS);

        // calculateCanastasCount(false) is scored at 500 per canasta and shown as natural, and
        // true at 300 per canasta and shown as mixed.
        playerScores[1] = playerCardHolder.calculateCanastasCount(false) * 500;
        enemyScores[1] = enemyCardHolder.calculateCanastasCount(false) * 500;

        playerScores[2] = playerCardHolder.calculateCanastasCount(true) * 300;
        enemyScores[2] = enemyCardHolder.calculateCanastasCount(true) * 300;

        playerScores[3] = playerCardHolder.calculateScore();
        enemyScores[3] = enemyCardHolder.calculateScore();

        // Cards still in hand count against the side, with the second hand of each side included
        // only in 4-player games.
        playerScores[4] = -cardHolders.get(BoardPlace.FIRST_PLAYER_HAND).calculateScore();
        enemyScores[4] = -cardHolders.get(BoardPlace.FIRST_ENEMY_HAND).calculateScore();

        int playersCount = Engine.getEngine().getSettings().getInt("players");
        if (playersCount == 4) {
            playerScores[4] -= cardHolders.get(BoardPlace.SECOND_PLAYER_HAND).calculateScore();
            enemyScores[4] -= cardHolders.get(BoardPlace.SECOND_ENEMY_HAND).calculateScore();
        }

        int playerRedThreesCount = playerCardHolder.getRedThreesCount();
        // Each red three is worth 100 and all four together 800. The bonus becomes a penalty when
        // the side has no meld, for example 2 red threes with no meld gives -200.
        playerScores[5] = playerRedThreesCount == 4 ? 800 : 100 * playerRedThreesCount;
        if (!playerCardHolder.hasMeld()) {
            playerScores[5] *= -1;
        }

        int enemyRedThreesCount = enemyCardHolder.getRedThreesCount();
        enemyScores[5] = enemyRedThreesCount == 4 ? 800 : 100 * enemyRedThreesCount;
        if (!enemyCardHolder.hasMeld()) {
            enemyScores[5] *= -1;
        }

        // Round total is the sum of rows 0–5, added into row 6, which starts at zero. For example
        // 100 + 500 + 0 + 200 - 30 + 200 = 970.
        for (int i = 0; i < 6; i++) {
            playerScores[6] += playerScores[i];
            enemyScores[6] += enemyScores[i];
        }

        JSONObject settings = Engine.getEngine().getSettings();

        playerScores[7] = settings.getInt("player_score") + playerScores[6];
        enemyScores[7] = settings.getInt("enemy_score") + enemyScores[6];

        // Game points are the stored running total plus this round. For example, 1000 + 970 =
        // 1970, and the game ends if winning_score is 1970 or less for either side.
        gameEnded = settings.getInt("winning_score") <= Math.max(playerScores[7], enemyScores[7]);

        int currentStartingTurn = -1;
        if (gameEnded) {
            settings.put("player_score", 0).put("enemy_score", 0);
        } else {
            // Rotates the starting seat modulo the player count; with 4 players, 3 becomes 4 and
            // wraps to 0. When the game ended, starting_turn is stored as -1 and both totals are
            // reset to 0.
            currentStartingTurn = settings.getInt("starting_turn") + 1;
            if (currentStartingTurn == playersCount) {
                currentStartingTurn = 0;
            }
            settings.put("player_score", playerScores[7]).put("enemy_score", enemyScores[7]);
        }
        settings.put("current_turn", -1);
        settings.put("starting_turn", currentStartingTurn);

        Engine.getEngine().saveCurrentSettings();

        UtilFunctions.clearBoardSave();
    }

    private void initButtons() {
        PositionableButton menuButton = UtilFunctions.loadButton("menu");
        menuButton.setSize(labelTable.getWidth() * 0.425f, labelTable.getWidth() * 0.125f);
        // With only the menu button left at game end, it is centred; otherwise it sits at 5% of
        // the width, with continue at 52.5%.
        float firstX = labelTable.getX() + (gameEnded ? (labelTable.getWidth() - menuButton.getWidth()) * 0.5f : labelTable.getWidth() * 0.05f);
        menuButton.setPosition(firstX, labelTable.getY() + labelTable.getWidth() * 0.025f);
        menuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundUtils.playButtonSound();
                goMenu = true;
                sendOut();
            }
        });
        labelTable.addChild(menuButton);
        stage.addActor(menuButton);

        // A finished game offers no next round.
        if (gameEnded) return;

        PositionableButton continueButton = UtilFunctions.loadButton("continue");
        continueButton.setSize(labelTable.getWidth() * 0.425f, labelTable.getWidth() * 0.125f);
        continueButton.setPosition(labelTable.getX() + labelTable.getWidth() * 0.525f, labelTable.getY() + labelTable.getWidth() * 0.025f);
        continueButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundUtils.playButtonSound();
                nextRound = true;
                sendOut();
            }
        });
        labelTable.addChild(continueButton);
        stage.addActor(continueButton);
    }

    private void initLabels() {
        String[] descriptions = new String[]{
                "Going out",
                "Natural Canastas",
                "Mixed Canastas",
                "Cards Melded",
                "Cards on hands",
                "Red Threes",
                "Round Points",
                "Game Points"
        };
        Label[][] labels = new Label[3][SCORES_COUNT];
        for (int i = 0; i < SCORES_COUNT; i++) {
            labels[DESCRIPTIONS][i] = new Label(descriptions[i], smallFont);
        }
        for (int i = 0; i < SCORES_COUNT; i++) {
            labels[PLAYER_SCORES][i] = new Label(String.valueOf(playerScores[i]), smallFont);
        }
        for (int i = 0; i < SCORES_COUNT; i++) {
            labels[ENEMY_SCORES][i] = new Label(String.valueOf(enemyScores[i]), smallFont);
        }

        Label playerLabel = new Label("Player", smallFont);
        Label enemyLabel = new Label("Rival", smallFont);

        float tableWidth = labelTable.getWidth();
        float tableHeight = labelTable.getHeight();
        float tableX = labelTable.getX();
        float tableY = labelTable.getY();
        float labelHeight = labels[DESCRIPTIONS][0].getHeight();
        float startY = tableY + tableWidth * 0.2f;
        float leftX = tableX + tableWidth * 0.05f;
        // Splits the leftover height evenly into 9 gaps around 8 rows; for example, a height of
        // 700 with 30-high labels gives (700 - 55 - 240) / 9 = 45.
        float padding = (tableHeight - 55f - labelHeight * SCORES_COUNT) / (SCORES_COUNT + 1);

        float y1 = startY;
        // Rows are placed from the bottom up, so "Game Points" sits at startY and "Going out" at
        // the top.
        for (int i = SCORES_COUNT - 1; i >= 0; i--) {
            labels[DESCRIPTIONS][i].setPosition(leftX, y1);
            y1 += labelHeight + padding;
        }

        // the score column depends on where the description labels ended up
        float middleX = (labels[DESCRIPTIONS][1].getX() + labels[DESCRIPTIONS][1].getWidth() + tableX + tableWidth) * 0.425f;
        // The rival column is right-aligned 5% of the table width from its right edge, while the
        // player column is centred on middleX.
        float rightX = tableX + tableWidth;

        float y2 = startY;
        for (int i = SCORES_COUNT - 1; i >= 0; i--) {
            labels[PLAYER_SCORES][i].setPosition(middleX - labels[PLAYER_SCORES][i].getWidth() * 0.5f, y2);
            labels[ENEMY_SCORES][i].setPosition(rightX - labels[ENEMY_SCORES][i].getWidth() - tableWidth * 0.05f, y2);
            y2 += labelHeight + padding;
        }

        playerLabel.setPosition(middleX - playerLabel.getWidth() * 0.5f, labelTable.getY() + labelTable.getHeight() - 40f);
        enemyLabel.setPosition(rightX - enemyLabel.getWidth() - tableWidth * 0.05f, labelTable.getY() + labelTable.getHeight() - 40f);

        for (Label[] labelRows : labels) {
            for (Label label : labelRows) {
                labelTable.addChild(label);
            }
        }

        labelTable.addChild(playerLabel);
        labelTable.addChild(enemyLabel);

        if (!gameEnded) return;

        // Compares the final game totals in the last row to pick the result text.
        String winnerText = playerScores[SCORES_COUNT - 1] == enemyScores[SCORES_COUNT - 1] ? "Draw!" :
                playerScores[SCORES_COUNT - 1] > enemyScores[SCORES_COUNT - 1] ? "You won!" : "Rival won!";
        Label scoreLabel = new Label(winnerText, smallFont);
        scoreLabel.setPosition(leftX, labelTable.getY() + labelTable.getHeight() - 40f);

        labelTable.addChild(scoreLabel);
    }

    /**
     * Checks the first `players` seats of BoardPlace in enum order and returns the first one whose
     * holder has no cards.
     */
    private BoardPlace findWinner() {
        int playersCount = Engine.getEngine().getSettings().getInt("players");
        for (int i = 0; i < playersCount; i++) {
            if (board.getCardHolders().get(BoardPlace.values()[i]).cardCount() == 0) {
                return BoardPlace.values()[i];
            }
        }
        return null;
    }

    private void sendIn() {
        // Slides the panel from above the screen to the vertical centre over UI_REACH_TIME,
        // keeping its x.
        Engine.getEngine().getChanger()
                .add(ChangeableBuilderFactory.newBuilder(false)
                        .start(labelTable, Constants.UI_REACH_TIME)
                        .movable(labelTable.getX(), (Constants.GAME_HEIGHT - labelTable.getHeight()) * 0.5f)
                        .build());
    }

    private void sendOut() {
        // Notifies the owner first, then moves the panel up by one screen height, off the top.
        sendOutObserver.receiveData(true);
        Engine.getEngine().getChanger()
                .add(ChangeableBuilderFactory.newBuilder(false)
                        .start(labelTable, Constants.UI_REACH_TIME)
                        .movable(labelTable.getX(), labelTable.getY() + Constants.GAME_HEIGHT)
                        .build());
    }
}

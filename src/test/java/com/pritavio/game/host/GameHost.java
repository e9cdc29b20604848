package com.pritavio.game.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lib.engine.api.controllers.State;
import com.lib.engine.engine.Engine;
import com.lib.engine.ui.button.PositionableButton;
import com.lib.engine.ui.decorators.UIElementWithOffset;
import com.lib.engine.api.ui.UIElement;
import com.lib.engine.ui.label.Label;
import com.lib.engine.ui.table.Table;
import com.pritavio.game.AndroidLauncher;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.models.Board;
import com.pritavio.game.models.card.Card;
import com.pritavio.game.models.holders.CardHolder;
import com.pritavio.game.models.piles.Pile;
import com.pritavio.game.service.Notifier;
import com.pritavio.game.states.board.GameEndState;
import com.pritavio.game.states.board.PlayState;
import com.pritavio.game.util.UtilFunctions;
import com.pritavio.game.util.enums.BoardPlace;
import com.pritavio.game.util.Constants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the part of the Android host that Robolectric leaves out: the GL thread. It builds
 * AndroidLauncher, calls the renderer's surface callbacks with the GL stand-in, then draws frames
 * in real time, and turns taps in game units into touch events on the libGDX view.
 */
public class GameHost {
    /**
     * MenuState's button indexes.
     */
    public static final int CONTINUE = 0, NEW_GAME = 1, HELP = 2, SETTINGS = 3, SOUND_ON = 4, SOUND_OFF = 5,
            START = 6, PLAYERS = 7, WINNING_SCORE = 8, DEALT_CARDS = 9, CANASTAS = 10, DRAW_2_CARDS = 11,
            BACKGROUND_THEME = 14, CARDS_THEME = 15, SHOW_MELD_AREA = 16, FAST_CARDS = 18, BACK = 19, APPLY = 20;

    public final AndroidLauncher launcher;
    private final ActivityController<AndroidLauncher> activity;
    private final AndroidGraphics graphics;
    private final Object gl = NoDrawGL.create();

    public GameHost() {
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = activity.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20((GL20) gl);
        View view = graphics.getView();
        graphics.onSurfaceCreated((GL10) gl, null);
        graphics.onSurfaceChanged((GL10) gl, view.getWidth(), view.getHeight());
    }

    /**
     * Launches and waits until the main menu has slid in.
     */
    public static GameHost atMenu() {
        GameHost host = new GameHost();
        host.waitForMenu();
        return host;
    }

    /**
     * Draws frames until the main menu is current and has slid in.
     */
    public void waitForMenu() {
        runUntil("the menu", 10, () -> states().equals("MenuState"));
        runUntil("the menu to slide in", 10, () -> UtilFunctions.isOnScreen(menuButton(NEW_GAME)));
        settle();
    }

    /**
     * Draws frames until the round end's score table has slid in.
     */
    public Table waitForScoreTable() {
        runUntil("the round end", 10, () -> boardState() instanceof GameEndState);
        Table table = (Table) field(boardState(), "labelTable");
        runUntil("the score table", 10, () -> Math.abs(table.getY() - (1000 - table.getHeight()) * 0.5f) < 0.5f);
        return table;
    }

    /**
     * Launches with a saved game and continues it from the menu, until its play has started and
     * nothing moves.
     */
    public static GameHost continueSavedGame() {
        GameHost host = atMenu();
        host.tap(host.menuButton(CONTINUE));
        host.runUntil("the saved game", 10, () -> host.boardState() instanceof PlayState);
        host.settle();
        return host;
    }

    /**
     * Draws frames until no change (a move, a fade) is left, then one more.
     */
    public void settle() {
        runUntil("the moves to end", 20, () -> Engine.getEngine().getChanger().isEmpty());
        frame();
    }

    public Board board() {
        return (Board) field(field(mainState(), "boardController"), "board");
    }

    public CardHolder holder(BoardPlace place) {
        return board().getCardHolders().get(place);
    }

    /**
     * @return the text of the notification label, shown or not
     */
    public static String notification() {
        return (String) field(field(Notifier.getNotifier(), "label"), "text");
    }

    /**
     * Taps an empty spot of the player's meld area.
     */
    public void tapPlayerMeldArea() {
        tap(Constants.GAME_WIDTH - 20, Constants.PLAYER_MELDS_LOW_Y + 10);
    }

    public void tap(Pile pile) {
        tap(pile.getX() + pile.getWidth() * 0.5f, pile.getY() + pile.getHeight() * 0.5f);
    }

    private static GameHost shared;

    /**
     * One launch for all the tests of a class (a JVM), at the menu, for the rule tests.
     */
    public static GameHost shared() {
        if (shared == null) {
            shared = atMenu();
        }
        return shared;
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        graphics.onDrawFrame((GL10) gl);
        try {
            Thread.sleep(8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Draws frames until the condition holds; fails after the given seconds.
     */
    public void runUntil(String what, float seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            frame();
        }
    }

    /**
     * Taps the point (x, y) in game units: x across GAME_WIDTH, y up from the bottom to 1000.
     */
    public void tap(float x, float y) {
        float px = x / Constants.GAME_WIDTH * Gdx.graphics.getWidth();
        float py = (1f - y / Constants.GAME_HEIGHT) * Gdx.graphics.getHeight();
        long time = SystemClock.uptimeMillis();
        View view = graphics.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, px, py, 0));
        frame();
    }

    /**
     * Taps the middle of a button, a card or any element in game units.
     */
    public void tap(Actor actor) {
        tap(actor.getX() + actor.getWidth() * 0.5f, actor.getY() + actor.getHeight() * 0.5f);
    }

    /**
     * Taps the card's visible corner: its left edge in a hand, its top in a meld column.
     */
    public void tap(Card card) {
        tap(card.getX() + card.getWidth() * 0.15f, card.getY() + card.getHeight() * 0.95f);
    }

    /**
     * Presses Back on the activity: the game gets it where it catches it, else the activity does.
     */
    public void pressBack() {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /**
     * Runs the activity's pause, stop and destroy. The pause waits until the GL thread has drawn a
     * frame, so while they run a second thread plays the GL thread. What it throws fails the test.
     */
    public void closeActivity() {
        AtomicBoolean drawing = new AtomicBoolean(true);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread glThread = new Thread(() -> {
            try {
                while (drawing.get()) {
                    graphics.onDrawFrame((GL10) gl);
                    Thread.sleep(8);
                }
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        glThread.start();
        activity.pause().stop().destroy();
        drawing.set(false);
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thrown.get() != null) {
            throw new AssertionError("The GL thread threw", thrown.get());
        }
    }

    /**
     * @return the current state of the main controller, e.g. MenuState
     */
    public State mainState() {
        return (State) field(MainController.getController(), "currentState");
    }

    /**
     * @return the current state of the board (DealState, PlayState, GameEndState), or null
     */
    public State boardState() {
        Object boardController = field(mainState(), "boardController");
        return boardController == null ? null : (State) field(boardController, "currentState");
    }

    /**
     * @return the states that are current, e.g. "BoardState > PlayState"
     */
    public String states() {
        State main = mainState();
        State board = main == null ? null : boardState();
        return (main == null ? "none" : main.getClass().getSimpleName())
                + (board == null ? "" : " > " + board.getClass().getSimpleName());
    }

    /**
     * @return the main menu's button at the given MenuState index (CONTINUE is 0, NEW_GAME 1, ...)
     */
    public PositionableButton menuButton(int index) {
        return ((PositionableButton[]) field(mainState(), "buttons"))[index];
    }

    /**
     * @return the text of the label beside a menu option, by MenuState's label index (PLAYERS is 0)
     */
    public String menuLabel(int index) {
        Object label = ((UIElementWithOffset<?, ?>[]) field(mainState(), "labels"))[index].getUIElement();
        return (String) field(label, "text");
    }

    /**
     * @return the texts of the labels in a table
     */
    public static List<String> texts(Table table) {
        List<String> texts = new ArrayList<>();
        for (UIElement child : table.getChildren()) {
            if (child instanceof Label) {
                texts.add((String) field(child, "text"));
            }
        }
        return texts;
    }

    /**
     * @return the buttons in a table, sorted by the given order
     */
    public static List<PositionableButton> buttons(Table table, Comparator<PositionableButton> order) {
        List<PositionableButton> buttons = new ArrayList<>();
        for (UIElement child : table.getChildren()) {
            if (child instanceof PositionableButton) {
                buttons.add((PositionableButton) child);
            }
        }
        buttons.sort(order);
        return buttons;
    }

    public static JSONObject settings() {
        return Engine.getEngine().getSettings();
    }

    /**
     * Writes a file into the app's local storage, as a device holds it, before the launch.
     */
    public static void writeLocal(String path, String text) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the object's keys and values as text, to compare two objects (android's org.json has
     * no similar())
     */
    public static Map<String, String> asMap(JSONObject json) {
        Map<String, String> map = new TreeMap<>();
        for (String key : json.keySet()) {
            map.put(key, String.valueOf(json.get(key)));
        }
        return map;
    }

    /**
     * Writes saves/settings.json: the defaults with the given keys and values changed.
     */
    public static void writeSettings(Object... keysAndValues) {
        JSONObject settings = readAsset("configs/game/settings_default_save.json");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        writeLocal("saves/settings.json", settings.toString());
    }

    public static JSONObject readAsset(String path) {
        return readJSON(new File("src/main/assets", path));
    }

    public static JSONObject readLocal(String path) {
        return readJSON(new File(RuntimeEnvironment.getApplication().getFilesDir(), path));
    }

    private static JSONObject readJSON(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}

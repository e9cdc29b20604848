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
import com.lib.engine.api.controllers.State;
import com.pritavio.game.AndroidLauncher;
import com.pritavio.game.controllers.MainController;
import com.pritavio.game.util.Constants;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/**
 * Plays the part of the Android host that Robolectric leaves out: the GL thread. It builds
 * AndroidLauncher, calls the renderer's surface callbacks with the GL stand-in, then draws frames
 * in real time, and turns taps in game units into touch events on the libGDX view.
 */
public class GameHost {
    public final AndroidLauncher launcher;
    private final AndroidGraphics graphics;
    private final Object gl = NoDrawGL.create();

    public GameHost() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.setGL20((GL20) gl);
        View view = graphics.getView();
        graphics.onSurfaceCreated((GL10) gl, null);
        graphics.onSurfaceChanged((GL10) gl, view.getWidth(), view.getHeight());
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

    public void run(float seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            frame();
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

    public void pressBack() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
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

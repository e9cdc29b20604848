/*
 * Runs timed changes each frame: update calls change on every active changeable, drops those that
 * report done and publishes "changing-done" for each through the Engine's Messenger. Paused
 * changeables sit in a second map and are skipped until unpauseAll moves them back. Both maps are
 * keyed by the changeable's id. While both maps are empty, every update publishes "no-changing".
 */
package com.lib.engine.engine;

import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.changeables.Changeable;
import com.lib.engine.api.util.Updateable;
import com.lib.engine.impl.changeables.AbstractChangeable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will update each {@link com.lib.engine.api.changeables.Changeable}
 * when any object is called {@link com.lib.engine.api.changeables.Changeable#change(float)}
 * method
 * If {@link com.lib.engine.api.changeables.Changeable} is done,
 * it will be removed from map
 * For adding any {@link com.lib.engine.api.changeables.Changeable}
 * uses method {@link com.lib.engine.engine.Changer#add(Changeable)}
 * For pause all changing uses method {@link com.lib.engine.engine.Changer#pauseAll()}
 */
public class Changer implements Updateable, Disposable {

    /**
     * Active changeables keyed by getId; adding another changeable with the same id replaces the
     * earlier one.
     */
    private final Map<String, Changeable> changeables;
    private final Map<String, Changeable> pausedChangeables;
    /**
     * Scratch list reused every frame: ids are collected here because removing from the map while
     * iterating its entrySet would throw ConcurrentModificationException.
     */
    private final List<String> toRemoveIds;

    Changer() {
        changeables = new HashMap<>();
        pausedChangeables = new HashMap<>();
        toRemoveIds = new ArrayList<>();
    }

    @Override
    public void update(float deltaTime) {
        toRemoveIds.clear();
        for (Map.Entry<String, Changeable> entry : changeables.entrySet()) {
            String id = entry.getKey();
            Changeable changeable = entry.getValue();
            boolean isDone = changeable.change(deltaTime);
            if (isDone) {
                toRemoveIds.add(id);
                Engine.getEngine().getMessenger().publish("changing-done", changeable);
            }
        }
        changeables.keySet().removeAll(toRemoveIds);
        if (changeables.isEmpty() && pausedChangeables.isEmpty()) {
            Engine.getEngine().getMessenger().publish("no-changing", true);
        }
    }

    /**
     * "changeable-added" is published before the time check, so even a changeable with no duration
     * is announced; an AbstractChangeable with time 0 or less is applied at once through
     * setFinalValues and never stored, so it gets no "changing-done".
     */
    public void add(Changeable changeable) {
        Engine.getEngine().getMessenger().publish("changeable-added", changeable);
        if (changeable instanceof AbstractChangeable) {
            float time = ((AbstractChangeable) changeable).getTimeToChange();
            if (time <= 0) {
                changeable.setFinalValues();
                return;
            }
        }
        changeables.put(changeable.getId(), changeable);
    }

    public void addAll(Iterable<Changeable> changeables) {
        for (Changeable changeable : changeables) {
            add(changeable);
        }
    }

    /**
     * Removes the id from both maps without calling setFinalValues and without publishing
     * "changing-done".
     */
    public void cancelChanging(String id) {
        changeables.remove(id);
        pausedChangeables.remove(id);
    }

    /**
     * putAll lets a paused entry overwrite an active one with the same id.
     */
    public void unpauseAll() {
        changeables.putAll(pausedChangeables);
        pausedChangeables.clear();
    }

    public void pauseAll() {
        pausedChangeables.putAll(changeables);
        changeables.clear();
    }

    /**
     * Only clears the maps, so the Changer stays usable afterwards.
     */
    public void clear() {
        this.dispose();
    }

    public boolean containsElement(String id) {
        return changeables.containsKey(id) || pausedChangeables.containsKey(id);
    }

    /**
     * Returns true at the first id found in either map; an empty iterable gives false.
     */
    public <T extends Changeable> boolean containsAny(Iterable<T> iterable) {
        for (T item : iterable) {
            String id = item.getId();
            if (changeables.containsKey(id) || pausedChangeables.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return changeables.isEmpty() && pausedChangeables.isEmpty();
    }

    @Override
    public void dispose() {
        changeables.clear();
        pausedChangeables.clear();
        toRemoveIds.clear();
    }
}

package com.lib.engine.impl.controllers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.lib.engine.api.controllers.Controller;
import com.lib.engine.api.controllers.State;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.engine.Engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Delegates update and draw to one current state. States are created on demand and cached by class
 * simple name.
 */
public abstract class AbstractControllerWithState implements Controller {
    private Map<String, State> statesCache;
    protected State currentState;

    protected AbstractControllerWithState() {
        statesCache = new HashMap<>();
    }

    @Override
    public void update(float delta) {
        // currentState must be set by the subclass before the first update or draw.
        currentState.update(delta);
    }

    @Override
    public void draw(Batch batch) {
        currentState.draw(batch);
    }

    @Override
    public final void dispose() {
        // Only the current state is disposed: every other cached state was disposed when the
        // controller left it. Then the controller's own resources.
        currentState.dispose();

        disposeController();

        statesCache.clear();
    }

    /**
     * Releases the controller's own resources. The cached states are disposed
     * separately, so don't dispose them here.
     */
    protected abstract void disposeController();

    /**
     * For each state that is controlled you should provide a creation are here.
     * Don't forget to check if the input parameter matches the any of these states
     * class otherwise return null and code will continue to use the current state
     *
     * @param typeOfTheState
     * @return if the input doesn't match any of the controlled states then this
     * function should return null. Otherwise please return some new instance of
     * the type passed as parameter
     */
    protected abstract State createState(Class typeOfTheState);

    /**
     * Use when you want to get a state. If it's not in the cache it will be added
     *
     * @param typeOfTheState
     */
    protected State resetAndGetState(Class typeOfTheState) {
        // The key is the simple name, so same-named classes from different packages share one
        // cache entry.
        String key = typeOfTheState.getSimpleName();

        State state = statesCache.get(key);
        if (state == null) {
            state = createState(typeOfTheState);

            if (state == null) {
                // For an unknown type the current state is returned without being reset.
                return currentState;
            }

            statesCache.put(key, state);
        }

        // Reset runs on every request, for cached and newly created states alike.
        state.reset();

        return state;
    }

    protected void disposeCurrentStateAndSwitchTo(Class typeOfTheState) {
        State state = resetAndGetState(typeOfTheState);
        // Requesting the current type only resets it; nothing is disposed.
        if (state == currentState) {
            return;
        }

        // The old state stays cached. Switching back returns the same instance after reset; dispose()
        // doesn't dispose it again.
        currentState.dispose();

        currentState = state;
    }

    /**
     * It will subscribe for state-changed topic and if new state is some of the
     * controlled then the current state will be disposed and the require state
     * will be created in its place.
     *
     * @param subscriptionKey - This represent the subscription key. It's important
     *                        for this key to remain the same the whole time of controller's
     *                        existence.
     */
    protected void subscribeForStateChange(String subscriptionKey) {
        // Runs on every state-changed message. Types this controller doesn't create are dropped
        // because createState returns null.
        Engine.getEngine().getMessenger().subscribe("state-changed", subscriptionKey, new Observer<Class>() {
            @Override
            public void receiveData(Class typeOfNewState) {
                disposeCurrentStateAndSwitchTo(typeOfNewState);
            }
        });
    }
}

package com.lib.engine.api.loaders;

import com.badlogic.gdx.utils.Disposable;

import java.util.Map;

import org.json.JSONArray;

/**
 * Asset loader loads any assets from IOS resource and cast it to extract
 *
 * @param <T> - asset's type
 */
public interface AssetLoader<T> extends Disposable {

    /**
     * Load using resources from supported IOS
     *
     * @return true - when loading is done
     * or false - else
     */
    boolean load();

    /**
     * For extracting use ios resources
     * {@link com.lib.engine.api.loaders.AssetLoader#load()} method
     * It returns unchecked map
     * Key is always a string value
     *
     * @return Map of any values
     */
    Map<String, T> extractResult();

    /**
     * Start loading any assets
     *
     * @param data is an object when key process state is []
     */
    void startLoading(JSONArray data);

    /**
     * Start loading any assets
     *
     * @param data    is an object in JSONArray
     * @param loadKey is key process state
     */
    void startLoading(JSONArray data, String loadKey);

    /**
     * @return true - if assets is loaded
     * else returns false
     */
    boolean isLoaded();

    /**
     * @return progress between 0f and 1f
     * if assets are not loaded
     */
    float getProgress();

    /**
     * @return progress between 0 and 100
     * if assets are not loaded
     */
    int getPercentProgress();
}

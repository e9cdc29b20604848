/*
 * Loads a list of asset files of one type through a libGDX AssetManager, a few steps at a time.
 * Call startLoading once to queue each path, with an optional folder prefix. Then call load every
 * frame until it returns true, and then call extractResult to get the assets keyed by their full
 * paths. The progress getters can be polled meanwhile, and dispose releases the manager.
 */
package com.lib.engine.impl.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.lib.engine.api.loaders.AssetLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AssetLoaderImpl<T> implements AssetLoader<T> {
    private JSONArray texturePathsConfig;
    private String prefixFolderName;

    private final Class<T> typeClass;
    private final AssetManager assetManager;

    private boolean startedLoading;
    private boolean isDone;

    AssetLoaderImpl(Class<T> typeClass) {
        this.typeClass = typeClass;
        assetManager = new AssetManager();

        startedLoading = false;
        isDone = false;
    }

    @Override
    public void startLoading(JSONArray texturePathsConfig) {
        startLoading(texturePathsConfig, "");
    }


    @Override
    public void startLoading(JSONArray texturePathsConfig, String prefixFolderName) {
        // A second start is refused, so the queued paths and the paths later read by extractResult
        // stay the same list.
        if (startedLoading) {
            throw new IllegalStateException("Loading is already started");
        }

        this.startedLoading = true;
        this.texturePathsConfig = texturePathsConfig;
        this.prefixFolderName = prefixFolderName;

        for (int idx = 0; idx < texturePathsConfig.length(); ++idx) {
            // The path is plain concatenation, so the prefix needs its own trailing separator:
            // prefix "tex/" and entry "a.png" give "tex/a.png".
            assetManager.load(prefixFolderName + texturePathsConfig.getString(idx), this.typeClass);
        }
    }

    @Override
    public boolean load() {
        // Once done, later calls skip the manager entirely.
        if (isDone) {
            return true;
        }

        // At most 6 asset manager update calls per load call
        for (int idx = 0; idx < 6; ++idx) {
            if (assetManager.update()) {
                isDone = true;
                break;
            }
        }

        return isDone;
    }

    @Override
    public boolean isLoaded() {
        return isDone;
    }

    @Override
    public int getPercentProgress() {
        // Progress runs from 0 to 1 and is truncated, so 0.456 gives 45.
        return (int)(assetManager.getProgress() * 100);
    }

    @Override
    public float getProgress() {
        return assetManager.getProgress();
    }

    @Override
    public Map<String, T> extractResult() {
        if (!isDone) {
            throw new IllegalStateException("You can't get the results before " +
                    "loading is done");
        }

        Map<String, T> result = new HashMap<>();

        for (int idx = 0; idx < texturePathsConfig.length(); ++idx) {
            String actualTexturePath = prefixFolderName + texturePathsConfig.getString(idx);
            T texture = assetManager.get(actualTexturePath , this.typeClass);
            result.put(actualTexturePath, texture);
        }

        return result;
    }

    @Override
    public void dispose() {
        // AssetManager.dispose also unloads the assets it loaded, so maps from extractResult must
        // not be used afterwards.
        assetManager.dispose();
    }
}

/*
 * Builds an AssetLoader for the given asset type; the implementation's constructor is
 * package-private.
 */
package com.lib.engine.impl.loaders;

import com.lib.engine.api.loaders.AssetLoader;

public class AssetLoaderFactory {
    public static <T> AssetLoader<T> newLoader(Class<T> typeClass) {
        return new AssetLoaderImpl<>(typeClass);
    }
}

package com.lib.engine.api.util;

/**
 * The library's own supplier type, with no arguments and one result.
 */
public interface Supplier<T> {

    /**
     * @return is any object
     */
    T get();
}

/*
 * Holds fixed string keys that name default events, each a plain hyphenated name.
 */
package com.lib.engine.util.constants;

/**
 * keys of events that are default
 */
public class DefaultEventKeys {
    public static final String NO_CHANGING = "no-changing";

    public static final String STATE_CHANGED = "state-changed";

    public static final String CHANGEABLE_ADDED = "changeable-added";

    public static final String CHANGING_DONE = "changing-done";
}

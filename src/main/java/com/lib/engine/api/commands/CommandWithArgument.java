package com.lib.engine.api.commands;

/**
 * Command with argument
 */
public interface CommandWithArgument<T> {

    /**
     * Runs the command on the argument and reports a boolean result.
     */
    boolean execute(T arg);
}

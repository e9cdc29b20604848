/*
 * Holds a workflow step until other code calls setReady; the argument is ignored and readiness is
 * never cleared.
 */
package com.lib.engine.impl.commands;

import com.lib.engine.api.commands.CommandWithArgument;

public class WaitCommand<T> implements CommandWithArgument<T> {
    private boolean isReady = false;

    @Override
    public boolean execute(T argument) {
        return isReady;
    }

    public void setReady() {
        isReady = true;
    }
}

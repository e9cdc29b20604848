/*
 * Accumulates per-call time deltas and reports completion once their sum reaches the configured
 * duration.
 */
package com.lib.engine.impl.commands;

import com.lib.engine.api.commands.CommandWithArgument;

public class TimerCommand implements CommandWithArgument<Float> {
    private final float timer;
    private float timePassed;

    public TimerCommand(float timer) {
        this.timer = timer;

        timePassed = 0;
    }

    @Override
    public boolean execute(Float argument) {
        // Timer 1.0 with deltas of 0.4 each gives false, false, then true, with timePassed clamped
        // to 1.0.
        if (timePassed + argument < timer) {
            timePassed += argument;
            return false;
        }

        timePassed = timer;

        return true;
    }
}

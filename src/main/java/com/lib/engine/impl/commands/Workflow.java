package com.lib.engine.impl.commands;

import com.badlogic.gdx.utils.Array;
import com.lib.engine.api.commands.CommandWithArgument;

/**
 * Executes commands sequentially. The current command is executed on each call
 * and once it returns true the workflow moves on to the next one.
 */
public class Workflow<T> implements CommandWithArgument<T> {
    private final Array<CommandWithArgument<T>> commands;
    private int currentCommandIndex;

    /**
     * The array is kept as given, not copied, so later changes to it change this workflow.
     */
    public Workflow(Array<CommandWithArgument<T>> commands) {
        if (commands.isEmpty()) {
            throw new IllegalArgumentException("There should be at least one command!");
        }

        this.commands = commands;
        this.currentCommandIndex = 0;
    }

    /**
     * It's to be used from deriving objects. It will create empty workflow,
     * the commands are set up later through resetWith.
     */
    protected Workflow() {
        this.commands = new Array<>();
        this.currentCommandIndex = 0;
    }

    @Override
    public boolean execute(T argument) {
        // Index equals size only after the last command has finished. From then on every call
        // returns true without running anything.
        if (currentCommandIndex == commands.size) {
            return true; // Finished
        }

        // The workflow advances on the call where a command finishes but still returns false.
        // Completion is reported on the following call.
        if (commands.get(currentCommandIndex).execute(argument)) {
            /*
             Current command is finished.
             Move on to next
             */
            ++currentCommandIndex;
        }

        return false; // there are commands to be executed
    }

    public int getCurrentCommandIndex() {
        return currentCommandIndex;
    }

    public boolean isCurrentCommand(CommandWithArgument<T> command) {
        // The size check covers the finished state, where get would be out of range.
        return currentCommandIndex != commands.size && commands.get(currentCommandIndex) == command;
    }

    public void skipCurrentCommand() {
        // Never skips past the last command, so skipping cannot finish the workflow. Once
        // finished, this does nothing.
        if (currentCommandIndex >= (commands.size - 1)) {
            return;
        }

        ++currentCommandIndex;
    }

    protected void resetWith(Array<CommandWithArgument<T>> newCommands) {
        // The elements are copied into the workflow's own array. An empty list makes the next
        // execute return true at once.
        commands.clear();
        commands.addAll(newCommands);

        currentCommandIndex = 0;
    }
}

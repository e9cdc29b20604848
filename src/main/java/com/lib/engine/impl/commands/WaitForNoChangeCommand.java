/*
 * Finishes once a message arrives on the "no-changing" topic while its workflow is absent or
 * currently on this command, and then drops its own subscription.
 */
package com.lib.engine.impl.commands;

import com.lib.engine.api.commands.CommandWithArgument;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.util.Supplier;
import com.lib.engine.engine.Engine;

public class WaitForNoChangeCommand<T> implements CommandWithArgument<T> {
    private boolean result;

    public WaitForNoChangeCommand(final Supplier<Workflow<T>> workflowSupplier) {
        final String key = Engine.getEngine().getRandomKeyGenerator().generateKey();
        Engine.getEngine().getMessenger().subscribe("no-changing", key, new Observer<Boolean>() {
            @Override
            public void receiveData(Boolean changing) {
                // The supplier is read on each message, so a workflow assigned after construction
                // is still seen; messages that arrive while another command is current leave the
                // subscription in place.
                Workflow<T> workflow = workflowSupplier.get();
                if (workflow == null || workflow.isCurrentCommand(WaitForNoChangeCommand.this)) {
                    Engine.getEngine().getMessenger().unsubscribe("no-changing", key);
                    result = true;
                }
            }
        });

        result = false;
    }

    @Override
    public boolean execute(T argument) {
        return result;
    }
}

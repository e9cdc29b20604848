/*
 * Picks a builder that combines several property changes on one element when multiChange is true,
 * or one that accepts a single change otherwise.
 */
package com.lib.engine.impl.changeables;

import com.lib.engine.api.changeables.ChangeableBuilder;

public class ChangeableBuilderFactory {

    public static ChangeableBuilder newBuilder(boolean multiChange) {
        return multiChange ? new MultiChangeableBuilder() : new SingleChangeableBuilder();
    }
}

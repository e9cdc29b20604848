/*
 * Anything advanced once per frame by the elapsed time in seconds.
 */
package com.lib.engine.api.util;

public interface Updateable {

    void update(float deltaTime);
}

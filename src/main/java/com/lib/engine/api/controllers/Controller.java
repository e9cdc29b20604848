/*
 * Game controller that is updated each frame, drawn, disposed, and has a separate init step.
 */
package com.lib.engine.api.controllers;

import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.Updateable;

public interface Controller extends Updateable, Drawable, Disposable {

    void init();
}

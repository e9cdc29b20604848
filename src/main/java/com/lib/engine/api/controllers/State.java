/*
 * Game state that is updated, drawn, disposed, and can be returned to its start through reset.
 */
package com.lib.engine.api.controllers;

import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.Updateable;

public interface State extends Updateable, Drawable, Disposable {

    void reset();
}

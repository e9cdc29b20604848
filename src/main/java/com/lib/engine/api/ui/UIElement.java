/*
 * Tree node for the user interface, combining update, draw, position, size and dispose with child
 * management, where children are added directly and looked up or removed by their string id.
 */
package com.lib.engine.api.ui;

import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.characteristics.Positionable;
import com.lib.engine.api.characteristics.Resizeable;
import com.lib.engine.api.util.Drawable;
import com.lib.engine.api.util.Updateable;

public interface UIElement extends Updateable, Drawable, Positionable, Resizeable, Disposable {

    void addChild(UIElement uiElement);

    UIElement getChild(String id);

    UIElement removeChild(String id);
}

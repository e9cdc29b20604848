/*
 * UIElement that wraps another element of type T, reachable through getUIElement.
 */
package com.lib.engine.api.ui;

public interface UIElementDecorator<T extends UIElement> extends UIElement {

    T getUIElement();
}

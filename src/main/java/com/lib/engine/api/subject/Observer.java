/*
 * Callback that receives each piece of data a subject publishes.
 */
package com.lib.engine.api.subject;

public interface Observer<T> {

    void receiveData(T data);
}

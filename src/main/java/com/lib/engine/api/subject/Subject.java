/*
 * Publisher that keeps observers under string keys and pushes data to them.
 */
package com.lib.engine.api.subject;

public interface Subject<T> {

    void notifySubscribers(T data);

    void addSubscriber(String key, Observer<T> observer);

    void removeSubscriber(String key);
}

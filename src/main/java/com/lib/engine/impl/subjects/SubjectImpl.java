/*
 * Keeps observers in a map keyed by subscription id and pushes each notified value to every
 * registered observer.
 */
package com.lib.engine.impl.subjects;

import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.subject.Subject;

import java.util.HashMap;
import java.util.Map;

public class SubjectImpl<T> implements Subject<T> {
    private Map<String, Observer<T>> subscribers;

    public SubjectImpl() {
        subscribers = new HashMap<>();
    }

    @Override
    public void addSubscriber(String id,  Observer<T> subscriber) {
        // Reusing an id replaces the earlier observer instead of adding a second one.
        subscribers.put(id, subscriber);
    }

    @Override
    public void notifySubscribers(T data) {
        // Values follow HashMap order, not subscription order.
        for (Observer<T> subscriber : subscribers.values()) {
            subscriber.receiveData(data);
        }
    }

    @Override
    public void removeSubscriber(String id) {
        subscribers.remove(id);
    }
}

package com.lib.engine.engine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.lib.engine.api.subject.Observer;
import com.lib.engine.api.subject.Subject;
import com.lib.engine.api.util.Updateable;
import com.lib.engine.impl.subjects.SubjectImpl;
import com.lib.engine.util.models.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description of how using this class and method update({@link Messenger#update(float)} - delta time)
 * <p>
 * Each event is {@link Subject}
 * <p>
 * Subject has a list of subscribers with type {@link Observer}
 * <p>
 * For receiving any event or adding {@link Observer} uses method
 * {@link Messenger#subscribe(String, String, Observer)}
 * <p>
 * For publishing some event uses method {@link Messenger#instantPublish(String, Object)}
 * <p>
 * <p>
 * For publishing some event with delay uses method {@link Messenger#publish(String, Object, float)}
 * <p>
 * This case provides you with the tool to execute actions step by step
 * <p>
 * For unsubscribing uses method {@link Messenger#unsubscribe(String, String)}
 * <p>
 * For clearing all subscribers uses method {@link Messenger#clearAllSubscribers()}
 */
public class Messenger implements Updateable, Disposable {

    private final Map<String, Subject> events;
    private final Array<Pair<String, MessageWithDelay>> messagesWithDelay;
    private final Map<String, Array<String>> unsubscribeMessages;
    private final Array<String> clearEvents;
    private Array<Pair<String, MessageWithDelay>> publishMessages;

    /**
     * Package-private, so instances come from Engine.init().
     */
    Messenger() {
        events = new HashMap<>();
        // Unordered array: removeValue moves the last element into the gap, so pending order is
        // not kept.
        messagesWithDelay = new Array<>(false, 16);
        unsubscribeMessages = new HashMap<>();
        clearEvents = new Array<>();
        publishMessages = new Array<>();
    }

    @Override
    public void update(float deltaTime) {
        if (messagesWithDelay.isEmpty() && unsubscribeMessages.isEmpty()) {
            return;
        }

        for (String eventKey : clearEvents) {
            events.remove(eventKey);
        }

        // Unsubscribes queued since the last update are applied before delivery, so a removed
        // observer gets nothing from this update.
        for (Map.Entry<String, Array<String>> entry : unsubscribeMessages.entrySet()) {
            Subject subject = events.get(entry.getKey());
            if (subject != null) {
                for (String keyUnsubscribe : entry.getValue()) {
                    subject.removeSubscriber(keyUnsubscribe);
                }
            }
        }
        unsubscribeMessages.clear();

        // Due messages are collected first, then removed and delivered, so the pending array is
        // never changed while it is being iterated.
        publishMessages.clear();
        for (Pair<String, MessageWithDelay> messageWithDelay : messagesWithDelay) {
            if (messageWithDelay.getSecond().update(deltaTime)) {
                publishMessages.add(messageWithDelay);
            }
        }
        // Messages published by observers during delivery are appended to the pending array, not
        // to this list, so they wait until a later update.
        for (Pair<String, MessageWithDelay> messageWithDelay : publishMessages) {
            // Compared by identity; each Pair is a separate instance created in publish().
            messagesWithDelay.removeValue(messageWithDelay, true);
            instantPublish(messageWithDelay.getFirst(), messageWithDelay.getSecond().message);
        }
    }

    /**
     * Takes effect at once, unlike unsubscribe, and drops a queued unsubscribe of the same key;
     * the Subject is created on the first subscription to an event.
     */
    public <T> void subscribe(String eventKey, String subscriberKey, Observer<T> observer) {
        Array<String> queuedUnsubscribes = unsubscribeMessages.get(eventKey);
        if (queuedUnsubscribes != null) {
            queuedUnsubscribes.removeValue(subscriberKey, false);
        }
        Subject subject = events.get(eventKey);
        if (subject == null) {
            subject = new SubjectImpl<>();
            events.put(eventKey, subject);
        }

        subject.addSubscriber(subscriberKey, observer);
    }

    /**
     * With no Subject for the key, the message is dropped without error.
     */
    public <T> void instantPublish(String eventKey, T message) {
        Subject subject = events.get(eventKey);
        if (subject != null) {
            subject.notifySubscribers(message);
        }
    }

    /**
     * A zero delay still waits for the next update, which delivers it once deltaTime is positive.
     */
    public <T> void publish(String eventKey, T message) {
        publish(eventKey, message, 0f);
    }

    public <T> void publish(String eventKey, T message, float delay) {
        messagesWithDelay.add(Pair.of(eventKey, new MessageWithDelay<T>(message, delay)));
    }

    /**
     * Only queued; the subscriber stays subscribed until the next update applies the removal.
     */
    public void unsubscribe(String eventKey, String subscriberKey) {
        Array<String> eventKeys = unsubscribeMessages.get(eventKey);
        if (eventKeys == null) {
            eventKeys = new Array<>();
        }
        eventKeys.add(subscriberKey);
        unsubscribeMessages.put(eventKey, eventKeys);
    }

    /**
     * Pending delayed messages stay queued and are dropped on delivery if no one has subscribed
     * again.
     */
    public void clearAllSubscribers() {
        events.clear();
    }

    @Override
    public void dispose() {
        clearAllSubscribers();
    }

    private static class MessageWithDelay<T> {

        private final T message;
        private float delay;

        private MessageWithDelay(T message, float delay) {
            this.message = message;
            this.delay = delay;
        }

        /**
         * Strictly below zero: delay 0.5 with deltaTime 0.25 goes 0.25, 0, -0.25, so the message
         * is due on the third update.
         */
        public boolean update(float deltaTime) {
            delay -= deltaTime;
            return delay < 0f;
        }
    }
}

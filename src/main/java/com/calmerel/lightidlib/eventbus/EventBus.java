/*
 * Delivers events by reflection. register scans the subscriber's class and its superclasses for
 * one-argument @Subscribe methods and stores them keyed by the subscriber. post walks every
 * registered subscriber and calls each method whose parameter type accepts the event. Methods
 * marked BACKGROUND go to a shared cached thread pool only when post runs on the main thread;
 * every other call runs synchronously on the posting thread. Callers share the getDefault
 * singleton, and unregister drops a subscriber's whole method list at once.
 */
package com.calmerel.lightidlib.eventbus;

import android.os.Looper;

import com.calmerel.lightidlib.engine.ThreadMode;
import com.calmerel.lightidlib.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's own event bus: posted events go to the @Subscribe methods of registered objects that
 * take the event's type, also in the SDK's package-private classes.
 */
public class EventBus {
    private static volatile EventBus defaultInstance;
    /**
     * Keyed by the subscriber's equals and hashCode. It is concurrent so that post can iterate
     * while registrations change on other threads.
     */
    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // The walk stops at Object, so inherited @Subscribe methods count and Object's own methods
        // are never scanned.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    // Needed so that private and package-private subscriber methods can be
                    // invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        // A subscriber with no qualifying method is rejected here, so a wrong registration fails
        // at once.
        if (methods.isEmpty()) {
            throw new IllegalArgumentException(subscriber.getClass() + " has no @Subscribe method");
        }
        // Registering the same subscriber again replaces its method list instead of adding
        // duplicate deliveries.
        subscribers.put(subscriber, methods);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void post(final Object event) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            final Object subscriber = entry.getKey();
            for (final Method method : entry.getValue()) {
                // isInstance also matches subclasses of the parameter type, so a method taking
                // Object receives every event.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.BACKGROUND
                        && Looper.myLooper() == Looper.getMainLooper()) {
                    background.execute(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscriber, method, event);
                        }
                    });
                } else {
                    invoke(subscriber, method, event);
                }
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The failure is logged and not rethrown, so delivery to the remaining methods and
            // subscribers continues.
            Logger.e("EventBus: " + method + " failed: " + e.getCause());
        }
    }
}

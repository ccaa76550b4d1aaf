/*
 * Keeps observers in one list shared by every thread that calls in. Each read and write locks the
 * list object itself, so a subclass that walks the list to notify observers must synchronize on
 * the same object to avoid a concurrent modification.
 */
package com.solrotra.sdk.oversea.na.framework.observable;

import java.util.ArrayList;

/** A list of observers; subclasses notify them under the list's lock. */
public class ObserverRegistry<T> {
    protected final ArrayList<T> observers = new ArrayList<>();

    public boolean containsObserver(T observer) {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }

    /** A null or already registered observer is refused. */
    public void addObserver(T observer) {
        // Null is refused before the lock is taken; the duplicate test runs inside the lock, so
        // two racing adds of the same observer cannot both succeed.
        if (observer == null) throw new IllegalArgumentException("The observer is null.");
        synchronized (observers) {
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            observers.add(observer);
        }
    }

    public void removeObserver(T observer) {
        synchronized (observers) {
            // Removing an observer that is not registered does nothing; remove matches by equals
            // and drops only the first equal entry.
            observers.remove(observer);
        }
    }

    public void reset() {
        synchronized (observers) {
            observers.clear();
        }
    }
}

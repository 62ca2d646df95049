/*
 * Adds an Event-typed notify that always reaches every registered observer.
 */
package com.sec.samsung.collage.view;

import com.sec.samsung.collage.core.Event;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the dialogs and action bars: each user action is handed to the observers as an Event.
 */
public class ViewObservable extends Observable {

	/**
	 * Every observer gets the event, whether or not anything changed before.
	 */
	public void notifyObservers(Event event) {
		// Observable delivers only while its changed flag is set and clears it afterwards, so the
		// flag is raised on each call.
		setChanged();
		super.notifyObservers(event);
	}

	public void removeObsever(Observer observer) {
		deleteObserver(observer);
	}
}

package com.fennolor.central.voicefx.device;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/*
* Listeners of one kind that share a single observer of the device: the observer is
* attached while there are listeners, and detached when they are cleaned up.
*/
public class SharedObserverListeners<T> {
	private final Observable mObservable;
	private final Observer mObserver;
	private final ArrayList<T> mListeners = new ArrayList<T>();

	public SharedObserverListeners(Observable observable, Observer observer) {
		mObservable = observable;
		mObserver = observer;
	}

	public synchronized void addListener(T listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
			mObservable.addObserver(mObserver);
		}
	}

	public synchronized void removeListener(T listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty()) {
			mObservable.deleteObserver(mObserver);
		}
	}

	public synchronized void cleanupListeners() {
		mListeners.clear();
		mObservable.deleteObserver(mObserver);
	}

	public synchronized ArrayList<T> get() {
		return getCopy();
	}

	public synchronized ArrayList<T> getCopy() {
		return new ArrayList<T>(mListeners);
	}
}

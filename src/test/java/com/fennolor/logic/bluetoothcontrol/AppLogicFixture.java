/*
 * Initialises the Bluetooth app logic singleton with the application and records every observer
 * notification, in order, in a list that tests search through heard.
 */
package com.fennolor.logic.bluetoothcontrol;

import com.fennolor.host.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Bluetooth app logic as its callers start it, recording what it tells its observers. */
class AppLogicFixture {
	final CtBluetoothControlAppLogic logic = CtBluetoothControlAppLogic.instance();
	/**
	 * A copy-on-write list lets notifications be added while a test's wait condition iterates over
	 * the list.
	 */
	final List<CtBluetoothAppLogicCallbackWrapper> events = new CopyOnWriteArrayList<CtBluetoothAppLogicCallbackWrapper>();

	AppLogicFixture() {
		logic.init(Host.app());
		// Each notification's data is cast to CtBluetoothAppLogicCallbackWrapper as it is
		// recorded.
		logic.addObserver((observable, data) -> events.add((CtBluetoothAppLogicCallbackWrapper) data));
	}

	/**
	 * Returns true when a recorded event has the given type and either param is null, which
	 * matches any parameter, or param equals the event's first parameter.
	 */
	boolean heard(CtBluetoothAppEvents event, Object param) {
		for (CtBluetoothAppLogicCallbackWrapper data : events) {
			if (data.getEvent() == event && (param == null || param.equals(data.getParam(0))))
				return true;
		}
		return false;
	}
}

/*
 * Handles broadcasts that carry device connection and message events. Connection events are only
 * logged, while a RECEIVED callback is queued into VirtualBluetoothSocket, which wakes any thread
 * blocked in read().
 */
package com.fennolor.ossrv.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolor.lib.utility.CtUtilityLogger;

public class DeviceBroadcastReceiver extends BroadcastReceiver {
	static final String TAG = "DeviceBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both checks below need the ADDRESS extra. One intent may carry a connection event and a
		// callback event, and both are handled.
		String connectionEvent = intent.getStringExtra("CONNECTION_EVENT");
		String addr = intent.getStringExtra("ADDRESS");

		if (connectionEvent != null && addr != null) {
			if (connectionEvent.equalsIgnoreCase(DeviceBroadcastReceiver.CONNECTION_STATE.CONNECTED.name())) {
				CtUtilityLogger.i(TAG, "Device connected: address-> " + addr);
			}
			else if (connectionEvent.equalsIgnoreCase(CONNECTION_STATE.CONNECTING.name())) {
				CtUtilityLogger.i(TAG, "Device connecting: address-> " + addr);
			}
			else if (connectionEvent.equalsIgnoreCase(CONNECTION_STATE.DISCONNECTED.name())) {
				CtUtilityLogger.i(TAG, "Device disconnected: address-> " + addr);
			}
		}

		String callBackMessage = intent.getStringExtra("CALLBACK_EVENT");
		String type = intent.getStringExtra("TYPE");

		if (callBackMessage != null && addr != null && type != null) {
			// Types are matched case-insensitively against the enum names. TIMEOUT is a literal
			// because CALLBACK_EVENT has no such constant, and unmatched types are ignored.
			if (type.equalsIgnoreCase(CALLBACK_EVENT.SENT.name())) {
				CtUtilityLogger.i(TAG, "Command sent:" + callBackMessage);
			}
			else if (type.equalsIgnoreCase(CALLBACK_EVENT.RECEIVED.name())) {
				CtUtilityLogger.i(TAG, "RECIEVED from address:" + addr + " messgae:" + callBackMessage);
				VirtualBluetoothSocket.add(addr, callBackMessage);
			}
			else if (type.equalsIgnoreCase("TIMEOUT")) {
				CtUtilityLogger.i(TAG, "TIMEOUT from address:" + addr + " messgae:" + callBackMessage);
			}
		}

	}

	public enum CALLBACK_EVENT {
		SENT,RECEIVED
	}
	
	/**
	 * RUNNING has no branch in onReceive, so such events are dropped without logging.
	 */
	public enum CONNECTION_STATE {
		DISCONNECTED, 
		CONNECTING,
		CONNECTED,
		RUNNING
	}
}

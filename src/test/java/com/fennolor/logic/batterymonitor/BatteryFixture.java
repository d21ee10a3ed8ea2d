/*
 * Builds the battery monitor's test setup: a connected SpeakerStandIn with a chosen battery state,
 * the service bound through ServiceAccessor, and a DeviceControl with RFCOMM ready.
 * CtBatteryMonitorAppLogic is then initialised with an observer that collects each
 * GetBatteryInfoCallback it publishes. Static helpers expose the shadow AlarmManager and the last
 * notify-battery service intent.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;
import com.fennolor.logic.device.DeviceControl;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowAlarmManager;

import svc.creative.aidlservice.SpeakerStandIn;

/** The speaker linked as the app links it, and the battery monitor's app logic over it, recording its reports. */
class BatteryFixture {
	/**
	 * Field initialisers run before the constructor body, so the speaker is connected before its
	 * battery is set.
	 */
	final SpeakerStandIn speaker = Host.connectSpeaker();
	final CtBatteryMonitorAppLogic logic = CtBatteryMonitorAppLogic.instance();
	/**
	 * A copy-on-write list, so the observer can add from another thread while the test iterates.
	 */
	final List<GetBatteryInfoCallback> reports = new CopyOnWriteArrayList<GetBatteryInfoCallback>();

	BatteryFixture(int level, boolean low, boolean charging) {
		// Set first, so the values are in place before the service and device are brought up.
		speaker.setBattery(level, low, charging);
		Host.installService(Host.SERVICE_VERSION, speaker);
		ServiceAccessor.initConnection(Host.app());
		// Each step waits, up to 10 s, for the previous one to finish before going on.
		assertTrue(Host.waitFor(() -> ServiceAccessor.getService() != null, 10000));
		DeviceControl control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		control.connectRFComm();
		assertTrue(Host.waitFor(control::isDeviceReady, 10000));
		logic.init(Host.app());
		logic.addObserver((observable, data) -> reports.add((GetBatteryInfoCallback) data));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The battery notification that the monitor asked for last, or null. */
	static Intent notifyRequest() {
		Intent last = null;
		for (Intent intent : Host.s_unhandledServices) {
			// endsWith matches the action whatever prefix it carries; the loop keeps the last
			// match and returns null if none.
			if (intent.getAction().endsWith(CtBatteryMonitorAppLogic.ACTION_NOTIFY_BATTERY))
				last = intent;
		}
		return last;
	}
}

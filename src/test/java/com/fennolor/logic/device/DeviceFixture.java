package com.fennolor.logic.device;

import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import svc.creative.aidlservice.ConnectionServiceStandIn;
import svc.creative.aidlservice.SpeakerStandIn;

/** A DeviceControl made as the app makes it, linked to the speaker stand-in and in control; records what it reports. */
class DeviceFixture {
	final SpeakerStandIn speaker = Host.connectSpeaker();
	final ConnectionServiceStandIn service = Host.installService(Host.SERVICE_VERSION, speaker);
	final List<Object> events = new CopyOnWriteArrayList<Object>();
	final DeviceControl control;

	DeviceFixture() {
		ServiceAccessor.initConnection(Host.app());
		assertTrue(Host.waitFor(() -> ServiceAccessor.getService() != null, 10000));
		control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		control.addObserver((observable, data) -> events.add(data));
		control.connectRFComm();
		assertTrue(Host.waitFor(control::isDeviceReady, 10000));
		control.requestControl();
		assertTrue(Host.waitFor(control::isInControl, 10000));
	}

	/** Waits for the next report of the type (reports before the call are dropped). */
	<T> T next(Class<T> type, Runnable action) {
		events.clear();
		action.run();
		Object[] found = new Object[1];
		Host.waitFor(() -> {
			for (Object event : events) {
				if (type.isInstance(event)) {
					found[0] = event;
					return true;
				}
			}
			return false;
		}, 10000);
		return type.cast(found[0]);
	}

	boolean has(DeviceEvent event) {
		return hasEvent(events, event);
	}

	static boolean hasEvent(List<Object> events, DeviceEvent event) {
		for (Object data : events) {
			if (data instanceof DeviceEventCallback && ((DeviceEventCallback) data).event() == event)
				return true;
		}
		return false;
	}

	/** The first values of a preset array of the resources. */
	static float[] preset(int array, int count) {
		TypedArray values = Host.app().getResources().obtainTypedArray(array);
		float[] result = new float[count];
		for (int i = 0; i < count; i++)
			result[i] = values.getFloat(i, 0f);
		values.recycle();
		return result;
	}
}

/*
 * Checks that CtBluetoothDeviceDetectManager reports an audio speaker's ACL connect and disconnect
 * to its observers. The speaker is paired with the loudspeaker class and the audio sink UUID.
 * Broadcasts carrying it are sent, and the event codes pulled out of each CallbackWrapper are
 * collected.
 */
package com.fennolor.ossrv.bluetooth;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.fennolor.host.Host;
import com.fennolor.lib.utility.CallbackWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetectTest {

	/**
	 * True once the event code has been reported, at any point since the observer was added.
	 */
	private static boolean heard(List<Integer> events, int event) {
		return events.contains(event);
	}

	@Test
	public void theConnectedAudioDeviceAndItsDisconnectAreReported() {
		Host.bluetoothOn();
		BluetoothDevice speaker = Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		CtBluetoothDeviceDetectManager detect = CtBluetoothDeviceDetectManager.instance();
		detect.init(Host.app());
		// Copy-on-write, so waitFor conditions can read the list while observer calls add to it.
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		detect.addObserver((observable, data) -> events.add(((CallbackWrapper) data).getEvent()));

		// The device extra is the one paired above, so the manager sees a known bonded audio
		// device.
		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		assertTrue(Host.waitFor(() -> heard(events, CtBluetoothDeviceDetectManager.EVENT_CONNECTED_DEVICE_CHANGED), 10000));

		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		assertTrue(Host.waitFor(() -> heard(events, CtBluetoothDeviceDetectManager.EVENT_CONNECTED_DEVICE_DISCONNECTED), 10000));
	}
}

/*
 * Pairs a loudspeaker that offers an audio sink, then connects and disconnects it through the menu
 * handlers, watching DEVICE_STATE_CHANGED events. It checks that an ACL-connected broadcast is
 * handled on the main looper in under a second. It also checks that connecting to a speaker marked
 * out of reach shows the connect-failure message with the speaker's name.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.HostBluetoothA2dp;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * Returns true when any recorded DEVICE_STATE_CHANGED event's first parameter, a
	 * CtBluetoothDevice, has the requested connected state.
	 */
	private static boolean heardState(AppLogicFixture app, boolean connected) {
		for (CtBluetoothAppLogicCallbackWrapper data : app.events) {
			if (data.getEvent() == CtBluetoothAppEvents.DEVICE_STATE_CHANGED
					&& ((CtBluetoothDevice) data.getParam(0)).isConnected() == connected)
				return true;
		}
		return false;
	}

	@Test
	public void aPairedSpeakerIsConnectedAndDisconnectedAndAFailedConnectIsReported() {
		Host.bluetoothOn();
		Host.a2dp();
		Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		AppLogicFixture app = new AppLogicFixture();
		// The bonded list fills asynchronously, so the test waits for the one entry before it uses
		// index 0.
		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() == 1, 10000));
		BluetoothDevice speaker = Host.adapter().getRemoteDevice(Host.SPEAKER_ADDRESS);

		app.logic.handleConnectMenuItem(Host.SPEAKER_ADDRESS);
		assertTrue(Host.waitFor(() -> heardState(app, true), 20000));
		assertTrue(app.logic.isBondedDeviceConnected(0));
		assertTrue(app.logic.getConnectedMediaDevice().equals(speaker));

		// Clearing the events removes every earlier DEVICE_STATE_CHANGED event, so the
		// disconnected state found next must come from this disconnect.
		app.events.clear();
		app.logic.handleDisconnectMenuItem(Host.SPEAKER_ADDRESS);
		assertTrue(Host.waitFor(() -> heardState(app, false), 20000));
		assertFalse(app.logic.isBondedDeviceConnected(0));

		// its link comes back before its media does: the wait for the media is not on the main thread
		long start = System.currentTimeMillis();
		// The start time is taken before the broadcast, so the measured span includes the
		// receiver's run when the main looper is idled.
		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		// idle() runs all work queued on the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
		// Work that blocked the main looper while waiting would push the elapsed time past the
		// one-second bound.
		assertTrue(System.currentTimeMillis() - start < 1000);

		// a speaker out of reach does not connect, and the user is told
		HostBluetoothA2dp.s_outOfReach.add(Host.SPEAKER_ADDRESS);
		app.logic.handleConnectMenuItem(Host.SPEAKER_ADDRESS);
		// The expected text is built from the same resource and speaker name, so the toast
		// comparison is exact.
		String failed = Host.app().getString(R.string.msg_connect_fail, Host.SPEAKER_NAME);
		assertTrue(Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}
}

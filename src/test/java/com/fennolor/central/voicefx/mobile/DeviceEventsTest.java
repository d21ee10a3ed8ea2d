/*
 * Drives a connected speaker through revoked control, a reconnect, a link timeout, a lost name and
 * an ACL disconnect. After each event it checks the status message the screen shows. Every check
 * polls for up to 10 s because the events reach the screen asynchronously.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

	private static boolean shows(Activity screen, String message) {
		TextView status = (TextView) screen.findViewById(R.id.devicestatus);
		// The status view can be missing from a layout, which counts as not showing; contentEquals
		// compares against the CharSequence without converting it first.
		return status != null && message.contentEquals(status.getText());
	}

	private static boolean showsControls(Activity screen) {
		// Controls count as shown only when the switch view exists and the speaker reports it is
		// in control.
		return screen.findViewById(R.id.fxEnable) != null && StartApp.s_speaker.isInControl();
	}

	@Test
	public void revokeRetryLinkFailureAndDisconnectShowTheirMessages() {
		Activity screen = StartApp.launch("speaker");

		StartApp.s_speaker.revokeControl();
		// The expected text is built from the same resource with its placeholder replaced.
		String revoked = screen.getString(R.string.msg_control_permission_revoke).replace("{DEVICE_NAME}", Host.SPEAKER_NAME);
		assertTrue(Host.waitFor(() -> shows(screen, revoked), 10000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_rfcomm).getVisibility());
		screen.findViewById(R.id.btn_rfcomm).performClick();
		assertTrue(Host.waitFor(screen::isFinishing, 10000));
		// The retry button finishes this screen, so later checks use the activity StartApp.follow
		// returns.
		Activity again = StartApp.follow();
		assertTrue(Host.waitFor(() -> showsControls(again), 10000));

		StartApp.s_speaker.revokeControl();
		assertTrue(Host.waitFor(() -> shows(again, revoked), 10000));
		StartApp.s_service.timeout(Host.SPEAKER_ADDRESS, "link lost");
		String retry = again.getString(R.string.msg_guide_retry).replace("(app name)", again.getString(R.string.app_name))
				.replace("(device name)", Host.SPEAKER_NAME);
		assertTrue(Host.waitFor(() -> shows(again, retry), 10000));
		// After the timeout message, control comes back without any user action.
		assertTrue(Host.waitFor(() -> showsControls(again), 10000));

		// with the speaker's name out of reach, the message names a generic device
		BluetoothDevice speaker = Host.adapter().getRemoteDevice(Host.SPEAKER_ADDRESS);
		// Marking the speaker's media link down makes the next revoke message use the generic
		// device name.
		Host.setMediaConnected(speaker, false);
		StartApp.s_speaker.revokeControl();
		String revokedUnnamed = again.getString(R.string.msg_control_permission_revoke)
				.replace("{DEVICE_NAME}", again.getString(R.string.device_name_generic));
		assertTrue(Host.waitFor(() -> shows(again, revokedUnnamed), 10000));

		// The system broadcast is sent by hand with the speaker as its device extra.
		Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		assertTrue(Host.waitFor(() -> shows(again, again.getString(R.string.msg_device_disconnected)), 10000));
	}
}

/*
 * Toggles the VoiceFX switch off and on. It checks that the speaker's value getParam(149, 10)
 * follows the switch and that the preset controls are disabled and enabled with it. It then
 * subscribes a listener built with a dynamic proxy and checks that enabling far-end noise
 * reduction reaches that listener.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fennolor.central.voicefx.AppServices;
import com.fennolor.central.voicefx.R;
import com.fennolor.central.voicefx.device.CrystalVoice;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FxSwitchTest {

	@Test
	public void theSwitchTurnsVoiceFxOffAndOnAndThePresetsFollowIt() {
		Activity screen = StartApp.launch("speaker");

		screen.findViewById(R.id.fxEnable).performClick();
		// The first click turns the switch off, because it starts checked after launch.
		assertTrue(Host.waitFor(() -> StartApp.s_speaker.getParam(149, 10) == 0f, 10000));
		assertFalse(screen.findViewById(R.id.prof_btn_02).isEnabled());
		assertFalse(screen.findViewById(R.id.custom_fx_btn).isEnabled());
		// Disabling covers the grid button, the custom button and the list.
		assertFalse(screen.findViewById(R.id.fx_list_view).isEnabled());

		screen.findViewById(R.id.fxEnable).performClick();
		assertTrue(Host.waitFor(() -> StartApp.s_speaker.getParam(149, 10) == 1f, 10000));
		assertTrue(screen.findViewById(R.id.prof_btn_02).isEnabled());
		assertTrue(screen.findViewById(R.id.fx_list_view).isEnabled());

		// the speaker's far-end noise reduction reaches the listeners
		List<Boolean> farEnd = new CopyOnWriteArrayList<Boolean>();
		// A dynamic proxy implements every listener method without a hand-written class; only one
		// method is recorded.
		CrystalVoice.Listener listener = (CrystalVoice.Listener) Proxy.newProxyInstance(CrystalVoice.Listener.class.getClassLoader(),
				new Class<?>[] { CrystalVoice.Listener.class }, (proxy, method, args) -> {
					if (method.getName().equals("updateBTFarEndNoiseReductionEnable"))
						farEnd.add((Boolean) args[0]);
					// equals by identity and a fixed hashCode keep list lookups of the listener
					// consistent. Every other method returns null, which suits void methods.
					return method.getName().equals("equals") ? (Object) (proxy == args[0]) : method.getName().equals("hashCode") ? (Object) 0 : null;
				});
		CrystalVoice voice = AppServices.instance().deviceServices().crystalVoice();
		voice.addListener(listener);
		voice.setBTFarEndNoiseReductionEnable(true);
		// Waits up to 10 s for a true value to be delivered.
		assertTrue(Host.waitFor(() -> farEnd.contains(true), 10000));
	}
}

/*
 * Checks that choosing a voice effect preset by index writes its values to the speaker and that
 * reading the settings back returns them. DeviceFixture supplies the control and the speaker. The
 * "robot" resource array supplies the expected eight values. An index past the end must leave the
 * speaker unchanged.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceFxPresetTest {

	@Test
	public void voiceFxPresetsAreSetAndReadBack() {
		DeviceFixture device = new DeviceFixture();
		String[] names = device.control.fxNames();
		// The 18 names take indices 0 to 17, so index 10 is "Robot" and 18 is one past the end.
		assertEquals(18, names.length);
		assertEquals("Robot", names[10]);

		TypedArray robot = Host.app().getResources().obtainTypedArray(R.array.robot);
		// The eighth value (index 7) is copied out before recycle() is called, so the lambdas
		// below can still use it.
		float last = robot.getFloat(7, 0f);
		device.control.setFxPreset(10);
		// Waits up to 10 s for the speaker's parameter read with (149, 18) to equal that value
		// exactly. Exact equality works because the same float is expected to arrive unchanged.
		assertTrue(Host.waitFor(() -> device.speaker.getParam(149, 18) == last, 10000));

		GetParamCallback read = device.next(GetParamCallback.class, device.control::getFxSettings);
		assertEquals(8, read.params().length);
		for (int i = 0; i < 8; i++)
			assertEquals(robot.getFloat(i, 0f), read.params()[i].floatValue(), 0f);
		// The TypedArray is recycled only after its last read in the loop above.
		robot.recycle();

		device.control.setFxPreset(18);
		// The condition is always false, so this only runs the looper for about 200 ms, letting
		// any write caused by preset 18 arrive. The false result is ignored.
		Host.waitFor(() -> false, 200);
		assertEquals(last, device.speaker.getParam(149, 18), 0f);
	}
}

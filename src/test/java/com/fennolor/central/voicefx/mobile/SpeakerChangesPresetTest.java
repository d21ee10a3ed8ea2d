package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakerChangesPresetTest {

	private static final int[] VOICE_FX_IDS = { 11, 12, 13, 14, 15, 16, 17, 18 };

	@Test
	public void theScreenFollowsTheSpeakersOwnChanges() {
		Activity screen = StartApp.launch("speaker");

		TypedArray elf = screen.getResources().obtainTypedArray(R.array.elf);
		float[] values = new float[8];
		for (int i = 0; i < 8; i++)
			values[i] = elf.getFloat(i, 0f);
		elf.recycle();
		StartApp.s_speaker.changeParams(149, VOICE_FX_IDS, values);
		assertTrue(Host.waitFor(() -> screen.findViewById(R.id.prof_btn_13).isSelected(), 10000));

		values[0] = 0.01f;
		StartApp.s_speaker.changeParams(149, VOICE_FX_IDS, values);
		assertTrue(Host.waitFor(() -> screen.findViewById(R.id.custom_fx_btn).getVisibility() == View.VISIBLE, 10000));
		assertTrue(!screen.findViewById(R.id.prof_btn_13).isSelected());
	}
}

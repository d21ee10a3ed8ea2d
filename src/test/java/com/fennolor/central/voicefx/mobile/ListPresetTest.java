package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListPresetTest {

	private static boolean rowMarked(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((RadioButton) row.findViewById(R.id.list_radio_btn)).isChecked();
	}

	@Test
	public void aPresetFromTheListReachesTheSpeakerAndIsMarked() {
		Activity screen = StartApp.launch("speaker");
		ListView list = (ListView) screen.findViewById(R.id.fx_list_view);

		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertTrue(Host.waitFor(() -> GridPresetTest.speakerHolds(screen, R.array.robot), 10000));
		assertTrue(rowMarked(list, 10));
		assertFalse(rowMarked(list, 0));
		assertEquals(View.GONE, screen.findViewById(R.id.custom_fx_btn).getVisibility());
	}
}

/*
 * Drives the preset list on the "speaker" screen: picking a row sends that preset to the speaker,
 * and values the speaker sets itself move the radio mark. A Custom row is added only while the
 * speaker's values match no preset. Rows are read back through the adapter, so each check sees the
 * adapter's current state.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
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
		// Passing null as convertView makes the adapter build a fresh row, so its radio button
		// reflects the present state rather than a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		return ((RadioButton) row.findViewById(R.id.list_radio_btn)).isChecked();
	}

	/** The rows whose radio button is checked. */
	private static String markedRows(ListView list) {
		// Joins the string form of each checked item with commas, e.g. "Robot", or gives "" when
		// none is checked; two names would mean a double mark.
		StringBuilder marked = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowMarked(list, i))
				marked.append(marked.length() > 0 ? "," : "").append(list.getAdapter().getItem(i));
		}
		return marked.toString();
	}

	@Test
	public void aPresetFromTheListReachesTheSpeakerAndIsMarked() {
		Activity screen = StartApp.launch("speaker");
		screen.findViewById(R.id.list_grid_toggle).performClick();
		ListView list = (ListView) screen.findViewById(R.id.fx_list_view);
		// The preset count without a Custom row, used as the base for the row-count waits below.
		int presets = list.getAdapter().getCount();

		// Position and id are both 10; the test expects that row to be Robot.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertTrue(Host.waitFor(() -> GridPresetTest.speakerHolds(screen, R.array.robot), 10000));
		assertEquals("Robot", markedRows(list));
		assertEquals(View.GONE, screen.findViewById(R.id.custom_fx_btn).getVisibility());

		/* the speaker's own values match no preset: the Custom row is added and is the one marked */
		StartApp.s_speaker.changeParams(149, GridPresetTest.VOICE_FX_IDS, new float[] { 0.31f, 0.62f, 0.15f, 0.88f, 0.47f, 0.05f, 0.73f, 0.2f });
		// Waits up to 10 s for exactly one extra row.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == presets + 1, 10000));
		assertEquals("Custom", markedRows(list));

		/* back to a preset: its row is marked and the Custom row is gone */
		StartApp.s_speaker.changeParams(149, GridPresetTest.VOICE_FX_IDS, GridPresetTest.voiceFx(screen, R.array.elf));
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == presets, 10000));
		assertEquals("Elf", markedRows(list));
	}
}

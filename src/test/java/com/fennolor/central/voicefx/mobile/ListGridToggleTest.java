/*
 * Checks, on the screen launched as "speaker", that the list/grid toggle swaps the grid for the
 * list and that this choice outlives the activity being recreated.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListGridToggleTest {

	@Test
	public void theToggleSwitchesToTheListAndTheChoiceIsKept() {
		Activity screen = StartApp.launch("speaker");
		// The list starts hidden, so the grid is the layout a fresh launch shows.
		assertEquals(View.GONE, screen.findViewById(R.id.fx_list_view).getVisibility());

		screen.findViewById(R.id.list_grid_toggle).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fx_list_view).getVisibility());
		// Showing the list hides fxEnableLayout, so the two are never visible together here.
		assertEquals(View.GONE, screen.findViewById(R.id.fxEnableLayout).getVisibility());

		// recreate rebuilds the activity and follow hands back the new instance, so the checks
		// below read views built from the kept setting, not the old ones.
		StartApp.controller(screen).recreate();
		Activity again = StartApp.follow();
		assertEquals(View.VISIBLE, again.findViewById(R.id.fx_list_view).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.fxEnableLayout).getVisibility());
	}
}

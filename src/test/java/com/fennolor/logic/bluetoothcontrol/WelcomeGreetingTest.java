/*
 * Records every media source given to the player and enables the welcome message. A greeting whose
 * audio set is missing leaves the play stage at 0 right after the call. A greeting whose audio is
 * present is at stage 2 right after the call and returns to 0 once both greetings have sent two
 * sources to the player.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGreetingTest {

	@Test
	public void theGreetingPlaysItsAudioFilesInTurn() {
		List<DataSource> played = new ArrayList<DataSource>();
		// Each source the player is given is recorded and described as lasting 100 ms with no
		// preparation delay, so playback finishes quickly.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		Host.bluetoothOn();
		Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		AppLogicFixture app = new AppLogicFixture();
		app.logic.setWelcomeMessageState(true);
		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() == 1, 10000));

		// a greeting whose audio is missing ends at once, and does not keep the next one from playing
		app.logic.setWelcomeAudioFileSetting("nowhere", "en");
		app.logic.startSpeak(app.logic.getBondedDevice(0), true);
		// Stage 0 right after the call shows that the missing audio left no stage behind to block
		// the next greeting.
		assertEquals(0, app.logic.m_welcomeMessagePlayStage);
		app.logic.setWelcomeAudioFileSetting("welcome", "en");
		app.logic.startSpeak(app.logic.getBondedDevice(0), true);
		assertEquals(2, app.logic.m_welcomeMessagePlayStage);
		// The stage returns to 0 only after playback completes, which the short media duration
		// makes quick.
		assertTrue(Host.waitFor(() -> app.logic.m_welcomeMessagePlayStage == 0, 10000));
		// Exactly two sources reached the player over both greetings together.
		assertEquals(2, played.size());
	}
}

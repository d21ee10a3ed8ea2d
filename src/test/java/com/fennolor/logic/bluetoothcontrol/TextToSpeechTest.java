/*
 * Drives the speech callback for a state and completes the speech engine's initialisation by hand,
 * then checks the result. With US English available, the user-triggered message is spoken. With no
 * language registered, the no-voice toast is shown instead. A later connect greeting is still
 * spoken with the user-triggered text, and audio focus is released.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

	/** Asks for the message of the state and lets the speech engine start. */
	private static void request(int state) {
		// The string arguments are passed unchanged for each state the test requests.
		CtBluetoothControlTextToSpeech.ttsCallBack(Host.app(), state, "Monday", Host.SPEAKER_NAME);
		// The engine instance appears asynchronously, so the test waits for it before taking its
		// init listener.
		assertTrue(Host.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 10000));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling the init listener with SUCCESS by hand lets the code under test continue as it
		// would on a ready engine.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@Test
	public void theGreetingIsSpokenOrTheUserToldThereIsNoVoice() {
		// Registering Locale.US as available lets the engine's language check succeed.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		request(CtBluetoothControlTextToSpeech.STATE_USER_TRIGGERED);
		assertEquals(Host.app().getString(R.string.user_triggered_msg),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// reset() clears the registered languages, so this request finds no usable voice and the
		// toast is expected.
		ShadowTextToSpeech.reset();
		request(CtBluetoothControlTextToSpeech.STATE_CONNECT);
		assertEquals(Host.app().getString(R.string.no_tts_toast), ShadowToast.getTextOfLatestToast());

		// the greeting that could not be spoken does not block the next one, which gives the audio focus back
		ShadowTextToSpeech.reset();
		// US English is registered again after the reset, so the third request has a voice to
		// speak with.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		request(CtBluetoothControlTextToSpeech.STATE_CONNECT);
		assertEquals(Host.app().getString(R.string.user_triggered_msg),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// Audio focus may be released after speaking ends, so the abandoned listener is awaited
		// rather than checked at once.
		assertTrue(Host.waitFor(() -> shadowOf(audio).getLastAbandonedAudioFocusListener() != null, 10000));
	}
}

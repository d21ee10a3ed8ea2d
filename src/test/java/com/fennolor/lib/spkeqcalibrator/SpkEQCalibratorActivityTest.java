/*
 * Runs a full calibration from the button. It first writes, under external storage's
 * RoomCalibration folder, a 48 kHz recording that MicrophoneStandIn hears in BASS_ROOM and a flat
 * microphone file. It then checks the console lines the activity prints.
 */
package com.fennolor.lib.spkeqcalibrator;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.fennolor.host.Host;
import com.fennolor.host.MicrophoneStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpkEQCalibratorActivityTest {

	@Test
	public void calibratingTheTestRecordingShowsResponseCoefficientsAndTransferBlock() throws Exception {
		File base = new File(Environment.getExternalStorageDirectory(), "RoomCalibration");
		MicrophoneStandIn.writeWav(new File(base, "test/signals/playrec_testvector0.wav"),
				MicrophoneStandIn.hear(48000, MicrophoneStandIn.BASS_ROOM, 1f), 48000);
		// The calibration file name carries Build.MODEL, so it matches the device the test runs
		// on.
		MicrophoneStandIn.writeFlatCalibration(new File(base, "mic_calibration/microphone_" + Build.MODEL + ".frd"));

		SpkEQCalibratorActivity screen = Robolectric.buildActivity(SpkEQCalibratorActivity.class).setup().get();
		screen.findViewById(R.id.calibrateBtn).performClick();

		TextView console = (TextView) screen.findViewById(R.id.callbackText);
		// Waits up to 30 s for the Compress Coeff Length line and treats it as the sign that the
		// run is done; the other checks read the text from then on.
		assertTrue(Host.waitFor(() -> console.getText().toString().contains("Compress Coeff Length:"), 30000));
		String text = console.getText().toString();
		assertTrue(text, text.contains("Analyzing...\n"));
		assertTrue(text, text.contains("Data Ready.\n"));
		// (?s) lets .* span lines; the pattern needs exactly five space-separated numbers straight
		// after the colon, then a newline.
		assertTrue(text, text.matches("(?s).*Frequency Response:(-?[0-9.]+ ){4}-?[0-9.]+\n.*"));
		assertTrue(text, text.matches("(?s).*Coefficients:(-?[0-9.]+ ){4}-?[0-9.]+\n.*"));
		// The length must be a positive number without a leading zero, followed by uppercase hex
		// digits and spaces.
		assertTrue(text, text.matches("(?s).*Compress Coeff Length:[1-9][0-9]* data:[0-9A-F ]+\n.*"));
	}
}

/*
 * Sets each speaker setting and reads it back through its callback. The settings are the
 * voice-focus button, the headphones configuration, the LED colour data, two data-store slots (one
 * holding a UUID, one an int) and auto-connect. It also checks which configurations and LED
 * controls are supported.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {

	@Test
	public void buttonsConfigurationLedDataStoreAndAutoConnectAreSetAndReadBack() {
		DeviceFixture device = new DeviceFixture();
		DeviceControl control = device.control;

		assertTrue(control.isButtonSupported(DeviceControl.BUTTON_VOICE_FOCUS));
		control.setButton(DeviceControl.BUTTON_VOICE_FOCUS, true);
		GetHardwareButtonCallback buttons = device.next(GetHardwareButtonCallback.class, control::getButtonStates);
		// Only the voice-focus button was set, so the state is expected to equal its mask exactly.
		assertEquals(DeviceControl.BUTTON_MASK_VOICE_FOCUS, buttons.state());

		assertTrue(control.isSpeakerConfigurationSupported(DeviceControl.SPEAKER_CONFIGURATION.HEADPHONES));
		// The 5.1 configuration is reported as unsupported, while headphones are supported.
		assertFalse(control.isSpeakerConfigurationSupported(DeviceControl.SPEAKER_CONFIGURATION.MULTI_CHANNEL_5_1));
		control.setSpeakerConfiguration(DeviceControl.SPEAKER_CONFIGURATION.HEADPHONES);
		SpeakerConfigurationCallback configuration = device.next(SpeakerConfigurationCallback.class, control::getSpeakerConfiguration);
		assertEquals(DeviceControl.SPEAKER_CONFIGURATION.HEADPHONES, configuration.speakerConfiguration());

		assertTrue(control.isLEDControlSupported(DeviceControl.LED_CONTROL.COLOUR));
		control.setLEDControlData(DeviceControl.LED_CONTROL.COLOUR, 0xFF8800);
		LEDControlCallback led = device.next(LEDControlCallback.class, () -> control.getLEDControlData(DeviceControl.LED_CONTROL.COLOUR));
		assertEquals(DeviceControl.LED_CONTROL.COLOUR, led.ledControl());
		// The LED data is expected back unchanged, as the same integer that was set.
		assertEquals(0xFF8800, led.ledData());

		UUID id = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
		// Slot 1 holds a UUID and slot 2 an int, and each is read back through its own typed
		// accessor.
		control.setDataStore((short) 1, id);
		assertEquals(id, device.next(DataStoreCallback.class, () -> control.getDataStore((short) 1)).uuidData());
		control.setDataStore((short) 2, 7);
		assertEquals(7, device.next(DataStoreCallback.class, () -> control.getDataStore((short) 2)).intData());

		assertTrue(control.supportAutoConnect());
		control.setAutoConnect(false);
		// Auto-connect, once turned off, is reported as disabled.
		assertFalse(device.next(AutoConnectCallback.class, control::getAutoConnect).enable());
	}
}

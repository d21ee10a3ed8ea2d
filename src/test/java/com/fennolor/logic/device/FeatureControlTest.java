/*
 * Checks the speaker's feature table: ANC is supported with read-write permission, the AAC codec
 * is not supported, and the siren requires a reset. After ANC is turned on, the reported status is
 * expected to equal the ANC mask.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.lib.soundcoreMgr.stFeatureControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureControlTest {

	@Test
	public void featureControlStatusIsSetAndReadBack() {
		DeviceFixture device = new DeviceFixture();
		DeviceControl control = device.control;
		assertTrue(control.isFeatureControlSupported(stFeatureControl.Feature.ANC));
		assertFalse(control.isFeatureControlSupported(stFeatureControl.Feature.AAC_CODEC));
		assertEquals(stFeatureControl.Permission.READ_WRITE, control.getFeatureControlPermission(stFeatureControl.Feature.ANC));
		assertTrue(control.getFeatureControlRequireReset(stFeatureControl.Feature.SIREN));

		control.setFeatureControlState(stFeatureControl.Feature.ANC, true);
		GetFeatureControlStatusCallback status = device.next(GetFeatureControlStatusCallback.class, control::getFeatureControlStatus);
		// Only ANC was turned on, so the status is expected to be exactly the ANC mask and nothing
		// more.
		assertEquals(DeviceControl.FEATURE_CONTROL_MASK_ANC, status.status());
	}
}

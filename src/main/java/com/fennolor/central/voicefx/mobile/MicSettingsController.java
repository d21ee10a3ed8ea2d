/*
 * Forwards readiness of the voice FX preset settings to one listener: show() subscribes this
 * object to the device services' preset settings, hide() unsubscribes, and each voiceFXPresetReady
 * callback calls micProfileReady on the listener, if one is set.
 */
package com.fennolor.central.voicefx.mobile;

import android.app.Activity;

import com.fennolor.central.voicefx.AppServices;
import com.fennolor.central.voicefx.device.DeviceServices;
import com.fennolor.central.voicefx.device.VoiceFXPresetSettings;

public class MicSettingsController implements VoiceFXPresetSettings.Listener {
  interface Listener {
    void micProfileReady();
  }

  private DeviceServices mServices = null;
  private Listener mMicReadyListener = null;

  public MicSettingsController(Activity activity) {
    mServices = AppServices.instance().deviceServices();
  }

  /**
   * Replaces any earlier listener, so only the last one passed here is notified.
   */
  public void addListener(Listener listener) {
    mMicReadyListener = listener;
  }

  public void show() {
    mServices.voiceFXPresetSettings().addListener(this);
  }

  public void hide() {
    mServices.voiceFXPresetSettings().removeListener(this);
  }

  @Override
  public void voiceFXPresetReady() {
    if (mMicReadyListener != null) {
      mMicReadyListener.micProfileReady();
    }
  }
}

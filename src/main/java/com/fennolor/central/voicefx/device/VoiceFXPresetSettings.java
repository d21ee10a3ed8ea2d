package com.fennolor.central.voicefx.device;

import com.fennolor.central.voicefx.R;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.device.DeviceControl;
import com.fennolor.logic.device.VFXPresetCallback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/*
* The VoiceFX presets as the screen shows them: their icons, and a notice once the
* device has reported its active preset for the first time.
*/
public class VoiceFXPresetSettings {
	private static final String TAG = "VoiceFXPresetSettings";

	public interface Listener {
		void voiceFXPresetReady();
	}

	/* Icons in the order of the device's preset list (voice_fx_names) */
	private static final int[] LIST_ICONS = { R.drawable.list_nuetral, R.drawable.list_female_to_male,
			R.drawable.list_male_to_female, R.drawable.list_scrappy_kid, R.drawable.list_elderly, R.drawable.list_orc,
			R.drawable.list_elf, R.drawable.list_dwarf, R.drawable.list_alien_brute, R.drawable.list_alien_infiltrator,
			R.drawable.list_robot, R.drawable.list_marine, R.drawable.list_emo, R.drawable.list_unstable,
			R.drawable.list_from_up_north, R.drawable.list_deep_voice, R.drawable.list_munchkin, R.drawable.list_demon };
	private static final int[] TILE_ICONS = { R.drawable.tile_nuetral, R.drawable.tile_female_to_male,
			R.drawable.tile_male_to_female, R.drawable.tile_scrappy_kid, R.drawable.tile_elderly, R.drawable.tile_orc,
			R.drawable.tile_elf, R.drawable.tile_dwarf, R.drawable.tile_alien_brute, R.drawable.tile_alien_infiltrator,
			R.drawable.tile_robot, R.drawable.tile_marine, R.drawable.tile_emo, R.drawable.tile_unstable,
			R.drawable.tile_from_up_north, R.drawable.tile_deep_voice, R.drawable.tile_munchkin, R.drawable.tile_demon };

	private final SharedObserverListeners<Listener> mListeners;
	private final StaticReadyHandler sReadyHandler = new StaticReadyHandler(this);
	private boolean mReady = false;

	VoiceFXPresetSettings(DeviceControl control) {
		mListeners = new SharedObserverListeners<Listener>(control, mObserver);
	}

	public void addListener(Listener listener) {
		mListeners.addListener(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.removeListener(listener);
	}

	void cleanupListeners() {
		mListeners.cleanupListeners();
	}

	/**
	 * @param list true for the list's icon, false for the grid's tile
	 * @param index the preset, or -1 for Custom settings
	 */
	public int getVoiceFXProfileResources(boolean list, int index) {
		if (index < 0 || index >= TILE_ICONS.length) {
			return list ? R.drawable.list_custom : R.drawable.tile_custom;
		}
		return list ? LIST_ICONS[index] : TILE_ICONS[index];
	}

	private Observer mObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof VFXPresetCallback && !mReady) {
				mReady = true;
				sReadyHandler.sendEmptyMessage(0);
			}
		}
	};

	/* Tells the listeners on the main thread, where they update the screen. */
	static class StaticReadyHandler extends Handler {
		private final WeakReference<VoiceFXPresetSettings> mTarget;

		StaticReadyHandler(VoiceFXPresetSettings target) {
			super(Looper.getMainLooper());
			mTarget = new WeakReference<VoiceFXPresetSettings>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			VoiceFXPresetSettings target = mTarget.get();
			if (target != null) {
				CtUtilityLogger.v(TAG, "voiceFXPresetReady()");
				for (Listener listener : target.mListeners.getCopy()) {
					listener.voiceFXPresetReady();
				}
			}
		}
	}
}

/*
 * Shows the preset names in a list, one row per name, with an icon, the name and a radio button
 * for the selected row. Rows below the count fixed at construction get a preset icon by position,
 * and rows added later get the custom icon. The selected index and the enabled flag are shared by
 * every row. The add and remove methods keep the selection in step with the list and redraw it.
 */
package com.fennolor.central.voicefx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennolor.central.voicefx.device.DeviceServices;

import java.util.List;

/*
* The VoiceFX presets as a list: icon, name and a radio button for the active one.
*/
public class FxAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final List<String> mNames;
	private final DeviceServices mServices;
	private final int mNumPresets;
	private int mCurrentSelectedIndex = -1;
	private boolean mEnabled = true;

	public FxAdapter(Activity activity, List<String> names, DeviceServices services) {
		mActivity = activity;
		// The caller's list is stored as it is, so the add and remove methods change the caller's
		// list too.
		mNames = names;
		mServices = services;
		// Fixed here, so names added later count as custom rows in getView.
		mNumPresets = names.size();
	}

	/**
	 * Does not redraw by itself; the caller must call notifyDataSetChanged, which add and remove
	 * already do.
	 */
	public void setmCurrentSelectedIndex(int index) {
		mCurrentSelectedIndex = index;
	}

	public void setmEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void removeFromList(String name) {
		// The index is taken before removal so the selection can be shifted. With 3 selected,
		// removing row 1 gives 2, removing row 3 gives -1, and removing a later row leaves 3.
		int index = mNames.indexOf(name);
		// An absent name returns false and leaves the selection and view untouched.
		if (mNames.remove(name)) {
			if (index < mCurrentSelectedIndex) {
				mCurrentSelectedIndex--;
			} else if (index == mCurrentSelectedIndex) {
				mCurrentSelectedIndex = -1;
			}
			notifyDataSetChanged();
		}
	}

	/* Adds the name unless it is there and marks its row; returns its position. */
	public int addToList(String name) {
		int index = mNames.indexOf(name);
		if (index < 0) {
			mNames.add(name);
			index = mNames.size() - 1;
		}
		mCurrentSelectedIndex = index;
		notifyDataSetChanged();
		return index;
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return mEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: mActivity.getLayoutInflater().inflate(R.layout.list_view_item, parent, false);
		// Positions at or past mNumPresets pass -1, which gives the custom icon.
		boolean isPreset = position < mNumPresets;
		((ImageView) view.findViewById(R.id.list_icon)).setImageResource(
				mServices.voiceFXPresetSettings().getVoiceFXProfileResources(true, isPreset ? position : -1));
		((TextView) view.findViewById(R.id.list_txt)).setText(mNames.get(position));
		RadioButton radio = (RadioButton) view.findViewById(R.id.list_radio_btn);
		radio.setChecked(position == mCurrentSelectedIndex);
		view.setEnabled(mEnabled);
		radio.setEnabled(mEnabled);
		return view;
	}
}

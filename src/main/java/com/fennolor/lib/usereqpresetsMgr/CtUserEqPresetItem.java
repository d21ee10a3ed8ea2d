/*
 * Holds one user EQ preset of a preamp value and ten band values, tied to a device ID and a name,
 * and carries it across Android Parcels. writeToParcel and the private Parcel constructor must
 * read and write the same fields in the same order, or the fields shift on restore. CREATOR is the
 * factory that Parcel uses to rebuild instances.
 */
package com.fennolor.lib.usereqpresetsMgr;

import android.os.Parcel;
import android.os.Parcelable;

public class CtUserEqPresetItem implements Parcelable {
	/**
	 * Every int field defaults to -1 and every string to null; the preset ID stays -1 unless the
	 * ID constructor or setPresetID sets it.
	 */
	int m_presetID = -1;
	String m_deviceID = null;
	String m_presetName = null;
	int m_preamp = -1;
	int m_band0 = -1;
	int m_band1 = -1;
	int m_band2 = -1;
	int m_band3 = -1;
	int m_band4 = -1;
	int m_band5 = -1;
	int m_band6 = -1;
	int m_band7 = -1;
	int m_band8 = -1;
	int m_band9 = -1;

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: ID, device, name, preamp, then
	 * bands 0 to 9.
	 */
	private CtUserEqPresetItem(Parcel in) {
		m_presetID = in.readInt();
		m_deviceID = in.readString();
		m_presetName = in.readString();
		m_preamp = in.readInt();
		m_band0 = in.readInt();
		m_band1 = in.readInt();
		m_band2 = in.readInt();
		m_band3 = in.readInt();
		m_band4 = in.readInt();
		m_band5 = in.readInt();
		m_band6 = in.readInt();
		m_band7 = in.readInt();
		m_band8 = in.readInt();
		m_band9 = in.readInt();
	}

	/**
	 * Parcelable needs this public static field named CREATOR to rebuild items and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<CtUserEqPresetItem> CREATOR = new Parcelable.Creator<CtUserEqPresetItem>() {

		@Override
		public CtUserEqPresetItem createFromParcel(Parcel in) {
			return new CtUserEqPresetItem(in);
		}

		@Override
		public CtUserEqPresetItem[] newArray(int size) {
			return new CtUserEqPresetItem[size];
		}

	};

	/**
	 * Leaves the preset ID at -1, so callers must give it an ID later through setPresetID.
	 */
	public CtUserEqPresetItem(String deviceID, String presetName, int preamp, int band0, int band1, int band2, int band3, int band4,
			int band5, int band6, int band7, int band8, int band9) {
		this.m_deviceID = deviceID;
		this.m_presetName = presetName;
		this.m_preamp = preamp;
		this.m_band0 = band0;
		this.m_band1 = band1;
		this.m_band2 = band2;
		this.m_band3 = band3;
		this.m_band4 = band4;
		this.m_band5 = band5;
		this.m_band6 = band6;
		this.m_band7 = band7;
		this.m_band8 = band8;
		this.m_band9 = band9;
	}

	public int getPresetID() {
		return m_presetID;
	}

	public void setPresetID(int presetID) {
		this.m_presetID = presetID;
	}

	public String getDeviceID() {
		return this.m_deviceID;
	}

	public String getPresetName() {
		return this.m_presetName;
	}

	public int getPreamp() {
		return this.m_preamp;
	}

	public int getBand0() {
		return this.m_band0;
	}

	public int getBand1() {
		return this.m_band1;
	}

	public int getBand2() {
		return this.m_band2;
	}

	public int getBand3() {
		return this.m_band3;
	}

	public int getBand4() {
		return this.m_band4;
	}

	public int getBand5() {
		return this.m_band5;
	}

	public int getBand6() {
		return this.m_band6;
	}

	public int getBand7() {
		return this.m_band7;
	}

	public int getBand8() {
		return this.m_band8;
	}

	public int getBand9() {
		return this.m_band9;
	}

	/**
	 * Chains to the constructor without an ID for all other fields, then stores the given preset
	 * ID.
	 */
	public CtUserEqPresetItem(int presetID, String deviceID, String presetName, int preamp, int band0, int band1, int band2, int band3,
			int band4, int band5, int band6, int band7, int band8, int band9) {
		this(deviceID, presetName, preamp, band0, band1, band2, band3, band4, band5, band6, band7, band8, band9);
		this.m_presetID = presetID;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only ints and strings, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any field added here must also be read at the same place in the Parcel constructor.
		out.writeInt(m_presetID);
		out.writeString(m_deviceID);
		out.writeString(m_presetName);
		out.writeInt(m_preamp);
		out.writeInt(m_band0);
		out.writeInt(m_band1);
		out.writeInt(m_band2);
		out.writeInt(m_band3);
		out.writeInt(m_band4);
		out.writeInt(m_band5);
		out.writeInt(m_band6);
		out.writeInt(m_band7);
		out.writeInt(m_band8);
		out.writeInt(m_band9);
	}

}

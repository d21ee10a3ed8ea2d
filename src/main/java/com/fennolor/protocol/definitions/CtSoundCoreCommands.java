/*
 * Defines the integer command codes of a device protocol, grouped by feature module in the
 * comments above each group. The values are plain constants with no behaviour. Declaration order
 * is not numeric order, and both hex and decimal literals are used. No two constants share a
 * value, and all lie between 0x01 and 0x51, so each fits in one unsigned byte.
 */
package com.fennolor.protocol.definitions;

public class CtSoundCoreCommands {
	// Implementation layer commands
	public static final int SOUNDCORE_COMMAND_PROTOCOLVER = 0x01;
	public static final int SOUNDCORE_COMMAND_ACKNOWLEDGE = 0x02;
	public static final int SOUNDCORE_COMMAND_MAXPAYLOAD = 0x03;
	public static final int SOUNDCORE_COMMAND_SUBFEATURESUPPORT = 0x10;
	/**
	 * Declared after 0x10 though smaller; codes 0x04 and 0x09 to 0x0F are not defined here.
	 */
	public static final int SOUNDCORE_COMMAND_FEATURESUPPORT = 0x05;

	// Device Management Feature module commands
	public static final int SOUNDCORE_COMMAND_CONTROLREQ = 0x06;
	public static final int SOUNDCORE_COMMAND_DEVICEINFO = 0x07;
	public static final int SOUNDCORE_COMMAND_COMMITSETTING = 0x08;

	// Parameter Feature module commands 11 - 1F
	public static final int SOUNDCORE_COMMAND_GETPARAMDEFAULT = 0x13;
	/**
	 * The parameter codes run from 0x11 to 0x15, with the default query, 0x13, declared first.
	 */
	public static final int SOUNDCORE_COMMAND_GETPARAM = 0x11;
	public static final int SOUNDCORE_COMMAND_SETPARAM = 0x12;
	public static final int SOUNDCORE_COMMAND_GETPARAMCONFIG = 0x14;
	public static final int SOUNDCORE_COMMAND_GETPARAMCUSTOMIZATIONQUERY = 0x15;

	// Audio Feature module commands 23 - 27
	public static final int SOUNDCORE_COMMAND_AUDIOLEVEL = 0x23;
	public static final int SOUNDCORE_COMMAND_AUDIOMUTE = 0x24;
	public static final int SOUNDCORE_COMMAND_GETAUDIOCONTROLNAME = 0x25;

	// Hardware Control Feature module commands
	public static final int SOUNDCORE_COMMAND_HARDWAREBUTTON = 0x26;
	public static final int SOUNDCORE_COMMAND_BATTERYLEVEL = 0x27;
	public static final int SOUNDCORE_COMMAND_BATTERYSTATUS = 0x28;
	public static final int SOUNDCORE_COMMAND_SPEAKERCONFIGURATION = 0x29;
	/**
	 * 0x30 and 0x31 sit directly below the room calibration codes that follow, which are written
	 * in decimal.
	 */
	public static final int SOUNDCORE_COMMAND_ADVANCEDSUBFEATURE = 0x30;
	public static final int SOUNDCORE_COMMAND_BLUETOOTHAUTOCONNECT = 0x31;

	// Room Calibration Commands
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONSETUPPARAM = 50;
	/**
	 * In hex, this group's 50 to 54 are 0x32 to 0x36, continuing straight on from 0x31.
	 */
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONSWEEPTONE = 51;
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP = 52;
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET = 53;
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET = 54;
	/**
	 * 56 is 0x38; the skipped 55, or 0x37, is the pass-through code in the vendor group below.
	 */
	public static final int SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME = 56;

	// Vendor specific commands
	public static final int SOUNDCORE_COMMAND_I2CPASSTHROUGH = 55;
	/**
	 * 58 is 0x3A, one above the 0x39 feature control code declared further down.
	 */
	public static final int SOUNDCORE_COMMAND_LEDCONTROL = 58;
	/**
	 * The hex codes in this group from 0x16 to 0x22 fill the gaps between the parameter codes,
	 * which end at 0x15, and the audio codes, which start at 0x23.
	 */
	public static final int SOUNDCORE_COMMAND_AVATARID = 0x1D;
	public static final int SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE = 0x1A;
	public static final int SOUNDCORE_COMMAND_GETDEFAULTPROFILE = 0x1E;
	public static final int SOUNDCORE_COMMAND_GETPROFILEDETAILS = 0x1F;
	public static final int SOUNDCORE_COMMAND_HARDWARESUBFEATURE = 0x20;
	public static final int SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES = 0x22;
	public static final int SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION = 0x21;
	public static final int SOUNDCORE_COMMAND_GETMALCOLMPROFILEINFORMATION = 0x19;
	public static final int SOUNDCORE_COMMAND_MALCOLMPROFILEDATA = 0x16;
	public static final int SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE = 0x1C;
	/**
	 * 0x51 is the highest value in this class.
	 */
	public static final int SOUNDCORE_COMMAND_DATASTORE = 0x51;
	public static final int SOUNDCORE_COMMAND_FEATURECONTROL = 0x39;

	// Multi-Source Sync MUDevice Commands
	public static final int SOUNDCORE_COMMAND_MSS_DEVICESTATUS = 0x41;
	public static final int SOUNDCORE_COMMAND_MSS_SUBFEATURESUPPORT = 0x42;
	public static final int SOUNDCORE_COMMAND_MSS_DEVICEFIRMWAREVERSION = 0x43;

	public static final int SOUNDCORE_COMMAND_MSS_DEVICEADDRESSID = 0x44;

	/**
	 * 0x45, the gap between these two codes, is the start-linking code declared at the end under
	 * the API group.
	 */
	public static final int SOUNDCORE_COMMAND_MSS_MUDEVICEINFO = 0x46;
	public static final int SOUNDCORE_COMMAND_MSS_CONFIGUREDEVICE = 0x47;
	public static final int SOUNDCORE_COMMAND_MSS_UIACKNOWLEDGMENT = 0x48;
	public static final int SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING = 0x49;
	public static final int SOUNDCORE_COMMAND_MSS_TOGGLELINKOFFMODE = 0x4A;
	public static final int SOUNDCORE_COMMAND_MSS_TOGGLELINKPARTYMODE = 0x4B;
	public static final int SOUNDCORE_COMMAND_MSS_RESETCONFIGURATION = 0x4C;
	public static final int SOUNDCORE_COMMAND_MSS_MUTEDEVICE = 0x4D;
	// Multi-Source Sync API Commands
	public static final int SOUNDCORE_COMMAND_MSS_STARTAPPSLINKING = 0x45;
}

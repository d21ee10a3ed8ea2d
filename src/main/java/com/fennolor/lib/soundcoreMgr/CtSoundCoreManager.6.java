package com.fennolor.lib.soundcoreMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Message;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class CtSoundCoreManager extends Observable implements Observer
{
	//------------------------------------------------------------
	// Private Constants and Variables
	//------------------------------------------------------------

	private static final int[] m_geqPresetList = new int[] {
		R.array.flat, R.array.acoustic, R.array.classical, R.array.country, R.array.dance, R.array.jazz,
		R.array.new_age, R.array.pop, R.array.rock, R.array.vocal
	};

	private static final int MALCOLM_VFXPRESETS_NUMPARAM = m_vfxParams.length;
	private static final int MALCOLM_GEQPRESETS_NUMPARAM = m_geqParams.length;
	private static final int MALCOLM_MICEQPRESETS_NUMPARAM = m_miceqParams.length;

	private static CtSoundCoreManager.StaticNotificationHandler s_NotificationHandler = null;
	
	private int m_vfxActivePreset = 0;
	private int m_geqActivePreset = 0;
	private int m_miceqActivePreset = 0;
	
	private boolean m_IsSubFeature_BTModularSystemSetupSupported = false;
	private int		m_CalibrationNumPresets = 0;
	private ArrayList<stRoomCalibrationPresetInfo> m_CalibrationPresets = new ArrayList<stRoomCalibrationPresetInfo>();
	private boolean m_IsSubFeature_MSS_UIAckSupported = false;
	private boolean m_ModularSystemSetupIsInit = false;

	private ResponseThread m_ResponseThread = null;
	
	private Context m_Context = null;
	private BroadcastReceiver mBroadcastReceiver = null;
	
	public enum EVENT 
	{
		CONTROL_STATE_CHANGED,
		CONTROL_STATE_REVOKED,
		CONTROL_STATE_ERROR,
		RFCOMM_CONNECT_FAILURE,
		RFCOMM_DEVICE_SWITCH,
		QUERY_FEATURE_COMPLETE,
		VFX_PRESET_READY,
		INIT_SPEAKER_PROFILES_COMPLETE,
		INIT_MICROPHONE_PROFILES_COMPLETE,
		INIT_ROOM_CALIBRATION_COMPLETE,
		INIT_MODULAR_SYSTEM_SETUP_COMPLETE,
		EQ_PRESET_UPDATED,
		MIC_EQ_PRESET_READY
	}
	
	//------------------------------------------------------------
	// Public Functions APIs
	//------------------------------------------------------------
	
	//
	// Room Calibration APIs
	//

	/**
	 *	Send RoomCal commands - Set Preset Name.
	 *	@param		- index of room calibration preset (zero-based index)
	 *	@param		- new name of the preset, sent as UTF-16LE
	 */
	public void setRoomCalibrationPresetName(int index, String name)
	{
		if(name.length() > 0 && index >= 0 && index < m_CalibrationNumPresets)
		{
			try
			{
				byte[] nameBytes = name.getBytes("UTF-16LE");
				// 6-byte header (preset index and name length) followed by the name bytes
				byte[] parameters = new byte[nameBytes.length + 6];
				parameters[0] = 0;
				parameters[1] = (byte)index;
				parameters[2] = 0;
				parameters[3] = (byte)nameBytes.length;
				parameters[4] = (byte)nameBytes.length;
				parameters[5] = 0;
				System.arraycopy(nameBytes, 0, parameters, 6, nameBytes.length);
				sendCommandRfcomm(56, parameters, parameters.length);
				commitSettingsToDevice();
				m_CalibrationPresets.get(index).setName(name);
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 *	Send RoomCal commands - Set Preset.
	 *	@param		- index of room calibration preset (zero-based index)
	 */
	public void setRoomCalibrationPreset(int index)
	{
		byte[] parameters = new byte[]{0,(byte)index};
		sendCommandRfcomm(54, parameters, parameters.length);
		commitSettingsToDevice();
	}

	/**
	 *	Send RoomCal commands - Get Active Preset
	 */
	public void getActiveRoomCalibrationPreset()
	{
		byte[] parameters = new byte[]{1};
		sendCommandRfcomm(54, parameters, parameters.length);
	}

	//
	// Modular System Setup APIs
	//
	
	public void initModularSystemSetup()
	{
		if(m_IsSubFeature_BTModularSystemSetupSupported == true)
		{
			if(m_ModularSystemSetupIsInit == false)
			{
				queryMSSSubFeatures();
			}
			else
			{
				giveNotification(EVENT.INIT_MODULAR_SYSTEM_SETUP_COMPLETE);
			}
		}
	}

	public void queryMSSDeviceStatus()
	{
		sendCommandRfcomm(65, null, 0);
	}

	private void queryMSSSubFeatures()
	{
		sendCommandRfcomm(66, null, 0);
	}

	public boolean supportMSS_UIAckSupported()
	{
		return m_IsSubFeature_MSS_UIAckSupported;
	}

	public void queryMSSDeviceAddress(int side)
	{
		byte[] parameters = new byte[]{0,(byte)side};
		sendCommandRfcomm(68, parameters, parameters.length);
	}

	public void startMSSAppsLinking()
	{
		sendCommandRfcomm(69, null, 0);
	}

	public void searchMSSMUDevices(int type)
	{
		searchMSSMUDevices(type, 0L, 0);
	}

	public void searchMSSMUDevices(int type,long btAddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(type&0xFF),
				(byte)((type>>8)&0xFF),
				(byte)(btAddr&0xFF),
				(byte)((btAddr>>8)&0xFF),
				(byte)((btAddr>>16)&0xFF),
				(byte)((btAddr>>24)&0xFF),
				(byte)((btAddr>>32)&0xFF),
				(byte)((btAddr>>40)&0xFF),
				(byte)((btAddr>>48)&0xFF),
				(byte)((btAddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};

		sendCommandRfcomm(70, parameters, parameters.length);
	}

	public void configureMSSDevice(int deviceID, int deviceMode, long btaddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(deviceID&0xFF),
				(byte)((deviceID>>8)&0xFF),
				(byte)0,
				(byte)(deviceMode&0xFF),
				(byte)(btaddr&0xFF),
				(byte)((btaddr>>8)&0xFF),
				(byte)((btaddr>>16)&0xFF),
				(byte)((btaddr>>24)&0xFF),
				(byte)((btaddr>>32)&0xFF),
				(byte)((btaddr>>40)&0xFF),
				(byte)((btaddr>>48)&0xFF),
				(byte)((btaddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};


		sendCommandRfcomm(71, parameters, parameters.length,2);
	}

	public void setMSSUIAcknowledgement(int ackDestObjs, int ackStatus, int mode, long btaddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(ackDestObjs&0xFF),
				(byte)((ackDestObjs>>8)&0xFF),
				(byte)(ackStatus&0xFF),
				(byte)(mode&0xFF),
				(byte)(btaddr&0xFF),
				(byte)((btaddr>>8)&0xFF),
				(byte)((btaddr>>16)&0xFF),
				(byte)((btaddr>>24)&0xFF),
				(byte)((btaddr>>32)&0xFF),
				(byte)((btaddr>>40)&0xFF),
				(byte)((btaddr>>48)&0xFF),
				(byte)((btaddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};

		sendCommandRfcomm(72, parameters, parameters.length);
	}

	public void stopMSSAppsLinking()
	{
		sendCommandRfcomm(73, null, 0);
	}

	public void toggleMSSLinkOffMode(int mode)
	{
		byte[] parameters = new byte[]{(byte)mode};
		sendCommandRfcomm(74, parameters, parameters.length);
	}

	public void toggleMSSLinkPartyMode(int mode)
	{
		byte[] parameters = new byte[]{(byte)mode};
		sendCommandRfcomm(75, parameters, parameters.length);
	}

	public void resetMSSConfiguration()
	{
		sendCommandRfcomm(76, null, 0);
	}

	/**
	 * @param muteWhat - which device to mute
	 * @param role	   - target device
	 */
	public void muteMSSDevice(int muteWhat, int role)
	{
		byte[] parameters = new byte[]{0,(byte)muteWhat,(byte)role};
		sendCommandRfcomm(77, parameters, parameters.length);
	}

	/**
	 * Get data store value
	 * @param index  - data store index
	 */
	public void getDataStore(short index) {
		byte[] parameters = new byte[]{0x01, (byte)index};
		sendCommandRfcomm(81, parameters, parameters.length);
	}

	/**
	 * Set data store Uuid value
	 * @param index  - data store index
	 */
	public void setDataStore(short index, UUID uuidData) {
		CtUtilityLogger.i("CtSoundCoreManager", "setDataStore, uuidData:" + uuidData.toString());
		long msb = uuidData.getMostSignificantBits();
		long lsb = uuidData.getLeastSignificantBits();
		ByteBuffer bb = ByteBuffer.wrap(new byte[20]);
		bb.put((byte)0);
		bb.put((byte)0);
		bb.put((byte)index);
		bb.put((byte)0x10);
		bb.putLong(msb);
		bb.putLong(lsb);
		byte[] parameters = bb.array();
		sendCommandRfcomm(81, parameters, parameters.length);
		commitSettings();
	}

	/**
	 * Set data store value
	 * @param index  - data store index
	 * @param byteData  - Set value
	 */
	public void setDataStore(short index, byte byteData) {
		CtUtilityLogger.i("CtSoundCoreManager", "setDataStore, byteData:" + byteData);
		byte[] parameters = new byte[]{0x00,0x00, (byte)index, 01, byteData};
		sendCommandRfcomm(81, parameters, parameters.length);
		commitSettings();
	}

	//--------------------------
	// Private Functions
	//--------------------------
	
	private void sendAcknowledge(int cmdID, int error) {
		byte[] parameters = new byte[]{(byte)cmdID, (byte)error};
		sendCommandRfcomm(2, parameters, parameters.length);
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);

		Integer c = countObservers();
		if (c == 1 && m_Context != null && mBroadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.central.aidlservice.BROADCAST_CALLBACK");
			mBroadcastReceiver = receiver;
			m_Context.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);

		Integer c = countObservers();
		if (c == 0 && m_Context != null && mBroadcastReceiver != null) {
			m_Context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * When notification is about to go out.
	 */
	public void giveNotification(CtBluetoothDeviceManagerEvents msg, Object[] args){
		CtBluetoothDeviceManagerCallbackWrapper eventInfo = new CtBluetoothDeviceManagerCallbackWrapper(msg, args);
		Message msgObj = Message.obtain(s_NotificationHandler, 2, eventInfo);
		s_NotificationHandler.sendMessage(msgObj);
	}
	
	public void giveNotification(EVENT msg){
		Message msgObj = Message.obtain(s_NotificationHandler, 3, msg);
		s_NotificationHandler.sendMessage(msgObj);
	}

	private void handleCurrentActiveMicEQPreset(float[] params){

		// Retrieve the active miceq preset, and
		// identify which preset it equals.
		if(params.length==MALCOLM_MICEQPRESETS_NUMPARAM){

			for(int i=0;i<m_miceqPresetList.length;i++)
			{
				int x;
				int t = params.length;

				// Get miceq preset from res before we compare
				// each iteration.
				TypedArray miceqPresetSettings =
						m_Context.getResources().obtainTypedArray(m_miceqPresetList[i]);

				for(x=0;x<t;x++){
					if(miceqPresetSettings.getFloat(x,0.f)!=params[x]){
						break;
					}
				}

				miceqPresetSettings.recycle();

				// for loop was able to finish, means we have identified the
				// active preset.
				if(x==MALCOLM_MICEQPRESETS_NUMPARAM){

					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveMicEQPreset(), MicEQ Preset : "+i);

					m_miceqActivePreset = i;
					giveNotification(EVENT.MIC_EQ_PRESET_READY);

					return;
				}
			}
		}
		else{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveMicEQPreset(), mismatch number of miceq parameters");
		}
	}

	private void handleCurrentActiveVFXPreset(float[] params)
	{
		// Retrieve the active VFX preset, and
		// identify which preset it equals.
		if(params.length==MALCOLM_VFXPRESETS_NUMPARAM){

			for(int i=0;i<m_vfxPresetList.length;i++)
			{
				int x;
				int t = params.length;

				// Get vfx preset from res before we compare
				// each iteration.
				TypedArray vfxPresetSettings =
						m_Context.getResources().obtainTypedArray(m_vfxPresetList[i]);

				for(x=0;x<t;x++){
					if(vfxPresetSettings.getFloat(x,0.f)!=params[x])
					{
						break;
					}
				}

				vfxPresetSettings.recycle();

				// for loop was able to finish, means we have identified the
				// active preset.
				if(x==MALCOLM_VFXPRESETS_NUMPARAM)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveVFXPreset(), VoiceFX Preset : "+i);
					m_vfxActivePreset = i;
					giveNotification(EVENT.VFX_PRESET_READY);

					return;
				}
			}
		}
		else{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveVFXPreset(), mismatch number of vfx parameters");
		}
	}

	private void handleCurrentActiveGEQPreset(float[] params)
	{
		CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset()");

		if(params.length==MALCOLM_GEQPRESETS_NUMPARAM)
		{
			int i, x;
			int o = m_geqActivePreset; // Original active preset.

			for(i=0;i<m_geqPresetList.length;i++)
			{
				// Get GraphicEQ preset from res before we compare
				// each iteration.
				TypedArray geqPresetSettings =
						m_Context.getResources().obtainTypedArray(m_geqPresetList[i]);

				for(x=0;x<params.length;x++)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "[Preset:"+i+"][Param:"+x+"] Compare " +
							geqPresetSettings.getFloat(x,0.f)+", "+params[x]);

					if(geqPresetSettings.getFloat(x,0.f)!=params[x])
					{
						break;
					}
				}

				geqPresetSettings.recycle();

				if(x==MALCOLM_GEQPRESETS_NUMPARAM)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), GraphicEQ Preset : "+i);
					m_geqActivePreset = i;
					break;
				}
			}
			if(i==m_geqPresetList.length )
			{
				CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), GraphicEQ Preset : Custom");
				m_geqActivePreset = -1;
			}

			if(m_geqActivePreset != o)
			{
				giveNotification(EVENT.EQ_PRESET_UPDATED);
			}
		}
		else
		{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), mismatch number of geq parameters");
		}
	}

	private synchronized void handleIncomingCommands(byte[] data, int actual_len)
	{
		final int PACKET_HEADER_LEN = 3;

		if(data==null ||
		   actual_len < PACKET_HEADER_LEN ||
		   data.length!=actual_len){
			CtUtilityLogger.e("CtSoundCoreManager", "[RFCOMM_IN] Error in incomming packet. Length:"+actual_len);
			return;
		}

		// Hand the packet over to the response thread for processing.
		if(m_ResponseThread!=null)
		    m_ResponseThread.put(data);
		else
			CtUtilityLogger.d("CtSoundCoreManager", "handleIncomingCommands() - response thread not available.");
	}
}

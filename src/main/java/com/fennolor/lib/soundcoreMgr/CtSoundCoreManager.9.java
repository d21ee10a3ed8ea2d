package com.fennolor.lib.soundcoreMgr;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennolor.lib.soundcoreMgr.config.SoundCoreManagerConfig;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityString;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class CtSoundCoreManager extends Observable implements Observer {

	/**************************************************************************
	 * Name				: sendCommandRfcomm
	 *
	 * Description	: Queues a command for the active device. Payloads that
	 *					  exceed the maximum payload size are split into several
	 *					  packets, each with its own header.
	 *
	 * Arguments		: cmdID, payload, payload size, retry count
	 *					
	 * Return			: NONE
	 **************************************************************************/
	private void sendCommandRfcomm(int cmdID, byte[] payload, int size, int retry)
	{
		if(m_BTDev==null) {
			CtUtilityLogger.w("CtSoundCoreManager", "sendCommandRfcomm() - no device to send! - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
		}
		else if(connectRFComm()==false) {
			CtUtilityLogger.w("CtSoundCoreManager", "sendCommandRfcomm() - RFComm not connected and cannot be connected! - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
		}
		else {
			if (size == 0)
				CtUtilityLogger.i("CtSoundCoreManager", "sendCommandRfcomm - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
			else
				CtUtilityLogger.i("CtSoundCoreManager", "sendCommandRfcomm - cmdID:"+CtUtilityString.hexConvert((byte)cmdID)+" payloadlen:"+size+" payload:"+CtUtilityString.hexConvert(payload));

			int maxParamsPerPkt = 0;
			int multiParamCnt = 0;

			// multi-parameter commands are also limited by their parameter count
			if (cmdID == 17 || cmdID == 19 || cmdID == 18) {
				maxParamsPerPkt = (m_MaxPayLoadSize - 5) / 6;
				switch(cmdID)
				{
					case 17:
					case 19:
						multiParamCnt=(size-1)/2;
						break;
					case 18:
						multiParamCnt=(size-1)/6;
						break;
					default:
						break;
				}
			}

			if (size <= m_MaxPayLoadSize && multiParamCnt <= maxParamsPerPkt) {
				addCommandRfcomm(cmdID, payload, size, retry);
				return;
			}

			int payloadHeaderLen;
			int payloadParamLen;

			switch (cmdID) {
				// I2C passthrough
				case 55:
				{
					if ((payload[0] | 0x3F) == 0x3F)
					{
						payloadHeaderLen = 3;
						payloadParamLen = 1;
					}
					else if ((payload[0] & 0xC0) == 0xC0)
					{
						payloadHeaderLen = 4;
						payloadParamLen = 1;
					}
					else {
						CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unknown I2C Passthrough operation");
						return;
					}
					break;
				}
					
				// data store
				case 81:
				{
					if (payload[0] == 0x00)
					{
						payloadHeaderLen = 4;
						payloadParamLen = 1;
					}
					else {
						CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unknown DATASTORE operation");
						return;
					}
					break;
				}
					
				case 17:
				case 19:
				{
					payloadHeaderLen = 1;
					payloadParamLen = 2;
					break;
				}
					
				case 53:
				{
					payloadHeaderLen = 3;
					payloadParamLen = 1;
					break;
				}
					
				case 18:
				{
					payloadHeaderLen = 1;
					payloadParamLen = 6;
					break;
				}
					
				case 56:
				{
					payloadHeaderLen = 6;
					payloadParamLen = 1;
					break;
				}
					
				default: {
					CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unhandled command ID: "+cmdID);
					return;
				}
			}
			
			int maxParamCountInSingleCmd;
			if (cmdID == 17 || cmdID == 19 || cmdID == 18) {
				maxParamCountInSingleCmd=maxParamsPerPkt;
			}  
			else {
				maxParamCountInSingleCmd=(m_MaxPayLoadSize-payloadHeaderLen)/payloadParamLen;
			}
			
			int numOfParams=	(size-payloadHeaderLen)/payloadParamLen;
			int currPos = payloadHeaderLen;
			int fotaPktCounter = 0;
			
			while (numOfParams>0) {
				boolean isFragmented = false;
				int currentPktParamsCnt = 0;
				if (numOfParams>maxParamCountInSingleCmd) {
					currentPktParamsCnt = maxParamCountInSingleCmd;
					isFragmented = true;	
				} else {
					isFragmented = false;
					currentPktParamsCnt = numOfParams;
				}
				int currentPktSize = (currentPktParamsCnt*payloadParamLen)+payloadHeaderLen;
				byte[] nPayload = new byte[currentPktSize];
				switch (cmdID) {
					case 55:
					{
						nPayload[0] = payload[0];
						nPayload[1] = payload[1];
						if ((payload[0] | 0x3F) == 0x3F) {
							if (isFragmented) nPayload[2] = (byte) (currentPktParamsCnt | 0x80);
							else nPayload[2] = (byte)currentPktParamsCnt;
						}
						else if ((payload[0] & 0xC0) == 0xC0) {
							nPayload[2] = payload[2];
							if (isFragmented) nPayload[3] = (byte) (currentPktParamsCnt | 0x80);
							else nPayload[3] = (byte)currentPktParamsCnt;
						}
						break;
					}
						
					case 56:
					{
						nPayload[0] = payload[0];
						nPayload[1] = payload[1];
						if (isFragmented) nPayload[2] = (byte)1;
						else nPayload[2] = (byte)0;
						nPayload[3] = payload[3];
						nPayload[4] = (byte)currentPktParamsCnt;
						// offset of this packet's data
						nPayload[5] = (byte)(fotaPktCounter*maxParamCountInSingleCmd);
						break;
					}
						
					case 18:
					case 17:
					case 19:
					{
						nPayload[0] = (byte)currentPktParamsCnt;
						break;
					}
					
					case 81:
					{
						nPayload[0] = payload[0];
						if (isFragmented) nPayload[1] = (byte)1;
						else nPayload[1] = (byte)0;
						nPayload[2] = payload[2];
						nPayload[3] = payload[3];
						break;
					}
					
					case 53:
					{
						// packet counter (little endian) and data length
						nPayload[0] = (byte) (fotaPktCounter&0xFF);
						nPayload[1] = (byte) (fotaPktCounter>>8&0xFF);
						nPayload[2] = (byte) (nPayload.length-payloadHeaderLen);
						break;
					}
									
					default:
						break;
				}
				
				for (int i = 0; i < currentPktParamsCnt*payloadParamLen; i+=payloadParamLen) {
					for (int j = 0; j < payloadParamLen; j++)
					{
						nPayload[payloadHeaderLen + i + j] = payload[currPos];
						currPos++;
					}
				}
				
				numOfParams-=currentPktParamsCnt;
				fotaPktCounter+=1;
				
				addCommandRfcomm(cmdID, nPayload, currentPktSize, retry);
			}
		}
	}
	
	private void addCommandRfcomm(int cmdID, byte[] payload, int size, int retry)
	{
		if(m_BTDev!=null && m_BTDev.isRFCommOpen() && m_CommandThread!=null)
		{
			byte [] sendbuffer=new byte[size+4];
			
			sendbuffer[0]=(byte) retry;
			sendbuffer[1]=(byte) 0x5a;
			sendbuffer[2]=(byte) cmdID;
			sendbuffer[3]=(byte) size;
			
			if(size!=0) System.arraycopy(payload, 0, sendbuffer, 4, size);
			
			m_CommandThread.put(sendbuffer);
		}
	}
	
	private static int signToUnsigned(byte b)
	{
		return (b & 0xff);
	}

	private static long signToUnsignedLong(byte b)
	{
		return ((long)b & 0xff);
	}

	
	public void update(Observable SourceObj, Object Data) 
	{
		if(m_BTDevManager.equals(SourceObj) && CtBluetoothDeviceManagerCallbackWrapper.class.isInstance(Data)) {
			Message msg=Message.obtain(s_NotificationHandler, 1, Data);
			s_NotificationHandler.sendMessage(msg);
		}
	}
	
	private void handleEvent(CtBluetoothDeviceManagerCallbackWrapper PlgrmEvent) {
		switch(PlgrmEvent.getEvent())
		{
			case DEVICE_LIST_INITIALIZED:
			case DEVICE_PROFILE_UPDATE:
				
				if(m_BTDev==null)
				{
					checkAndQueryDeviceFeature();
				}
				break;
			
			case BT_STATE_CHANGED:
				// Bluetooth turned off: drop the active device
				{
					CtUtilityLogger.v("CtSoundCoreManager", "BT_STATE_CHANGED event");
					// notify uplevel first
					Object[] intpdata={PlgrmEvent};
					giveNotification(CtBluetoothDeviceManagerEvents.BT_STATE_CHANGED, intpdata);
					
					if( Integer.parseInt( PlgrmEvent.getParam(0).toString() ) == 10 )
					{
						if(m_BTDev!=null)
						{
							CtUtilityLogger.v("CtSoundCoreManager", "BT_STATE_CHANGED event: STATE_OFF: DEVICE_DISCONNECTED");

							Object[] intpdata2={m_BTDev};
							giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, intpdata2);
							
							setActiveBTDevice(null);
						}
					}
				}
				
				break;
				
			case DEVICE_STATE_CHANGED:
				{
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event");
					
					CtBluetoothDevice dev=(CtBluetoothDevice)PlgrmEvent.getParam(0);
					
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: device="+dev.getName());
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: state="+dev.getDeviceState());
					
					if(dev.equals(m_BTDev))
					{
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: current device="+m_BTDev.getName());
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: current state="+m_BTDev.getDeviceState());
						
						int devstate=m_BTDev.getDeviceState();

						// 6: connected
						if(devstate!=6)
						{
							CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : DISCONNECTED");
							
							// device is no longer connected
							Object[] intpdata={m_BTDev};
							giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, intpdata);
							
							setActiveBTDevice(null);
						}
					}
					else if(dev.getDeviceState()==6)
					{
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : CONNECTED");
						// delayed device connected notification
						Message msg=new Message();
						msg.what=4;
						msg.obj=dev;
						s_NotificationHandler.removeMessages(msg.what, msg.obj);
						s_NotificationHandler.sendMessageDelayed(msg, 2000L);
					}
				}
				
				break;
				
		    default:
		    	break;
		}
	}
	
	
	public void setTestMode(boolean testmode)
	{
		m_TestMode=testmode;
	}
	
	
	public boolean setCommandInterval(int interval)
	{
		boolean ret=true;
		
		if(interval>m_DefaultCommandInterval) {
			m_CommandInterval=interval;
		}
		else if(interval<m_DefaultCommandInterval) {
			m_CommandInterval=m_DefaultCommandInterval;
		}
		else {
			ret=false;
		}
		
		return ret;
	}

	private class ResponseThread extends Thread {
		private ArrayBlockingQueue<byte[]> mResponseQueue = new ArrayBlockingQueue<byte[]>(100);
		public void put(byte[] response) {
			try {
				mResponseQueue.put(response);
			} catch (InterruptedException e) {}
		}
		public void resetQueue() {
			mResponseQueue.clear();
		}
		@Override
		public void run() {
			CtUtilityLogger.i("CtSoundCoreManager", "BEGIN ResponseThread");
			setName("ResponseThread");
			while (true) {
				try {
					byte[] response = mResponseQueue.take();
					CtUtilityLogger.i("CtSoundCoreManager", "ResponseThread - process... "
							+ "datalen:"+response.length+" data:"+CtUtilityString.hexConvert(response));
					processResponse(response, response.length);
				} catch (InterruptedException e) {
					CtUtilityLogger.v("CtSoundCoreManager", "ResponseThread - Interrupted");
					break;
				} catch (NoSuchElementException e) {
					CtUtilityLogger.e("CtSoundCoreManager", "ResponseThread - NoSuchElement: " + e.getMessage());
					break;
				}
			}
		}
	}
	private class CommandThread extends Thread {
		private ArrayBlockingQueue<byte[]> mCommandQueue = new ArrayBlockingQueue<byte[]>(100);
		public void put(byte[] command) {
			try {
				mCommandQueue.put(command);
			} catch (InterruptedException e) {
			}
		}
		public void resetQueue() {
			mCommandQueue.clear();
		}
		@Override
		public void run() {
			CtUtilityLogger.i("CtSoundCoreManager", "BEGIN CommandThread");
			setName("CommandThread");
			while (true) {
				try {
					byte[] command = mCommandQueue.take();
					sleep(m_CommandInterval);
					// check if device is connected before sending command
					synchronized(m_BTDeviceLock)
					{
						if(m_BTDev!=null) {
							CtUtilityLogger.i("CtSoundCoreManager", "CommandThread - Send... "
									+ "datalen:"+command.length+" data:"+CtUtilityString.hexConvert(command));

							m_BTDev.sendCommandRfcomm(command);
						}
					}
				} catch (InterruptedException e) {
					CtUtilityLogger.v("CtSoundCoreManager", "CommandThread - Interrupted");
					break;
				} catch (NoSuchElementException e) {
					CtUtilityLogger.e("CtSoundCoreManager", "CommandThread - NoSuchElement: " + e.getMessage());
					break;
				}
			}
		}
	}
	private static final UUID SBAXX_UUID_SPP = UUID.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639");
	
	private static StaticRFCommHandler s_RFCommHandler=null;
	private static StaticDelayActionHandler s_DelayActionHandler=null;
	private static StaticNotificationHandler s_NotificationHandler=null;
	private static boolean m_TestMode=false;

	private static SoundCoreManagerConfig theConfig=null;
	private CommandThread m_CommandThread=null ;
	
	private CtBluetoothDevice m_BTDev=null;
	private CtBluetoothDeviceManager m_BTDevManager=null;
	private int m_MaxPayLoadSize=16;
	
	private float m_eqPresets[]=new float[MALCOLM_GEQPRESETS_NUMPARAM];
	private float m_vfxPresets[]=new float[MALCOLM_VFXPRESETS_NUMPARAM];
	private float m_miceqPresets[]=new float[MALCOLM_MICEQPRESETS_NUMPARAM];

	
	private int m_DefaultCommandInterval=20;
	private int m_CommandInterval=m_DefaultCommandInterval;
	private final Object m_BTDeviceLock=new Object();
	
	static class StaticNotificationHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticNotificationHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticNotificationHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticNotificationHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		@Override
		public void handleMessage(Message msg){  
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {

				if(msg.what==1) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, SERVICES_CALLBACK");

					soundcore.handleEvent((CtBluetoothDeviceManagerCallbackWrapper)msg.obj);
				}
				else if(msg.what==2) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, TRIGGER_CALLBACK");
					soundcore.notifyObservers(msg.obj);
				}
				else if(msg.what==3) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, EVENT_CALLBACK");
					soundcore.notifyObservers(msg.obj);
				}
				else if(msg.what==4) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, SERVICES_DELAYED_DEVICE_CONNECTED_NOTIFICATION");

					CtBluetoothDevice dev=(CtBluetoothDevice)msg.obj;
					
	                soundcore.setActiveBTDevice(dev);
					
					if(theConfig.isDeviceSupported(dev.getName())) {
		                if(dev.supportSPPUuid(SBAXX_UUID_SPP)==true)
		                {
							CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : SUPPORTED DEVICE CONNECTED");

		                	// query feature and read out feature
			                soundcore.queryFeature();
		                }
		                else
		                {
		                	soundcore.giveNotification(EVENT.RFCOMM_CONNECT_FAILURE);
		                }
					}
					Object[] ary={dev};
					soundcore.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, ary);
				}
			} 
		}  
	}

	static class StaticDelayActionHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticDelayActionHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticDelayActionHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticDelayActionHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		// Only the last of several queued messages of one kind is acted upon.
		@Override
		public void handleMessage(Message msg){  
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {
				switch (msg.what) {
					case 1:
						if (!this.hasMessages(1)) {
							soundcore.commitSettingsToDevice();
						}
						break;
					case 2:
						if (!this.hasMessages(2)) {
							soundcore.handleCurrentActiveGEQPreset(soundcore.m_eqPresets);
						}
						break;
					case 3:
						if (!this.hasMessages(3)) {
							soundcore.handleCurrentActiveVFXPreset(soundcore.m_vfxPresets);
						}
						break;
					case 4:
						if (!this.hasMessages(4)) {
							soundcore.handleCurrentActiveMicEQPreset(soundcore.m_miceqPresets);
						}
						break;
				}
			} 
		}  
	}
	static class StaticRFCommHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticRFCommHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticRFCommHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticRFCommHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		@Override
		public void handleMessage(Message msg){
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {

	    		Object[] ary = { msg.what, (byte[])msg.obj, msg.arg1 };
	    		soundcore.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_RAW_IOSTREAM, ary);

				switch (msg.what) {
					case 1:
						soundcore.handleIncomingCommands((byte[]) msg.obj, msg.arg1);
						break;
				}
			} 
		}  
	}
	// Looper thread on which the shared handlers are created.
	class HandlerCreationThread extends Thread {
		CtSoundCoreManager soundcore;
	    public Boolean isRunning = true;
	    Looper myLooper;
	    
		HandlerCreationThread(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "HandlerCreationThread Thread: " + Thread.currentThread().getName());
			this.soundcore= soundcore;
		}

		// create the handlers on this thread's looper and run it
		public void run() {
			Looper.prepare();
	        synchronized (this) {
				CtSoundCoreManager.s_RFCommHandler = new StaticRFCommHandler(this.soundcore);
				CtSoundCoreManager.s_DelayActionHandler = new StaticDelayActionHandler(this.soundcore);
				CtSoundCoreManager.s_NotificationHandler = new StaticNotificationHandler(this.soundcore);
	            myLooper = Looper.myLooper();
	            notifyAll();
	        }
	        Looper.loop();
	    }

		public Looper getLooper() {
			CtUtilityLogger.i("CtSoundCoreManager", "getLooper()");
	    	synchronized (this) {
	            // wait until the looper has been created
	            while ( myLooper == null) {
	            	try {
	            		CtUtilityLogger.w("CtSoundCoreManager", "waiting for looper not to null");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	        }
	        return myLooper;
		}
		public void cancel() {
	        myLooper.quit();
	    }
	}

	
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
		MIC_EQ_PRESET_READY,
	}

}

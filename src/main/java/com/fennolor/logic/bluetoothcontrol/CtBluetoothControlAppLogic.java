/*
 * Acts as a single app-wide controller between a Bluetooth device manager and the UI, which
 * observes it as a java.util.Observable. Callbacks from the manager are posted to a private looper
 * thread and turned there into CtBluetoothAppEvents notifications. User actions such as enable,
 * scan, rename, pair and connect are forwarded to the manager; pair, unpair, connect and
 * disconnect each run on their own short-lived thread. When a device connects, it may play a
 * welcome audio sequence from the app assets, one clip after another through MediaPlayer
 * completion callbacks, and it keeps each device's last greeting time in shared preferences. init
 * must run first, because most methods use m_BTDevManager and m_context, which only init sets.
 */
package com.fennolor.logic.bluetoothcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

/**
 * Plays three roles: an Observable for the UI, an Observer of the device manager, and the
 * completion listener for its own MediaPlayer.
 */
public class CtBluetoothControlAppLogic extends Observable implements Observer, MediaPlayer.OnCompletionListener {
    private static final String TAG = "CtBluetoothControlAppLogic";
    /**
     * Message codes for StaticHandler: SERVICES_CALLBACK carries a manager callback wrapper, while
     * the delayed code carries a device address String.
     */
    private static final int SERVICES_CALLBACK = 1;
    private static final int SERVICES_DELAYED_DEVICE_STATE_NOTIFICATION = 2;
    /**
     * Values of m_welcomeMessageType; onCompletion uses them to choose the last clip, welcome.mp3
     * or welcomeback.mp3.
     */
    private static final int MSG_WELCOME = 1;
    private static final int MSG_WELCOME_BACK = 2;
    public static final int MAX_BLUETOOTH_FRIENDLY_NAME_LENGTH = 40;
	/**
	 * Compared against the manager's GetBluetoothState(); only ENABLED is tested in this class.
	 */
	public static final int BLUETOOTH_STATE_DISABLED = 0x000A;
	public static final int BLUETOOTH_STATE_ENABLING = 0x000B;
	public static final int BLUETOOTH_STATE_ENABLED = 0x000C;
	public static final int BLUETOOTH_STATE_DISABLING = 0x000D;	

    
    // Preference keys
	private static final String BT_DEVICE_ENABLED_SETTING = "WelcomeMessageEnable";
	/**
	 * A single preferences file holds the welcome-enable flag and also one long entry per device,
	 * keyed by Bluetooth address.
	 */
	private static final String BT_DEVICE_TTS_PREF = "CT_BT_PREF";
	

    // Only Handler that is defined as static
	private static StaticHandler m_Handler;
	// Singleton object
	static CtBluetoothControlAppLogic s_appLogic = null;
	
    CtBluetoothDeviceManager m_BTDevManager = null;
    Context m_context = null;
    // Welcome Message
    String m_welcomeAudioPath = null;
    /**
     * Name of the asset subfolder under m_welcomeAudioPath that holds hello.mp3, welcome.mp3 and
     * welcomeback.mp3.
     */
    String m_locale = null;
	MediaPlayer m_mediaPlayer = null;
    int m_welcomeMessageType = 0;
    /**
     * 0 means idle, 1 means silence.mp3 is playing, 2 means hello.mp3 is playing and 3 means the
     * final clip is playing; speak starts a sequence only at 0, so sequences never overlap.
     */
    int m_welcomeMessagePlayStage = 0;
    
    // Setting
    private boolean m_welcomeMessageEnable = false;
    
    /**
     * Get the singleton instance of the app logic.
     * @return singleton instance of the CtBluetoothControlAppLogic
     */
    public static synchronized CtBluetoothControlAppLogic instance() {
        // The synchronized method makes concurrent first calls create exactly one instance.
        if (s_appLogic == null) {
        	s_appLogic = new CtBluetoothControlAppLogic();
        }

        return s_appLogic;
    }    
    
    /**
     * Blocks until the helper thread has assigned m_Handler, so the handler exists by the time
     * init can register this object as an observer; if interrupted, it restores the interrupt flag
     * and returns without waiting further.
     */
    private CtBluetoothControlAppLogic() {
     	HandlerCreationThread h_thread = new HandlerCreationThread(this);
     	h_thread.start();    	  	
     	try {
     		h_thread.m_handlerCreated.await();
     	} catch (InterruptedException e) {
     		Thread.currentThread().interrupt();
     	}
    }
    
    public void init(Context context) {
    	// Only the first call does any work; later calls are ignored, even when they pass a
    	// different Context.
    	if(m_BTDevManager == null) {    		    		
    		// Holds the application context rather than the caller's, so the long-lived singleton
    		// keeps no Activity reference.
    		m_context = context.getApplicationContext(); 
    		m_BTDevManager = CtBluetoothDeviceManager.instance();
    		m_BTDevManager.init(m_context, CtBluetoothDeviceManager.FILTER_MASK_AUDIO);
    		m_welcomeMessageEnable = m_context.getSharedPreferences(BT_DEVICE_TTS_PREF, Context.MODE_PRIVATE).getBoolean(BT_DEVICE_ENABLED_SETTING, false);
    		// Registers only after the preference is loaded, so callbacks that lead to speak see
    		// the stored enable flag.
    		m_BTDevManager.addObserver(this);
    		// A single player is reused for every clip; playAudio resets it before each new
    		// source.
    		if(m_mediaPlayer == null) {
    			m_mediaPlayer = new MediaPlayer();
    			m_mediaPlayer.setOnCompletionListener(this);
    		}
    	}
    }
    
    /**
     * filePath is an asset directory with no trailing slash; speak and onCompletion append
     * "/silence.mp3" or "/<locale>/<clip>.mp3".
     */
    public void setWelcomeAudioFileSetting(String filePath, String locale) {
    	m_welcomeAudioPath = filePath;
    	m_locale = locale;
    }
    
    /**
     * java.util.Observable delivers nothing unless the changed flag is set, so each broadcast sets
     * it first. Delivery is synchronous on the calling thread.
     */
    public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}    
    
	/**
	 * Each argument array is wrapped together with its event id, so an observer gets one object
	 * per event.
	 */
	public void giveNotification(CtBluetoothAppEvents id, Object[] args) {
		CtBluetoothAppLogicCallbackWrapper data = 
			new CtBluetoothAppLogicCallbackWrapper(id, args);
		notifyObservers(data);			
	}
	
    public void onStart() {
		CtUtilityLogger.v(TAG, "onStart() event");
    }
    
    public void onRestart() {
    	CtUtilityLogger.v(TAG, "onRestart() event");	
    }
    
    /**
     * Pushes the current enable and scan state so a resumed UI catches up, then asks the manager
     * to refresh its bonded list.
     */
    public void onResume() {
		CtUtilityLogger.v(TAG, "onResume() event");	
		Object[] args = new Object[1];
		args[0] = m_BTDevManager.GetBluetoothState();
		giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_ENABLE_STATUS, args);
		args = new Object[1];
		args[0] = m_BTDevManager.isScanning();
		giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_SCAN_STATUS, args);
		m_BTDevManager.updateBondedBluetoothDevice();
		
	}
    
    public void onPause() {    	   	
		CtUtilityLogger.v(TAG, "onPause() event");
		// onPause may come before init, so the manager is null-checked here and scanning stops
		// whenever the UI leaves the foreground.
		if(m_BTDevManager != null) {
			m_BTDevManager.stopScan();
		}
	}
    
    public void onStop() {
    	CtUtilityLogger.v(TAG, "onStop() event");
    }
    
	public void onDestroy() {
		CtUtilityLogger.v(TAG, "onDestroy() event");	
	}
	
	public boolean getWelcomeMessageState(){
	    	return m_welcomeMessageEnable;
	}
	public void setWelcomeMessageState(boolean enable) {
		
		// Writes the preference only when the value changes, which avoids a needless synchronous
		// commit.
		if (m_welcomeMessageEnable != enable)
		{
			m_welcomeMessageEnable = enable;
			savePreferencesBoolean(BT_DEVICE_ENABLED_SETTING, m_welcomeMessageEnable);
		} 
	}
	public boolean getScanningState() {
		return m_BTDevManager.isScanning();
	}
	public void setScanState(boolean enable) {
		// Calls the manager only when the requested state differs from the current one.
		if(getScanningState() != enable) {
			if(enable) {
				m_BTDevManager.startScan();
			} else {
				m_BTDevManager.stopScan();
			}
		}
	}
	
	public boolean isEnabledState() {
		return (m_BTDevManager.GetBluetoothState() == BLUETOOTH_STATE_ENABLED);
	}
	
	public int getEnabledState(){
	        return m_BTDevManager.GetBluetoothState();
	}
	
	/**
	 * position indexes the manager's bonded list, the same order getBondedDevice uses.
	 */
	public boolean isBondedDeviceConnected(int position) {

		CtBluetoothDevice btDevice = getBondedDevice(position);
		return btDevice.isConnected();
	}
	
	public String getScannedDeviceFriendlyName(int position) {

		CtBluetoothDevice btDevice = getScannedDevice(position);
		return btDevice.getFriendlyName();
	}
	
	public String getBondedDeviceFriendlyName(int position) {

		CtBluetoothDevice btDevice = getBondedDevice(position);
		return btDevice.getFriendlyName();
	}
	
	public void setScannedDeviceFriendlyName(int position, String friendlyName) {
		CtBluetoothDevice btDevice = getScannedDevice(position);
		btDevice.rename(friendlyName);
	}
	
	public void setBondedDeviceFriendlyName(int position, String friendlyName) {
		CtBluetoothDevice btDevice = getBondedDevice(position);
		btDevice.rename(friendlyName);
	}	
	
	/**
	 * Toggles based on the current state, then reports whatever state the manager returns straight
	 * after the request; later changes arrive through BT_STATE_CHANGED.
	 */
	public void handleBluetoothEnableButton() {
		
		if(isEnabledState()) {
			m_BTDevManager.disableBluetooth();			
		} else {			
			m_BTDevManager.enableBluetooth();			
		}
		Object[] args = new Object[1];
		args[0] = m_BTDevManager.GetBluetoothState();
		giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_ENABLE_STATUS, args);		
	}
	
	public void setBluetoothState(boolean enable) {
		if (enable){
			m_BTDevManager.enableBluetooth();
		} else{
			m_BTDevManager.disableBluetooth();
		}
	}
	
	public void handleScanButton() {
		
		if(!getScanningState()) {
				
			m_BTDevManager.startScan();		
			
		} else {
			m_BTDevManager.stopScan();
		}
		// Sent without arguments; the actual scanning flag follows in the SCANNING_STATE_CHANGED
		// handling.
		giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_SCAN_STATUS, null);
		
	}
	public void stopScan(){
		m_BTDevManager.stopScan();
	}
	
	/**
	 * Pair, unpair, connect and disconnect each start a new BluetoothWorkerTask thread, so the
	 * caller's thread is not blocked by the manager call.
	 */
	public void handlePairMenuItem(String address) {
		
		new BluetoothWorkerTask(BluetoothWorkerTask.TASK_PAIR, address).start();

	}
	
	public void handleUnpairMenuItem(String address) {
		new BluetoothWorkerTask(BluetoothWorkerTask.TASK_UNPAIR, address).start();		
	}
	
	public void handleConnectMenuItem(String address) {
		new BluetoothWorkerTask(BluetoothWorkerTask.TASK_CONNECT, address).start();
	}
	
	public void handleDisconnectMenuItem(String address) {
		new BluetoothWorkerTask(BluetoothWorkerTask.TASK_DISCONNECT, address).start();
	}
	
	/**
	 * Only asks the UI to show a rename dialog for the device; the UI then applies the entered
	 * name through deviceRename.
	 */
	public void handleDeviceRenameMenuItem(String address) {
		Object[] args = new Object[1];
		CtBluetoothDevice btDevice = this.getDeviceByAddress(address);
		args[0] = btDevice;		
		// Generate GUI with text input box for user to enter friendly name
		giveNotification(CtBluetoothAppEvents.SHOW_DIALOG_RENAME_DEVICE, args);		
		
	}
	
	public void handleDeviceResetNameMenuItem(String address) {				
		CtBluetoothDevice btDevice = this.getDeviceByAddress(address);
		// After clearing the custom name, the device is sent with UPDATE_DEVICE_VIEW so that one
		// entry can redraw.
		btDevice.clearName();
		btDevice.isAudioDevice(); 		
		Object[] args = new Object[1];		
		
		args[0] = btDevice;
		giveNotification(CtBluetoothAppEvents.UPDATE_DEVICE_VIEW, args);	
		
	}

	public void deviceRename(CtBluetoothDevice btDevice, String friendlyName) {
		btDevice.rename(friendlyName);
		giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
	}
	
	/**
	 * Total count for a combined list where bonded devices come first and scanned devices follow.
	 */
	public int getNumDevice() {
		return this.getNumScannedDevice() + this.getNumBondedDevice();
	}
	
	/**
	 * Maps a combined-list index to a device. For example, with 3 bonded and 5 scanned devices,
	 * position 2 gives bonded index 2, and position 4 gives 4 - 3 = 1, which is scanned index 1.
	 */
	public CtBluetoothDevice enumDevice(int position) {

		CtBluetoothDevice btDevice = null;
		
		if(position < this.getNumBondedDevice()) {
			btDevice = this.getBondedDevice(position);
		} else {
			position -= this.getNumBondedDevice();
			btDevice = this.getScannedDevice(position);
		}

		return btDevice;
	}	

	public ArrayList<CtBluetoothDevice> getAllBluetoothDevice() {
		return m_BTDevManager.getAllBluetoothDevice();		
	}
	
	public CtBluetoothDevice getDeviceByAddress(String address) {
		return m_BTDevManager.getBluetoothDeviceByAddress(address, CtBluetoothDeviceManager.FILTER_DEV_MASK_ALL);		
	}
	
	public CtBluetoothDevice getConnectedDevice() {
		return m_BTDevManager.getConnectedBluetoothDevice();		
	}
	
	synchronized public CtBluetoothDevice getConnectedMediaDevice() {
		return m_BTDevManager.getConnectedMediaBluetoothDevice();		
	}
	
    public int getNumScannedDevice() {
    	return m_BTDevManager.getNumScannedBluetoothDevice();
    }
    
    public CtBluetoothDevice getScannedDevice(int position) {
    	return m_BTDevManager.getScannedBluetoothDevice(position);
    }

	public int getNumBondedDevice() {
		return m_BTDevManager.getNumBondedBluetoothDevice();
	}
	
	public CtBluetoothDevice getBondedDevice(int position) {
		return m_BTDevManager.getBondedBluetoothDevice(position);
	}

	/**
	 * May run on whatever thread the manager notifies from. Only
	 * CtBluetoothDeviceManagerCallbackWrapper events from this manager are posted to the handler,
	 * so handleEvent runs one event at a time on the looper thread; anything else is ignored.
	 */
	public void update(Observable obs, Object eventData){

		if (m_BTDevManager.equals(obs)) { 
    		if (CtBluetoothDeviceManagerCallbackWrapper.class.isInstance(eventData)) {    			
    			 			
				Message m = Message.obtain(m_Handler, SERVICES_CALLBACK, eventData);
				m_Handler.sendMessage(m);				
       		}  		
 		}
	}

	
	/**
	 * Runs only on the handler's looper thread. It turns each manager event into one or more app
	 * events for the UI; any other event value falls through silently.
	 */
	private void handleEvent(CtBluetoothDeviceManagerCallbackWrapper eventData) {
		switch (eventData.getEvent()) {
		case NEW_DEVICE_FOUND: {
			CtUtilityLogger.i(TAG, "NEW_DEVICE_FOUND event");			
			CtBluetoothDevice btDev = (CtBluetoothDevice)eventData.getParam(0);
			
			Object[] args = new Object[1];
			args[0] = btDev;
			giveNotification(CtBluetoothAppEvents.NEW_DEVICE_FOUND, args);
			break;
		}		

		case SCAN_DEVICE_LIST_UPDATE: {
			CtUtilityLogger.i(TAG, "SCAN_DEVICE_LIST_UPDATE event");			
			giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
			break;
		}
		
		case DEVICE_LIST_UPDATE: {
			CtUtilityLogger.i(TAG, "DEVICE_LIST_UPDATE event");			
			giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
			break;
		}
		
		case DEVICE_PROFILE_UPDATE: {
			CtUtilityLogger.i(TAG, "DEVICE_PROFILE_UPDATE event");	
			giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
			break;
		}
		
		
		case DEVICE_NAME_CHANGED: {
			CtUtilityLogger.i(TAG, "DEVICE_NAME_CHANGED event");			
			CtBluetoothDevice btDev = (CtBluetoothDevice)eventData.getParam(0);
			String name = (String)eventData.getParam(1);
			String address = btDev.getAddress(); 				
			Object[] args = new Object[3];
			args[0] = btDev;
			args[1] = name;			
			args[2] = address;					
			giveNotification(CtBluetoothAppEvents.DEVICE_BROADCAST_NAME_CHANGED, args);			
			break;
		}
		
		case DEVICE_STATE_CHANGED: {
			CtUtilityLogger.i(TAG, "DEVICE_STATE_CHANGED event");			
			CtBluetoothDevice btDev = (CtBluetoothDevice)eventData.getParam(0);
			
			Object[] args = new Object[1];
			args[0] = btDev;
			giveNotification(CtBluetoothAppEvents.DEVICE_STATE_CHANGED, args);
			
			// When a device is connected but its media or phone profile is not up yet, a second
			// DEVICE_STATE_CHANGED is scheduled 2000 ms later. The device is looked up again by
			// address at that time, so the UI sees the profile state as it is then.
			if(btDev.isConnected()){
				if( !btDev.isConnectedMedia() || !btDev.isConnectedPhone()){
					Message delayedNotificationMsg = new Message();
					delayedNotificationMsg.what = SERVICES_DELAYED_DEVICE_STATE_NOTIFICATION;
					delayedNotificationMsg.obj = btDev.getAddress();
					m_Handler.sendMessageDelayed(delayedNotificationMsg, 2000);
				}				
			}
			
			// A greeting is attempted only when the manager's getInternalConnect() returns false.
			boolean internalConnected = m_BTDevManager.getInternalConnect();
			if(!internalConnected) {
				startSpeak(btDev, false);
			}
			break;
		}
		
		case SCANNING_STATE_CHANGED: {
			CtUtilityLogger.i(TAG, "SCANNING_STATE_CHANGED event - Scanning:" + String.valueOf(m_BTDevManager.isScanning()));	
			boolean scanning = m_BTDevManager.isScanning();
			// When a scan ends, the device list is refreshed before the scan status update is
			// sent.
			if(scanning == false){
				giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
			}
			
			Object[] args = new Object[1];
			args[0] = scanning;
			giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_SCAN_STATUS, args);
			break;
			
		}
			
		// An adapter state change can affect scanning and the device list too, so all three
		// updates are sent.
		case BT_STATE_CHANGED: {
			CtUtilityLogger.i(TAG, "BT_STATE_CHANGED event");
				
			Object[] args = new Object[1];
			args[0] = m_BTDevManager.GetBluetoothState();
			giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_ENABLE_STATUS, args);
			
			args = new Object[1];
			args[0] = m_BTDevManager.isScanning();
			giveNotification(CtBluetoothAppEvents.UPDATE_BLUETOOTH_SCAN_STATUS, args);
			
			giveNotification(CtBluetoothAppEvents.REFRESH_DEVICE_VIEW, null);
			break;
		}
		
		} // end of (eventData.getEvent())
	}
	
	/**
	 * A user-requested greeting uses code 3, which plays hello then welcome back with no silence
	 * clip and no time check. Otherwise code 0 is used, and only if the device reports
	 * STATE_CONNECTED.
	 */
	public void startSpeak(CtBluetoothDevice device, boolean isUserTriggeredGreeting){
		
		String deviceAddress = device.getAddress();
		  
		if(isUserTriggeredGreeting) {
			int status = 3;
			speak(deviceAddress, status);
		} else if(device.getDeviceState() == CtBluetoothDevice.STATE_CONNECTED) {
			int status = 0;
			speak(deviceAddress,status);
		}		  
	}
	
	  // Store a boolean setting in the shared preferences
	  public void savePreferencesBoolean(String key, boolean data){
		  // commit() writes synchronously and is called from the UI, the looper thread and worker
		  // threads.
		  SharedPreferences sharedPreferences = m_context.getSharedPreferences(BT_DEVICE_TTS_PREF, Context.MODE_PRIVATE);
		  SharedPreferences.Editor myEditor = sharedPreferences.edit();
		  myEditor.putBoolean(key, data);
		  myEditor.commit();	  	    
	  }
	  
	  // Store data's key-value pair which mapping device's Bluetooth address and connected time
	  public void savePreferencesLong(String key, long data){
		  SharedPreferences sharedPreferences = m_context.getSharedPreferences(BT_DEVICE_TTS_PREF, Context.MODE_PRIVATE);
		  SharedPreferences.Editor myEditor = sharedPreferences.edit();
		  myEditor.putLong(key, data);
		  myEditor.commit();	  	    
	  }
	  
	  // Play the welcome audio sequence for the device
	  public synchronized void speak( String deviceAddress, int msg ){
		  	  
		  // All three must hold: greetings are enabled, no sequence is playing and the adapter
		  // state is ENABLED; otherwise the request is dropped, not queued.
		  if (m_welcomeMessageEnable && m_welcomeMessagePlayStage == 0 && m_BTDevManager.GetBluetoothState() == BLUETOOTH_STATE_ENABLED) {		  
			  // Read data's key-value pair which mapping device's Bluetooth address and connected time
			  SharedPreferences sharedPreferences = m_context.getSharedPreferences(BT_DEVICE_TTS_PREF, Context.MODE_PRIVATE);						  
			  
			  Date currentDate = new Date();
			  long currentTime = currentDate.getTime();
			// Get the stored time from different device that match the device's mac address.
			  long connectedTime = sharedPreferences.getLong( deviceAddress , 0);
			  
			  // Get connected time from different device stored in sharedPreference
			  Date connectedDate = new Date( connectedTime );
			  
			  // Only codes 0 (connection) and 3 (user request) do anything; any other code is
			  // ignored.
			  switch( msg ){
				  		// when device is connected, play welcome message
					    // or welcome back message if 5sec difference
					    case 0 : 								    
							// A device with no stored time gets the first-time welcome and has the
							// current time stored. The stage becomes 1 only if silence.mp3
							// actually starts, so on failure the stage stays idle.
							if(connectedTime == 0){
								
								savePreferencesLong( deviceAddress , currentTime);  
								m_welcomeMessageType = MSG_WELCOME;
								
								m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/silence.mp3") ? 1 : 0;
							}else{
							    
								// For example, a stored time of 10,000 and a current time of
								// 13,000 give 3,000, which is not above 5,000, so nothing plays
								// and the stored time is kept. At 16,000 the interval is 6,000, so
								// welcome back plays and 16,000 is stored. The after() check also
								// rejects stored times in the future.
								long timeInterval =  currentTime - connectedTime;
								
								// Play welcome back message when more than 5 sec have passed
								// since the stored connected time
								if( currentDate.after(connectedDate) && (timeInterval)  > 5000){	

									savePreferencesLong( deviceAddress , currentTime);	

									m_welcomeMessageType = MSG_WELCOME_BACK;							
									
									m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/silence.mp3") ? 1 : 0;
								}
							}
							break;
					    // Jumps straight to stage 2 with hello.mp3 and leaves the stored time
					    // unchanged, so a user request does not reset the 5-second window.
					    case 3 : 
								
							m_welcomeMessageType = MSG_WELCOME_BACK;
							
							m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/" + m_locale + "/hello.mp3") ? 2 : 0;
					        	        
				    	break;
			  
			  } // switch( msg )
	
	  	} // /if (m_welcomeMessageEnable)
	  
	 }
	  
	/* Starts playing the asset; returns false if it can't be played, so no completion will come. */
	private boolean playAudio(String fileName) {
		
		CtUtilityLogger.i(TAG, "playAudio:" + fileName);
		
		// reset() returns the player to the idle state, so a new source can be set whether or not
		// a previous clip ended.
		try {
			m_mediaPlayer.reset();										
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);											
			
			AssetFileDescriptor afd = m_context.getAssets().openFd(fileName);
			try {
				m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// The player reads from the descriptor during setDataSource, so it is closed right
				// afterwards, even if setDataSource throws.
				afd.close();
			}
			
			// prepare() is synchronous, so start() can follow at once. Any caught failure makes
			// the method return false, which callers turn into stage 0.
			m_mediaPlayer.prepare();
			m_mediaPlayer.start();
			return true;
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (IllegalStateException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (IOException e) {
			CtUtilityLogger.e(TAG, e.toString());
		}		
		return false;
	}
	
	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if(mp.equals(m_mediaPlayer)) {
			switch(m_welcomeMessageType) {
				case MSG_WELCOME: {
					if(m_welcomeMessagePlayStage == 1) {
						m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/" + m_locale + "/hello.mp3") ? 2 : 0;
					} else if(m_welcomeMessagePlayStage == 2) {
						m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/" + m_locale + "/welcome.mp3") ? 3 : 0;
					} else {
						m_welcomeMessagePlayStage = 0;
					}
					break;
				}
				case MSG_WELCOME_BACK: {
					if(m_welcomeMessagePlayStage == 1) {
						m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/" + m_locale + "/hello.mp3") ? 2 : 0;
					} else if(m_welcomeMessagePlayStage == 2) {
						m_welcomeMessagePlayStage = playAudio(m_welcomeAudioPath + "/" + m_locale + "/welcomeback.mp3") ? 3 : 0;
					} else {
						m_welcomeMessagePlayStage = 0;				
					}
					break;
				}
			}
		}
	}
	
    /**
     * Holds the app logic only through a weak reference, so pending messages do not keep it alive;
     * once it is collected, messages are dropped.
     */
    static class StaticHandler extends Handler {
    	WeakReference<CtBluetoothControlAppLogic> mTarget = null;
    	
    	StaticHandler(CtBluetoothControlAppLogic target) {
    		mTarget = new WeakReference<CtBluetoothControlAppLogic>(target);
    	}
    	
        @Override
        public void handleMessage(Message m) {

        	CtBluetoothControlAppLogic target = mTarget.get();
        	
        	if (target != null) {
        		
        		if (m.what == SERVICES_CALLBACK) {
        			
        			CtUtilityLogger.i(TAG, "handleMessage, SERVICES_CALLBACK");        			
        			target.handleEvent((CtBluetoothDeviceManagerCallbackWrapper)m.obj);
        			
        		} else if(m.what == SERVICES_DELAYED_DEVICE_STATE_NOTIFICATION) {      
        			CtUtilityLogger.i(TAG, "handleMessage, SERVICES_DELAYED_NOTIFICATION");        			
        			
        			String address = (String)m.obj;
        			// The device is looked up again by address, so the notification carries the
        			// manager's current object for that address.
        			CtBluetoothDevice btDev = target.m_BTDevManager.getBluetoothDeviceByAddress(address, -1);
        			
        			Object[] args = new Object[1];
        			args[0] = btDev;
        			target.giveNotification(CtBluetoothAppEvents.DEVICE_STATE_CHANGED, args);					
        		}
        		
        	}        	
        }
    }
    
    /**
     * Handler creation thread class - creates the static handler on its own looper thread.
     */
     class HandlerCreationThread extends Thread {
    	CtBluetoothControlAppLogic ctBluetoothControlAppLogic;		
    	public Boolean isRunning = true;
    	Looper myLooper;
    	final CountDownLatch m_handlerCreated = new CountDownLatch(1);
    	
    	HandlerCreationThread(CtBluetoothControlAppLogic appLogic) {
    		ctBluetoothControlAppLogic = appLogic;
    	}
    	
    	/**
    	 * Looper.prepare must come before the handler is created, because a Handler built without
    	 * a looper argument binds to the current thread's looper.
    	 */
    	public void run() {
    		Looper.prepare();
    		
    		myLooper = Looper.myLooper();
    		// Handler needs to be created here.
    		m_Handler = new StaticHandler(ctBluetoothControlAppLogic);
    		// Counted down only after m_Handler is assigned, so the waiting constructor never sees
    		// it unset. Looper.loop then blocks until cancel quits the looper.
    		m_handlerCreated.countDown();
    			    		
    		Looper.loop();
    	}
    	
    	/**
    	 * Quits the loop so run returns; myLooper is set only once run has started.
    	 */
    	public void cancel() {		
    		myLooper.quit();
    	}
     }  
     
     /**
      * An inner, non-static class so run can use the enclosing manager and savePreferencesLong.
      * Each request gets its own thread, and no thread is joined.
      */
     class BluetoothWorkerTask extends Thread {
    	 final static int TASK_CONNECT = 0;
    	 final static int TASK_DISCONNECT = 1;
    	 final static int TASK_PAIR = 2;
    	 final static int TASK_UNPAIR = 3;
    	 
    	 private int mTask;
    	 private String mAddress;

    	 BluetoothWorkerTask(int task, String address) {
    		 mTask = task;
    		 mAddress = address;
    	 }
    	 
    	 public void run() {
     		// An address the manager does not know leads to no action and no notification.
     		CtBluetoothDevice btDevice = m_BTDevManager.getBluetoothDeviceByAddress(mAddress, CtBluetoothDeviceManager.FILTER_DEV_MASK_ALL);
    		
    		if(btDevice != null) {
    			switch(mTask) {
    				case BluetoothWorkerTask.TASK_CONNECT: {
    					btDevice.connect();
    					
    					break;
    				}
    				case BluetoothWorkerTask.TASK_DISCONNECT: {
    					btDevice.disconnect();
    					break;
    				}
    				case BluetoothWorkerTask.TASK_PAIR: {
    					// Clears the stored greeting time before pairing, so the next connection
    					// gets the first-time welcome and not welcome back.
    					savePreferencesLong(mAddress, 0);
    					btDevice.pair();
    					break;
    				}
    				case BluetoothWorkerTask.TASK_UNPAIR: {
    					savePreferencesLong(mAddress, 0);
    					btDevice.unpair();
    					break;
    				}
    			}
    		}
    	 }
     }
}

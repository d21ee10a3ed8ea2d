/*
 * Singleton that connects the sound core manager's Bluetooth events to a phone notification about
 * the connected device's battery. init registers the instance as an observer of the manager and
 * loads the saved on/off preference, and the other instance methods rely on the context and
 * manager set there. Incoming battery status bits are stored and followed by a level request. Each
 * battery level received is published to this class's own observers and, when notifications are
 * enabled, sent as an ACTION_NOTIFY_BATTERY intent to a service. Monitoring is started and stopped
 * by broadcasts to CtBatteryMonitorManager, and it is force-stopped when Bluetooth turns off or
 * the device leaves the connected state.
 */
package com.fennolor.logic.batterymonitor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.utility.CtUtilityIDGenerator;
import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import com.fennolor.protocol.definitions.CtSoundCoreCommands;

import java.util.Observable;
import java.util.Observer;

public class CtBatteryMonitorAppLogic extends Observable implements Observer
{
	private static final String TAG = "CtBatteryMonitorAppLogic";
	
	// Battery Monitor 
	private static final String BT_DEVICE_PREF = "CT_BT_DEVICE_PREF";
	/**
	 * Boolean key inside the CT_BT_DEVICE_PREF preferences file; a missing key reads as false.
	 */
	private static final String BT_DEVICE_ENABLE_BATTERY_NOTIFICATION = "BatteryNotificationEnable";
	/**
	 * Put as the start-page extra value on the notification's tap intent.
	 */
	private static final int ITEM_MASK_BATTERY = 128;
	private static final String EXTRA_START_PAGE = "com.fennolor.central.EXTRA_START_PAGE";	
	private NotificationManager mNotificationManager = null;
	
	private static final int NOTIFICATION_EX = CtUtilityIDGenerator.NOTIFICATION_ID_BATTERY_STATUS;
	
	public static final String ACTION_NOTIFY_BATTERY =
		"com.fennolor.logic.batterymonitor.intent.ACTION_NOTIFY_BATTERY";
	
	// Intent Extra Information
	public static final String	EXTRA_BATTERY_LEVEL =
		"com.fennolor.logic.batterymonitor.EXTRA_BATTERY_LEVEL";
	public static final String	EXTRA_BATTERY_MIN_LEVEL =
		"com.fennolor.logic.batterymonitor.EXTRA_BATTERY_MIN_LEVEL";			
	public static final String	EXTRA_BATTERY_MAX_LEVEL =
		"com.fennolor.logic.batterymonitor.EXTRA_BATTERY_MAX_LEVEL";
	public static final String	EXTRA_BATTERY_STATUS_LOW =
		"com.fennolor.logic.batterymonitor.EXTRA_BATTERY_STATUS_LOW";
	public static final String	EXTRA_BATTERY_STATUS_CHARGING =
		"com.fennolor.logic.batterymonitor.EXTRA_BATTERY_STATUS_CHARGING";
	public static final String	EXTRA_DEVICE_NAME =
		"com.fennolor.logic.batterymonitor.EXTRA_DEVICE_NAME";

	/**
	 * Created lazily by instance().
	 */
	private static CtBatteryMonitorAppLogic sBatteryMonitorAppLogic = null;
		
	private Context mContext;
	private CtSoundCoreManager mServices;
	
	private boolean mIsInit = false;
	
	// Battery Monitor 
	private boolean	mEnableBatteryNotification = false;
	private short mBatteryLevel = 0;
	private boolean mBatteryStatus_Low = false;
	private boolean mBatteryStatus_Charging = false;
	/**
	 * Set by a start broadcast and cleared by a stop. It gates stopBatteryMonitorService and stops
	 * QUERY_FEATURE_COMPLETE from starting monitoring a second time.
	 */
	private boolean mIsBatteryMonitorServiceStarted = false;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; init must still be
	 * called before the other instance methods.
	 */
	public static synchronized CtBatteryMonitorAppLogic instance()
	{
		if ( sBatteryMonitorAppLogic == null )
			sBatteryMonitorAppLogic = new CtBatteryMonitorAppLogic();
		
		return sBatteryMonitorAppLogic;
	}
	
	private CtBatteryMonitorAppLogic()
	{
		CtUtilityLogger.v(TAG, "create CtBatteryMonitorAppLogic");
	}
	
	/**
	 * Runs once, and later calls only log a warning, so the first context passed is the one kept.
	 * Registering as an observer here is what routes manager events into update.
	 */
	public void init(Context context)
	{
		if (!mIsInit)
		{
			CtUtilityLogger.v(TAG, "init CtBatteryMonitorAppLogic");		
			
			mContext = context.getApplicationContext();
			
			mServices = CtSoundCoreManager.instance();
			mServices.addObserver(this);
			
			// Battery Monitor 
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		
			this.mEnableBatteryNotification = getEnable(mContext);
			mIsInit = true;
		}
		else
		{
			CtUtilityLogger.w(TAG, "init() - already initialized");
		}
	}
	
	public static boolean getEnable(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(BT_DEVICE_PREF,  Context.MODE_PRIVATE);
		
		return sharedPreferences.getBoolean(BT_DEVICE_ENABLE_BATTERY_NOTIFICATION,  false);
	}
	
	public void startBatteryMonitorService()
	{
		// Does nothing when the device lacks battery support. Otherwise it sets the started flag
		// and broadcasts a start request, with the action ID as an extra, limited to this app's
		// package by setPackage.
		if(this.supportBatteryControl() == true) 
    	{
			mIsBatteryMonitorServiceStarted = true;

			// enable monitoring
			Intent intent = new Intent();
			intent.putExtra(CtBatteryMonitorManager.EXTRA_ACTION_ID, CtBatteryMonitorManager.ACTION_START_MONITOR_ID);
			intent.setAction(CtUtilityIntent.getAppSpecificIntent(
						mContext, CtBatteryMonitorManager.ACTION_START_MONITOR));
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
    	}
	}
	
	public void stopBatteryMonitorService()
	{
		this.stopBatteryMonitorService(false);
	}
	
	/**
	 * Without forceStop, monitoring stops only when the user has notifications turned off;
	 * forceStop (Bluetooth off or device disconnected) stops it regardless. Nothing happens unless
	 * monitoring was started, so repeated calls send a single stop broadcast.
	 */
	public void stopBatteryMonitorService(boolean forceStop)
	{
		CtUtilityLogger.i(TAG, "stopBatteryMonitorService()");
		if (mIsBatteryMonitorServiceStarted == true 
			&& (forceStop == true || mEnableBatteryNotification == false))
		{		
			CtUtilityLogger.i(TAG, "Stopping Battery Monitor Service");
			
			mIsBatteryMonitorServiceStarted = false;
			
			// Cancel the battery notification.
			this.cancelBatteryNotification();
			
			// Update the battery monitor service with Disabled flag.
			Intent intent = new Intent();
			intent.putExtra(CtBatteryMonitorManager.EXTRA_ACTION_ID, CtBatteryMonitorManager.ACTION_STOP_MONITOR_ID);
			intent.setAction(CtUtilityIntent.getAppSpecificIntent(
					            mContext, CtBatteryMonitorManager.ACTION_STOP_MONITOR));
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		}
	}
	
	public boolean getBatteryNotificationState()
	{
		return mEnableBatteryNotification;
	}
	
	/**
	 * Only an actual change is acted on. commit writes the preference synchronously before
	 * monitoring is started or the notification is cancelled. Turning it off cancels the
	 * notification but leaves monitoring running until a stop call.
	 */
	public void setBatteryNotificationState(boolean state)
	{
		if (mEnableBatteryNotification != state)
		{
			mEnableBatteryNotification = state;
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences(BT_DEVICE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = sharedPreferences.edit();
			myEditor.putBoolean(BT_DEVICE_ENABLE_BATTERY_NOTIFICATION, state);
			myEditor.commit();
			
			if (mEnableBatteryNotification == true)
			{
				this.startBatteryMonitorService();
			}
			else
			{
				this.cancelBatteryNotification();
			}
		}
	}
	
	public boolean supportBatteryControl()
	{
		return mServices.supportBatteryControl();
	}

	/**
	 * This and the next three queries return 0 or false when the manager has no battery control
	 * object.
	 */
	public short batteryMinLevel()
	{
		return mServices.getBatteryControl() == null? 0 : mServices.getBatteryControl().batteryMinLevel();
	}

	public short batteryMaxLevel()
	{
		return mServices.getBatteryControl() == null? 0 : mServices.getBatteryControl().batteryMaxLevel();
	}
	
	public boolean batteryHasChargingStatus()
	{
		return mServices.getBatteryControl() == null? false : mServices.getBatteryControl().hasChargingStatus();
	}
	
	public boolean batteryHasLowBatteryStatus()
	{
		return mServices.getBatteryControl() == null? false : mServices.getBatteryControl().hasLowBatteryStatus();
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// Ignores notifications from any other observable; the payload is either a Bluetooth
		// callback wrapper or a sound core manager event.
		if (observable.equals(mServices) == true)
		{
			if(data instanceof CtBluetoothDeviceManagerCallbackWrapper)
			{
				handleEvent((CtBluetoothDeviceManagerCallbackWrapper)data);
			}		
			else if(data instanceof CtSoundCoreManager.EVENT)
			{
				processSoundCoreMgrEvent( (CtSoundCoreManager.EVENT)data );
			}
		}
	}

	private void handleEvent(CtBluetoothDeviceManagerCallbackWrapper data)
	{
		// For RFCOMM input, parameter 0 holds the command number as text and parameter 2, read by
		// the process methods, holds the value.
		if (data.getEvent() == CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM)
		{
			int command = Integer.parseInt(data.getParam(0).toString());
			
			switch(command)
			{ 
			case CtSoundCoreCommands.SOUNDCORE_COMMAND_BATTERYLEVEL:
				processBatteryLevel(data);
				break;
								
			case CtSoundCoreCommands.SOUNDCORE_COMMAND_BATTERYSTATUS:
				processBatteryStatus(data);
				break;
			}	
		}
		else if(data.getEvent() == CtBluetoothDeviceManagerEvents.BT_STATE_CHANGED)
		{
    		// For a Bluetooth state change the state is nested: parameter 0 is another wrapper,
    		// and that wrapper's parameter 0 is the state.
    		CtBluetoothDeviceManagerCallbackWrapper callback = (CtBluetoothDeviceManagerCallbackWrapper)data.getParam(0);
    		if(Integer.parseInt(callback.getParam(0).toString()) == CtBluetoothDeviceManager.BT_STATE_DISABLED)
    		{
    			this.stopBatteryMonitorService(true);
    		}
		}
		else if(data.getEvent() == CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED)
		{
			CtBluetoothDevice btDev = (CtBluetoothDevice) data.getParam(0);
		
			// Any state other than connected, including intermediate ones, force-stops monitoring.
			if(btDev.getDeviceState() != CtBluetoothDevice.STATE_CONNECTED)
			{
				CtUtilityLogger.v(TAG, "handleEvent() - Device State Changed: Disconnected");
				this.stopBatteryMonitorService(true);
			}
		}
	}

	private void processSoundCoreMgrEvent( CtSoundCoreManager.EVENT event )
	{				
		switch( event )
		{
			// Once the device's features are known, monitoring starts only if battery control is
			// supported, notifications are enabled and monitoring isn't already running.
			case QUERY_FEATURE_COMPLETE:
				CtUtilityLogger.i(TAG, "processSoundCoreMgrEvent() - event: " + event.toString());
				
				CtUtilityLogger.i(TAG, "processSoundCoreMgrEvent() - Battery Control Support: " + this.supportBatteryControl());
				if(this.supportBatteryControl() == true)
				{	
					CtUtilityLogger.i(TAG, "processSoundCoreMgrEvent() - Battery Notification Enabled: " + mEnableBatteryNotification);
					if(mEnableBatteryNotification == true
						&& mIsBatteryMonitorServiceStarted == false)
					{
						this.startBatteryMonitorService();
					}
				}
				
				break;
		} 
	}

	private void processBatteryLevel(CtBluetoothDeviceManagerCallbackWrapper data)
	{
		CtUtilityLogger.i(TAG, "processBatteryLevel() - mEnableBatteryNotification:" + mEnableBatteryNotification);
		// The observer message pairs this new level with the low and charging flags kept from the
		// last status message.
		mBatteryLevel = Short.parseShort(data.getParam(2).toString());

		// Generate a message to notify the current battery info.
		GetBatteryInfoCallback callback = new GetBatteryInfoCallback(mBatteryLevel,
																	 mBatteryStatus_Low,
																	 mBatteryStatus_Charging);
		// notifyObservers does nothing unless setChanged is called first.
		setChanged();
		notifyObservers(callback);
		
		if(mEnableBatteryNotification == true)
		{
			// Show the battery notification with the current battery info.
		   this.showBatteryNotification(mBatteryLevel,
									mBatteryStatus_Low,
									mBatteryStatus_Charging);
		}

	}
	
	private void processBatteryStatus(CtBluetoothDeviceManagerCallbackWrapper data)
	{
		CtUtilityLogger.i(TAG, "processBatteryStatus() - mEnableBatteryNotification:" + mEnableBatteryNotification);
		// Bit 0 marks low battery and bit 1 marks charging. For example, mask 3 sets both flags
		// and mask 2 sets only charging.
		long batteryStatusMask = Long.parseLong(data.getParam(2).toString());
		mBatteryStatus_Low = (batteryStatusMask & 1L) == 1L;
		mBatteryStatus_Charging = (batteryStatusMask & 2L) == 2L;

		// Requests a fresh level so the flags just stored are sent out with the next level event
		// processed; a status message alone never notifies observers.
		mServices.getBatteryLevel();
	}
	
	private void showBatteryNotification(int batteryLevel,
										 boolean batteryStatus_Low,
									     boolean batteryStatus_Charging)
	{
		CtUtilityLogger.v(TAG, "showBatteryNotification()");
		// Nothing is sent without a battery control object. The notification is not built here: an
		// app-specific ACTION_NOTIFY_BATTERY intent carrying the level, range, flags and device
		// name is started as a service in this package.
		if(mServices.getBatteryControl() != null) {
			int batteryMinLevel = mServices.getBatteryControl().batteryMinLevel();
			int batteryMaxLevel = mServices.getBatteryControl().batteryMaxLevel();

			Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(
				mContext, CtBatteryMonitorAppLogic.ACTION_NOTIFY_BATTERY)).setPackage(mContext.getPackageName());

	    	myIntent.putExtra(EXTRA_BATTERY_LEVEL, batteryLevel);

	    	// Add minimum battery level.
	    	myIntent.putExtra(EXTRA_BATTERY_MIN_LEVEL, batteryMinLevel);

	    	// Add maximum battery level.
	    	myIntent.putExtra(EXTRA_BATTERY_MAX_LEVEL, batteryMaxLevel);

	    	// Add battery low status.
	    	myIntent.putExtra(EXTRA_BATTERY_STATUS_LOW, batteryStatus_Low);

	    	// Add battery charging status.
	    	myIntent.putExtra(EXTRA_BATTERY_STATUS_CHARGING, batteryStatus_Charging);

	    	// Add Device Name
	    	myIntent.putExtra(EXTRA_DEVICE_NAME, mServices.getActiveBTDevice().getFriendlyName());

			mContext.startService(myIntent);
		}
	}

	public void cancelBatteryNotification()
	{
		CtUtilityLogger.v(TAG, "cancelBatteryNotification()");
    	this.cancelNotification();
	}
	
	/**
	 * Tapping the notification opens triggerClass with the start-page extra set to the battery
	 * item; with a null class the intent has an empty action and no target. Request code 0 with
	 * FLAG_UPDATE_CURRENT makes a later call replace the extras of the existing pending intent.
	 * The notification is posted as non-clearable with time 0.
	 */
	public void triggerShowBatteryNotification(int icon, CharSequence contentTitle, CharSequence contentText, Class<?> triggerClass)
	{
		if(this.supportBatteryControl() == true) 
		{
			CtUtilityLogger.v(TAG, "triggerShowBatteryNotification()");
			PendingIntent contentIntent;
			Intent notificationIntent = new Intent("");
			if (triggerClass != null) {
				notificationIntent.setClass(mContext, triggerClass);
				notificationIntent.putExtra(CtUtilityIntent.getAppSpecificIntent(
						mContext, EXTRA_START_PAGE),
						ITEM_MASK_BATTERY);
			}
			contentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Send the notification.
			triggerNotification(icon, contentIntent, contentTitle,
					contentText, 0, false);
		}
	}
	
	/**
	 * Every post uses NOTIFICATION_EX, so each call replaces the previous battery notification
	 * instead of adding another. setOnlyAlertOnce keeps these updates from alerting again, and
	 * ongoing is the inverse of canClear.
	 */
	private void triggerNotification(int icon,
			 PendingIntent contentIntent,
			 CharSequence contentTitle,
			 CharSequence contentText,
			 long notificationTime,
			 boolean canClear)
	{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			builder.setSmallIcon(icon);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setContentIntent(contentIntent);
			builder.setWhen(notificationTime);
			builder.setOnlyAlertOnce(true);
			builder.setOngoing(!canClear);
			
			// Set the default notification style
			int defaults = 0;
	    	
	    	builder.setDefaults(defaults);
			
			CtUtilityLogger.i(TAG, "Notification_EX: " + NOTIFICATION_EX);
			mNotificationManager.notify(NOTIFICATION_EX, builder.getNotification());
	}

	private void cancelNotification()
	{
		CtUtilityLogger.i(TAG, "cancelNotification()");
		// Removes whatever notification was posted under the same fixed ID.
		mNotificationManager.cancel(NOTIFICATION_EX);
	}
}

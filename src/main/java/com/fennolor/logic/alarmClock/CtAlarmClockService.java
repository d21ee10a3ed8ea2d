package com.fennolor.logic.alarmClock;

import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.alarm.CtAlarmManager;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;

/**
 * Runs alarm work in the background. It prepares Bluetooth before an alarm, starts or cancels the
 * alarm when it fires, restores Bluetooth afterwards and posts notification requests.
 */
public class CtAlarmClockService extends IntentService{

	/** TAG for debugging */
	private static final String TAG = "CtAlarmClockService";
	/** Static instance of the Alarm App Logic */
	private static CtAlarmClockAppLogic m_alarmClockAppLogic = null;
	
	/** Instance of the Bluetooth Device Manager */
	private static CtBluetoothDeviceManager m_BTDevManager = null;	
	/** Indicate whether Bluetooth was originally Enabled or Disabled */
	private static boolean m_wasBluetoothEnabled = false;
	
	/** Bluetooth Device object for the device that was connected before the alarm switched devices */
	private static CtBluetoothDevice m_originallyConnectedDevice = null;	
	
	/** Bluetooth Device object for the BT device that the alarm is attempting to connect to */
	private static CtBluetoothDevice m_targetBTDevice = null;	
	
	/** Count indicating whether and how many alarms are set to prep BTDevice. */
	private static int m_btPrepCount = 0; 
	
	/** ID of Alarm that was last triggered. */
	private static int m_triggerID = -1; 
	
	/** Action string to indicate that it is time to prep the Bluetooth environment */
	public final static String ACTION_ALARM_BT_PREP = "com.fennolor.logic.alarmClock.intent.ACTION_ALARM_BT_PREP";
	
	/** Action string to indicate that an alarm has triggered  */
	public final static String ACTION_ALARM_TRIGGERED = "com.fennolor.logic.alarmClock.intent.ACTION_ALARM_TRIGGERED";
	
	/** Action string to indicate that a notification is to be displayed */
	public final static String ACTION_NOTIFY_ALARM = "com.fennolor.logic.alarmClock.intent.ACTION_NOTIFY_ALARM";
	
	/** Action string for AlarmClockApp to send Request to the service */
	private final static String ACTION_ALARMCLOCK_REQUEST = "com.fennolor.logic.alarmClock.intent.ACTION_ALARMCLOCK_REQUEST";
	
	/** Request ID indicating that we tell the service to restore the BT environment */
	private static final int CMD_RESTORE_BT 			= 1;
	
	/** Request ID indicating that we tell the service to update 
	 * the alarm summary notification */
	private static final int CMD_ALARM_SUMMARY 		= 2;
	
	/** Request ID indicating that we tell the service to clear the snoozing alarm */
	private static final int CMD_ALARM_SNOOZE_CANCEL 	= 3;

	/** Request ID indicating that we tell the service to restart the active alarm */
	private static final int CMD_ALARM_TRIGGERED_AGAIN 	= 4;
	
	/** Constant for Intent Extra string that determines which notification to be displayed */
	public final static String EXTRA_NOTIFICATION = "com.fennolor.logic.alarmClock.EXTRA_NOTIFICATION";
	
	/** Constant for integer value that indicates a request is to update the Alarm Summary Notification */
	public final static int NOTIFICATION_SUMMARY 	= 1;
	
	/** Constant for integer value that indicates a request is to update the Missed Alarm Notification */
	public final static int NOTIFICATION_MISSED 	= 2;

	/** Constant for integer value that indicates a request is to update the Snoozed Alarm Notification */
	public final static int NOTIFICATION_SNOOZED 	= 3;

	/** Constant for integer value that indicates a request is to update the Active Alarm Notification */
	public final static int NOTIFICATION_ACTIVE 	= 4;
	
	/** Constant for Intent Extra string that contains the Alarm Settings Item that is the source of the request */
	public final static String EXTRA_ITEM = "com.fennolor.logic.alarmClock.EXTRA_ITEM";
	
	/** Constant for Intent Extra string that contains the ID of the Alarm/Snooze */
	public final static String EXTRA_ID = "com.fennolor.logic.alarmClock.EXTRA_ID";
	
	/** Constant for Intent Extra string that contains the way you wish to tell the service to behave */
	public final static String EXTRA_REQUEST = "com.fennolor.logic.alarmClock.EXTRA_REQUEST";
	
	/** Message What ID telling the handler to connect a Bluetooth device */
	private final static int SERVICES_CONNECTDEVICE = 1;
	
	/** Handler that connects Bluetooth devices after a delay */
    static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {	        	
        	// Connect Target Device
        	if ( m.what ==  SERVICES_CONNECTDEVICE ) {        		
        		CtUtilityLogger.d(TAG, "Connecting target device.");
		        
        		// Only checkAndConnectBTDevice and handlerRestoreBT post this message, and both
        		// put a CtBluetoothDevice in obj.
        		CtBluetoothDevice targetBTDev = (CtBluetoothDevice) m.obj ;

		        targetBTDev.connect();
        	}
        }
    };
    
	public CtAlarmClockService(String name) {
		super(name);
	}	

	public CtAlarmClockService() {
		super("com.fennolor.logic.alarmClock.CtAlarmClockService");
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		CtUtilityLogger.v(TAG, "onHandleIntent");
		
		// Get the action string of this intent
		String action = intent.getAction();		
		
		// Used for Logging to trace 
		CtUtilityLogger.d(TAG, "onHandleIntent - action : " + action);
		
		// IntentService handles one intent at a time on a worker thread. State lives in static
		// fields so it outlasts the service instance between requests.
		if ( action.equals( CtUtilityIntent.getAppSpecificIntent(getApplicationContext(), ACTION_ALARM_BT_PREP) ) ) {
			// Short.MIN_VALUE marks a missing ID. The lookup then yields no item and the alarm is
			// treated as an orphan.
			int triggerID = intent.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID,
											   Short.MIN_VALUE);
			long triggerTime = intent.getLongExtra(CtAlarmManager.EXTRA_ALARM_TRIGGER_TIME, 0); 
			
			//Get Associated Setting Item
			CtAlarmClockSettingItem item 
				= m_alarmClockAppLogic.getAssociatedAlarmClockSetting(triggerID);
			
			if ( item != null ) {
				// Prepare Bluetooth and connect the target device
				handlerPrepBT(triggerTime, item);
			} else {
				m_alarmClockAppLogic.handleOrphanAlarm(triggerID);
			}
			
		} else if ( action.equals( CtUtilityIntent.getAppSpecificIntent(getApplicationContext(), ACTION_ALARM_TRIGGERED ) ) ) {			
			// Kept in a static field because CMD_ALARM_TRIGGERED_AGAIN carries no alarm ID and
			// must find the same item again.
			m_triggerID 
				= intent.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID,
									 Short.MIN_VALUE);
			long triggerTime = intent.getLongExtra(CtAlarmManager.EXTRA_ALARM_TRIGGER_TIME, 0); 
			
			// Get Associated Setting Item
			CtAlarmClockSettingItem item 
				= m_alarmClockAppLogic.getAssociatedAlarmClockSetting(m_triggerID);
			
			if ( item != null ) {
				// Start the alarm or cancel and notify user if alarm missed
				handlerStartAlarm(m_triggerID, triggerTime, item);				
			} else {
				m_alarmClockAppLogic.handleOrphanAlarm(m_triggerID);
			}
		} else if ( action.equals( CtUtilityIntent.getAppSpecificIntent(getApplicationContext(), CtAlarmManager.ACTION_BOOT_COMPLETED) ) ) {			
			// Update the alarm summary notification after boot
			handleBootComplete();
		} else if ( action.equals( CtUtilityIntent.getAppSpecificIntent(getApplicationContext(), ACTION_ALARMCLOCK_REQUEST) ) ) {
			// A request without EXTRA_REQUEST reads as 0 and falls to the default case, which
			// ignores it.
			int cmd = intent.getIntExtra(EXTRA_REQUEST, 0);
			switch (cmd) {
				case CMD_RESTORE_BT: // Restore BT back to its original state
					handlerRestoreBT();
					break;
				case CMD_ALARM_SUMMARY: // Update alarm summary notification 
					triggerAlarmSummaryNotification(this);
					break;
				case CMD_ALARM_TRIGGERED_AGAIN:
					CtAlarmClockSettingItem item 
						= m_alarmClockAppLogic.getAssociatedAlarmClockSetting(m_triggerID);
					
					if ( item != null ) {						
						handlerStartAlarm(m_triggerID, item.getTriggerTime(), item);
					} else {
						m_alarmClockAppLogic.handleOrphanAlarm(m_triggerID);
					}	
					break;
				case CMD_ALARM_SNOOZE_CANCEL: // Clear the Alarm from Snooze
					int snoozeID = intent.getIntExtra(EXTRA_ID, -1);
					CtUtilityLogger.v(TAG, "CMD_ALARM_SNOOZE_CANCEL - snoozeID:" + snoozeID);
					// -1 is the default for a missing ID, so no snooze is cancelled.
					if ( snoozeID != -1 ) {
						cancelSnoozeAlarm(snoozeID);
					}				
					break;
				default:
					break;
			}
		}
	}	

	/** 
	 * Remove a currently snoozing alarm from the screen 
	 */
	private void cancelSnoozeAlarm(int snoozeID) {
		CtAlarmClockSettingItem item 
			= m_alarmClockAppLogic.getAssociatedAlarmClockSetting(snoozeID);
	
		if (item != null) {
			//Stop the Alarm
			m_alarmClockAppLogic.stopAlarm(item);
			m_alarmClockAppLogic.cancelNotification(
					CtAlarmClockAppLogic.getSnoozeNotificationID(snoozeID));
		} 
	}
	
	
	/**
	 * Request restoring the Bluetooth environment
	 */
	public static void requestBluetoothRestore(Context context) {
		CtUtilityLogger.v(TAG, "requestBluetoothRestore");
		// setPackage limits delivery to this app's own service.
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_ALARMCLOCK_REQUEST)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_REQUEST, CMD_RESTORE_BT);
		context.startService(myIntent);
	}
	
	/**
	 * Request the update of Alarm Summary Notification
	 */
	public static void requestAlarmSummaryUpdate(Context context) {
		CtUtilityLogger.v(TAG, "requestAlarmSummaryUpdate");
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_ALARMCLOCK_REQUEST)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_REQUEST, CMD_ALARM_SUMMARY);
		context.startService(myIntent);
	}	
	
	
	// Lifecycles
	@Override
	public void onCreate() {
		super.onCreate();
		CtUtilityLogger.v("CtAlarmClockService", "onCreate");
		
		// The app logic and device manager are set up once per process and reused by later service
		// instances.
		if (m_alarmClockAppLogic == null) {
			m_alarmClockAppLogic = CtAlarmClockAppLogic.instance();
			m_alarmClockAppLogic.init(getApplicationContext());
		}
		
		// Bluetooth device manager
		if(m_BTDevManager == null){			
			m_BTDevManager = CtBluetoothDeviceManager.instance();
			m_BTDevManager.init(getApplicationContext(), CtBluetoothDeviceManager.FILTER_MASK_AUDIO);				
		}
	}		
	
	private void handleBootComplete() {
		CtUtilityLogger.v("CtAlarmClockService", "handleBootComplete");
		triggerAlarmSummaryNotification(this);
	}
	
	/**
	 * Start Alarm when BT is Connected
	 */
	private void handlerStartAlarm(int triggerID, long triggerTime, CtAlarmClockSettingItem item) {
		CtUtilityLogger.v(TAG, "handlerStartAlarm");
		
		// See whether the alarm is still active or was missed
		
		long missedDuration = System.currentTimeMillis() - triggerTime;
		
		// The alarm counts as missed once it is older than its duration. For example, a 5 minute
		// duration gives 300000 ms, so an alarm that fired 6 minutes ago is cancelled. A missing
		// trigger time extra defaults to 0, which makes missedDuration the whole epoch time.
		boolean missedAlarm 
			= (missedDuration > (item.getDurationSettingMinutes() * 60 * 1000 ));
		
		if ( !missedAlarm ) {
			// Remove the notification of the associated snoozing Alarm
			int snoozeID = item.getAssociatedSnoozeID();
			// -1 means the alarm has no snooze to clear.
			if ( snoozeID != -1 ) {
				m_alarmClockAppLogic.cancelNotification(
						CtAlarmClockAppLogic.getSnoozeNotificationID(snoozeID));			
			}
			
			// The activity branch below is reached only once isAlarmStopped() reports true. Until
			// then, every pass stops the running alarm, waits for the device and re-queues itself.
			if ( !m_alarmClockAppLogic.isAlarmStopped() ) {				
				CtUtilityLogger.v(TAG, "requestAlarmTrigger");
				
				m_alarmClockAppLogic.stopRunningAlarm();
				
				CtBluetoothDevice targetBTDev = 
						m_BTDevManager.getBluetoothDeviceByAddress(item.getAssociatedBTDevMacAddress(), CtBluetoothDeviceManager.FILTER_DEV_MASK_BONDED);

                // Wait up to 10 times for the target device to connect
                int count = 0;
				
				// Polls up to 10 times, 3000 ms apart, so this worker thread can block for up to
				// 30 s. The sleep comes before each check, so even an already connected device, or
				// a device that was not found, costs one 3 s wait.
				while (count < 10) {
                    try {
                        Thread.sleep(3000);
                        CtUtilityLogger.v(TAG, "handlerStartAlarm - sleeping... " + String.valueOf(count));
                    } catch (InterruptedException e) {}
					
					if (targetBTDev == null) {
						// if the associated BluetoothDevice is not found, sound the alarm regardless
						break;
					} else { // Target Device has been found
						CtUtilityLogger.d(TAG, "handleStartAlarm - targetBTDev " + targetBTDev.getFriendlyName() + " is connected : " + targetBTDev.isConnected());
						if (targetBTDev.isConnected()) {
							break;
						}
					}
					count++;
				}				
				
				// Re-queues the same alarm instead of starting it here. The request carries no
				// alarm ID, so it relies on m_triggerID. IntentService handles it only after this
				// call returns, and it re-enters this method with the item's own trigger time.
				Intent myIntent 
					= new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
																	  ACTION_ALARMCLOCK_REQUEST)).setPackage(getPackageName());
				myIntent.putExtra(EXTRA_REQUEST, CMD_ALARM_TRIGGERED_AGAIN);				
				this.getApplicationContext().startService(myIntent);
				
			} else {	// Alarm has been stopped: start the Active Alarm Activity
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(), ACTION_ALARM_TRIGGERED));
				myIntent.putExtra(CtAlarmManager.EXTRA_ALARM_ID, triggerID);
				CtUtilityLogger.v(TAG, "handlerStartAlarm - ACTION_ALARM_TRIGGERED");			
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);           		
		        this.getApplicationContext().startActivity(myIntent);
		        triggerActiveAlarmNotification(this, item, triggerID);
			}
			
		} else {
			// Alarm has been missed and should be cancelled			
			m_alarmClockAppLogic.stopAlarm(item);
			triggerMissAlarmNotification(this, item);
			triggerAlarmSummaryNotification(this);
		}
	}
	
	static void triggerAlarmSummaryNotification(Context context) { 
		CtUtilityLogger.v(TAG, "triggerAlarmSummaryNotification");
		
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_NOTIFY_ALARM)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_NOTIFICATION, NOTIFICATION_SUMMARY);
		context.startService(myIntent);		
	}
	
	static void triggerMissAlarmNotification(Context context, CtAlarmClockSettingItem item) { 
		CtUtilityLogger.v(TAG, "triggerMissAlarmNotification");
		
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_NOTIFY_ALARM)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_NOTIFICATION, NOTIFICATION_MISSED);
		myIntent.putExtra(EXTRA_ITEM, item);
		context.startService(myIntent);		
	}

	static void triggerSnoozeAlarmNotification(Context context, CtAlarmClockSettingItem item) { 
		CtUtilityLogger.v(TAG, "triggerSnoozeAlarmNotification");
		
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_NOTIFY_ALARM)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_NOTIFICATION, NOTIFICATION_SNOOZED);
		myIntent.putExtra(EXTRA_ITEM, item);
		context.startService(myIntent);		
	}

	static void triggerActiveAlarmNotification(Context context, CtAlarmClockSettingItem item, int triggerID) { 
		CtUtilityLogger.v(TAG, "triggerActiveAlarmNotification");
		
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_NOTIFY_ALARM)).setPackage(context.getPackageName());
		myIntent.putExtra(EXTRA_NOTIFICATION, NOTIFICATION_ACTIVE);
		myIntent.putExtra(EXTRA_ITEM, item);
		myIntent.putExtra(CtAlarmManager.EXTRA_ALARM_ID, triggerID);
		context.startService(myIntent);		
	}	
	
	static PendingIntent generateSnoozeCancelPendingIntent(Context context, int snoozeID) {
	    CtUtilityLogger.v(TAG, "generateSnoozeCancelPendingIntent - snoozeID:" + snoozeID);

	    Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_ALARMCLOCK_REQUEST)).setPackage(context.getPackageName());
	    myIntent.putExtra(EXTRA_REQUEST, CMD_ALARM_SNOOZE_CANCEL);
	    myIntent.putExtra(EXTRA_ID, snoozeID);
	    PendingIntent cancelSnoozePendingIntent = 
	    		PendingIntent.getService(context, snoozeID, myIntent, 0);
	    return cancelSnoozePendingIntent;
	}	
		
	/**
	 * Helper function to manage Bluetooth environment for Prep BT 
	 */
	private void handlerPrepBT(long triggerTime, CtAlarmClockSettingItem item) {
		CtUtilityLogger.v(TAG, "handlerPrepBT - m_btPrepCount:" + m_btPrepCount);
		
		long missedDuration = System.currentTimeMillis() - triggerTime;
		
		boolean missedAlarm 
			= (missedDuration > (item.getDurationSettingMinutes() * 60 * 1000 ));
		
		// Only start this process if it is not missed alarm
		if ( !missedAlarm ) {
			String btDevMacAddress = item.getAssociatedBTDevMacAddress();
			
			if (btDevMacAddress != null) {			
				// Mute the alarm tone if a prep is already in progress
				if ( m_btPrepCount > 0 ) {
					m_alarmClockAppLogic.muteAlarmTone();
				}
				
				boolean btEnabled 
					= ( m_BTDevManager.GetBluetoothState() == BluetoothAdapter.STATE_ON );
				
				// Remember the original Bluetooth state on the first prep
				if ( m_btPrepCount == 0 ) {
					m_wasBluetoothEnabled = btEnabled;
				}		

				if ( !btEnabled ) {
					m_BTDevManager.enableBluetooth();	
					
					// Wait for at most 10 seconds for Bluetooth to be turned on
					for (int count = 0; count < 20; count++) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {};
						
						btEnabled = ( m_BTDevManager.GetBluetoothState() == BluetoothAdapter.STATE_ON );
						if ( btEnabled ) {
							break;
						}
					}
				} 
				
				if ( btEnabled ) {
					// Connecting the Target BTDevice
					checkAndConnectBTDevice(item);
					m_btPrepCount++;					
				}
			}
		}
	}
	
	
	/**
	 * Helper function to connect to the target Bluetooth 
	 * device associated with the alarm being triggered 
	 */
	private void checkAndConnectBTDevice(CtAlarmClockSettingItem item) {
		CtUtilityLogger.v(TAG, "checkAndConnectBTDevice - m_btPrepCount:" + m_btPrepCount);
		String btDevMacAddress = item.getAssociatedBTDevMacAddress();
		
		CtBluetoothDevice targetBTDev 
			= m_BTDevManager.getBluetoothDeviceByAddress(btDevMacAddress, CtBluetoothDeviceManager.FILTER_DEV_MASK_BONDED);
		
		CtBluetoothDevice originalBTDev = m_BTDevManager.getConnectedBluetoothDevice();
		
		// Raised before any connection attempt and lowered again only in handlerRestoreBT.
		m_BTDevManager.setInternalConnect(true);
		
		if (targetBTDev != null) {
			if (originalBTDev == null){
				CtUtilityLogger.v(TAG, "No original connection");
				
				// When nothing was connected, the target is recorded only on the first prep. When
				// switching away from an original device, the target is always replaced, so
				// restore disconnects the latest one.
				if (m_btPrepCount == 0) {
					m_targetBTDevice = targetBTDev;					
				}
				
				targetBTDev.connect();
			} else if ( !targetBTDev.equals(originalBTDev) ) {
				CtUtilityLogger.v(TAG, "Original connection to " + originalBTDev.getFriendlyName());					
					
				// Keeps the device that was connected before any prep. A later prep would
				// otherwise record the first alarm's target as the original.
				if (m_btPrepCount == 0) {
					m_originallyConnectedDevice = originalBTDev;
				}
				m_targetBTDevice = targetBTDev;
				
				CtUtilityLogger.v(TAG, "Disconnecting existing device!!");
				originalBTDev.disconnect();
				
                // Instead of sleeping to wait for the original device to be disconnected 
                // completely, we just delay the connection to the target device.
                Message message = 
                        Message.obtain(mHandler, SERVICES_CONNECTDEVICE, targetBTDev);
                // The connection is posted 4000 ms later instead of made now, so the disconnect of
                // the original device can finish first. The message runs after onHandleIntent has
                // returned, so it never blocks the intent queue.
                mHandler.sendMessageDelayed(message, 4000);	
				
			} else {
				// We are connected to the expected Bluetooth device
				CtUtilityLogger.i(TAG, "Original connection to " 
								+ originalBTDev.getFriendlyName() + " is target device");
			} 
		}	
	}
	
	
	/**
	 * Helper Function to reverse BT changes made by CtAlarmClockService
	 */
	private void handlerRestoreBT() {
		CtUtilityLogger.v(TAG, "handlerRestoreBT + m_btPrepCount: " + m_btPrepCount);
		
		m_BTDevManager.setInternalConnect(false);
		
		// Only the restore that matches the last outstanding prep (count 1) undoes the Bluetooth
		// changes. Earlier restores just decrement. With a count of 0, only the stopped flag is
		// set.
		if ( m_btPrepCount > 0 ) {
			if ( m_btPrepCount == 1 ) {
				if ( m_originallyConnectedDevice != null ) {
					// Disconnect from Current Device
					if (m_targetBTDevice != null) {
						CtUtilityLogger.v(TAG, "Disconnecting existing device!!");
						m_targetBTDevice.disconnect();
					}					
					
					// Connect back to Original Device
					CtUtilityLogger.v(TAG, "Connect back to " + m_originallyConnectedDevice.getFriendlyName());
                    // Instead of sleeping to wait for target device to be disconnected 
                    // completely, we just delay the connection to the original device.
                    Message message = 
                            Message.obtain(mHandler, SERVICES_CONNECTDEVICE, m_originallyConnectedDevice);
                    mHandler.sendMessageDelayed(message, 4000);	
				} else {
					// No original connection
					if ( m_targetBTDevice != null ) {
						CtUtilityLogger.v(TAG, "Disconnect " + m_targetBTDevice.getFriendlyName());
						m_targetBTDevice.disconnect();
					}
				}
						
				// Turn off BT if it was originally off
				if ( !m_wasBluetoothEnabled && 
					 ( m_BTDevManager.GetBluetoothState() != BluetoothAdapter.STATE_OFF ) ) {
					m_BTDevManager.disableBluetooth();
				}
			
				// Cleared so that the next first prep records a fresh original state.
				m_originallyConnectedDevice = null;
				m_targetBTDevice = null;				
				m_wasBluetoothEnabled = false;
			}			
			
			m_btPrepCount--;
		}
		
		// Set on every restore request, whether or not any prep was done.
		m_alarmClockAppLogic.setAlarmStopped(true);
	}	
}

package com.fennolor.ossrv.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * Handles both the app-specific alarm action and the system boot broadcast.
 */
public class CtAlarmReceiver extends BroadcastReceiver {

	/** Friendly TAG */
	private static final String TAG = "CtAlarmReceiver";
	
	/** 
	 * Receives the CtAlarmManager.ACTION_ALARM_TRIGGERED and
	 * dispatches the intent listed in the alarm settings
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		// The action is compared in its app-specific form, the same form generateAlarmIntent
		// builds.
		if (CtUtilityIntent.getAppSpecificIntent(context, CtAlarmManager.ACTION_ALARM_TRIGGERED).equals(action)) {

			// Short.MIN_VALUE is passed on as the ID when the extra is absent.
			int alarmID = intent.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, Short.MIN_VALUE);
			CtUtilityLogger.i (TAG, "Alarm triggered. - AlarmID:" + String.valueOf(alarmID));		
			
			CtAlarmManager alarmManager = CtAlarmManager.instance();
			// The receiver may run before anything else has set up the manager. init does nothing
			// if it already ran.
			alarmManager.init(context.getApplicationContext());
			alarmManager.alarmTriggered(alarmID);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			handleBootComplete (context);
		}
	}
	
	
	public CtAlarmReceiver () {
		CtUtilityLogger.v(TAG, "create CtAlarmReceiver");
	}
	
	/*
	 * Handles BOOT COMPLETE here
	 */
	private void handleBootComplete (Context context) {
		
		CtAlarmManager alarmManager = CtAlarmManager.instance();
		alarmManager.init(context.getApplicationContext());
		// Alarms are re-armed and past-due ones dispatched before the boot activity and service
		// start.
		alarmManager.reschedulePendingAlarms();
		
		//There may have alarms set to be triggered as activities - start this onBoot
		try {
			// Each start has its own try, so a failed activity start does not stop the service
			// start.
			Intent myIntentActivity = new Intent(CtUtilityIntent.getAppSpecificIntent (context, CtAlarmManager.ACTION_BOOT_COMPLETED));
			myIntentActivity.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(myIntentActivity);
		} catch (Exception excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		
		//There may have alarms set to be triggered as services - start this onBoot
		try {
			Intent myIntentService = new Intent(CtUtilityIntent.getAppSpecificIntent(context, CtAlarmManager.ACTION_BOOT_COMPLETED));
			myIntentService.setPackage(context.getPackageName());
			context.startService(myIntentService);
			
		} catch (Exception excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}

	}
}

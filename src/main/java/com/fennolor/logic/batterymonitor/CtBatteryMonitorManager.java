/*
 * Schedules a repeating broadcast that leads to a battery read roughly every five minutes, and
 * cancels it on request. The single shared instance needs init with a context before start or stop
 * do anything; both check the init flag and otherwise return without effect. The pending intent
 * built in init targets the start-service receiver, which launches the service that does one
 * battery read per delivery.
 */
package com.fennolor.logic.batterymonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.Calendar;

public class CtBatteryMonitorManager {
    
    private static final String             TAG                       = "CtBatteryMonitorManager";
    /**
     * Interval in milliseconds, 1000 * 60 * 5 = 300000, given to an inexact repeating alarm, so
     * actual delivery times may drift.
     */
    private static final long               REPEAT_TIME               = 1000 * 60 * 5;   // 5 minutes
    
    private static CtBatteryMonitorManager  sBatteryMonitorManager    = null;
    
    private Context                         mContext                  = null;
    private AlarmManager                    mAlarmManager             = null;
    
    private Intent                          mServiceIntent            = null;
    private PendingIntent                   mServicePendingIntent     = null;
    
    private boolean                         mIsInit                   = false;
    /**
     * In-memory record of whether the alarm is scheduled; it stops repeated start calls from
     * registering again and makes stop do nothing when nothing was started.
     */
    private boolean                         mIsServiceStarted         = false;
    
    public static final String              ACTION_START_MONITOR      = "com.fennolor.logic.batterymonitor.intent.ACTION_START_MONITOR";
    public static final String              ACTION_STOP_MONITOR       = "com.fennolor.logic.batterymonitor.intent.ACTION_STOP_MONITOR";
    public static final String              EXTRA_ACTION_ID           = "com.fennolor.logic.batterymonitor.intent.EXTRA_ACTION_ID";
    public static final int                 ACTION_START_MONITOR_ID   = 1;
    public static final int                 ACTION_STOP_MONITOR_ID    = 2;
    
    private CtBatteryMonitorManager() {
        CtUtilityLogger.v(TAG, "create CtBatteryMonitorManager");
    }
    
    public static synchronized CtBatteryMonitorManager instance() {
        if (sBatteryMonitorManager == null) {
            sBatteryMonitorManager = new CtBatteryMonitorManager();
        }
        
        return sBatteryMonitorManager;
    }
    
    public void init(final Context context) {
        if (!mIsInit) {
            CtUtilityLogger.v(TAG, "init CtBatteryMonitorManager");
            
            // The application context is kept rather than the caller's, because this static
            // instance can outlive the component that called init.
            mContext = context.getApplicationContext();
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            mServiceIntent = new Intent(mContext, CtBatteryMonitorStartServiceReceiver.class);
            // FLAG_CANCEL_CURRENT replaces any matching pending intent with request code 0, so the
            // alarm and the direct send below use this one object.
            mServicePendingIntent = PendingIntent.getBroadcast(mContext, 0, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
          
            mIsInit = true;
        }
    }
    
    public boolean isInit() {
        return mIsInit;
    }
    
    public void startBatteryMonitorService() {
        
        CtUtilityLogger.v(TAG, "startBatteryMonitorService()");
        
        if (mIsInit) {
            if (!mIsServiceStarted) {
                CtUtilityLogger.v(TAG, "starting Battery Monitor Service");
                Calendar cal = Calendar.getInstance();
                // The first trigger is the current time, so the alarm can fire at once; RTC alarms
                // do not wake the device, so a delivery due while it sleeps waits until it wakes.
                mAlarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), REPEAT_TIME, mServicePendingIntent);
                mIsServiceStarted = true;
            }
            
            try {
                // Sent on every start call, even when the alarm was already scheduled, so each
                // call also asks for an immediate battery read.
                mServicePendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
            }
        }
    }
    
    public void stopBatteryMonitorService() {

        CtUtilityLogger.v(TAG, "stopBatteryMonitorService()");
        
        if (mIsInit) {
            if (mIsServiceStarted) {
                CtUtilityLogger.v(TAG, "stopping Battery Monitor Service");
                mAlarmManager.cancel(mServicePendingIntent);
                // Cancelling the alarm stops future deliveries; stopService also ends a service
                // instance that is still running.
                mContext.stopService(new Intent(mContext, CtBatteryMonitorService.class));
                mIsServiceStarted = false;
            }
        }
    } 
}

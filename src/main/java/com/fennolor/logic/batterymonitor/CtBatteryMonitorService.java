/*
 * Runs one battery query per start request on the IntentService worker thread. If
 * supportBatteryControl returns true, it waits for the device, opens the RFComm connection and
 * asks for either the full status or only the level.
 */
package com.fennolor.logic.batterymonitor;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.stBatteryControl;
import com.fennolor.lib.utility.CtUtilityLogger;

public class CtBatteryMonitorService extends IntentService {

    private static final String TAG = "CtBatteryMonitorService";
    private CtSoundCoreManager mServices;

    public CtBatteryMonitorService(String name) {
        super(name);
    }

    public CtBatteryMonitorService() {
        super("com.fennolor.logic.batterymonitor.CtBatteryMonitorService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CtUtilityLogger.i(TAG, "onCreate()");
        super.onCreate();
        mServices = CtSoundCoreManager.instance();
    }

    @Override
    public void onDestroy() {
        CtUtilityLogger.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CtUtilityLogger.i(TAG, "Service onHandleIntent()!");
        if (mServices.supportBatteryControl()) {
            int counter = 0;
            // Polls once per second up to 10 times, so about ten seconds at most; an interrupted
            // sleep skips the increment and adds another try. The read below is attempted whether
            // or not the device became ready.
            while (!mServices.isDeviceReady() && counter < 10) {
                try {
                    Thread.sleep(1000);
                    counter++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            stBatteryControl batteryCtl = mServices.getBatteryControl();
            if (batteryCtl != null && mServices.connectRFComm()) {
                // If either status flag of the control is set, the full status request is made;
                // otherwise only the level is requested.
                if (batteryCtl.hasLowBatteryStatus() || batteryCtl.hasChargingStatus()) {
                    mServices.getBatteryStatus();
                } else {
                    mServices.getBatteryLevel();
                }
            }
        }
    }
}

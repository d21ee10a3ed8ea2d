/*
 * Handles control broadcasts: it makes sure the shared monitor manager is initialised with the
 * receiving context, then starts or stops monitoring according to the integer action id extra.
 */
package com.fennolor.logic.batterymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CtBatteryMonitorManagerReceiver extends BroadcastReceiver {
    
    private CtBatteryMonitorManager  mBatteryMonitorManager    = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (mBatteryMonitorManager == null) {
            mBatteryMonitorManager = CtBatteryMonitorManager.instance();
        }
        
        if (!mBatteryMonitorManager.isInit()) {
            mBatteryMonitorManager.init(context);
        }
        
        // A missing extra yields -1, which matches neither case, so such a broadcast only
        // initialises the manager.
        int actionId = intent.getIntExtra(CtBatteryMonitorManager.EXTRA_ACTION_ID, -1);
        switch (actionId) {
            case CtBatteryMonitorManager.ACTION_START_MONITOR_ID:
                mBatteryMonitorManager.startBatteryMonitorService();
                break;
                
            case CtBatteryMonitorManager.ACTION_STOP_MONITOR_ID:
                mBatteryMonitorManager.stopBatteryMonitorService();
                break;
        } 
    }
}

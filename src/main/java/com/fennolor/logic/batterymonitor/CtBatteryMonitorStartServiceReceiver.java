/*
 * Target of the manager's alarm and direct send: each broadcast received starts the battery
 * monitor service for one battery read.
 */
package com.fennolor.logic.batterymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CtBatteryMonitorStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, CtBatteryMonitorService.class);
        context.startService(startServiceIntent);
    }
}

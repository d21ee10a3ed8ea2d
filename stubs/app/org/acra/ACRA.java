/*
 * STAND-IN for the ACRA crash-report library (no served ACRA has triggerSendPendingReports()):
 * this build keeps no crash reports, so there is never one pending to send.
 */
package org.acra;

import android.util.Log;

public class ACRA {
	public static void triggerSendPendingReports() {
		Log.i("ACRA", "no pending crash reports");
	}
}

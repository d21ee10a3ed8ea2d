/*
 * Shows a progress screen at launch, then routes to the voice-effects selection page once the
 * background service is available. onCreate asks ServicesInstallerActivity to check the service
 * against a minimum version. A successful result starts the connection and an AsyncStart thread
 * that polls for the service. When the service appears, that thread messages the handler built
 * with this activity, which opens the selection page with state "Connected" and finishes this
 * screen. Any other installer result exits the process.
 */
package com.fennolor.central.voicefx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennolor.central.commonUI.ServicesInstallerActivity;
import com.fennolor.central.voicefx.mobile.VoiceFxSelectionPageActicity;
import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

public class StartupActivity extends RedirectorActivity {
	private final static String TAG = "StartupActivity";

	/**
	 * Passed to the installer as the lowest acceptable service version.
	 */
	private final static int SERVICE_MIN_VERSION = 80010003;

	// Handler notified once the service connection is available
	private StaticServiceInitEventHandler mStaticServiceInitEventHandler = new StaticServiceInitEventHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CtUtilityLogger.v(TAG, "onCreate()");

		// show progress until routed to proper activity
		setContentView(R.layout.progress);
	
		if (CtUtilityBuildConstants.IS_CBS_BUILD) {  
		    // Flush previous crash reports if any.
		    ACRA.triggerSendPendingReports();
		}

		Intent intent = new Intent(this, ServicesInstallerActivity.class);
		intent.putExtra(ServicesInstallerActivity.EXTRA_CLASS_NAME, getClass().getName());
		intent.putExtra(ServicesInstallerActivity.EXTRA_MIN_VERSION, SERVICE_MIN_VERSION);
		// Request code 90 is what onActivityResult matches to recognise the installer's reply.
		startActivityForResult(intent, 90);
	}

	@SuppressLint("InlinedApi")
	private void gotoFxActivity(String state)
	{
		Intent i = new Intent(this, VoiceFxSelectionPageActicity.class);
		i.putExtra("STATE", state);

		// CLEAR_TASK together with NEW_TASK makes the selection page start a fresh task without
		// this screen; both flags are applied only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(i);
		finish();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 90) {
			CtUtilityLogger.d(TAG, "resultCode: " + resultCode);
			if (resultCode == RESULT_OK) {
				ServiceAccessor.initConnection(getApplicationContext());
				AsyncStart start = new AsyncStart();
				start.start();
			}
			else {
				// Any result other than RESULT_OK, including a cancelled installer, terminates the
				// process.
				System.exit(0);
			}
		}
	}

    public void onPause() {
        super.onPause();
		CtUtilityLogger.v(TAG, "onPause()");
    }

    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		CtUtilityLogger.v(TAG, "onNewIntent()");

        setIntent(intent);
    }
    
    static class StaticServiceInitEventHandler extends Handler 
	{
		/**
		 * Holds the activity weakly so a pending message does not keep it reachable; once the
		 * reference is cleared, the message does nothing.
		 */
		private WeakReference<StartupActivity> mTarget = null;
		
		StaticServiceInitEventHandler(StartupActivity target) {
			mTarget = new WeakReference<StartupActivity>(target);
		}
		
        @Override
        public void handleMessage(Message msg) 
        {
        	StartupActivity target = mTarget.get();

        	if (target != null) {
        		target.gotoFxActivity("Connected");
            }
        }
    }
    
    class AsyncStart extends Thread
    {
		public void run() 
		{
			// Polls every 100 ms with no time limit; an interrupt is printed and polling goes on
			// until the accessor returns a service.
			while (ServiceAccessor.getService() == null) {
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The message content is ignored; it only hands control from this thread to the
			// handler.
			mStaticServiceInitEventHandler.sendEmptyMessage(1);
		}
    }
}

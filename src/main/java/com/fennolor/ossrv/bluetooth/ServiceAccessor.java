package com.fennolor.ossrv.bluetooth;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennolor.lib.utility.CtUtilityLogger;

import svc.creative.aidlservice.IConnectionInterface;

public class ServiceAccessor {
	/**
	 * Binding uses an explicit package as well as this action. Current Android versions reject
	 * implicit service intents in bindService.
	 */
	public static final String CONNECTION_SERVICE_ACTION = "com.central.aidlservice.CONNECTION_SERVICE";
	
	static final String TAG = "ServiceAccessor";
	
	protected static IConnectionInterface mService;
	
	private static SERVICE_CONNECTION_STATE mCurrentState = SERVICE_CONNECTION_STATE.DISCONNECTED;
	
	/**
	 * Initialize remote service connection.
	 */
	@SuppressLint("InlinedApi")
	public static void initConnection(Context ctx) {
		CtUtilityLogger.i(TAG, "Inside initConnection current connection state: " + mCurrentState.name());
		
		// connect only if there's no service yet
		if (mService == null) {
			CtUtilityLogger.i(TAG, "Initializing connection");
			Intent it = new Intent();
			it.setAction(CONNECTION_SERVICE_ACTION);
			it.setPackage("com.central.aidlservice");
			mCurrentState = SERVICE_CONNECTION_STATE.CONNECTING;
			// Pass the application context here, because unbind() unbinds through the application
			// context and the two must match.
			ctx.bindService(it, mServiceConnection,
					// BIND_AUTO_CREATE - create the service if it isn't running
					// BIND_ABOVE_CLIENT - the service is more important than the client
					Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT );
					
		}
	}
	
	static final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// mCurrentState is left as it is. The binding stays active, and with BIND_AUTO_CREATE
			// the system may call onServiceConnected again.
			mService = null;
			CtUtilityLogger.i(TAG, "Binding - Service disconnected");
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IConnectionInterface.Stub.asInterface(service);
			mCurrentState = SERVICE_CONNECTION_STATE.CONNECTED;
			CtUtilityLogger.i(TAG, "Binding is done - Service connected");
		}
	};
	
	/**
	 * Get the AIDL service.
	 * Call this function after the initConnection(Context.getApplicationContext())
	 * The application context ensures that we don't leak an activity's context.  
	 */
	public static IConnectionInterface getService() {
		// Null until the connection callback arrives, and again after a disconnect or unbind.
		// Callers must handle null.
		return mService;
	}
	
	/**
	 * Unbinds the remote service through the application context.
	 */
	public static void unbind(Context ctx) {
		// Throws IllegalArgumentException if this connection is not bound through the application
		// context.
		ctx.getApplicationContext().unbindService(mServiceConnection);
		mCurrentState = SERVICE_CONNECTION_STATE.DISCONNECTED;
		mService = null;
	}
	
	public enum SERVICE_CONNECTION_STATE {
		DISCONNECTED, 
		CONNECTING,
		CONNECTED
	}
}

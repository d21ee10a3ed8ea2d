/*
 * Runs Bluetooth connect, disconnect, profile-init, discovery, pairing and unpairing requests on
 * the single IntentService worker thread, so each request is handled only after the previous one
 * finishes. The static request helpers at the bottom pack a request code, and usually a
 * BluetoothDevice, into an app-specific ACTION_REQUEST intent. onHandleIntent maps that device to
 * the manager's CtBluetoothDevice and dispatches to a handler. Each handler starts a job on the
 * device or the shared CtBluetoothDeviceManager, then polls with Thread.sleep until the expected
 * state appears or a fixed number of polls runs out. Results go back to the app as
 * ACTION_DEVICE_CONNECTED, ACTION_DEVICE_DISCONNECTED or ACTION_REQUEST_ERROR broadcasts.
 */
package com.fennolor.ossrv.bluetooth;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.List;

/*
 * This class provides a thread on which multiple Bluetooth related
 * operations can be invoked and running in the background.
 */
public class CtBluetoothService extends IntentService {
	private static final String TAG = "CtBluetoothService";

	/* Request intent to start immediately from its sender. */
    private static final String ACTION_REQUEST = "com.fennolor.ossrv.bluetooth.intent.ACTION_REQUEST";
    /**
     * Intent extra carrying one of the REQUEST_* codes; the error broadcasts reuse it to report
     * which request failed.
     */
    private static final String EXTRA_REQUEST = "com.fennolor.ossrv.bluetooth.intent.EXTRA_REQUEST";

    /**
     * Request codes; 0 is the value onHandleIntent reads when the extra is absent, and it matches
     * no case, so such intents are ignored.
     */
    private static final int REQUEST_CONNECT = 1;
    private static final int REQUEST_DISCONNECT = 2;
    private static final int REQUEST_INIT_PROFILE = 3;
    private static final int REQUEST_START_DISCOVERY = 4;
    private static final int REQUEST_STOP_DISCOVERY = 5;
    private static final int REQUEST_PAIRING = 6;
    private static final int REQUEST_UNPAIRING = 7;
    private static final int REQUEST_STATE_CHANGE_CALLBACK = 8;
    private static final int REQUEST_STATE_CHANGE_ERROR_CALLBACK = 9;

    /**
     * Shared by every service instance in the process; set once in onCreate and never cleared, so
     * it outlives the service itself.
     */
    private static CtBluetoothDeviceManager s_BTDevManager = null;

    /**
     * General polling budget: 15000 / 500 gives 30 polls of 500 ms each, so a single wait phase
     * lasts about 15 s before it counts as a timeout.
     */
    private static final int CALLBACK_WAIT_MAXTIME = 15000;
    private static final int CALLBACK_WAIT_PERWAIT_TIME = 500;
    private static final int CALLBACK_WAIT_NUMWAITS = CALLBACK_WAIT_MAXTIME/CALLBACK_WAIT_PERWAIT_TIME;

    /**
     * Profile-init budget is shorter: 1000 / 200 gives 5 polls of 200 ms, about 1 s in total.
     */
    private static final int CALLBACK_WAIT_MAXTIME_INIT_PROFILE = 1000;
    private static final int CALLBACK_WAIT_PERWAIT_TIME_INIT_PROFILE = 200;
    private static final int CALLBACK_WAIT_NUMWAITS_INIT_PROFILE = CALLBACK_WAIT_MAXTIME_INIT_PROFILE/CALLBACK_WAIT_PERWAIT_TIME_INIT_PROFILE;


    /* Intents that broadcast for application to be aware bluetooth device status changes. */
    static final String ACTION_DEVICE_CONNECTED = "com.fennolor.ossrv.bluetooth.intent.ACTION_DEVICE_CONNECTED";
    /**
     * Like ACTION_DEVICE_CONNECTED, this is sent through getAppSpecificIntent and carries the
     * device in BluetoothDevice.EXTRA_DEVICE.
     */
    static final String ACTION_DEVICE_DISCONNECTED = "com.fennolor.ossrv.bluetooth.intent.ACTION_DEVICE_DISCONNECTED";
    /**
     * Error broadcast; its extras are the device and the failed REQUEST_* code under
     * EXTRA_REQUEST.
     */
    public static final String ACTION_REQUEST_ERROR = "com.fennolor.ossrv.bluetooth.intent.ACTION_REQUEST_ERROR";

    /* Extra for REQUEST_STATE_CHANGE_CALLBACK/REQUEST_STATE_CHANGE_ERROR_CALLBACK request */
    public static final String EXTRA_STATE = "com.fennolor.ossrv.bluetooth..extra.EXTRA_STATE";

    /* Extra for error request */
    public static final String EXTRA_ERROR = "com.fennolor.ossrv.bluetooth.intent.EXTRA_REQUEST";

    /* Error state for request */
    public static final int ERROR_CONNECT = 1;
    /**
     * Each ERROR_* value equals the matching REQUEST_* code, which is the value the error
     * broadcasts put in EXTRA_REQUEST.
     */
    public static final int ERROR_DISCONNECT = 2;
    public static final int ERROR_PAIRING = 6;
    public static final int ERROR_UNPAIRING = 7;
    public static final int ERROR_INIT_PROFILE = 3;


	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public CtBluetoothService(String name) {
		// The name only labels the worker thread that runs onHandleIntent.
		super(name);
	}



	/**
	 * Android creates services through the no-argument constructor, so this one names the worker
	 * thread after the class.
	 */
	public CtBluetoothService() {
		super("com.fennolor.ossrv.bluetooth.CtBluetoothService");
	}

	/**
	 * Runs on the worker thread, one intent at a time; a handler blocked in its polling loop
	 * delays every queued request behind it.
	 */
	@Override
	protected void onHandleIntent(Intent intent)  {
		CtUtilityLogger.v(TAG, "onHandleIntent");

		// Intents without an action are dropped before any lookup.
		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		CtUtilityLogger.v(TAG, "onHandleIntent - action - " + action);
		// Only intents built with the same app-specific action as the request* helpers are
		// handled; anything else falls through and is ignored.
		if(action.equals(CtUtilityIntent.getAppSpecificIntent(this, ACTION_REQUEST))) {
		    int requestType = intent.getIntExtra(EXTRA_REQUEST, 0);
            // Null for discovery requests, which carry no device; those cases never read it.
            BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    switch(requestType) {
		    case REQUEST_CONNECT: {
                // The manager may return null for an unknown device; every handler that takes a
                // CtBluetoothDevice checks for null and then does nothing.
                CtBluetoothDevice myBtDev = s_BTDevManager.getBluetoothDeviceByBTDev(btDev);
                handlerConnect(myBtDev);
            }
		        break;
		    case REQUEST_DISCONNECT: {
	            CtBluetoothDevice myBtDev = s_BTDevManager.getBluetoothDeviceByBTDev(btDev);
	            handlerDisconnect(myBtDev);
		    }
		        break;
		    case REQUEST_INIT_PROFILE: {
		        CtBluetoothDevice myBtDev = s_BTDevManager.getBluetoothDeviceByBTDev(btDev);
                handlerInitProfile(myBtDev);
		    }
                break;
		    case REQUEST_START_DISCOVERY:
                handlerStartDiscovery();
                break;
		    case REQUEST_STOP_DISCOVERY:
		        handlerStopDiscovery();
		        break;
		    case REQUEST_PAIRING: {
                CtBluetoothDevice myBtDev = s_BTDevManager.getBluetoothDeviceByBTDev(btDev);
                handlerPairing(myBtDev);
            }
		        break;
            case REQUEST_UNPAIRING: {
                CtBluetoothDevice myBtDev = s_BTDevManager.getBluetoothDeviceByBTDev(btDev);
                handlerUnpairing(myBtDev);
            }
                break;	
            // State callbacks pass the raw BluetoothDevice straight through, so the manager sees
            // them in order with the other requests; -1 stands in when no state extra was sent.
            case REQUEST_STATE_CHANGE_CALLBACK: {
		        final int state = intent.getIntExtra(EXTRA_STATE, -1);
		        handlerStateChangeCallback(btDev, state);
		    }
		        break;
		    case REQUEST_STATE_CHANGE_ERROR_CALLBACK: {
                final int errorState = intent.getIntExtra(EXTRA_STATE, -1);
                handlerStateChangeErrorCallback(btDev, errorState);
            }
                break;
		    }
		}
	}


	/**
	 * IntentService calls onCreate before delivering any intent, so s_BTDevManager is non-null by
	 * the time onHandleIntent dereferences it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CtUtilityLogger.v(TAG, "onCreate");
		/* The device manager has only one instance */
		if (s_BTDevManager == null) {
			// Initialised only on the first onCreate in the process, with the audio filter mask;
			// later service instances reuse the same manager.
			s_BTDevManager = CtBluetoothDeviceManager.instance();
			s_BTDevManager.init(getApplicationContext(), CtBluetoothDeviceManager.FILTER_MASK_AUDIO);
		}
	}


	/**
	 * Handles a connect request in the provided background thread.
	 */
	private void handlerConnect(CtBluetoothDevice btDev) {
		CtUtilityLogger.v(TAG, "handlerConnect");
		// The two flags decide the outcome after the media phase: both set means retry or a
		// connect error, otherwise a timeout error.
		boolean isConnectFailed=false;
		boolean isConnectPhoneFailed=false;

		if (btDev != null) {
		    // Discovery is stopped first, which can itself take up to one 15 s polling phase.
		    handlerStopDiscovery();
		    // The phone flag is set only when the profile is unsupported or its job is rejected; a
		    // phone wait that times out leaves it false.
		    if (btDev.supportPhoneProfile()) {
		        // Handle phone profile for reconnect if it's not connected
		        if (btDev.jobHandlerConnectPhoneProfile()) {
		            // Stops early once the phone profile reports connected; otherwise it runs all
		            // 30 polls, with no error of its own.
		            boolean isHeadsetConnected = false;
		            int count = 0;
		            // Wait for the phone profile to be connected
		            while(count < CALLBACK_WAIT_NUMWAITS && !isHeadsetConnected) {
		                try {
		                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
		                } catch (InterruptedException e) {
		                }

		                isHeadsetConnected = btDev.isConnectedPhone();

		                // Re-issues the phone connect job on polls 0, 10 and 20, that is after
		                // about 0.5 s, 5.5 s and 10.5 s, while still not connected.
		                if (count % 10 == 0) {
		                    if (!isHeadsetConnected) {
		                        btDev.jobHandlerConnectPhoneProfile();
		                    }
		                }

		                count++;
		                CtUtilityLogger.i(TAG, "handlerConnect - Headset Connect State:" + isHeadsetConnected);
		            }
		        }
		        else {
		            isConnectPhoneFailed = true;
		        }
		    }
		    else { // phone not supported
                isConnectPhoneFailed = true;
            }

	        // Handle media profile for reconnect if it's not connected
	        if (btDev.jobHandlerConnectMediaProfile()) {
	            // The first sink state is read before any sleep so that the first poll can spot a
	            // connecting-to-disconnected drop.
	            int prevState = CtBluetoothA2dpHelper.getSinkState(btDev.getBluetoothDevice());

	            int count = 0;
	            // Wait for the media profile to be connected
	            while (count < CALLBACK_WAIT_NUMWAITS) {
	                try {
	                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
	                } catch (InterruptedException e) {
	                }

	                // Each poll compares the new A2DP sink state with the previous one; a change
	                // is logged.
	                final int state = CtBluetoothA2dpHelper.getSinkState(btDev.getBluetoothDevice());
	    	        if (state != prevState ){
	                	CtUtilityLogger.i(TAG, "handlerConnect - State:"+prevState+"->"+state);
	                 }

	                // Playing also counts as connected. This is the only path that clears the
	                // pending flag and sends ACTION_DEVICE_CONNECTED, so a connected phone profile
	                // alone never produces that broadcast.
	                if (state == BluetoothProfile.STATE_CONNECTED || state == CtBluetoothA2dpHelper.STATE_PLAYING) {
	                	// BluetoothProfile.STATE_CONNECTED at connected
	                	CtUtilityLogger.i(TAG, "handlerConnect - connected");
	                    btDev.clearConnectingPending();

	                    // Broadcast that device profile is connected
	                    Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
	                    		ACTION_DEVICE_CONNECTED));
	                    myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
	                    getApplicationContext().sendBroadcast(myIntent);
	                    return;
	                }
                    else if( prevState == BluetoothProfile.STATE_CONNECTING && state == BluetoothProfile.STATE_DISCONNECTED) {
	                	// A drop straight from connecting to disconnected ends the wait early as a
	                	// failure, instead of using the rest of the 15 s budget.
	                	CtUtilityLogger.e(TAG, "handlerConnect - connection failed");
	                	isConnectFailed=true;
	                	break;
	                }

	    	        // prevState must be refreshed every poll, or the failure test above would
	    	        // compare against a stale state.
	    	        prevState= state;
	                count++;
	            }

	        }
	        else {
	            // Rejected media job counts as failed at once, with no wait.
	            isConnectFailed = true;
	        }

		    // Example: phone profile unsupported and media drops from connecting to disconnected
		    // leaves both flags true, so the device's retry policy decides between requeueing and
		    // an error broadcast.
		    if (isConnectFailed && isConnectPhoneFailed) {
		        if (btDev.retryConnectOnFailure()) {
		            // Queues a fresh connect intent for the same device; it runs after this
		            // handler returns and after any requests already queued.
		            requestConnect(getApplicationContext(), btDev.getBluetoothDevice());
		        }
		        else {
	                btDev.clearConnectingPending();

	                // Broadcast connect error
	                Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
	                        ACTION_REQUEST_ERROR));
	                myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
	                myIntent.putExtra(EXTRA_REQUEST, REQUEST_CONNECT);
	                getApplicationContext().sendBroadcast(myIntent);

	                CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " connect failed");
		        }
            }
            else {
                // Reached when the media wait used all 30 polls without success, or when media
                // failed but the phone job was accepted; both are reported as a connect error
                // logged as a timeout.
                btDev.clearConnectingPending();

                // Broadcast timeout error
                Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
                        ACTION_REQUEST_ERROR));
                myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
                myIntent.putExtra(EXTRA_REQUEST, REQUEST_CONNECT);
                getApplicationContext().sendBroadcast(myIntent);

                CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " connect timeout");
            }
		}
	}

	/**
	 * Handles a disconnect request in the provided background thread.
	 */
	private void handlerDisconnect(CtBluetoothDevice btDev) {
		// Two phases run in order, phone then media, each with up to 30 polls, so a full timeout
		// takes about 30 s.
		CtUtilityLogger.v(TAG, "handlerDisconnect");
		if (btDev != null) {
		    handlerStopDiscovery();

		    // Handle phone profile for disconnect if it's connected
		    btDev.jobHandlerDisconnectPhoneProfile();

		    // Success only when the phone is down; if media is also down this ends the whole
		    // request at once.
		    int count = 0;
		    // Wait for the phone profile to be disconnected
		    while(count < CALLBACK_WAIT_NUMWAITS) {
		        try {
		            Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
		        } catch (InterruptedException e) {
		        }

		        // Phone down but media still up breaks to the media phase; a phone timeout also
		        // falls through to it.
		        if (!btDev.isConnectedPhone()) {
		            if (!btDev.isConnectedMedia()) {
		                btDev.clearDisconnectingPending();

		                CtUtilityLogger.i(TAG, "handlerDisconnect - disconnected");

		                // Broadcast that device profile is disconnected
	                    Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
	                    		ACTION_DEVICE_DISCONNECTED));
	                    myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
	                    getApplicationContext().sendBroadcast(myIntent);

	                    return;
		            }
		            break;
		        }
		        count++;
		    }

		    // Handle media profile for disconnect if it's connected
		    btDev.jobHandlerDisconnectMediaProfile();

            // Counter is reset so the media phase gets its own full 30-poll budget.
            count = 0;
            // Wait for the media profile to be disconnected
            while(count < CALLBACK_WAIT_NUMWAITS) {
                try {
                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                } catch (InterruptedException e) {
                }

                if (!btDev.isConnectedMedia()) {
                    btDev.clearDisconnectingPending();

                    CtUtilityLogger.i(TAG, "handlerDisconnect - disconnected");

                    // Broadcast that device profile is disconnected
                    Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
                            ACTION_DEVICE_DISCONNECTED));
                    myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
                    getApplicationContext().sendBroadcast(myIntent);
                    return;
                }
                count++;
            }

	        // Only reached when media stayed connected through all 30 polls; the pending flag is
	        // cleared before the error broadcast.
	        btDev.clearDisconnectingPending();

	        // Broadcast timeout error
	        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
	                ACTION_REQUEST_ERROR));
	        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
	        myIntent.putExtra(EXTRA_REQUEST, REQUEST_DISCONNECT);
	        getApplicationContext().sendBroadcast(myIntent);

	        CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " disconnect timeout");
		}
	}

    /**
     * Handles an initialize profile request in the provided background thread.
     */
    private void handlerInitProfile(CtBluetoothDevice btDev) {
        // Waits at most 5 polls of 200 ms for the device to report its profiles ready.
        CtUtilityLogger.v(TAG, "handlerInitProfile");
        if (btDev != null) {
            // The job is started without checking its result; a rejected job simply leads to the
            // timeout broadcast below.
            btDev.jobHandlerInitProfiles();

            // Wait callback if profile for BT device is initialized
            int count = 0;
            while (count < CALLBACK_WAIT_NUMWAITS_INIT_PROFILE) {
                try {
                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME_INIT_PROFILE);
                } catch (InterruptedException e) {
                }

                // Success returns quietly: no broadcast is sent and no pending flag is touched.
                boolean profileInitDone = btDev.isProfileReady();
                if (profileInitDone) {
                    return;
                }
                count++;
            }

            // Broadcast timeout error
            Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
                    ACTION_REQUEST_ERROR));
            // Reports REQUEST_INIT_PROFILE, which equals ERROR_INIT_PROFILE.
            myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
            myIntent.putExtra(EXTRA_REQUEST, REQUEST_INIT_PROFILE);
            getApplicationContext().sendBroadcast(myIntent);

            CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " init profile timeout");
        }
    }

	/**
	 * Handles a start discovery request in the provided background thread.
	 */
	private void handlerStartDiscovery() {
		CtUtilityLogger.v(TAG, "handlerStartDiscovery");
		// No-op when the manager already reports scanning.
		if (s_BTDevManager.isScanning() == false) {
		    // A rejected scan job skips the wait and goes straight to the timeout log; discovery
		    // failures are only logged, never broadcast.
		    if (s_BTDevManager.jobHandlerStartScanning()) {
                // Wait callback if devcie manager discovery is started
                int count = 0;
                while (count < CALLBACK_WAIT_NUMWAITS) {
                    try {
                        Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                    } catch (InterruptedException e) {
                    }

                    boolean isScanning = s_BTDevManager.isScanning();
                    if (isScanning) {
                        // Successfully started scan
                        return;
                    }
                    count++;
                }
            }

            CtUtilityLogger.e(TAG, "Start Discovery timeout");
		}
	}

    /**
     * Handles a stop discovery request in the provided background thread.
     */
    private void handlerStopDiscovery() {
        // Also called at the start of the connect, disconnect, pairing and unpairing handlers, so
        // discovery is halted before those jobs start.
        CtUtilityLogger.v(TAG, "handlerStopDiscovery");
        if (s_BTDevManager.isScanning()) {
            // Same shape as start discovery: a rejected stop job or 30 polls that still show
            // scanning end in the timeout log only.
            if (s_BTDevManager.jobHandlerStopScanning()) {
                // Wait callback if device manager still in scanning
                int count = 0;
                while (count < CALLBACK_WAIT_NUMWAITS) {
                    try {
                        Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                    } catch (InterruptedException e) {
                    }

                    boolean isScanning = s_BTDevManager.isScanning();
                    if (!isScanning) {
                        // Successfully stop scan
                        return;
                    }
                    count++;
                }
            }

            CtUtilityLogger.e(TAG, "Stop Discovery timeout");
        }
    }


    /**
     * Pairs the device, and on success hands it to the manager and starts a connect, all within
     * one request.
     */
    private void handlerPairing(CtBluetoothDevice btDev) {
        CtUtilityLogger.v(TAG, "handlerPairing");
        if (btDev != null) {
           handlerStopDiscovery();

           // Before pairing an audio device, disconnect every A2DP sink that is not disconnected.
            boolean disconnectingOneSink = false;
            if (btDev.isAudioDevice()) {
	           // The helper may return null, which the check below treats as no sinks.
	           List<BluetoothDevice> currentList = CtBluetoothA2dpHelper.getNonDisconnectedSinks();
	           if(currentList != null) {
	               for (BluetoothDevice sinkBtDev : currentList) {
	                   CtUtilityLogger.v(TAG, " handlerPairing() - " + sinkBtDev.getName() + " disconnect...");
	                   CtBluetoothA2dpHelper.disconnectSink(sinkBtDev);
	                   disconnectingOneSink = true;
	               }
	           }
             }
          // The fixed 2 s pause happens only if at least one sink disconnect was issued, so
          // pairing a non-audio device or one with no active sinks starts at once.
          if(disconnectingOneSink){
        	  /*
        	   * wait 2 seconds for the sinks to disconnect before pairing
        	   */
	            try {Thread.sleep(2000);} catch (InterruptedException e) {}
             }
          
		   // The pairing job's result is not checked; the isPaired polling alone decides success.
		   btDev.jobHandlerPairing();

            // Wait callback if BT device is paired
            int count = 0;
            while (count < CALLBACK_WAIT_NUMWAITS) {
                try {
                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                } catch (InterruptedException e) {
                }

                boolean isPaired = btDev.isPaired();
                // After bonding the handler waits 2 s, registers the device with the manager,
                // calls connect on it, and only then clears the pending flag; connect runs here
                // rather than as a queued request.
                if (isPaired) {
       	            /*
        	         * wait 2 seconds before connecting the newly bonded device
        	         */
	                try {Thread.sleep(2000);} catch (InterruptedException e) {}
                    s_BTDevManager.handleNewBondedDevice(btDev);
                    btDev.connect();
                    btDev.clearPairingPending();
                    // pairing success
                    return;
                }
                count++;
            }

            // Timeout path: 30 polls without isPaired reporting true, about 15 s, and the flag is
            // cleared before the error broadcast.
            btDev.clearPairingPending();

            // Broadcast timeout error
            Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
                    ACTION_REQUEST_ERROR));
            myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
            myIntent.putExtra(EXTRA_REQUEST, REQUEST_PAIRING);
            getApplicationContext().sendBroadcast(myIntent);

            CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " pairing timeout");
        }
    }

	/**
	 * Mirrors pairing in reverse: it stops discovery, starts the unpair job, and waits for
	 * isPaired to turn false.
	 */
	private void handlerUnpairing(CtBluetoothDevice btDev) {
		CtUtilityLogger.v(TAG, "handlerUnpairing");
		if (btDev != null) {
		    handlerStopDiscovery();

		    btDev.jobHandlerUnpairing();

            // Wait callback if BT device is unpaired
            int count = 0;
            // Success returns with no broadcast; after 30 polls that still show paired,
            // REQUEST_UNPAIRING is reported as an error.
            while (count < CALLBACK_WAIT_NUMWAITS) {
                try {
                    Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                } catch (InterruptedException e) {
                }

                boolean isPaired = btDev.isPaired();
                if (!isPaired) {
	                // unpairing success
                    return;
                }
                count++;
            }

            // Broadcast timeout error
            Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(getApplicationContext(),
                    ACTION_REQUEST_ERROR));
            myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev.getBluetoothDevice());
            myIntent.putExtra(EXTRA_REQUEST, REQUEST_UNPAIRING);
            getApplicationContext().sendBroadcast(myIntent);

            CtUtilityLogger.e(TAG, btDev.getFriendlyName() + " unpairing timeout");
		}
	}

	/**
	 * Forwards a state change to the manager on the worker thread; a null device is ignored.
	 */
	private void handlerStateChangeCallback(BluetoothDevice btDev, int state) {
        CtUtilityLogger.v(TAG, "handlerStateChangeCallback");
        if (btDev != null) {
            s_BTDevManager.deviceStateChangeCallback(btDev, state);
        }
    }

    /**
     * Same forwarding for error states, again skipped for a null device.
     */
    private void handlerStateChangeErrorCallback(BluetoothDevice btDev, int errorState) {
        CtUtilityLogger.v(TAG, "handlerStateChangeErrorCallback");
        if (btDev != null) {
            s_BTDevManager.deviceStateChangeErrorCallback(btDev, errorState);
        }
    }

	/**
	 * Starts a connect request using this service. This method can
	 * be called from the application main thread. If the service is not
	 * running then it will be started.
	 *
	 * @param context the context used to start the service
	 * @param btDev the target bluetooth device
	 */
	public static void requestConnect(Context context, final BluetoothDevice btDev) {
		// btDev must be non-null, since its name is read for the log line before the intent is
		// built.
		CtUtilityLogger.v(TAG, btDev.getName() + " requestConnect");

		// Uses the same app-specific action that onHandleIntent tests for, so the request is
		// recognised there.
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
		myIntent.putExtra(EXTRA_REQUEST, REQUEST_CONNECT);
		myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
		// setClass makes the intent explicit for this service; startService queues it, creating
		// the service first if it is not running.
		context.startService(myIntent.setClass(context, CtBluetoothService.class));
	}

    /**
     * Same pattern with REQUEST_DISCONNECT; btDev must be non-null for the log line.
     */
    public static void requestDisconnect(Context context, final BluetoothDevice btDev) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestDisconnect");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_DISCONNECT);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    /**
     * Queues a profile-init request; its handler waits only about 1 s.
     */
    public static void requestInitProfile(Context context, final BluetoothDevice btDev) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestInitProfile");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_INIT_PROFILE);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    /**
     * Discovery requests carry no device extra; the handlers use the shared manager directly.
     */
    public static void requestStartDiscovery(Context context) {
        CtUtilityLogger.v(TAG, "requestStartDiscovery");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_START_DISCOVERY);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    public static void requestStopDiscovery(Context context) {
        CtUtilityLogger.v(TAG, "requestStopDiscovery");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_STOP_DISCOVERY);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }


    /**
     * Queues a pairing request; success on the worker thread also triggers a connect.
     */
    public static void requestPairing(Context context, final BluetoothDevice btDev) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestPairing");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_PAIRING);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    public static void requestUnpairing(Context context, final BluetoothDevice btDev) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestUnpairing");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_UNPAIRING);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    /**
     * The state is sent under EXTRA_STATE and forwarded unchanged to the manager.
     */
    public static void requestStateChangeCallback(Context context, final BluetoothDevice btDev, int state) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestStateChangeCallback");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_STATE_CHANGE_CALLBACK);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        myIntent.putExtra(EXTRA_STATE, state);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }

    /**
     * Same as the state callback, but the value reaches the manager's error callback.
     */
    public static void requestStateChangeErrorCallback(Context context, final BluetoothDevice btDev,
            int errorState) {
        CtUtilityLogger.v(TAG, btDev.getName() + " requestStateChangeErrorCallback");

        Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(context, ACTION_REQUEST));
        myIntent.putExtra(EXTRA_REQUEST, REQUEST_STATE_CHANGE_ERROR_CALLBACK);
        myIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, btDev);
        myIntent.putExtra(EXTRA_STATE, errorState);
        context.startService(myIntent.setClass(context, CtBluetoothService.class));
    }
}

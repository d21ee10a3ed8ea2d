/*
 * Drives one screen for a speaker calibration run. It builds a custom title with the app name and
 * version, takes the shared calibrator singleton and feeds it the microphone calibration text for
 * this device model, read from external storage. A button toggles a run in test mode, where a
 * fixed WAV file stands in as the recording. The activity observes the calibrator only between
 * onResume and onPause, and writes each state or error event to a console text view.
 */
package com.fennolor.lib.spkeqcalibrator;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.lib.spkeqcalibrator.engine.FRDPair;
import com.fennolor.lib.utility.CallbackWrapper;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Observable;
import java.util.Observer;

public class SpkEQCalibratorActivity extends Activity implements View.OnClickListener,
                                              Observer {

	private final static String TAG = "SpkEQCalibratorActivity";
	private final static String BASE_DIR = "RoomCalibration";
	private final static String TEST_FILE = "/test/signals/playrec_testvector0.wav";
	/**
	 * The {model} token is replaced with Build.MODEL in onCreate. For a model "ABC" the path ends
	 * in /mic_calibration/microphone_ABC.frd.
	 */
	private static String MIC_CALIBRATION_FILE = "/mic_calibration/microphone_{model}.frd";
	/**
	 * Built once at class load from the external storage root.
	 */
	private final static String mTestFile = 
		Environment.getExternalStorageDirectory().getAbsolutePath() +
		"/" + BASE_DIR + "/" + TEST_FILE;
	
	
	private Button mCalibrateButton = null;
	private TextView mCallbackConsoleText = null;
	private SpkEQCalibrator mCalibrator = null;
	/**
	 * Mirrors the button label, and is changed only through setCalibrateButtonState.
	 */
	private boolean mCalibrationStarted = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, and setFeatureInt called
		// after it, so this order must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mainpage_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		try {
	        TextView custom_title_left = (TextView)findViewById(R.id.custom_title_left_text);
	        custom_title_left.setText(R.string.app_name);
			// Set version
	        String app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView custom_title_right = (TextView)findViewById(R.id.custom_title_right_text);
			custom_title_right.setText(String.format(getString(R.string.version_format), app_ver));
		} catch (PackageManager.NameNotFoundException e) {
			CtUtilityLogger.v(TAG,e.getMessage());
		}
		
		// Setup SpkEQCalibrator
		mCalibrator = SpkEQCalibrator.instance();
		// The application context outlives this activity, so the singleton does not keep a
		// reference to the activity itself.
		mCalibrator.init(getApplicationContext());
		
		mCalibrateButton = (Button)findViewById(R.id.calibrateBtn);
		mCallbackConsoleText = (TextView)findViewById(R.id.callbackText);
		// Setup Listener		
		mCalibrateButton.setOnClickListener(this);
		
		// Load the microphone calibration data for this device model
		try {
			FileInputStream micCalFileStream = new FileInputStream(
	 				 			Environment.getExternalStorageDirectory().getAbsolutePath() + 
				 		    	"/" + BASE_DIR +
				 		    	MIC_CALIBRATION_FILE.replace(
				 		    		"{model}", 
				 		    		Build.MODEL));
			try {
                // The remaining bytes of a freshly opened file are used as the whole size to read.
                int numBytes = micCalFileStream.available();
                int bufStart = 0;
                ByteBuffer buf = ByteBuffer.allocate(numBytes);
                // Writes through buf.array() never move the buffer's position, so decode below
                // reads from index 0 up to the full capacity.
                buf.mark();
                int numRead = 0;
                // Repeats reads until the buffer is full or EOF is hit. For example, with 1200
                // bytes, reads of 1024 then 176 move bufStart to 1200 and end the loop.
                while (bufStart < numBytes) {
                    int bytesToRead = numBytes - bufStart;
                    if ((numRead = micCalFileStream.read(buf.array(),bufStart,bytesToRead)) == -1 )
                    {
                        break;
                    }
                    else {
                        bufStart += numRead;
                    }
                }
                // Bytes are decoded with the platform default charset.
                Charset charset = Charset.defaultCharset();
                CharsetDecoder decoder = charset.newDecoder();
                CharBuffer cBuf = decoder.decode(buf);
                mCalibrator.setMicCalibrationFRDCharBuf(cBuf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Close has its own try, so it still runs after a read or decode failure.
			try {
				micCalFileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void onStart() {
		super.onStart();
		CtUtilityLogger.v(TAG, "onStart() event");
	}
	
	public void onRestart() {
		super.onRestart();
		CtUtilityLogger.v(TAG, "onRestart() event");
	}
	
	public void onResume() {
		super.onResume();
		CtUtilityLogger.v(TAG, "onResume() event");
		// Paired with deleteObserver in onPause, so events reach the console only while the
		// activity is in the foreground.
		mCalibrator.addObserver(this);
	}
	
	public void onPause() {
		super.onPause();
		CtUtilityLogger.v(TAG, "onPause() event");
		mCalibrator.deleteObserver(this);
	}

	public void onStop() {
		super.onStop();
		CtUtilityLogger.v(TAG, "onStop() event");
	}		
	
	public void onDestroy() {
		super.onDestroy();
		CtUtilityLogger.v(TAG, "onDestroy() event");
	}
	
	// Implementation of OnClickListener
        
    public void onClick(View v) {
    		if (v.equals(mCalibrateButton)) {
    			// A click on a running calibration only resets the flag and label; no calibrator
    			// call is made on this path.
    			if (mCalibrationStarted) {
    				setCalibrateButtonState(false);
    			}
    			else {
    			    // Test mode, a known wave file is used as recording
    			    setCalibrateButtonState(true);
    			    //Toggle test mode on
    			    mCalibrator.setTestMode(true);
        				// Test mode is switched on before the recording path is handed over.
        				mCalibrator.setRecordingFilePath(mTestFile,1);
    			}
    		}
	}
    
    private void setCalibrateButtonState(boolean state) {
    		if (state) {
    			mCalibrationStarted = true;
    			mCalibrateButton.setText(R.string.calibrate_stop);
    		} else {
    			mCalibrationStarted = false;
    			mCalibrateButton.setText(R.string.calibrate_start);
    		}
    }
    
    // Implementation of Observer
    
    public void update(Observable observable, Object data) {
		// Events from any other Observable are ignored. Data is cast to CallbackWrapper without a
		// check.
		if (observable.equals(mCalibrator)) {
			CallbackWrapper callback = (CallbackWrapper)data;
			// On a state change, the current state is read back from the calibrator, not from the
			// callback.
			if (callback.getEvent() == SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_STATE_CHANGED) {
				final int state = mCalibrator.getState();			
				switch (state) {
					case SpkEQCalibrator.SPKEQCALIBRATOR_STATE_IDLE:
						mCallbackConsoleText.append("Idle.\n");					
						break;
						
					case SpkEQCalibrator.SPKEQCALIBRATOR_STATE_ANALYSING:
						mCallbackConsoleText.append("Analyzing...\n");
						break;
						
					// Data ready ends the run, so the button returns to its start label before the
					// results are printed.
					case SpkEQCalibrator.SPKEQCALIBRATOR_STATE_DATA_READY:
                        mCallbackConsoleText.append("Data Ready.\n");
                        setCalibrateButtonState(false);
                        
                        // The prints below index entries 0 to 4, which assumes each array holds at
                        // least five pairs.
                        FRDPair[] freqResp = mCalibrator.getFreqResponse();
                        FRDPair[] coeffFull = mCalibrator.getCoefficientsFull();
                        byte[] coeffTransfer = mCalibrator.getCoefficientsForTransfer();

                        mCallbackConsoleText.append("Frequency Response:" +
                                                    freqResp[0].gain + " " +
                                                    freqResp[1].gain + " " +
                                                    freqResp[2].gain + " " +
                                                    freqResp[3].gain + " " +
                                                    freqResp[4].gain + "\n");


                        mCallbackConsoleText.append("Coefficients:" +
                                                    coeffFull[0].gain + " " +
                                                    coeffFull[1].gain + " " +
                                                    coeffFull[2].gain + " " +
                                                    coeffFull[3].gain + " " +
                                                    coeffFull[4].gain + "\n");
                        
                        // Prints the byte count, then the whole transfer array converted by
                        // hexConvert.
                        mCallbackConsoleText.append("Compress Coeff Length:" +
                                                    coeffTransfer.length +
                                                    " data:" +
                                                    CtUtilityString.hexConvert(coeffTransfer,coeffTransfer.length) + "\n");
					        break;
					
					default:
						break;
				}						
			}
			else if (callback.getEvent() == SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_ERROR) {
				// Any error event also resets the button so a new run can start.
				mCallbackConsoleText.append("Error.\n");
				setCalibrateButtonState(false);
			}
		}
    }//End of update
    
}

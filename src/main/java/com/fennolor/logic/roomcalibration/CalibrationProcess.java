/*
 * Runs a room calibration on a CalibrationControl and passes its progress on to its own observers
 * as CalibrationState values, or as the control's error object on failure. After initialize(),
 * each of performAudioSweep(), performCalibration() and sendCalibrationSettings() starts a step,
 * and that step's completion arrives as an Event in update(). verifyAudioSweep() instead chains a
 * sweep and an analysis and finishes with calibrationComplete(). The m_VerifyAudioSweep flag
 * decides how the shared completion events are handled. The preset table filled at CONTROL_READY
 * is what the settings and activation calls index into.
 */
package com.fennolor.logic.roomcalibration;

import android.content.Context;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.Observable;
import java.util.Observer;

public class CalibrationProcess extends Observable implements Observer {
	private static final String TAG = "CalibrationProcess()";
	static CalibrationProcess s_appLogic = null;
	private CalibrationControl m_CalibrationControl = null;
	private CalibrationControl.Event m_CalibrationEvent;
	
	private int m_SelectedPresetIndex;
	/**
	 * Maps a selection to a control preset index, so m_SelectedPresetIndex must be 0 to 2. Slot 0
	 * is never written here and keeps Java's default 0; slots 1 and 2 are filled at CONTROL_READY.
	 */
	private int[] m_actualSupportPresetIndex;
	private static final int MAX_PRESET_SUPPORTED = 3;
	
	 
	/**
	 * Set only by verifyAudioSweep() and cleared by performAudioSweep() and calibrationComplete().
	 * While it is set, AUDIOSWEEP_COMPLETE starts an analysis automatically and ANALYSIS_COMPLETE
	 * reports verification results.
	 */
	private boolean m_VerifyAudioSweep = false;
	int progress = 0;
	
	int mState = 0;


	public CalibrationProcess(Context ctx){
		 	 
		m_CalibrationControl = new CalibrationControl(ctx);
		m_actualSupportPresetIndex=new int[MAX_PRESET_SUPPORTED]; 
		
	} 
	 

	public CalibrationControl getCalibrationControl() {
		return m_CalibrationControl;
	}

	public void performAudioSweep(){
		CtUtilityLogger.i(TAG,"performAudioSweep()");
		m_VerifyAudioSweep = false;
		m_CalibrationControl.startAudioSweep(CalibrationControl.SweepMode.ANALYZE);
	}

	public void performCalibration() {
		CtUtilityLogger.i(TAG, "performCalibration()");
		m_CalibrationControl.startAnalysis();
	}

	public void cancelCalibration() {
		m_CalibrationControl.cancel();
	}

	public void sendCalibrationSettings() {
		CtUtilityLogger.i(TAG, "sendCalibrationSettings()");
		CtUtilityLogger.i(TAG, "PresetIndex:"+String.valueOf(m_actualSupportPresetIndex[m_SelectedPresetIndex]));		
		m_CalibrationControl
				.setCalibrationData(m_actualSupportPresetIndex[m_SelectedPresetIndex]);
		
	}

	public void verifyAudioSweep() {
		CtUtilityLogger.i(TAG, "verifyAudioSweep()");
		m_VerifyAudioSweep = true;
		m_CalibrationControl
				.startAudioSweep(CalibrationControl.SweepMode.VERIFY);
	}

	public void calibrationComplete(){
		CtUtilityLogger.i(TAG, "calibrationComplete()");
		m_VerifyAudioSweep = false;
		CalibrationState resultCode = CalibrationState.calibrationCompleted;
		setChanged();
		notifyObservers(resultCode);
	}
	
	public void initialize(int selectedPresetIndex){
		CtUtilityLogger.v(TAG, "Initialize()");
		// Registering before prepare() lets this object receive the CONTROL_READY event that fills
		// the preset table; reset() removes the registration again.
		m_CalibrationControl.addObserver(this);
		m_CalibrationControl.prepare();
		m_SelectedPresetIndex=selectedPresetIndex; 
	}
	
	public void reset(){
		m_CalibrationControl.deleteObserver(this);
		m_CalibrationControl.reset();
	}
	
	public boolean isReady(){
		CtUtilityLogger.v(TAG, "isReady");
		return m_CalibrationControl.isReady();
	}

	@Override
	public void update(Observable observable, Object data) {
		CtUtilityLogger.v(TAG, "update()");
	
		if (m_CalibrationControl.equals(observable)
				&& data instanceof com.fennolor.logic.roomcalibration.CalibrationControl.Event) {
			m_CalibrationEvent = (com.fennolor.logic.roomcalibration.CalibrationControl.Event) data;
			processCalibrationEvent();
			
		} 

	}

	/**
	 * Every notification below calls setChanged() first, because java.util.Observable ignores
	 * notifyObservers() when the changed flag is not set.
	 */
	private void processCalibrationEvent() {
		CtUtilityLogger.v(TAG, "processCalibrationEvent");
		switch(m_CalibrationEvent){
		case AUDIOSWEEP_STARTED:
			CtUtilityLogger.v(TAG, "AudioSweep_Started");
			break;
		case AUDIOSWEEP_STOPPED:
			CtUtilityLogger.v(TAG, "AudioSweep_Stopped");
			break;
		case CONTROL_ERROR:
			CtUtilityLogger.v(TAG, "Control_Error");
			setChanged();
			// Errors go out as the control's error object rather than a CalibrationState, so
			// observers must check the payload type.
			notifyObservers(m_CalibrationControl.getError());
			break;
		case CONTROL_READY:
			CalibrationControl.SweepType sweepType = m_CalibrationControl.getSweepType();
			if(sweepType.equals(CalibrationControl.SweepType.INDIVIDUAL_SWEEP))
				CtUtilityLogger.v(TAG, "processCalibrationEvent: CONTROL_READY-INDIVIDUAL_SWEEP");
			else
				CtUtilityLogger.v(TAG, "processCalibrationEvent: CONTROL_READY-SIMU_SWEEP");
			
			int numberPresets=m_CalibrationControl.getNumPresets();
			

			// Scans every preset and stores the first two customizable ones in slots 1 and 2; any
			// later ones are only logged. Example: with 5 presets of which 1, 3 and 4 are
			// customizable, the table becomes {0, 1, 3}.
			if(numberPresets >0){
				int customPresetCount=1;
				for(int i=0; i<numberPresets ;i++){
					if(m_CalibrationControl.isPresetCustomizable(i)){
						if(customPresetCount < MAX_PRESET_SUPPORTED){
							m_actualSupportPresetIndex[customPresetCount]=i;
							customPresetCount++;
						}
						CtUtilityLogger.v(TAG, "processCalibrationEvent: CONTROL_READY-CustomizablePreset"+String.valueOf(i));
					}
				}
			}

			CtUtilityLogger.v(TAG, "processCalibrationEvent: CONTROL_READY");
			CalibrationState controlReady = CalibrationState.controlReady;
			setChanged();
			notifyObservers(controlReady);
			break;
		case ANALYSIS_STARTED:
			CtUtilityLogger.v(TAG, "Analysis_Started");
			break;
		case ANALYSIS_COMPLETE:
			CtUtilityLogger.v(TAG, "Analysis_Complete");
			// After a normal sweep this reports performCalibrationCompleted. In the verify chain
			// it reports verifyingAudioSweepCompleted and then calibrationCompleted, which also
			// clears the flag.
			if (!m_VerifyAudioSweep){
				CtUtilityLogger.v(TAG, "performCalibrationCompleted");
				CalibrationState resultCode = CalibrationState.performCalibrationCompleted;
				setChanged();
				notifyObservers(resultCode);
			}
			else{
				CtUtilityLogger.v(TAG, "verifyingAudioSweepCompleted");
				CalibrationState resultCode = CalibrationState.verifyingAudioSweepCompleted;
				setChanged();
				notifyObservers(resultCode);
				calibrationComplete();
			}

			break;
		case ANALYSIS_STOPPED:
			CtUtilityLogger.v(TAG, "Analysis_Stopped");
			break;
		case AUDIOSWEEP_COMPLETE:
			CtUtilityLogger.v(TAG, "AudioSweep_Complete");
			if(!m_VerifyAudioSweep){
				CtUtilityLogger.v(TAG, "AudioSweep_Complete");
				CalibrationState resultCode = CalibrationState.performAudioSweepCompleted;
				setChanged();
				notifyObservers(resultCode);
			}
			else{
				CtUtilityLogger.v(TAG, "AudioSweep_CompleteForVerification!");
				m_CalibrationControl.startAnalysis();
			}
			break;
		case SETCOEFFICIENT_STARTED:
			CtUtilityLogger.v(TAG, "SetCoefficient_Started");
			break;
		case SETCOEFFICIENT_COMPLETE:
			CtUtilityLogger.v(TAG, "SetCoefficient_Complete");
			// The coefficients just sent went to this same preset index, so it is made active
			// before success is reported.
			CtUtilityLogger.i(TAG, "SetActivePreset:"+String.valueOf(m_actualSupportPresetIndex[m_SelectedPresetIndex]));
			m_CalibrationControl.setActivePreset(m_actualSupportPresetIndex[m_SelectedPresetIndex]);
			CalibrationState resultCode = CalibrationState.sendingCalibrationCompleted;
			setChanged();
			notifyObservers(resultCode);
			break;
		default:
			break;
		}
	}
}

package com.fennolor.lib.soundcoreMgr;
import android.content.Context;
import android.content.res.TypedArray;
import com.fennolor.lib.utility.CtUtilityLogger;
import java.util.Observable;
import java.util.Observer;

public class CtSoundCoreManager extends Observable implements Observer
{	
    // Graphic EQ Preset resource list
    private static final int[] m_geqPresetList = new int[] {
		R.array.flat,
		R.array.acoustic,
		R.array.classical,
		R.array.country,
		R.array.dance,
		R.array.jazz,
		R.array.new_age,
		R.array.pop,
		R.array.rock,
		R.array.vocal
    };

    // Number of Parameters per Voice FX Presets
    private static final int MALCOLM_VFXPRESETS_NUMPARAM = CtSoundCoreManager.m_vfxParams.length;

    // Number of Parameters per Graphic EQ Presets
    private static final int MALCOLM_GEQPRESETS_NUMPARAM = CtSoundCoreManager.m_geqParams.length;

    // Number of Parameters per Mic EQ Presets
    private static final int MALCOLM_MICEQPRESETS_NUMPARAM = CtSoundCoreManager.m_miceqParams.length;
    
    // Current active Preset
    private int m_vfxActivePreset = 0;
    private int m_geqActivePreset = 0;
    private int m_miceqActivePreset = 0;    
    
    // App Context
    private Context m_Context = null;
    
    // Number of Presets per category
    private int m_NumPresetsVFX = 0; 
    private int m_NumPresetsGEQ = 0; 
    private int m_NumPresetsMicEQ = 0;     
    
    // Cached breakdown of graphic eq presets
    private float[] m_eqPresets = new float[MALCOLM_GEQPRESETS_NUMPARAM];
    private boolean m_eqPresetsCached = false;

    public boolean  GetParamValue_VIP(etContext eContext,        // [in]
                                      etFeature eFeature, 	     // [in]
                                      etParamVIP paramVIP) 	     // [in]
	{
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (paramVIP.compareTo(etParamVIP.eParamVIP_Last) <= 0)) {			    
			   
			rc = true;			   		   	

			byte[] payload = new byte[3];
			payload[0] = 1;
			payload[1] = (byte) getMalcolmModuleID(eFeature);
			payload[2] = (byte) paramVIP.ordinal();		
			// 17: read parameter command
			sendCommandRfcomm(17, payload, payload.length);			
		}
		
		return rc;
	}

    public boolean  GetParamValues_VIP(etContext eContext,        // [in]
				 		               stParamsVIP paramVIP)      // [in]
	{
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {								
			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramVIP.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "GetParamValues_VIP - numParamVIP :"+tempSize);
			payloadSize = tempSize*2+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=2, i++) {				
				payload[j] = (byte) getMalcolmModuleID(paramVIP.feature[i]);
				payload[j+1] = (byte) paramVIP.param[i].ordinal();				
			}
					
			sendCommandRfcomm(17, payload, payload.length);
			rc = true;	
		}
		
		return rc;
	}

    public boolean  GetParamValue_DDD(etContext eContext,        // [in]
                                      etFeature eFeature, 	     // [in]
                                      etParamDDD paramDDD) 	     // [in]
	{
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (paramDDD.compareTo(etParamDDD.eParam_Last) <= 0)) {			    
			   
			   rc = true;

				byte[] payload = new byte[3];			
				payload[0] = 1;
				payload[1] = (byte) getMalcolmModuleID(eFeature);
				payload[2] = (byte) paramDDD.ordinal();		
				sendCommandRfcomm(17, payload, payload.length);							
		}
		
		return rc;
	}

    public boolean  GetParamValues_DDD(etContext eContext,        // [in]
				 		               stParamDDD paramDDD)       // [in]
	{
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {					
			
			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramDDD.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "GetParamValues_DDD - numParam :"+tempSize);
			payloadSize = tempSize*2+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=2, i++) {				
				payload[j] = (byte) getMalcolmModuleID(paramDDD.feature[i]);
				payload[j+1] = (byte) paramDDD.param[i].ordinal();
			}
			
			sendCommandRfcomm(17, payload, payload.length);
			rc = true;							
		}
		
		return rc;
	}

    public String[] GetMicEQPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.mic_eq_names);
		m_NumPresetsMicEQ = a.length();
		String[] names = new String[m_NumPresetsMicEQ];
		
		for(int cnt = 0; cnt < m_NumPresetsMicEQ; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
    	return names;
    }    
    
    /*
     * This function retrieves a list of all available VOICE FX presets,
     * defined by the XML resource file. And stores it in a string array.
	 */
    public String[] GetVoiceFXPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.voice_fx_names);
		m_NumPresetsVFX = a.length();
		String[] names = new String[m_NumPresetsVFX];
		
		for(int cnt = 0; cnt < m_NumPresetsVFX; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
    	return names;
    }    
    
    /* This function retrieves a list of all available GRAPHIC EQ presets,
     * defined by the XML resource file. And stores it in a string array.
	 */
    public String[] GetGraphicEQPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.graphic_eq_names);
        m_NumPresetsGEQ = a.length();
		String[] names = new String[m_NumPresetsGEQ];
		
		for(int cnt = 0; cnt < m_NumPresetsGEQ; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
		CtUtilityLogger.i("CtSoundCoreManager", "GetGraphicEQPresetsList() Num of presets :" + m_NumPresetsGEQ);
    	return names;
    }
    
    /*
     * This function sets the total number of MicEQ presets available to the manager.
	 */
    public void SetMicEQPresetAmount(int numPresets) {
    	m_NumPresetsMicEQ = numPresets;    	
    }

    /*
     * This function retrieves the index of current active Voice FX Profile Preset.
    */
    public int GetCurrentActiveVoiceFXPresetIndex() {
    	return m_vfxActivePreset;
    }

    /*
     * This function retrieves the index of current active Graphic EQ Profile Preset.
     */
    public int GetCurrentActiveGraphicEQPresetIndex() {
    	return m_geqActivePreset;
    }
    public int GetCurrentActiveMicEQPresetIndex() {
    	return m_miceqActivePreset;
    }
    
    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParam eParam,            // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParam, value, true);    	
    }

	private void setMalcolmParameter(int moduleID, int commandID, float value, boolean commit) {
        byte[] payload = new byte[7];
        payload[0] = 1;		// Number of parameter to set
        payload[1] = (byte) moduleID;
        payload[2] = (byte) commandID;							// Parameter Index
        // Encode float value into 4 bytes.
        // NOTE: Little Endian
        int bits = Float.floatToIntBits(value);
        payload[6] = (byte) ((bits >> 24) & 0xFF);
        payload[5] = (byte) ((bits >> 16) & 0xFF);
        payload[4] = (byte) ((bits >>  8) & 0xFF);
        payload[3] = (byte) (bits & 0xFF);	
        
        // Store the value into the cached GEQ presets list (150: graphic EQ module)
        if(moduleID == 150 && m_eqPresetsCached) {     		             
             etParam eparam = getParamID(moduleID,commandID);
             if(eparam.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)     		 			
      	      	  m_eqPresets[0] = value;	    
        	 else if(eparam.compareTo(etParam.eParamEQ_Band0_Gain) == 0)         		
           		  m_eqPresets[1] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band1_Gain) == 0)	
           		  m_eqPresets[2] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band2_Gain) == 0)	
           		  m_eqPresets[3] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band3_Gain) == 0)         		
           		  m_eqPresets[4] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band4_Gain) == 0)	
           		  m_eqPresets[5] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band5_Gain) == 0)	
           		  m_eqPresets[6] = value;                 		      	 
        	 else if(eparam.compareTo(etParam.eParamEQ_Band6_Gain) == 0)         		
           		  m_eqPresets[7] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band7_Gain) == 0)	
           		  m_eqPresets[8] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band8_Gain) == 0)	
           		  m_eqPresets[9] = value;        	 
        	 else if(eparam.compareTo(etParam.eParamEQ_Band9_Gain) == 0)         		
           		  m_eqPresets[10] = value;            		             		  
        }        
        // 18: write parameter command
        sendCommandRfcomm(18, payload, payload.length);
        
        // Commits the set before returning
        if(commit)
            commitSettings();     		 	
	}

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParam eParam,            // [in]
                                  float value,               // [in]
                                  boolean commit)            // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParam.compareTo(etParam.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;

       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParam.ordinal(), value, commit);	       	        		   
		}
		
		return rc;
    }
    
    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamDDD eParamDDD,      // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamDDD, value, true);    	
    }

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamDDD eParamDDD,      // [in]
                                  float value,               // [in]
                                  boolean commit)            // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamDDD.compareTo(etParamDDD.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamDDD.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        	 // [in]
			                      etFeature eFeature, 	         // [in]
                                  etParamSweepTone eParamSweepTone, // [in]
                                  float value)                    // [in]
    {
    	return SetParamValue(eContext, eFeature, eParamSweepTone, value, true);    	
    }

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	   // [in]
			                      etFeature eFeature, 	           // [in]
                                  etParamSweepTone eParamSweepTone, // [in]
                                  float value,                   // [in] 
                                  boolean commit)                // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamSweepTone.compareTo(etParamSweepTone.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamSweepTone.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamRoomCalibration eParamRoomCalibration, // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamRoomCalibration, value, true);    	
    }
    
    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	 // [in]
			                      etFeature eFeature, 	         // [in]
                                  etParamRoomCalibration eParamRoomCalibration, // [in]
                                  float value,                   // [in] 
                                  boolean commit)                // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamRoomCalibration.compareTo(etParamRoomCalibration.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamRoomCalibration.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamMasterControl eParamMasterControl, // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamMasterControl, value, true);    	
    }
    
    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	 	// [in]
			                      etFeature eFeature, 	         	// [in]
                                  etParamMasterControl eParamMasterControl, 	// [in]
                                  float value,                   	// [in] 
                                  boolean commit)                   // [in]     	
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamMasterControl.compareTo(etParamMasterControl.eParam_Last) <= 0)) {			    
			        	 	
	       	rc = true;
	       	int moduleID = getMalcolmModuleID(eFeature);
	     	setMalcolmParameter(moduleID, eParamMasterControl.ordinal(), value, commit);	       	    					
		}
		
		return rc;
    }
	
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * All commands will be committed after the set.
     */
    public boolean  SetParamValues(etContext eContext,        		// [in]
            				       stParamEx MalcolmParamEx) 		// [in]
	{
    	return SetParamValues(eContext, MalcolmParamEx, true);
    }

    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * commit is used to set flag to send commit or not.
     */
    public boolean  SetParamValues(etContext eContext,        		// [in]
            				       stParamEx paramEx,				// [in]
            				       boolean commit)                  // [in]
	{				
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {
			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramEx.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {
				int bits = Float.floatToIntBits(paramEx.value[i]);
				int moduleID = getMalcolmModuleID(paramEx.feature[i]);
				int commandID = paramEx.param[i].ordinal();
				payload[j] = (byte) moduleID;
				payload[j+1] = (byte) commandID;
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);

				// Store the value into the cached GEQ presets list (150: graphic EQ module)
				if(moduleID == 150 && m_eqPresetsCached) {     		             					
		             etParam eparam = getParamID(moduleID,commandID);
		             if(eparam.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)     		 			
		      	      	  m_eqPresets[0] = paramEx.value[i];	    
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band0_Gain) == 0)         		
		           		  m_eqPresets[1] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band1_Gain) == 0)	
		           		  m_eqPresets[2] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band2_Gain) == 0)	
		           		  m_eqPresets[3] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band3_Gain) == 0)         		
		           		  m_eqPresets[4] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band4_Gain) == 0)	
		           		  m_eqPresets[5] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band5_Gain) == 0)	
		           		  m_eqPresets[6] = paramEx.value[i];                 		      	 
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band6_Gain) == 0)         		
		           		  m_eqPresets[7] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band7_Gain) == 0)	
		           		  m_eqPresets[8] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band8_Gain) == 0)	
		           		  m_eqPresets[9] = paramEx.value[i];        	 
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band9_Gain) == 0)         		
		           		  m_eqPresets[10] = paramEx.value[i];            		             		  
		        }        
			}
			
			sendCommandRfcomm(18, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();
		}
		
		return rc;
	} 
    
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * All commands will be committed after the set.
     */
    public boolean  SetParamValues(etContext eContext,        	// [in]
            				       stParamDDD paramDDD)		    // [in]
	{
    	return SetParamValues(eContext, paramDDD, true);
    }    
    
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * commit is used to set flag to send commit or not.
     */
    public boolean  SetParamValues(etContext eContext,        	// [in]
            				       stParamDDD paramDDD,	    	// [in]
            				       boolean commit)             	// [in]
	{	
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {		
			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramDDD.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {
				int bits = Float.floatToIntBits(paramDDD.value[i]);
				
				int moduleID = getMalcolmModuleID(paramDDD.feature[i]);
				int commandID = paramDDD.param[i].ordinal();
				payload[j] = (byte) moduleID;
				payload[j+1] = (byte) commandID;
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);	
			}
			
			sendCommandRfcomm(18, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();			
		}
		
		return rc;
	} 
    
    /* 
     * This function sets a single parameter. 
     * All commands will be committed after the set.
     */
	public boolean  SetParamValue_VIP(etContext eContext,        	  // [in]
			                      etFeature eFeature, 	   	      // [in]
                                  etParamVIP eParamVIP,       	  // [in]
                                  float value)                    // [in] 
    {    	
    	return SetParamValue_VIP(eContext, eFeature, eParamVIP, value, true);
    }
    
    /* 
     * This function sets a single parameter. 
     * With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue_VIP(etContext eContext,         // [in]
			                          etFeature eFeature, 	      // [in]
                                      etParamVIP eParamVIP,       // [in]
                                      float value,                // [in] 
                                      boolean commit)             // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamVIP.compareTo(etParamVIP.eParamVIP_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamVIP.ordinal(), value, commit);
		}
		
		return rc;
    }

     public boolean  SetParamValues_VIP(etContext eContext,           // [in]
            				        stParamsVIP VIPparam) 	     // [in]
	{
    	return SetParamValues_VIP(eContext, VIPparam, true);
	}
	
     public boolean  SetParamValues_VIP(etContext eContext,           // [in]
				        stParamsVIP VIPparam,	     // [in]
            				        boolean commit)                  // [in]  	
	{		
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = VIPparam.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {								
				int bits = Float.floatToIntBits(VIPparam.value[i]);				
				payload[j] = (byte) getMalcolmModuleID(VIPparam.feature[i]);
				payload[j+1] = (byte) VIPparam.param[i].ordinal();
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);	
			}
			
			sendCommandRfcomm(18, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();
		}
		
		return rc;
	}
     
     /*
      * Context switching has no effect; this always returns true.
      */
         public boolean  SetContext(etContext eContext)     // [in]
             {
	       return true;
         }

    /*
     * This function sets the MicEQ Profile Preset.
     */

    public boolean SetActivePresetMicEQ(int nPreset) {
		
    	boolean bRet = true;
		
		// Check that the valid preset is required to be set.
    	if(nPreset > m_NumPresetsMicEQ) {
    		CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetMicEQ(), Invalid MicEQ preset index : " + nPreset);   		
    		bRet = false;    		
    	} else {

			CtUtilityLogger.i("CtSoundCoreManager", "SetPresetMicEQ: " + nPreset);
			
			m_miceqActivePreset = nPreset;
																				
			// Get the set of parameters for this MicEQ Preset		
	        stParamsVIP mpparam = new stParamsVIP(MALCOLM_MICEQPRESETS_NUMPARAM);
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_miceqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_MICEQPRESETS_NUMPARAM; index++) 
			{
	    		//Set MicEQ init values    		
				mpparam.feature[index] = etFeature.eFeature_Effects_MicEQ;
				mpparam.param[index] = m_miceqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}		    	
	    	a.recycle();
		
	    	SetParamValues_VIP(etContext.eContext_Standard,	mpparam); 
    	}
    	
		return bRet;
	}
    
    /*
     * This function sets the VoiceFX Profile Preset.
     */
    public boolean SetActivePresetVoiceFX(int nPreset) {
		
		boolean bRet = true;
		
		// Check that the valid preset is required to be set.
    	if(nPreset > m_NumPresetsVFX) {
    		CtUtilityLogger.e("CtSoundCoreManager", "SetPresetVoiceFX(), Invalid VFX preset index : " + nPreset);   		
    		bRet = false;    		
    	} else {

			CtUtilityLogger.i("CtSoundCoreManager", "SetPresetVoiceFX: " + nPreset);
			
			m_vfxActivePreset = nPreset;
																				
			// Get the set of parameters for this VFX Preset		
	        stParamsVIP mpparam = new stParamsVIP(MALCOLM_VFXPRESETS_NUMPARAM);
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_vfxPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_VFXPRESETS_NUMPARAM; index++) 
			{
	    		//Set VFX init values    		
				mpparam.feature[index] = etFeature.eFeature_Effects_VoiceFX;
				mpparam.param[index] = m_vfxParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}		    	
	    	a.recycle();
		
	    	SetParamValues_VIP(etContext.eContext_Standard,	mpparam); 
    	}
    	
		return bRet;
	}
    
    /*
     * This function sets the GraphicEQ Profile Preset.
     */
    public boolean SetActivePresetGraphicEQ(int nPreset) {
		
		boolean bRet = true;
		
		if(nPreset >= m_geqPresetList.length) {
			CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetGraphicEQ(), Invalid GEQ preset index : " + nPreset);
			bRet = false;
		} else {			
			
			m_geqActivePreset = nPreset;
			
			stParamEx mpparam = new stParamEx(MALCOLM_GEQPRESETS_NUMPARAM);
			
			/* Get the set of parameters for this Graphic Eq Preset */
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_geqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_GEQPRESETS_NUMPARAM; index++) {
	    		
	    		// Set GEQ init values				
				mpparam.feature[index] = etFeature.eFeature_Effects_GraphicEQ;
				mpparam.param[index] = m_geqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}
	    	
	    	a.recycle();
		
	    	SetParamValues(etContext.eContext_Standard, mpparam);
			CtUtilityLogger.i("CtSoundCoreManager", "SetActivePresetGraphicEQ()");
		}
		
		return bRet;
	}

    /*
     * This function gets the XML default GraphicEQ Profile Preset.
     */
    public stParamEx GetFactoryPresetGraphicEQ(int nPreset) {
		
		stParamEx mpparam = null;
		
		if(nPreset >= m_geqPresetList.length) {
			CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetGraphicEQ(), Invalid GEQ preset index : " + nPreset);
		} else {
			mpparam = new stParamEx(MALCOLM_GEQPRESETS_NUMPARAM);
			/* Get the set of parameters for this Graphic Eq Preset */
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_geqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_GEQPRESETS_NUMPARAM; index++) {
	    		
	    		// Set GEQ init values				
				mpparam.feature[index] = etFeature.eFeature_Effects_GraphicEQ;
				mpparam.param[index] = m_geqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}
	    	
	    	a.recycle();
		}
		return mpparam;
	}
}

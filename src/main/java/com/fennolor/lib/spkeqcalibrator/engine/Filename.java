/*
 * Builds absolute paths for the calibration data files from a type key, a channel index and an
 * extension index. Each path is made of a root (external storage or the app cache, chosen by a
 * static flag), the configurable output folder, a per-sweep subfolder picked from the global sweep
 * index, and then the file name, channel tag and extension. The public name methods all pass
 * through getPath and set, and the static settings are read on every call, so changing them moves
 * every later path. createFolders makes the matching directories and should run before files are
 * written.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Filename {

	private Filename() {
	}
	
	/**
	 * Type keys index mFilename, so each value must equal the position of its base name in that
	 * array.
	 */
	public final static int eTypekSweep = 0;
	public final static int eTypekRaw = 1;
	public final static int eTypekIntermediate = 2;
	public final static int eTypekCorrection = 3;
	public final static int eTypekSimulatedResponse = 4;
	public final static int eTypekMicrophone = 5;
	public final static int eTypekMicSweep = 6;
	public final static int eTypekSignatureSound = 7;
	public final static int eTypekCoefReal = 8;
	public final static int eTypekCoefImag = 9;
	public final static int eTypekVerifySweep = 10;
	public final static int eTypekVerifyRaw = 11;
	public final static int eTypekCoefComp = 12;
	public final static int eTypekSweepFloat = 13;
	public final static int eTypekSweepFloatNormalize = 14;
	public final static int eTypekSweepAnalyse = 15;
	public final static int eTypekSweepNormalize = 16;
    public final static int eTypekDataCoefComp = 17;
    public final static int eTypekRawPreMic = 18;
	public final static int eTypekPreAutoSmoothCorrection = 19;

	/**
	 * Extension keys index ext; several name methods pass the bare numbers instead, such as 3 for
	 * ".wav" and 2 for ".txt".
	 */
	public final static int eExtkFRD = 0;
	public final static int eExtkMatlab = 1;
	public final static int eExtkTxt = 2;
	public final static int eExtkWav = 3;
    public final static int eExtkBin = 4;

	/**
	 * Static and shared by every call, so the folder chosen by createFolders and by later path
	 * building matches only if this is not changed in between.
	 */
	private static boolean sUseExternalFolder = false;
	
	public static void setUseExternalFolder(boolean state)
	{
		sUseExternalFolder = state;
	}
	
	/**
	 * Relative folder placed under the chosen root, before the verify or sweep subfolder.
	 */
	private static String sFileFolder = "RoomCalibration/Default";
	
	public static void setOutputFolder(String folderName)
	{
		sFileFolder = folderName;  
	}
	
	
	/**
	 * Uses channel 0 and extension 0 (".frd"); it is called only for microphone and signature
	 * types, which drop the channel tag anyway.
	 */
	private static String getPath(Context context, int typeKey) {
		return set( context, typeKey, 0, 0);
	}
	private static final String SWEEP_DIR = "sweep";
	private static final String VERIFY_DIR = "verify";
	/**
	 * Order must follow the eTypek constants, for example index 18 gives "premic" and index 19
	 * gives "preautosmooth_correction".
	 */
	static final String mFilename[] = { SWEEP_DIR,"raw","intermediate","correction","simulated_response","microphone","micsweep","signature","coef_re","coef_im","vsweep", VERIFY_DIR,"coef_comp", "sweepFloat","sweepFloatNormalize","sweepAnalyse","sweepNormalize", "datacoef_comp", "premic", "preautosmooth_correction" };
	static final String ext[] = { ".frd", ".m", ".txt", ".wav", ".bin" };
	/**
	 * Indexed by the channel argument, so ch must be 0 or 1 for tagged types, or an
	 * ArrayIndexOutOfBoundsException follows.
	 */
	static final String tag[] = { "_l", "_r" };
	
	public static int mMaxSweep = 1;
	
	/**
	 * Makes the verify folder and the folders sweep0 to sweep(maxSweep-1) under the current root;
	 * a maxSweep of 0 makes only the verify folder, and mkdirs results are ignored, so existing
	 * folders are fine.
	 */
	public static void createFolders(Context context, int maxSweep)
	{
		mMaxSweep = maxSweep;
		File verifyDir = null;
		File[] sweepDir = new File[maxSweep];
		
		if(sUseExternalFolder){
			verifyDir = new File (Environment.getExternalStorageDirectory ().getAbsolutePath() + "/" + sFileFolder + "/" + VERIFY_DIR);
			for(int i = 0;i < mMaxSweep; i++)
				sweepDir[i] = new File (Environment.getExternalStorageDirectory ().getAbsolutePath() + "/" + sFileFolder + "/" + SWEEP_DIR + i);
		}else{
			verifyDir = new File (context.getCacheDir ().getAbsolutePath() + "/" + sFileFolder + "/" + VERIFY_DIR);
			for(int i = 0;i < mMaxSweep; i++)
				sweepDir[i] = new File (context.getCacheDir ().getAbsolutePath() + "/" + sFileFolder +  "/" + SWEEP_DIR + i);
		}
		verifyDir.mkdirs();
		for(int i = 0;i < mMaxSweep; i++)
			sweepDir[i].mkdirs();
	}
	
	private static String getPath(Context context, int typeKey, int ch, int extk) {
		return set( context, typeKey, ch, extk);
	}
	// Index 0 is the verify folder; others map to sweep folders starting at 0
	private static final String Path() { 
		int idx = CGlobalSweepIndex.instance().getIndex();
		String ret = null;
		switch (idx) {
			case 0:
				ret = VERIFY_DIR;
				break;
			default:
				// For example, an index of 3 gives "sweep2", which exists only if createFolders
				// ran with maxSweep of 3 or more.
				ret = SWEEP_DIR + (idx-1);
				break;
		}
		return ret;
	}
	
	public static void Remove(String context) {
	}
	
	/**
	 * Extension index 3 selects ".wav"; for example, with the cache root, the default folder and
	 * sweep index 1, channel 0 gives ".../RoomCalibration/Default/sweep0/sweep_l.wav".
	 */
	public static String SweepFilename(Context context, int ch) { return getPath(context, eTypekSweep, ch, 3);	}
	
	public static String RawFilename(Context context, int ch) { return RawFilename(context, ch, 0);	}
	public static String RawFilename(Context context, int ch, int extk) { return getPath(context, eTypekRaw, ch, extk); }
	
	public static String IntermediateFilename(Context context, int ch) { return IntermediateFilename(context, ch, 0);	}
	public static String IntermediateFilename(Context context, int ch, int extk) { return getPath(context, eTypekIntermediate, ch, extk);	}
	
	public static String CorrectionFilename(Context context, int ch) { return CorrectionFilename(context, ch, 0);	}
	public static String CorrectionFilename(Context context, int ch, int extk) { return getPath(context, eTypekCorrection, ch, extk);	}
	
	public static String SimulatedResponseFilename(Context context, int ch) { return SimulatedResponseFilename(context, ch, 0);	}
	public static String SimulatedResponseFilename(Context context, int ch, int extk) { return getPath(context, eTypekSimulatedResponse, ch, extk);	}
	
	public static String MicrophoneFilename(Context context) { return getPath(context, eTypekMicrophone); 	}
	
	/**
	 * No channel argument: the mic sweep type takes no tag, and extension 3 gives ".wav".
	 */
	public static String MicSweepFilename(Context context) { return getPath(context, eTypekMicSweep, 0, 3); }
	
	public static String SignatureSoundFilename(Context context) { return getPath(context, eTypekSignatureSound); }
	
	/**
	 * Extension index 2 writes these coefficient files as ".txt".
	 */
	public static String CoefRealFilename(Context context, int ch) { return getPath(context, eTypekCoefReal, ch, 2); }
	public static String CoefImagFilename(Context context, int ch) { return getPath(context, eTypekCoefImag, ch, 2); }
	
	public static String VRawFilename(Context context, int ch) { return VRawFilename(context, ch, 0); }
	public static String VRawFilename(Context context, int ch, int extk) { return getPath(context, eTypekVerifyRaw, ch, extk); }

	public static String VSweepFilename(Context context, int ch) { return getPath(context, eTypekVerifySweep, ch, 3); }
	
	public static String CoefCompressedFilename(Context context, int ch) { return getPath(context, eTypekCoefComp, ch, 2); }
    public static String DataCoefCompressedFilename(Context context, int ch) { return getPath(context, eTypekDataCoefComp, ch, 2); }
    /**
     * Same base name as the text variant above but with extension 4, so the two differ only by
     * ".bin".
     */
    public static String DataCoefCompressedBinFilename(Context context, int ch) { return getPath(context, eTypekDataCoefComp, ch, 4); }

    public static String RawPreMicFilename(Context context, int ch) { return getPath(context, eTypekRawPreMic, ch, 0); }

	public static String SweepFloatFilename(Context context, int ch) { return getPath(context, eTypekSweepFloat, ch, 2); }
	
	public static String SweepFloatNormalizeFilename(Context context, int ch) { return getPath(context, eTypekSweepFloatNormalize, ch, 2); }
	
	public static String SweepAnalyseFilename(Context context, int ch) { return getPath(context, eTypekSweepAnalyse, ch, 0); }
	
	public static String SweepNormalizeFilename(Context context, int ch) { return getPath(context, eTypekSweepNormalize, ch, 0); }

	public static String PreAutoSmoothCorrectionFilename(Context context, int ch) { return PreAutoSmoothCorrectionFilename(context, ch, 0);	}
	public static String PreAutoSmoothCorrectionFilename(Context context, int ch, int extk) { return getPath(context, eTypekPreAutoSmoothCorrection, ch, extk);	}

	/**
	 * Builds root + "/" + output folder + "/" + Path() + "/" + base name + tag + extension,
	 * reading the sweep index again on every call.
	 */
	private static final String set(Context context, int typeKey, int ch, int extk) {

		// These types carry no channel tag in their file name
		boolean isDirectory = false;
		if((typeKey == eTypekMicrophone) ||	(typeKey == eTypekMicSweep) ||	(typeKey == eTypekSignatureSound))
			isDirectory = true;

		if(sUseExternalFolder){
			// For example, with the external root, type raw, ch 1, extk 0 and sweep index 0, the
			// result ends in "/RoomCalibration/Default/verify/raw_r.frd".
			return Set( Environment.getExternalStorageDirectory ().getAbsolutePath() + "/" + sFileFolder + "/" + Path() + "/", mFilename[typeKey], isDirectory? "" : tag[ch], ext[extk]);
		}else{
			return Set( context.getCacheDir ().getAbsolutePath() + "/" + sFileFolder + "/" + Path() + "/", mFilename[typeKey], isDirectory? "" : tag[ch], ext[extk]);
		}
	}
	

	private static String Set(String path, String file_name, String channel, String ext) {
		return path + file_name + channel + ext;
	}


}

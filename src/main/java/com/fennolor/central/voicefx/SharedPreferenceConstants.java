package com.fennolor.central.voicefx;

/**
 * These strings are stored preference keys; renaming one leaves values saved under the old name
 * unread.
 */
public class SharedPreferenceConstants {
    /* This is the master shared preference file for the app */
    public static final String SHARED_PREF_FILE = "SBCentralPreference";
    
    /* QuickControlConstants */
    public static final String KEY_QUICK_CONTROL_ENABLE = "Quick Control Enable";
    public static final String KEY_QUICK_CONTROL_POLLING_INTERVAL = "Polling Interval";
    
    /* App Constants */
    public static final String KEY_HIDE_APP_GUIDE_RESET = "Hide App Guide Reset";
}

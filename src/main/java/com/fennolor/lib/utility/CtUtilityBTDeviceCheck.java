package com.fennolor.lib.utility;

import java.util.Locale;

/**
 * Matching is a prefix test on the lower-cased broadcast name, so any suffix after the prefix
 * still matches. Locale.ENGLISH keeps the lowering independent of the device locale, for example
 * the Turkish dotless i.
 */
public class CtUtilityBTDeviceCheck {
    private static final String TAG = "CtUtilityBTDeviceCheck";

    /**
     * Check if the device is an SBAxx device
     * @param deviceBroadcastName the device broadcast name
     * @return true if the device is SBAxx
     */
    public static boolean isSoundBlasterAxx(String deviceBroadcastName) {
        // A null name always returns false; both the long and short name forms are accepted.
        return (deviceBroadcastName != null &&
                ( deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sound blasteraxx") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sb axx")));
    }

    /**
     * Check if the device is a CreativeDXxm device
     * @param deviceBroadcastName the device broadcast name
     * @return true if the device is CreativeD3xm or CreativeD5xm
     */
    public static boolean isCreativeDXxm(String deviceBroadcastName) {
        return (deviceBroadcastName != null &&
                ( deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("creative d3xm") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("creative d5xm")));
    }

    /**
     * Check if the device is an SBEvo device
     * @param deviceBroadcastName the device broadcast name
     * @return true if the device is SBEvo
     */
    public static boolean isSBEvo(String deviceBroadcastName) {
        // Same null and prefix rule, with a single accepted prefix.
        return (deviceBroadcastName != null ?
                (deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sb evo zx")
                ) : false);
    }


    /**
     * Check if device is SBE7 or SBE5
     * @param deviceBroadcastName the product name
     * @return true if the device is SBE5 or SBE7
     */
    public static boolean isSoundBlasterE(String deviceBroadcastName) {
        // The E7 and E5 names are both accepted, in long and short form.
        return (deviceBroadcastName != null &&
                ( deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sound blaster e7") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sb e7") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sound blaster e5") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sb e5")));
    }

    /**
     * Check if the device is SBR5
     * @param deviceBroadcastName product name
     * @return true if the device is SBR5
     */
    public static boolean isSoundBlasterR(String deviceBroadcastName) {
        return (deviceBroadcastName != null &&
                (deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sound blaster r5") ||
                        deviceBroadcastName.toLowerCase(Locale.ENGLISH).startsWith("sb r5")));
    }


}

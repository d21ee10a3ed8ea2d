/*
 * Answers Bluetooth profile questions about service UUIDs by calling the static methods of
 * android.bluetooth.BluetoothUuid through reflection, so nothing here links to that class at
 * compile time. Each public query first runs initialize(), which resolves the class and each
 * method once and caches the Method objects in static fields. A query whose Method was not found,
 * or whose call throws, logs the error and returns false. The ParcelUuid constants do not depend
 * on the reflection and can be passed to these queries.
 */
package com.fennolor.ossrv.bluetooth;

import android.os.ParcelUuid;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.reflect.Method;

/**
 * Package-private and fully static, so the cached lookups are shared by every caller in the
 * process.
 */
class CtBluetoothUuidHelper {

    private final static String TAG = "CtBluetoothUuidHelper";

    /**
     * Becomes true only once Class.forName succeeds. After a failed class lookup it stays false,
     * so each later query repeats the whole lookup and logs again.
     */
    private static boolean s_initialized = false;
    /**
     * A cached Method stays null when its getMethod call fails. The matching query then skips
     * reflection and returns false, while the other queries keep working.
     */
    private static Method s_isAudioSourceMethod = null;
    private static Method s_isAudioSinkMethod = null;
    private static Method s_isAdvAudioDistMethod = null;
    private static Method s_isHandsfreeMethod = null;
    private static Method s_isHeadsetMethod = null;
    private static Method s_isAvrcpControllerMethod = null;
    private static Method s_isAvrcpTargetMethod = null;
    private static Method s_isUuidPresentMethod = null;
    private static Method s_containsAnyUuidMethod = null;
    private static Method s_containsAllUuidsMethod = null;

    /**
     * Created at class load, before initialize() runs, so these constants are usable even when the
     * reflective lookup fails.
     */
    public static final ParcelUuid AudioSink        = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AudioSource      = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AdvAudioDist     = ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid HSP              = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid Handsfree        = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AvrcpController   = ParcelUuid.fromString("0000110E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid AvrcpTarget      = ParcelUuid.fromString("0000110C-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid ObexObjectPush   = ParcelUuid.fromString("00001105-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid CreativeSPP      = ParcelUuid.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639");

    /**
     * Resolves BluetoothUuid and its methods on the first successful call and returns whether the
     * class was found. Each getMethod has its own try, so one missing method does not stop the
     * rest. For example, if isHeadset is absent, s_isHeadsetMethod stays null, the other nine are
     * still stored, and s_initialized still becomes true.
     */
    private static boolean initialize()
    {
        if (!s_initialized)
        {
            try
            {
                // A failure here, or any exception other than NoSuchMethodException from a
                // getMethod call, reaches the outer catch and leaves s_initialized false.
                Class<?> btDevice = Class.forName("android.bluetooth.BluetoothUuid");
                try                 { s_isAudioSourceMethod = btDevice.getMethod("isAudioSource", ParcelUuid.class);        }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isAudioSinkMethod = btDevice.getMethod("isAudioSink", ParcelUuid.class);            }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isAdvAudioDistMethod = btDevice.getMethod("isAdvAudioDist", ParcelUuid.class);      }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isHandsfreeMethod = btDevice.getMethod("isHandsfree", ParcelUuid.class);            }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isHeadsetMethod = btDevice.getMethod("isHeadset", ParcelUuid.class);                }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isAvrcpControllerMethod = btDevice.getMethod("isAvrcpController", ParcelUuid.class);}   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_isAvrcpTargetMethod = btDevice.getMethod("isAvrcpTarget", ParcelUuid.class);        }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                // The parameter types must match the target's signature exactly: the array first,
                // then the single UUID. isUuidPresent below builds its arguments in the same
                // order.
                try                 { s_isUuidPresentMethod = btDevice.getMethod("isUuidPresent", new Class[] { ParcelUuid[].class, ParcelUuid.class}); }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_containsAnyUuidMethod = btDevice.getMethod("containsAnyUuid", new Class[] { ParcelUuid[].class, ParcelUuid[].class}); }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                try                 { s_containsAllUuidsMethod = btDevice.getMethod("containsAllUuids", new Class[] { ParcelUuid[].class, ParcelUuid[].class}); }   catch (NoSuchMethodException e) { CtUtilityLogger.e(TAG, "initialize() - " + e.toString()); }
                // Reached even when some getMethod calls failed, so true only means the class was
                // found, not that every method is available.
                s_initialized = true;
            }
            catch (Exception e)
            {
                CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }
        }
        return s_initialized;
    }

    /**
     * Passes uuid as the only argument and unboxes the Boolean result. A null result, an access
     * failure or an exception thrown by the target is caught, logged and reported as false, so
     * false does not separate a negative answer from an unavailable lookup.
     */
    public static boolean isAudioSource(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isAudioSourceMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                // The receiver is null because the target is static, and the Object[] becomes the
                // argument list.
                Boolean result = (Boolean)s_isAudioSourceMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isAudioSource() - " + e.toString()); }
        }
        return supported;
    }

    /**
     * Follows the same steps as isAudioSource. This query and the next five differ only in the
     * cached Method and the log label.
     */
    public static boolean isAudioSink(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isAudioSinkMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isAudioSinkMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isAudioSink() - " + e.toString()); }
        }
        return supported;
    }

    public static boolean isAdvAudioDist(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isAdvAudioDistMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isAdvAudioDistMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isAdvAudioDist() - " + e.toString()); }
        }
        return supported;
    }

    public static boolean isHandsfree(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isHandsfreeMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isHandsfreeMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isHandsfree() - " + e.toString()); }
        }
        return supported;
    }

    public static boolean isHeadset(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isHeadsetMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isHeadsetMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isHeadset() - " + e.toString()); }
        }
        return supported;
    }

    public static boolean isAvrcpController(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isAvrcpControllerMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isAvrcpControllerMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isAvrcpController() - " + e.toString()); }
        }
        return supported;
    }

    public static boolean isAvrcpTarget(ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isAvrcpTargetMethod != null))
        {
            try {
                Object[] args = new Object[1];
                args[0] = uuid;
                Boolean result = (Boolean)s_isAvrcpTargetMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isAvrcpTarget() - " + e.toString()); }
        }
        return supported;
    }

    /**
     * args[0] is the array and args[1] the single UUID, matching the order given to getMethod. If
     * they were swapped, invoke would throw IllegalArgumentException, which is caught and turns
     * into false.
     */
    public static boolean isUuidPresent(ParcelUuid[] uuidArray, ParcelUuid uuid)
    {
        boolean supported = false;
        if (initialize() && (s_isUuidPresentMethod != null))
        {
            try {
                Object[] args = new Object[2];
                args[0] = uuidArray;
                args[1] = uuid;
                Boolean result = (Boolean)s_isUuidPresentMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "isUuidPresent() - " + e.toString());}
        }
        return supported;
    }

    /**
     * Forwards both arrays in the order received, so the answer comes from the framework's
     * containsAnyUuid. It also returns false when either the lookup or the invocation fails.
     */
    public static boolean containsAnyUuid(ParcelUuid[] uuidA, ParcelUuid[] uuidB)
    {
        boolean supported = false;
        if (initialize() && (s_containsAnyUuidMethod != null))
        {
            try {
                Object[] args = new Object[2];
                args[0] = uuidA;
                args[1] = uuidB;
                Boolean result = (Boolean)s_containsAnyUuidMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "containsAnyUuid() - " + e.toString());}
        }
        return supported;
    }

    /**
     * Mirrors containsAnyUuid using the cached containsAllUuids Method. The arrays keep their
     * order, which matters because an all-of check is not symmetric.
     */
    public static boolean containsAllUuids(ParcelUuid[] uuidA, ParcelUuid[] uuidB)
    {
        boolean supported = false;
        if (initialize() && (s_containsAllUuidsMethod != null))
        {
            try {
                Object[] args = new Object[2];
                args[0] = uuidA;
                args[1] = uuidB;
                Boolean result = (Boolean)s_containsAllUuidsMethod.invoke(null, args);
                supported = result.booleanValue();
            }
            catch (Exception e)
            { CtUtilityLogger.e(TAG, "containsAllUuids() - " + e.toString());}
        }
        return supported;
    }

}

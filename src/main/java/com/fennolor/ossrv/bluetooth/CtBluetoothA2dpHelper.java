/*
 * Lets callers query and change an A2DP audio sink's connection, priority and stream suspension on
 * Android releases before and after API 11. Every operation first calls initialize(). On its first
 * success, initialize() picks a target object and caches reflected Method handles for that target
 * in static fields. The target is the profile proxy from setContext(), or a BluetoothA2dp built
 * with a dynamic-proxy listener, or the stub wrapped around the "bluetooth_a2dp" binder. The
 * operations then call whichever cached method fits the SDK level, and return a default when that
 * method is missing or throws. setContext() should run first, because initialize() reads the
 * context and the proxy it produces; once initialize() has latched, its chosen target is kept even
 * if the profile proxy connects later.
 */
package com.fennolor.ossrv.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * A Helper class which uses reflection methods to access the hidden methods
 * inside the Android OS.
 */
class CtBluetoothA2dpHelper {

  private final static String TAG = "CtBluetoothA2dpHelper";

  // A2DP States Synchronize to BluetoothA2dp and BluetoothProfile
  static final int STATE_DISCONNECTED = 0;
  static final int STATE_CONNECTING = 1;
  static final int STATE_CONNECTED = 2;
  static final int STATE_DISCONNECTING = 3;
  /**
   * Sink state for playing as reported by the pre-API-11 reflective getSinkState; getSinkState()
   * rewrites it to STATE_PLAYING (10), so callers compare against one value on every release.
   */
  static final int STATE_PLAYING_SDK8 = 4; // Android 2.2.x and Android 2.3.x
  static final int STATE_PLAYING = 10; // Android 3.0 onwards


  /**
   * Becomes true only after a target class was found, and is never reset. After that, initialize()
   * returns at once and the cached target and methods last for the life of the process; until
   * then, each call retries the whole lookup.
   */
  private static boolean s_initialized = false;
  /**
   * The receiver for every cached Method below; its runtime type depends on which branch of
   * initialize() produced it.
   */
  private static Object s_iBluetoothA2dp = null;

  /**
   * Looked up only when SDK_INT is below 11, so on newer releases these stay null and each caller
   * skips its reflective path.
   */
  private static Method s_connectSinkMethodSDK8 = null;
  private static Method s_disconnectSinkMethodSDK8 = null;
  private static Method s_getSinkStateMethodSDK8 = null;
  private static Method s_getConnectedSinksMethodSDK8 = null;
  private static Method s_getNonDisconnectedSinksMethodSDK8 = null;
  private static Method s_setSinkPriorityMethodSDK8 = null;
  private static Method s_getSinkPriorityMethodSDK8 = null;

  /**
   * Looked up only on API 11 and above; any one may stay null if the target class does not declare
   * it.
   */
  private static Method s_connectMethodSDK11 = null;
  private static Method s_disconnectMethodSDK11 = null;
  private static Method s_getConnectionStateMethodSDK11 = null;
  private static Method s_getConnectedDevicesMethodSDK11 = null;

  /**
   * Looked up on every SDK level; when both stay null, suspend and resume may fall back to
   * audio-manager parameters.
   */
  private static Method s_suspendSinkMethod = null;
  private static Method s_resumeSinkMethod = null;

  /**
   * Set by initialize() only when no binder was found and neither suspendSink nor resumeSink could
   * be resolved; it routes suspend/resume to the internal handlers.
   */
  private static boolean sInternalSuspendResumeHandling = false;
  /**
   * Written by internalSuspendSink()/internalResumeSink() immediately before
   * checkSinkSuspendState() reads it.
   */
  private static int sTargetA2dpState = STATE_DISCONNECTED;
  private static AudioManager sAudioManager = null;
  private static Context sContext = null;
  
  /**
   * Obtained once, when the class loads.
   */
  static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
      .getDefaultAdapter();
  /**
   * Filled asynchronously by the listener registered in setContext() and cleared when the service
   * disconnects; isConnected() and getSinkState() use it in preference to reflection on API 11+.
   */
  static BluetoothA2dp mA2dpProxy = null;

  /*
   * Priority for A2DP sink profile to establish connection
   */
  public static final int PRIORITY_UNDEFINED = -1;
  /**
   * Values callers pass to setSinkPriority(); getSinkPriority() reports PRIORITY_OFF when it
   * cannot read a real value.
   */
  public static final int PRIORITY_OFF = 0;
  public static final int PRIORITY_ON = 100;
  public static final int PRIORITY_AUTO_CONNECT = 1000;

  /**
   * HONEYCOMB is API level 11, the dividing line between the connectSink/getSinkState family and
   * the connect/getConnectionState family.
   */
  private static boolean isSDK11Onwards() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
  }
  
  /*
   * @desc This method sets the context.
   * 
   * @param context - The application context.
   * 
   * @return void - void
   */
  @SuppressLint("InlinedApi")
  public static void setContext(Context context) {
    // Stored for initialize(), which needs it to construct BluetoothA2dp and to fetch the
    // AudioManager.
    sContext = context;
    if (isSDK11Onwards()) {
      // Establish connection to the proxy.
      if (mA2dpProxy == null) {
        // getProfileProxy only starts the binding, and the proxy arrives later through
        // onServiceConnected. An initialize() that runs before then picks a reflective target
        // instead and keeps it.
        mBluetoothAdapter.getProfileProxy(sContext,
            new BluetoothProfile.ServiceListener() {
              public void onServiceDisconnected(int profile) {
                // Clearing the proxy sends isConnected() and getSinkState() back to their
                // reflective paths.
                mA2dpProxy = null;
                CtUtilityLogger.d(TAG, "A2DP DISCONNECTED");
              }

              public void onServiceConnected(int profile,
                  BluetoothProfile proxy) {
                mA2dpProxy = (BluetoothA2dp) proxy;
                CtUtilityLogger.d(TAG, "A2DP CONNECTED");
              }
            }, BluetoothProfile.A2DP);
      }
    }

  }

  private static boolean initialize() {
    if (!s_initialized) {
      try {
        // Calls ServiceManager.getService("bluetooth_a2dp") via reflection; a null binder selects
        // the constructor branch below unless a profile proxy is already held.
        Class<?> classServiceManager = Class.forName("android.os.ServiceManager");
        Method mtd_getService_ClassServerManager = classServiceManager
          .getDeclaredMethod("getService", new Class[] { String.class });

        IBinder binderBluetoothA2dp = (IBinder) mtd_getService_ClassServerManager
          .invoke(null, new Object[] { "bluetooth_a2dp" });

        Class<?> btInterface = null;

        // Branches run in priority order: the held profile proxy, then a BluetoothA2dp constructed
        // directly when no binder exists, then the stub over the binder.
        if (mA2dpProxy != null) {
          // The profile proxy from setContext(): its methods are looked up below.
          s_iBluetoothA2dp = mA2dpProxy;
          // Methods are looked up on the BluetoothA2dp class itself rather than on the proxy's
          // runtime class.
          btInterface = BluetoothA2dp.class;
        } else if (binderBluetoothA2dp == null) {
          // Builds BluetoothA2dp through its (Context, ServiceListener) constructor, passing a
          // dynamic proxy whose listener callbacks are sent to the shared invocation handler.
          Class<?> classBluetoothHeadset = Class.forName("android.bluetooth.BluetoothA2dp");
          String serviceListenerClassName = "android.bluetooth.BluetoothProfile$ServiceListener";
          Class<?> interfaceServiceListener = Class.forName(serviceListenerClassName);
          Class<?>[] interfaces = new Class[1];
          interfaces[0] = interfaceServiceListener;
          CtBluetoothGenericInvocationHandler invokeHandler = CtBluetoothGenericInvocationHandler.instance();
          try {
            Object serviceListenerProxy = Proxy.newProxyInstance(
              interfaceServiceListener.getClass().getClassLoader(),
              interfaces, invokeHandler);
            Constructor<?> ctor = classBluetoothHeadset
              .getDeclaredConstructor(new Class[] { Context.class,
                Class.forName(serviceListenerClassName) });

            try {
              // Lets a constructor that is not public be invoked.
              ctor.setAccessible(true);
              s_iBluetoothA2dp = ctor.newInstance(new Object[] { sContext,
                Class.forName(serviceListenerClassName).cast(
                  serviceListenerProxy) });
              // If the constructor throws IllegalArgumentException, btInterface stays null, so
              // this call returns false and the next call retries.
              btInterface = s_iBluetoothA2dp.getClass();
            } catch (IllegalArgumentException e) {
              CtUtilityLogger.e(TAG, e.toString());
            }
          } catch (ClassNotFoundException e) {
            CtUtilityLogger.e(TAG, e.toString());
          }
        } else {
          Class<?> interfaceIBluetoothA2dp = Class.forName("android.bluetooth.IBluetoothA2dp");
          // Takes the first nested class of IBluetoothA2dp and calls its static
          // asInterface(IBinder) to wrap the raw binder in a callable object.
          Class<?> clsIBluetoothA2dpImpl = interfaceIBluetoothA2dp.getDeclaredClasses()[0];
          Method mtd_asInterface_clsIBluetoothA2dpImpl = 
          clsIBluetoothA2dpImpl.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
          mtd_asInterface_clsIBluetoothA2dpImpl.setAccessible(true);
          s_iBluetoothA2dp = mtd_asInterface_clsIBluetoothA2dpImpl.invoke(null, binderBluetoothA2dp);
          btInterface = s_iBluetoothA2dp.getClass();          
        }
        
        // With no interface class nothing is cached and s_initialized stays false.
        if (btInterface != null) {
          // Only one method family is resolved, and each lookup has its own try, so a missing
          // method nulls just its own field and the others still load.
          if (isSDK11Onwards()) {
            try {
              s_connectMethodSDK11 = btInterface.getDeclaredMethod(
                "connect", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_disconnectMethodSDK11 = btInterface.getDeclaredMethod(
                "disconnect", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getConnectionStateMethodSDK11 = btInterface
                .getDeclaredMethod("getConnectionState",
                  new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getConnectedDevicesMethodSDK11 = btInterface
                .getDeclaredMethod("getConnectedDevices");
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }
          } else {
            try {
              s_connectSinkMethodSDK8 = btInterface.getDeclaredMethod(
                "connectSink", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_disconnectSinkMethodSDK8 = btInterface.getDeclaredMethod(
                "disconnectSink", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getSinkStateMethodSDK8 = btInterface.getDeclaredMethod(
                "getSinkState", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getConnectedSinksMethodSDK8 = btInterface
                .getDeclaredMethod("getConnectedSinks");
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getNonDisconnectedSinksMethodSDK8 = btInterface
                .getDeclaredMethod("getNonDisconnectedSinks");
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_setSinkPriorityMethodSDK8 = btInterface
                .getDeclaredMethod("setSinkPriority", new Class[] {
                  BluetoothDevice.class, Integer.TYPE });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "initialize() " + e.toString());
            }

            try {
              s_getSinkPriorityMethodSDK8 = btInterface.getDeclaredMethod(
                "getSinkPriority", new Class[] { BluetoothDevice.class });
            } catch (NoSuchMethodException e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "main initialize() " + e.toString());
            }
          }

          // Resolved on either SDK level, after the version-specific family.
          try {
            s_suspendSinkMethod = btInterface.getDeclaredMethod("suspendSink",
              new Class[] { BluetoothDevice.class });
          } catch (NoSuchMethodException e) {
            // Print the method name and error details
            CtUtilityLogger.e(TAG, "initialize() " + e.toString());
          }
          try {
            s_resumeSinkMethod = btInterface.getDeclaredMethod("resumeSink",
              new Class[] { BluetoothDevice.class });
          } catch (NoSuchMethodException e) {
            // Print the method name and error details
            CtUtilityLogger.e(TAG, "initialize() " + e.toString());
          }
          // A null binder covers both the profile-proxy and constructed-instance targets; only
          // then is the internal suspend/resume path armed. That path keeps the AudioManager it
          // needs in sAudioManager.
          if((binderBluetoothA2dp == null) && 
              s_suspendSinkMethod == null && s_resumeSinkMethod == null) {
            // No suspend/resume methods available: handle it through the audio parameters.
            sInternalSuspendResumeHandling = true;
            sAudioManager = (AudioManager)sContext
                .getSystemService(Context.AUDIO_SERVICE);
          }
          // Latches even if every individual lookup failed; operations then fall through to their
          // defaults instead of retrying.
          s_initialized = true;
        }
      } catch (Exception e) {
        // Any other failure, such as a missing class or a failing invoke, leaves s_initialized
        // false, so the next operation tries again.
        CtUtilityLogger.e(TAG, "initialize() " + e.toString());
      }
    }
    return s_initialized;
  }

  @SuppressLint("InlinedApi")
  static boolean isConnected(BluetoothDevice device) {
    // Reports true only for the connected or playing states; connecting and disconnecting count as
    // not connected.
    boolean isConnected = false;
    if (initialize()) {
            
      if(isSDK11Onwards()) {
        // On API 11+ the public getConnectionState on the live proxy is used; without the proxy
        // the check goes through getSinkState(), which uses the reflective method.
        if(mA2dpProxy != null) {
          int state = mA2dpProxy.getConnectionState(device);
          isConnected = 
              ((state == BluetoothA2dp.STATE_CONNECTED) 
                  || (state == BluetoothA2dp.STATE_PLAYING)); //check for playing state
          
          CtUtilityLogger.i(TAG, "isConnected() - state: " + state + " isConnected: " +
              isConnected);
        } else {
          int state = getSinkState(device);
          // Example: a reflective result of 10 gives true, while 1 (connecting) gives false.
          isConnected = (state == STATE_CONNECTED) || (state == STATE_PLAYING);
        }
      } else if ( s_getSinkStateMethodSDK8 != null ) {
        try {
          Integer state = (Integer)s_getSinkStateMethodSDK8.invoke(
            s_iBluetoothA2dp, new Object[] { device });
          // The boxed state is unboxed for the comparison; on this path playing is 4, not 10.
          isConnected = (state == STATE_CONNECTED) 
              || (state == STATE_PLAYING_SDK8); // check for playing.
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "getSinkState() - " + e.toString() + " " +
            cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "getSinkState() - " + e.toString());
        }
      }
    }
    return isConnected;
  }    

  /**
  *
  * @hide
  */
  static int getSinkState(BluetoothDevice device) {
    // Defaults to STATE_DISCONNECTED (0) whenever no state can be read.
    int state = STATE_DISCONNECTED;
    if (initialize()) {
          
      if(isSDK11Onwards()) {
        if (mA2dpProxy != null) {
          state = mA2dpProxy.getConnectionState(device);        
        } else if (s_getConnectionStateMethodSDK11 != null) {
          try {
            state = (Integer)s_getConnectionStateMethodSDK11.invoke(s_iBluetoothA2dp,
              new Object[] { device });
          } catch (Exception e) {
            CtUtilityLogger.e(TAG, "getSinkState() - " + e.toString());
          }
        }
      } else if ( s_getSinkStateMethodSDK8 != null ) {
        try {
          state = (Integer)s_getSinkStateMethodSDK8.invoke(s_iBluetoothA2dp,
            new Object[] { device });
          // Example: a pre-API-11 sink reporting 4 is returned as 10, matching the API 11+ playing
          // value.
          if(state == STATE_PLAYING_SDK8) {
            state = STATE_PLAYING;
          }
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "getSinkState() - " + e.toString() + " " +
              cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "getSinkState() - " + e.toString());
        }
      }
    }
    return state;
  }

  /**
   * Returns true without issuing a request when the device already reports connected or playing.
   * Otherwise it returns the Boolean from the platform call, or false when the method is missing
   * or throws.
   */
  static boolean connectSink(BluetoothDevice device) {
    boolean connected = false;
    if (initialize()) {
      if (!isConnected(device)) {

        if (isSDK11Onwards()) {
          if (s_connectMethodSDK11 != null) {
            try {
              Boolean bool = (Boolean) s_connectMethodSDK11.invoke(
                s_iBluetoothA2dp, new Object[] { device });
              CtUtilityLogger.d(TAG, "connect() - "
                + bool.toString());
              // Unboxing takes the platform's answer; a null Boolean would throw and be logged by
              // the catch below, leaving false.
              connected = bool;
            } catch (InvocationTargetException e) {
              Throwable cause = e.getCause();
              CtUtilityLogger.e(TAG, "connect() - " + e.toString() + " "
                + cause.getMessage());
            } catch (Exception e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "connect() - " + e.toString());
            }
          }
        } else {
          if (s_connectSinkMethodSDK8 != null) {
            try {
              Boolean bool = (Boolean) s_connectSinkMethodSDK8.invoke(
                s_iBluetoothA2dp, new Object[] { device });
              CtUtilityLogger.d(TAG, "connectSink() - "
                + bool.toString());
              connected = bool;
            } catch (InvocationTargetException e) {
              Throwable cause = e.getCause();
              CtUtilityLogger.e(TAG, "connectSink() - " + e.toString()
                + " " + cause.getMessage());
            } catch (Exception e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "connectSink() - " + e.toString());
            }
          }
        }
      } else {
        connected = true;
      }
    }
    return connected;
  }

  /**
   * @hide
   */
  static boolean disconnectSink(BluetoothDevice device) {
    // Mirror of connectSink(): it returns true immediately when the device is not connected or
    // playing, and otherwise returns the platform's disconnect result.
    boolean disconnected = false;
    if (initialize()) {
      if (isConnected(device)) {

        if (isSDK11Onwards()) {
          if (s_disconnectMethodSDK11 != null) {
            try {
              Boolean bool = (Boolean) s_disconnectMethodSDK11.invoke(
                s_iBluetoothA2dp, new Object[] { device });
              CtUtilityLogger.d(TAG, "disconnect() - "
                + bool.toString());
              disconnected = bool;
            } catch (InvocationTargetException e) {
              Throwable cause = e.getCause();
              CtUtilityLogger.e(TAG, "disconnect() - " + e.toString()
                + " " + cause.getMessage());
            } catch (Exception e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "disconnect() - " + e.toString());
            }
          }
        } else {
          if (s_disconnectSinkMethodSDK8 != null) {
            try {
              Boolean bool = (Boolean) s_disconnectSinkMethodSDK8.invoke(
                s_iBluetoothA2dp, new Object[] { device });
              CtUtilityLogger.d(TAG, "disconnectSink() - "
                + bool.toString());
              disconnected = bool;
            } catch (InvocationTargetException e) {
              Throwable cause = e.getCause();
              CtUtilityLogger.e(TAG, "disconnectSink() - " + e.toString()
                + " " + cause.getMessage());
            } catch (Exception e) {
              // Print the method name and error details
              CtUtilityLogger.e(TAG, "disconnectSink() - " + e.toString());
            }
          }
        }
      } else {
        disconnected = true;
      }
    }
    return disconnected;
  }

  /**
   * 
   * @return List<BluetoothDevice>
   * @hide
   */
  @SuppressWarnings({ "unchecked", "null" })
  static List<BluetoothDevice> getConnectedSinks() {
    // Returns null, not an empty list, when initialization, the method lookup or the call fails,
    // so callers must check for null.
    if (initialize()) {
      if (isSDK11Onwards()) {
        if (s_getConnectedDevicesMethodSDK11 != null) {
          try {
            // The API 11+ method already returns a List, which is passed back as is.
            List<BluetoothDevice> mySet =  (List<BluetoothDevice>) s_getConnectedDevicesMethodSDK11
                .invoke(s_iBluetoothA2dp, (Object[]) null);
            return mySet;

          } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            CtUtilityLogger.e(TAG, "getConnectedDevices() - "
                + e.toString() + " " + cause.getMessage());
          } catch (Exception e) {
            // Print the method name and error details
            CtUtilityLogger.e(TAG, "getConnectedDevices() - " + e.toString());
          }
        }
      } else {
        if (s_getConnectedSinksMethodSDK8 != null) {
          try {
            BluetoothDevice[] sinks = (BluetoothDevice[]) s_getConnectedSinksMethodSDK8
                .invoke(s_iBluetoothA2dp, (Object[]) null);
            if (sinks != null) {
              CtUtilityLogger.d(TAG, "getConnectedSinks() - have object "
                + sinks.toString()
                + " count "
                + sinks.length);
              // Arrays.asList gives a fixed-size view backed by the array, so add or remove on the
              // result throws UnsupportedOperationException.
              List<BluetoothDevice> mySet = Arrays.asList(sinks);
              return mySet;
            } else {
              CtUtilityLogger.d(TAG, "getConnectedSinks()");
            }
          } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            CtUtilityLogger.e(TAG, "getConnectedSinks() - " + e.toString()
              + " " + cause.getMessage());
          } catch (Exception e) {
            // Print the method name and error details
            CtUtilityLogger.e(TAG, "getConnectedSinks() - " + e.toString());
          }
        }
      }
    }
    return null;
  }

  /**
   * 
   * @return List<BluetoothDevice>
   * @hide
   */
  @SuppressWarnings("unchecked")
  static List<BluetoothDevice> getNonDisconnectedSinks() {
    // Stays null when nothing could be read, as in getConnectedSinks().
    List<BluetoothDevice> bluetoothDeviceSet = null;

    if (initialize()) {
      if (isSDK11Onwards()) {
        // On API 11+ this delegates to getConnectedSinks(), so the result holds only connected
        // devices, not connecting or disconnecting ones.
        bluetoothDeviceSet = getConnectedSinks();
      } else {
        if (s_getNonDisconnectedSinksMethodSDK8 != null) {
          try {
            BluetoothDevice[] dcSinks = ((BluetoothDevice[]) s_getNonDisconnectedSinksMethodSDK8
              .invoke(s_iBluetoothA2dp, (Object[]) null));

            if (dcSinks != null) {
              CtUtilityLogger.d(TAG, "getNonDisconnectedSinks() - have object "
                  + dcSinks.toString() + " count " + dcSinks.length);
              // Same fixed-size, array-backed list as in getConnectedSinks().
              bluetoothDeviceSet = Arrays.asList(dcSinks);
            } else {
              CtUtilityLogger.d(TAG, "getNonDisconnectedSinks()");
            }
          } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            CtUtilityLogger.e(TAG, "getNonDisconnectedSinks() - "
                + e.toString() + " " + cause.getMessage());
          } catch (Exception e) {
            // Print the method name and error details
            CtUtilityLogger.e(TAG, "getNonDisconnectedSinks() - "
                + e.toString());
          }
        }
      }
    }

    return bluetoothDeviceSet;
  }

  static boolean setSinkPriority(BluetoothDevice device, int prio) {
    // Only the pre-API-11 method is consulted; on API 11+ that field is never set, so this returns
    // false there.
    boolean priority = false;
    if (initialize()) {
      if (s_setSinkPriorityMethodSDK8 != null) {
        try {
          // prio is boxed to Integer here, and reflection unboxes it for the int parameter.
          Boolean bool = (Boolean) s_setSinkPriorityMethodSDK8.invoke(
            s_iBluetoothA2dp, new Object[] { device, prio });
          CtUtilityLogger.d(TAG, "setSinkPriority() - " + bool.toString());
          priority = bool;
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "setSinkPriority() - " + e.toString() + " " +
            cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "setSinkPriority() - " + e.toString());
        }
      }
    }

    return priority;
  }

  static int getSinkPriority(BluetoothDevice device) {

    // Stays PRIORITY_OFF (0) on API 11+, where the method is never resolved, and whenever the call
    // fails.
    int iPriority = PRIORITY_OFF;

    if (initialize()) {
      if (s_getSinkPriorityMethodSDK8 != null) {
        try {

          iPriority = (Integer) s_getSinkPriorityMethodSDK8.invoke(
            s_iBluetoothA2dp, new Object[] { device });
          CtUtilityLogger.d(TAG, "getSinkPriority() - " + iPriority);
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "getSinkPriority() - " + e.toString() + " "
            + cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "getSinkPriority() - " + e.toString());
        }
      }
    }
    return iPriority;
  }

  /**
   * @hide
   * @param device
   * @return true if success, false if failed
   */
  static boolean suspendSink(BluetoothDevice device) {
    // A reflected suspendSink takes precedence; the audio-parameter fallback runs only when it is
    // absent and initialize() armed the flag; otherwise the result is false.
    boolean result = false;
    if(initialize()) {
      if ( s_suspendSinkMethod != null) {
        try {
          Boolean bool = (Boolean)s_suspendSinkMethod.invoke(s_iBluetoothA2dp, 
              new Object[] { device });
          CtUtilityLogger.d(TAG, "suspendSink() - "
            + bool.toString());
          result = bool;
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "suspendSink() - " + e.toString() + " "
            + cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "suspendSink() - " + e.toString());
        }
      } else if(sInternalSuspendResumeHandling) {
        result = internalSuspendSink(device);
      }
    }
    return result;
  }
  
  /**
   * @hide
   * @param device
   * @return true if success, false if failed
   */
  static boolean resumeSink(BluetoothDevice device) {
    // Same precedence as suspendSink(): reflected resumeSink first, then the internal handler when
    // armed, else false.
    boolean result = false;
    if(initialize()) {
      if ( s_resumeSinkMethod != null) {
        try {
          Boolean bool = (Boolean)s_resumeSinkMethod.invoke(s_iBluetoothA2dp, 
              new Object[] { device });
          CtUtilityLogger.d(TAG, "resumeSink() - "
            + bool.toString());
          result = bool;
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          CtUtilityLogger.e(TAG, "resumeSink() - " + e.toString() + " "
            + cause.getMessage());
        } catch (Exception e) {
          // Print the method name and error details
          CtUtilityLogger.e(TAG, "resumeSink() - " + e.toString());
        }
      } else if(sInternalSuspendResumeHandling) {
        result = internalResumeSink(device);
      }
    }
    return result; 
  }   
  
  /**
   * Both internal handlers synchronize on the class, so the target written here cannot be
   * overwritten by the other handler before checkSinkSuspendState() reads it.
   */
  private static synchronized boolean internalSuspendSink(BluetoothDevice device) {
    Integer state = CtBluetoothA2dpHelper.getSinkState(device);
    
    // A target of CONNECTED means connected but not streaming, i.e. suspended.
    sTargetA2dpState = STATE_CONNECTED;
    
    return checkSinkSuspendState(state);
  }
  
  private static synchronized boolean internalResumeSink(BluetoothDevice device) {
    Integer state = CtBluetoothA2dpHelper.getSinkState(device);
    
    // A target of PLAYING asks for streaming to restart.
    sTargetA2dpState = STATE_PLAYING;
    
    return checkSinkSuspendState(state);
  }

  /**
   * Compares the sink's current state with sTargetA2dpState and flips the audio parameter only for
   * a real playing-to-connected or connected-to-playing change. Example: state 10 with target 2
   * sets A2dpSuspended=true and returns true; state 2 with target 2 returns true without touching
   * audio. State 0 or 1 returns false.
   */
  private static boolean checkSinkSuspendState(int state) {
    boolean result = false;
    
    if(state == sTargetA2dpState) {
      result = true;
    } else if(state == STATE_PLAYING && sTargetA2dpState == STATE_CONNECTED) {
      // sAudioManager is non-null here because this path is reached only after initialize() set
      // the flag together with the manager.
      sAudioManager.setParameters("A2dpSuspended=true");
      result = true;
    } else if(state == STATE_CONNECTED && sTargetA2dpState == STATE_PLAYING) {
      sAudioManager.setParameters("A2dpSuspended=false");
      result = true;
    }
    
    return result;
  }


}

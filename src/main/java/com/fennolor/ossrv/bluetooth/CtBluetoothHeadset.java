/*
 * Drives the platform headset profile through reflection, so one API can check, connect,
 * disconnect and set the priority of a headset on platform levels whose method names and
 * signatures differ. The constructor builds a dynamic proxy for the service-listener interface and
 * creates the headset object through its declared constructor with that proxy. On the first
 * successful construction it then looks up the methods for the current level, storing them in
 * static fields that every instance shares. Each public method picks a method by SDK level at call
 * time and invokes it on the stored object. Reflection errors and NullPointerException are logged
 * and the method returns false.
 */
package com.fennolor.ossrv.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class CtBluetoothHeadset {
	private static final String TAG = "CtBluetoothHeadset";

	/**
	 * Callers pass these as the priority argument of setPriority, which forwards them to the
	 * platform method unchanged.
	 */
	public static final int PRIORITY_UNDEFINED = -1;
	public static final int PRIORITY_OFF = 0;
	public static final int PRIORITY_ON = 100;
	public static final int PRIORITY_AUTO_CONNECT = 1000;

	/**
	 * Codes for the int that getConnectionState returns on level 11 and later; only
	 * STATE_CONNECTED is compared.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_DISCONNECTING = 3;

	/**
	 * Stays null if any step before newInstance throws; later invokes then raise
	 * NullPointerException, which each public method catches, so it returns false.
	 */
	private Object m_bluetoothHeadset = null;

	private CtBluetoothGenericInvocationHandler m_ServiceListenerInvokeHandler = null;

	/**
	 * Static, so the lookups below run once per process, on the first instance that reaches them.
	 * A lookup that fails leaves its field null and is never retried.
	 */
	private static boolean s_methodInit = false;

	/**
	 * Only the pre-11 group or the level-11 group is filled, chosen by the level at first
	 * construction; setPriority is looked up on every level.
	 */
	private static Method s_getCurrentHeadsetSDK8 = null;
	private static Method s_isConnectedSDK8 = null;
	private static Method s_connectHeadsetSDK8 = null;
	private static Method s_disconnectHeadsetSDK8 = null;
	private static Method s_setPrioritySDK8 = null;
	private static Method s_disconnectHeadsetSDK10 = null;
	private static Method s_getConnectedDevicesSDK11 = null;
	private static Method s_connectSDK11 = null;
	private static Method s_disconnectSDK11 = null;
	private static Method s_getConnectionStateSDK11 = null;

	public CtBluetoothHeadset(Context context) {
		Constructor bluetoothHeadsetConstructor = null;
		String serviceListenerInterfaceName;
		Class bluetoothHeadsetClass = null;
		Class serviceListenerInterface = null;
		Object serviceListener = null;
		Class[] arrInterface =  null;
		try {
			bluetoothHeadsetClass = Class.forName("android.bluetooth.BluetoothHeadset");
			
			// From level 15 the listener interface is BluetoothProfile.ServiceListener; earlier
			// levels nest it inside BluetoothHeadset.
			if (isSDK15Onwards())
				serviceListenerInterfaceName = "android.bluetooth.BluetoothProfile$ServiceListener";
			else
				serviceListenerInterfaceName = "android.bluetooth.BluetoothHeadset$ServiceListener";
			serviceListenerInterface =
					Class.forName(serviceListenerInterfaceName);
			arrInterface = new Class[] { serviceListenerInterface };
			m_ServiceListenerInvokeHandler = CtBluetoothGenericInvocationHandler.instance();
			
			// Listener calls made on the proxy are routed to the shared invocation handler
			// instance.
			serviceListener = Proxy.newProxyInstance(serviceListenerInterface.getClass().getClassLoader(),
					arrInterface,
					m_ServiceListenerInvokeHandler);
			
			// The constructor takes a Context and the listener. setAccessible lets newInstance
			// reach it even when it is not public.
			bluetoothHeadsetConstructor = bluetoothHeadsetClass.getDeclaredConstructor(Context.class, Class.forName(serviceListenerInterfaceName));
			bluetoothHeadsetConstructor.setAccessible(true);
			m_bluetoothHeadset = bluetoothHeadsetConstructor.newInstance(context, Class.forName(serviceListenerInterfaceName).cast(serviceListener));
			// Later instances stop here with their own headset object and reuse the static methods
			// found the first time.
			if (s_methodInit)
				return;
			// Each lookup has its own try, so one missing method only leaves its own field null,
			// and the rest are still looked up.
			try {
				s_setPrioritySDK8 = m_bluetoothHeadset.getClass().getDeclaredMethod("setPriority",
						new Class[] { BluetoothDevice.class, Integer.TYPE });
			} catch (NoSuchMethodException e) {
				CtUtilityLogger.e(TAG, "initialize() " + e.toString());
			} catch (SecurityException e) {
				CtUtilityLogger.e(TAG, "initialize() " + e.toString());
			}

			// Before level 11 the older names are used. Level 10 has a disconnectHeadset that
			// takes a device, while 8 and 9 have only a no-argument one.
			if (!isSDK11Onwards()) {
				try {
					s_getCurrentHeadsetSDK8 = m_bluetoothHeadset.getClass().getDeclaredMethod("getCurrentHeadset",
							new Class[] {});
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}

				try {
					s_isConnectedSDK8 = m_bluetoothHeadset.getClass().getDeclaredMethod("isConnected",
							new Class[] { BluetoothDevice.class });
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}

				try {
					s_connectHeadsetSDK8 = m_bluetoothHeadset.getClass().getDeclaredMethod("connectHeadset",
							new Class[] { BluetoothDevice.class });
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}

				if (isSDK10Onwards()) {
					try {
						s_disconnectHeadsetSDK10 = m_bluetoothHeadset.getClass().getDeclaredMethod("disconnectHeadset",
								new Class[] { BluetoothDevice.class });
					} catch (NoSuchMethodException e) {
						CtUtilityLogger.e(TAG, "initialize() " + e.toString());
					} catch (SecurityException e) {
						CtUtilityLogger.e(TAG, "initialize() " + e.toString());
					}
				} else {
					try {
						s_disconnectHeadsetSDK8 = m_bluetoothHeadset.getClass().getDeclaredMethod("disconnectHeadset",
								new Class[] {});
					} catch (NoSuchMethodException e) {
						CtUtilityLogger.e(TAG, "initialize() " + e.toString());
					} catch (SecurityException e) {
						CtUtilityLogger.e(TAG, "initialize() " + e.toString());
					}
				}
			} else {
				try {
					// getConnectedDevices has no parameters, so a null parameter-type array is
					// passed.
					s_getConnectedDevicesSDK11 = m_bluetoothHeadset.getClass().getDeclaredMethod("getConnectedDevices",
							(Class<?>[]) null);
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}

				try {
					s_connectSDK11 = m_bluetoothHeadset.getClass().getDeclaredMethod("connect",
							new Class[] { BluetoothDevice.class });
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}

				try {
					s_disconnectSDK11 = m_bluetoothHeadset.getClass().getDeclaredMethod("disconnect",
							new Class[] { BluetoothDevice.class });
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}
				
				try {
					s_getConnectionStateSDK11 = m_bluetoothHeadset.getClass().getDeclaredMethod("getConnectionState",
							new Class[] { BluetoothDevice.class });
				} catch (NoSuchMethodException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				} catch (SecurityException e) {
					CtUtilityLogger.e(TAG, "initialize() " + e.toString());
				}
			}

			// Reached once the headset object exists, even if some lookups failed.
			s_methodInit = true;

		} catch (ClassNotFoundException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (SecurityException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (NoSuchMethodException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (InstantiationException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, e.toString());
		}
	}

	/**
	 * Checked on every call rather than cached; level 15 is ICE_CREAM_SANDWICH_MR1, 11 is
	 * HONEYCOMB and 10 is GINGERBREAD_MR1.
	 */
	private static boolean isSDK15Onwards() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}
	
	private static boolean isSDK11Onwards() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private static boolean isSDK10Onwards() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * From level 11, only a getConnectionState result of STATE_CONNECTED (2) counts, so connecting
	 * (1) or disconnecting (3) give false. Earlier levels return isConnected as it is. A method
	 * that was not found, or any caught exception, gives false.
	 */
	public boolean isConnected(BluetoothDevice device) {
		boolean bIsConnected = false;

		try {
			if (isSDK11Onwards()){
				if (s_getConnectionStateSDK11 != null){
				   int connState = (Integer)s_getConnectionStateSDK11.invoke(m_bluetoothHeadset, device);
				   if (STATE_CONNECTED == connState) 
				      bIsConnected = true;
				   else
				  	  bIsConnected = false;
				}
			}else {
				if (s_isConnectedSDK8 != null)
				    bIsConnected = (Boolean)(s_isConnectedSDK8.invoke(m_bluetoothHeadset, device));
			}
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, "isConnected:" + e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, "isConnected:" + e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, "isConnected:" + e.toString());
		} catch (NullPointerException e) {
			CtUtilityLogger.e(TAG, "isConnected:" + e.toString());
		}

		return bIsConnected;
	}

	/**
	 * Uses connect from level 11 and connectHeadset before it. If the lookup failed, invoking a
	 * null Method throws NullPointerException, which is caught, so the result stays false.
	 */
	public boolean connectHeadset(BluetoothDevice device) {
		Boolean bConnected = false;
		try {
			if (isSDK11Onwards()) // 11
				bConnected = (Boolean) s_connectSDK11.invoke(m_bluetoothHeadset, device);
			else
				bConnected = (Boolean) s_connectHeadsetSDK8.invoke(m_bluetoothHeadset, device);

			CtUtilityLogger.i(TAG, "connectHeadset:" + bConnected);
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, "connectHeadset:" + e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, "connectHeadset:" + e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, "connectHeadset:" + e.toString());
		} catch (NullPointerException e) {
			CtUtilityLogger.e(TAG, "connectHeadset:" + e.toString());
		}
		return bConnected;
	}

	/**
	 * Level 11 and later disconnect every connected device. Level 10 disconnects the device
	 * returned by getCurrentHeadset. Levels 8 and 9 call the no-argument disconnectHeadset.
	 */
	public boolean disconnectCurrentHeadset() {
		Boolean bDisconnected = false;
		try {
			if (isSDK11Onwards()) { // 11
				ArrayList<BluetoothDevice> connectedDevices = (ArrayList<BluetoothDevice>) s_getConnectedDevicesSDK11
						.invoke(m_bluetoothHeadset, (Object[]) null);
				// Starts true so that an empty device list reports success.
				bDisconnected = true;
				// The invoke runs before the AND, so every device is disconnected even after one
				// fails. For example, results true then false give true&true=true and then
				// true&false=false.
				for (BluetoothDevice currDevice : connectedDevices)
					bDisconnected &= (Boolean) s_disconnectSDK11.invoke(m_bluetoothHeadset, currDevice);
			} else if (isSDK10Onwards()) { // 10
				// getCurrentHeadset is also looked up on level 10, because the lookup covers every
				// level below 11.
				BluetoothDevice currDevice = (BluetoothDevice) s_getCurrentHeadsetSDK8.invoke(m_bluetoothHeadset,
						(Object[]) null);
				// Device can be null if it is already disconnected
				if (currDevice != null)
					bDisconnected = (Boolean) s_disconnectHeadsetSDK10.invoke(m_bluetoothHeadset, currDevice);
				else
					bDisconnected = true;
			} else {
				bDisconnected = (Boolean) s_disconnectHeadsetSDK8.invoke(m_bluetoothHeadset, (Object[]) null);
			}

			CtUtilityLogger.i(TAG, "disconnectCurrentHeadset:" + bDisconnected);
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, "disconnectCurrentHeadset:" + e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, "disconnectCurrentHeadset:" + e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, "disconnectCurrentHeadset:" + e.toString());
		} catch (NullPointerException e) {
			CtUtilityLogger.e(TAG, "disconnectCurrentHeadset:" + e.toString());
		}

		return bDisconnected;
	}

	/**
	 * Levels 10 and 11 pass the device directly. Below 10 the no-argument call is made only when
	 * isConnected confirms this device; otherwise it returns false without calling anything.
	 */
	public boolean disconnectHeadset(BluetoothDevice device) {
		Boolean bDisconnected = false;
		try {
			if (isSDK11Onwards()) { // 11
				bDisconnected = (Boolean) s_disconnectSDK11.invoke(m_bluetoothHeadset, device);
			} else if (isSDK10Onwards()) { // 10
				bDisconnected = (Boolean) s_disconnectHeadsetSDK10.invoke(m_bluetoothHeadset, device);
			} else {
				// 8 and 9
				// disconnectCurrentHeadset only take effect on the Current
				// Headset, it is only safe to disconnect if the device is
				// actually connected.
				if (isConnected(device))
					bDisconnected = (Boolean) s_disconnectHeadsetSDK8.invoke(m_bluetoothHeadset, (Object[]) null);
			}
			CtUtilityLogger.i(TAG, "disconnectHeadset:" + bDisconnected);
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, "disconnectHeadset:" + e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, "disconnectHeadset:" + e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, "disconnectHeadset:" + e.toString());
		} catch (NullPointerException e) {
			CtUtilityLogger.e(TAG, "disconnectHeadset:" + e.toString());
		}

		return bDisconnected;
	}

	/**
	 * The int priority is boxed to Integer and matches the Integer.TYPE parameter found at lookup;
	 * a null Method or headset object ends in a caught NullPointerException and false.
	 */
	public boolean setPriority(BluetoothDevice device, int priority) {
		Boolean bRet = false;
		try {
			bRet = (Boolean) s_setPrioritySDK8.invoke(m_bluetoothHeadset, device, priority);
			CtUtilityLogger.i(TAG, "setPriority:" + bRet);
		} catch (IllegalArgumentException e) {
			CtUtilityLogger.e(TAG, "setPriority:" + e.toString());
		} catch (IllegalAccessException e) {
			CtUtilityLogger.e(TAG, "setPriority:" + e.toString());
		} catch (InvocationTargetException e) {
			CtUtilityLogger.e(TAG, "setPriority:" + e.toString());
		} catch (NullPointerException e) {
			CtUtilityLogger.e(TAG, "setPriority:" + e.toString());
		}

		return bRet;
	}
}

/*
 * Gives package code access to BluetoothDevice operations reached through reflection: pairing,
 * unpairing, an SCO socket connect, service UUID lookup and SDP fetch, and alias get and set, plus
 * one direct RFCOMM socket factory. Each reflective operation first calls initialize(), which
 * scans the declared methods of BluetoothDevice and caches matches in static Method fields via
 * checkAndAssignMethod(). The operation then invokes its cached Method on the given device and
 * logs the outcome. A missing method or any thrown exception becomes a default result (nothing,
 * null, false or a RES_ code) instead of propagating.
 */
package com.fennolor.ossrv.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

class CtBluetoothDeviceHelper {
    
    /**
     * Result codes returned by connect(); RES_SUCCESS also covers a refused connection, which is
     * only logged.
     */
    public final static int RES_SUCCESS       = 0;
    public final static int RES_NO_DEVICE     = 1;
    public final static int RES_NOT_SUPPORTED = 2;
    
    public final static String ACTION_UUID             = "android.bluetooth.device.action.UUID";
    public final static String EXTRA_UUID              = "android.bluetooth.device.extra.UUID";
    
    private static final String TAG = "CtBluetoothDeviceHelper";
    /**
     * Set true only after the method scan finishes without throwing; until then every call repeats
     * the scan.
     */
    private static boolean           s_initialized = false;
    /**
     * Cached reflective handles, each null until the scan finds a matching declared method; every
     * operation checks its handle for null before invoking it.
     */
    private static Method            s_createBondMethod   = null;
    private static Method            s_removeBondMethod   = null;
    private static Method            s_createScoSocketMethod = null;
    private static Method            s_getUuidsMethod        = null;
    private static Method            s_fetchUuidsWithSdpMethod = null;
    private static Method            s_createInsecureRfcommSocketToServiceRecordMethod = null;
    private static Method            s_getAliasNameMethod = null;
    private static Method            s_getAliasMethod = null;
    private static Method            s_setAliasMethod = null;    
    
    /**Looks up the hidden BluetoothDevice methods through reflection*/
    private static boolean initialize()
    {    
        // Once a scan has succeeded, later calls just report the cached flag.
        if (!s_initialized)
        {
            try
            {
                // getDeclaredMethods lists the methods declared on the class itself, including
                // non-public ones, which is how they become reachable here.
                Class<?> remoteDeviceClass = Class.forName("android.bluetooth.BluetoothDevice");
                Method [] methods = remoteDeviceClass.getDeclaredMethods();
                for (Method m : methods)
                {
                    checkAndAssignMethod(m);
                }              
     
                s_initialized = true;
            }
            catch(Exception ex)
            {
                // A failure leaves s_initialized false, so this call returns false and callers
                // skip their operation.
                CtUtilityLogger.e(TAG, "initialize() " + ex.toString());
            }
        }
        return s_initialized;
    }
    
    /**Stores the given method if it is one of the hidden methods in use*/
    private static void checkAndAssignMethod(Method m){

        String methodName = m.getName();
        Class<?> [] paramTypes = m.getParameterTypes();
        
        // Local exception used only to reach a single log line when a second declared method with
        // an already cached name turns up, such as an overload; the first cached match is kept.
        class AlreadyAssigned extends Exception {
        	private String mName;
        	
        	public AlreadyAssigned(String name) {
        		mName = name;
        	}
        	
        	public String getName() { return mName; }
        }
        
        try
        {
            // Only the no-argument createBond overload is accepted, matching the invoke call in
            // pair() that passes no arguments.
            if (methodName.equals("createBond") && paramTypes.length == 0) {
                if (s_createBondMethod != null)
                {
                    throw new AlreadyAssigned("createBond");
                }
                else
                {
                    s_createBondMethod = m;
                }
            } else if (methodName.equals("removeBond")){
                if (s_removeBondMethod != null)
                {
                    throw new AlreadyAssigned("removeBond");
                }
                else
                {
                    s_removeBondMethod = m;
                }
            } else if (methodName.equals("createScoSocket")) {
                if (s_createScoSocketMethod != null)
                {
                    throw new AlreadyAssigned("createScoSocket");
                }
                else
                {
                    s_createScoSocketMethod = m;
                }
            } else if (methodName.equals("getUuids")) {
                if (s_getUuidsMethod != null)
                {
                    throw new AlreadyAssigned("getUuids");
                }
                else
                {
                    s_getUuidsMethod = m;
                }
            } else if (methodName.equals("fetchUuidsWithSdp") && paramTypes.length == 0) {
                if (s_fetchUuidsWithSdpMethod != null)
                {
                    throw new AlreadyAssigned("fetchUuidsWithSdp");
                }
                else
                {
                    s_fetchUuidsWithSdpMethod = m;
                }
            } else if (methodName.equals("createInsecureRfcommSocketToServiceRecord")) {
                if (s_createInsecureRfcommSocketToServiceRecordMethod != null)
                {
                    throw new AlreadyAssigned("createInsecureRfcommSocketToServiceRecord");
                }
                else
                {
                    // Only the overload taking one UUID is stored, compared by the Class toString
                    // text; an overload with other parameters seen first is skipped without
                    // throwing, so a later matching one can still be stored.
                    if ( (paramTypes.length == 1) && paramTypes[0].toString().equals("class java.util.UUID"))
                    {
                        s_createInsecureRfcommSocketToServiceRecordMethod = m;
                    }
                }
            } else if (methodName.equals("getAlias")) {
                if (s_getAliasMethod != null)
                {
                    throw new AlreadyAssigned("getAlias");
                }
                else
                {
                    s_getAliasMethod = m;
                }
            } else if (methodName.equals("getAliasName")) {
                if (s_getAliasNameMethod != null)
                {
                    throw new AlreadyAssigned("getAliasName");
                }
                else
                {
                    s_getAliasNameMethod = m;
                }
            }
            else if (methodName.equals("setAlias")) {
            if (s_setAliasMethod != null)
                {
                    throw new AlreadyAssigned("setAlias");
                }
                else
                {
                    // Likewise only the one-String overload is kept, since setAlias() passes a
                    // single String argument.
                    if ((paramTypes.length == 1) && paramTypes[0].toString().equals("class java.lang.String"))
                    {
                        s_setAliasMethod = m;
                    }
                }
            }
        }
        catch (AlreadyAssigned ex)
        {
        	CtUtilityLogger.e(TAG, "initialize() - Already Assigned: " + ex.getName());
        }
    }
    
    
    static void pair(BluetoothDevice btDev)
    {
 	   // pair() and unpair() return nothing; the boolean from the invoked method only reaches the
 	   // log.
 	   if (initialize())
        {
	        if (s_createBondMethod != null)
	        {
	            try
	            {
	                Boolean done;
	
	                // The (Object[]) null cast passes zero arguments to the no-parameter method
	                // rather than a single null argument.
	                done = (Boolean)s_createBondMethod.invoke(btDev, (Object[]) null);
	                CtUtilityLogger.d(TAG, "pair() - "+done.toString());
	            }
	            catch(Exception ex)
	            {
	                CtUtilityLogger.e(TAG, "pair() - " + ex.toString());
	            }
	        }
        }
    }
    
    static void unpair(BluetoothDevice btDev)
    {
 	   if (initialize())
        {
	        if (s_removeBondMethod != null)
	        {
	            try
	            {
	                Boolean done;
	
	                done = (Boolean)s_removeBondMethod.invoke(btDev, (Object[]) null);
	                CtUtilityLogger.d(TAG, "unpair() - "+done.toString());
	            }
	            catch(Exception ex)
	            {
	                CtUtilityLogger.e(TAG, "unpair() - " + ex.toString());
	            }
	        }
        }
    }
    
    static int connect(BluetoothDevice btDev)
    {
  	   	// Starts as RES_NOT_SUPPORTED, so an already connected device, a failed scan or a missing
  	   	// SCO method all return that code; RES_SUCCESS is set just before the socket attempt.
  	   	int result = CtBluetoothDeviceHelper.RES_NOT_SUPPORTED;
  	   	
  	   	if (initialize())
  	   	{
			if (!CtBluetoothA2dpHelper.isConnected(btDev))
			{
				if (s_createScoSocketMethod != null)
				{
					result = CtBluetoothDeviceHelper.RES_SUCCESS;
					
					try {
						BluetoothSocket scosocket = (BluetoothSocket)s_createScoSocketMethod.invoke(btDev, (Object[]) null);
						if (scosocket != null)
						{ 
							scosocket.connect();
							CtUtilityLogger.d(TAG, "connect()");
						}
					} catch (Exception ex) {
						// Exceptions are told apart by their full toString text; for example an
						// IOException with message Host is down maps to RES_NO_DEVICE, while a
						// refused connection keeps RES_SUCCESS.
						if( ex.toString().equals("java.io.IOException: Connection refused")) {
							CtUtilityLogger.i(TAG, "Connection Refused. Wait for connectSink trigger");
						} else if ( ex.toString().equals("java.io.IOException: Host is down")) {
							CtUtilityLogger.i(TAG, "Remote device not available");
							result = CtBluetoothDeviceHelper.RES_NO_DEVICE;
						} else if ( ex.toString().equals("java.io.IOException: Unknown error: 0")) {
							CtUtilityLogger.i(TAG, "Connect through socket connect is not supported");
							result = CtBluetoothDeviceHelper.RES_NOT_SUPPORTED;
						} else {
							// Any other exception, including a reflective failure, maps to
							// RES_NOT_SUPPORTED.
							CtUtilityLogger.e(TAG,"connect():" + ex.toString());
							result = CtBluetoothDeviceHelper.RES_NOT_SUPPORTED;
						}
					}

				}
			}
		}
		return result;
    }
    
    static ParcelUuid[] getUuids(BluetoothDevice btDev)
    {
 	   if (initialize())
        {
	        if (s_getUuidsMethod != null)
	        {
	        	// UUIDs are only read from bonded devices; any other bond state returns null
	        	// without invoking.
	        	if (btDev.getBondState() == BluetoothDevice.BOND_BONDED)
	        	{
		            try
		            {
		                ParcelUuid[] uuids = (ParcelUuid[])s_getUuidsMethod.invoke(btDev, (Object[]) null);
		                if (uuids != null)
		                {
		                    CtUtilityLogger.d(TAG, "getUuids() count : " + uuids.length);
		                }
		                // The array is returned as is, so a null from the invoked method also
		                // reaches the caller as null.
		                return uuids;
		            }
		            catch(Exception ex)
		            {
		                CtUtilityLogger.e(TAG, "getUuids():" + ex.toString());
		            }
	        	}
	        }
        }
        return null;
    }
    
    static boolean fetchUuidsWithSdp(BluetoothDevice btDev)
    {
 	   if (initialize())
        {
	        if (s_fetchUuidsWithSdpMethod != null)
	        {
		        try
		        {
		            // A null Boolean fails at toString() on the next line, lands in the catch and
		            // yields false.
		            Boolean result = (Boolean)s_fetchUuidsWithSdpMethod.invoke(btDev, (Object[]) null);
		            CtUtilityLogger.d(TAG, "fetchUuidsWithSdp() " + result.toString());
		            return result;
		        }
		        catch(Exception ex)
		        {
		            CtUtilityLogger.e(TAG, "fetchUuidsWithSdp():" + ex.toString());
		        }	        	
	        }
        }
        return false;
    }
    
    /**
     * The runtime SDK check guards the newer API, which is why the lint NewApi warning is
     * suppressed.
     */
    @SuppressLint("NewApi")
	static BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice btDev, UUID uuid) throws IOException
    {
    	// On API 11 and later the public insecure RFCOMM call is used directly, without
    	// reflection; older versions use the secure variant. An IOException from either call
    	// reaches the caller, unlike the other helpers.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	{
			return btDev.createInsecureRfcommSocketToServiceRecord(uuid);
    	}
    	else
    	{
    		return btDev.createRfcommSocketToServiceRecord(uuid);
    	}
    }

    static boolean isAliasSupported()
    {
        // Alias support needs all three handles; finding only getAlias, for example, still returns
        // false.
        if ((initialize() == false) || (s_setAliasMethod == null) || (s_getAliasMethod == null) || (s_getAliasNameMethod == null))
        {
            return false;
        }
        return true;
    }
    
    static String getAliasName(BluetoothDevice btDev)
    {
 	   if (initialize())
        {
	        if (s_getAliasNameMethod != null)
	        {
		        try
		        {
		            // Both alias getters return null when initialization fails, the method is
		            // missing or invocation throws, which callers cannot tell apart from a null
		            // name.
		            String aliasName = (String)s_getAliasNameMethod.invoke(btDev, (Object[]) null);
		            CtUtilityLogger.d(TAG, "getAliasName() " + aliasName);
		            return aliasName;
		        }
		        catch(Exception ex)
		        {
		            CtUtilityLogger.e(TAG, "getAliasName():" + ex.toString());
		        }	        	
	        }
        }
        return null;
    }
    
    static String getAlias(BluetoothDevice btDev)
    {
 	   if (initialize())
        {
	        if (s_getAliasMethod != null)
	        {
		        try
		        {
		            String alias = (String)s_getAliasMethod.invoke(btDev, (Object[]) null);
		            CtUtilityLogger.d(TAG, "getAlias() " + alias);
		            return alias;
		        }
		        catch(Exception ex)
		        {
		            CtUtilityLogger.e(TAG, "getAlias():" + ex.toString());
		        }	        	
	        }
        }
        return null;
    }
    
    static boolean setAlias(BluetoothDevice btDev, String newAlias)
    {
    	boolean result = false;
    	
 	   if (initialize())
        {
	        if (s_setAliasMethod != null)
	        {
		        try
		        {
		            // The single-argument call matches the one-String overload stored by
		            // checkAndAssignMethod; a null Boolean result throws in the log line and
		            // leaves result false.
		            Boolean value = (Boolean)s_setAliasMethod.invoke(btDev, newAlias);
		            CtUtilityLogger.d(TAG, "setAlias() " + newAlias + " "+value.toString());
		            result = value;
		        }
		        catch(Exception ex)
		        {
		            CtUtilityLogger.e(TAG, "setAlias():" + ex.toString());
		        }
	        }	        	
        }
 	   
        return result;
    }
}

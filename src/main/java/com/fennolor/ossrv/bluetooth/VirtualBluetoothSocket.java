/*
 * Presents a socket-like API for one remote device while the bound service from ServiceAccessor
 * does the work. connect, write, close and isConnected call that service under the shared syncObj
 * lock, passing the device address where needed, and return early when no service is bound.
 * Incoming text travels the other way: DeviceBroadcastReceiver calls add(), which puts it in a
 * static per-address queue guarded by waitObj, and read() takes messages from that queue in
 * arrival order. ServiceAccessor.initConnection must have finished binding before the remote calls
 * take effect.
 */
package com.fennolor.ossrv.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.RemoteException;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class VirtualBluetoothSocket {
	// Debugging
    static final String TAG = "VirtualBluetoothSocket";

    public static final String CONNECTION_SERVICE_ACTION = "com.central.aidlservice.CONNECTION_SERVICE";
	
	private BluetoothDevice mDevice;
	
	private UUID mUuid;
	
	private Context	mContext;
	
	/**
	 * Shared by all instances, so sockets for the same address share one queue and each message
	 * goes to only one reader.
	 */
	private	static Map<String, Queue<String>>	responseMap = new HashMap<String, Queue<String>>(); 
	
	/**
	 * waitObj guards responseMap and the wait/notify handoff, while syncObj serializes remote
	 * calls across instances. No method here holds both at once.
	 */
	public	static	final Object	waitObj = new Object();
	public	static	final Object	syncObj = new Object();
	
	boolean	tryOnce = false;
	
	/**
	 * Constructor.
	 */
	public VirtualBluetoothSocket(BluetoothDevice device, UUID uuid, Context ctx) {
		mDevice = device;
		mUuid = uuid;

		mContext = ctx.getApplicationContext();
				
		synchronized(waitObj) {
			// The queue is created up front, so read() finds one for this address even before any
			// message has arrived.
			if(responseMap.get(mDevice.getAddress()) == null){
			    responseMap.put(mDevice.getAddress(), new LinkedList<String>());
			}
		}
	}

	/**
	 * Close the socket
	 */
	public void close() {
		synchronized(syncObj) {
			if( !isBinded() )
				return;
	
			try {
				ServiceAccessor.getService().disconnect(mDevice.getAddress());
	
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
		}
	}
	
	/**
	 * Connect through remote socket.
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException {
		{
			synchronized(syncObj) {
					if( !isBinded() )
						return;
	
					try {
						CtUtilityLogger.i(TAG, "Send connect command");
						ServiceAccessor.getService().connect(mDevice.getAddress());
	
					} catch (RemoteException e) {
						// Only RemoteException becomes an IOException. An unbound service returns
						// silently, and a NullPointerException is only printed.
						throw new IOException(
								"Unable to connect through remote socket");
		
					} catch (NullPointerException ne) {
							ne.printStackTrace();
					}
				
			}
		}
	}
	
	/**
	 * Check if the remote socket is connected.
	 * 
	 * @return True if the remote service reports a connection.
	 */
	public boolean isConnected() {
		synchronized(syncObj) {
			boolean isConnected = false;
	
			if( !isBinded() )
				return isConnected;
	
			try {
				isConnected = ServiceAccessor.getService().isConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
			return isConnected;
		}
	}

	/**
	 * Write data through remote socket.
	 * 
	 * @param string
	 *            String.
	 * @throws IOException
	 */
	public void write(String string) throws IOException {
		synchronized(syncObj) {
		if( !isBinded() )
			return;
	
			try {
				CtUtilityLogger.v(TAG, "write through remote socket: " + string);
				
				ServiceAccessor.getService().send(string, mDevice.getAddress());
	
			} catch (RemoteException e) {
				e.printStackTrace();
				throw new IOException("Unable to write through remote socket");
	
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
		}
	}
	
	public static	boolean	isBinded() {
		
		// Remote socket must not be called before binding.
		if (ServiceAccessor.getService() == null) {
			CtUtilityLogger.e(TAG, "NOT BINDING BUT THE REMOTE METHODS ARE CALLED!!!!");
			return false;
		}
		else
			return true;	
	}
	
	/**
	 * Returns the oldest queued message for this device, blocking until one arrives. If
	 * interrupted, it restores the interrupt flag and returns null.
	 */
	public String read() {
		CtUtilityLogger.i(TAG, "READ!!");
		
		String ret = null;
		
		synchronized(waitObj) {
			if( responseMap.get(mDevice.getAddress()) != null)
				ret = responseMap.get(mDevice.getAddress()).poll();
			
			try {
			
				// Block until a message for this device arrives.
				while(ret == null) {
					CtUtilityLogger.i(TAG, "BLOCKING READ!!");
					
					// wait() releases waitObj so add() can enqueue. add() wakes every reader: for
					// example, sockets for A and B both wake on add("A","x"), A takes "x", and B
					// finds its queue empty and waits again.
					waitObj.wait();
					ret = responseMap.get(mDevice.getAddress()).poll();
				}
				
				CtUtilityLogger.i(TAG, "UNBLOCKING READ!!");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
	        
		}
		return ret;
	}
	
	/**
	 * Unbinds remote service
	 */
	
	public void unbind(){
		ServiceAccessor.unbind(mContext);
	}
	
	public static void add(String address, String string){
		synchronized(waitObj) {
		    if(responseMap.get(address) == null){
		        responseMap.put(address, new LinkedList<String>());
		    }
			responseMap.get(address).add(string);
			
			// Always notify the waiting threads when have a new message.
			waitObj.notifyAll();		
		}
	}

	/**
	 * Unlike connect or write, this neither checks isBinded nor takes syncObj. With no service,
	 * the NullPointerException is caught and printed.
	 */
	public void registerClientForCallback(String uuid) {
		try {
			ServiceAccessor.getService().registerClient(uuid);
		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void unRegisterClientForCallback(String uuid) {
		try {
			ServiceAccessor.getService().unRegisterClient(uuid);
		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	
}

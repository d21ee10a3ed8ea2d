/*
 * Supplies one shared InvocationHandler for dynamic proxies that turns every call into a no-op.
 */
package com.fennolor.ossrv.bluetooth;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class CtBluetoothGenericInvocationHandler
implements InvocationHandler{
	
	private static CtBluetoothGenericInvocationHandler sInstance = new CtBluetoothGenericInvocationHandler();
		
	private CtBluetoothGenericInvocationHandler(){
		
	}
	
	public static CtBluetoothGenericInvocationHandler instance(){
		return sInstance;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)throws Throwable{
		// Returns null for every method, so proxied calls do nothing.
		return null;
	}
	
}

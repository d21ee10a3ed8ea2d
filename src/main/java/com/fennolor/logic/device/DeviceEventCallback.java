/*
 * Wraps one DeviceEvent, set at construction and returned by event().
 */
package com.fennolor.logic.device;

public class DeviceEventCallback
{
	private DeviceEvent mEvent;

	public DeviceEventCallback (DeviceEvent event)
	{
		mEvent = event;
	}
	
	public DeviceEvent event ()
	{
		return mEvent;
	}
}

/*
 * Pairs a DeviceControl.LED_CONTROL value with an int of data, both fixed at construction and read
 * back through ledControl() and ledData().
 */
package com.fennolor.logic.device;

public class LEDControlCallback
{
	private final DeviceControl.LED_CONTROL mLEDControl;
	private final int mLEDData;
	
	public LEDControlCallback (DeviceControl.LED_CONTROL control, int data)
	{
		mLEDControl = control;
		mLEDData = data;
	}
	
	public DeviceControl.LED_CONTROL ledControl ()
	{
		return mLEDControl;
	}
	
	public int ledData ()
	{
		return mLEDData;
	}
}

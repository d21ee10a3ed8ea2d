package com.fennolor.ossrv.bluetooth;

import java.util.ArrayList;

/**
 * CtBluetoothDeviceManager observer callback wrapper.
 * <br>Contains the event and the properties that caused it.
 * <ul>
 * <li>NEW_DEVICE_FOUND</li>
 * <li>SCAN_DEVICE_LIST_UPDATE</li>
 * <li>DEVICE_STATE_CHANGED</li>
 * <li>DEVICE_PROFILE_UPDATE</li>
 * <li>BT_STATE_CHANGED</li>
 * <li>SCANNING_STATE_CHANGED</li>
 * <li>DEVICE_LIST_INITIALIZED</li>
 * <li>DEVICE_LIST_UPDATE</li>
 * <li>DEVICE_NAME_CHANGED</li>
 * <li>DEVICE_RFCOMM_INPUTSTREAM</li>
 * <li>DEVICE_STATE_CHANGED_ERROR</li>
 * <li>DEVICE_RFCOMM_RAW_IOSTREAM</li>
 * </ul>
 * <br>
 * example.<br>
 * <br>
 * CtBluetoothDeviceManagerCallbackWrapper wrapper = (CtBluetoothDeviceManagerCallbackWrapper) object;<br>
 * ...<br>
 * ((CtBluetoothDeviceManagerCallbackWrapper) object).getEvent()
 * 
 * @see java.lang.Object
 */
public class CtBluetoothDeviceManagerCallbackWrapper {
	CtBluetoothDeviceManagerEvents m_event;
	ArrayList<Object> m_paramList = null;
	
	/**
	 * Class constructor.
	 * 
	 * @param event
	 * @param paramList
	 */
	public CtBluetoothDeviceManagerCallbackWrapper(CtBluetoothDeviceManagerEvents event, Object[] paramList)
	{
		// The event and its parameters delivered to CtBluetoothDeviceManager observers.
		m_event = event;
		// The list always exists, so getParam works when paramList is null. The parameters are
		// copied, so later changes to the caller's array do not affect it.
		m_paramList = new ArrayList<Object> ();
		if (paramList != null)
		{
			for (Object param : paramList)
			{
				m_paramList.add(param);
			}
		}		
	}
	
	/**
	 * Gets the event that caused this notification
	 * @return the event
	 */
	public CtBluetoothDeviceManagerEvents getEvent()
	{
		return m_event;
	}
	
	/**
	 * Returns the parameters from this event notification.
	 * 
	 * @param idx
	 * @return the parameter
	 */
	public Object getParam(int idx)
	{
		// An index past the end returns null. A negative index still throws from ArrayList.get.
		return (idx < m_paramList.size()?m_paramList.get(idx):null);
	}	
}

/*
 * Names the device connection, readiness and failure events that DeviceEventCallback carries.
 */
package com.fennolor.logic.device;

public enum DeviceEvent
{
	eDeviceEvent_ControlRevoke,
	eDeviceEvent_Connected,
	eDeviceEvent_Disconnected,
	eDeviceEvent_DeviceSwitched,
	eDeviceEvent_DeviceHang,
	eDeviceEvent_DeviceReady,
	eDeviceEvent_ButtonSupportedReady, 
	eDeviceEvent_AudioLevelSupportReady, 
	eDeviceEvent_RFCommConnectFailure, 
    eDeviceEvent_ControlStateError
}

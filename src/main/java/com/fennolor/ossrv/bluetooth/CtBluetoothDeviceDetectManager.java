package com.fennolor.ossrv.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fennolor.lib.utility.CallbackWrapper;
import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 
 * CtBluetoothDeviceDetectManager supports detection of bonded Bluetooth devices.
 * <br>It supports the detection of the state of bluetooth adapter and the connected BluetoothDevices.
 * <ul>
 * <li>EVENT_BLUETOOTH_STATE_CHANGED - 1</li>
 * <li>EVENT_CONNECTED_DEVICE_CHANGED - 2</li>
 * <li>EVENT_CONNECTED_DEVICE_DISCONNECTED - 3</li>
 * </ul>
 * <br>
 * example.<br>
 * <br>
 * CtBluetoothDeviceDetectManager.EVENT_BLUETOOTH_STATE_CHANGED<br>
 * CtBluetoothDeviceDetectManager.EVENT_CONNECTED_DEVICE_CHANGED<br>
 * 
 * @see java.lang.Object
 * @see java.util.Observable
 *
 */
public class CtBluetoothDeviceDetectManager extends Observable {
	
	/**
	 * Event codes delivered to observers inside a CallbackWrapper built by giveNotification.
	 */
	public static final int EVENT_BLUETOOTH_STATE_CHANGED = 1;
	public static final int EVENT_CONNECTED_DEVICE_CHANGED = 2;
	public static final int EVENT_CONNECTED_DEVICE_DISCONNECTED = 3;
	
	private BluetoothAdapter m_bluetoothAdapter = null;
	private Context m_context = null;
	private static CtBluetoothDeviceDetectManager s_bluetoothManager = null;
	private boolean m_registeredReceiver = false;	
	/**
	 * Address of the device last reported as connected. It filters out repeated connect events and
	 * any disconnect that belongs to another device.
	 */
	private String m_ConnectDeviceMacAddress = null;
	
	private static final String TAG = "CtBluetoothDeviceDetectManager";

	//
	// Intent Receiver:
	//

	private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				CtUtilityLogger.i(TAG, "State Changed.");
				
				giveNotification(EVENT_BLUETOOTH_STATE_CHANGED,null);
				
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ||
						CtUtilityIntent.getAppSpecificIntent(context, CtBluetoothService.ACTION_DEVICE_CONNECTED).equals(action)) {
				// The system ACL actions and this app's own connect broadcast share this branch,
				// so both must carry EXTRA_DEVICE.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
				// A broadcast without a device is ignored and leaves the recorded address
				// unchanged.
				if (device == null) {
					return;
				}
				CtUtilityLogger.i(TAG, "" + device.getName() + " is connected" + action);

				String addr = device.getAddress();
				// Observers are notified only when the address changes, so a repeated connect for
				// the same device gives no second EVENT_CONNECTED_DEVICE_CHANGED.
				if ((m_ConnectDeviceMacAddress==null) || (!m_ConnectDeviceMacAddress.equals(addr))) {
					m_ConnectDeviceMacAddress = device.getAddress();
					giveNotification(EVENT_CONNECTED_DEVICE_CHANGED,null);
				}
				
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
						CtUtilityIntent.getAppSpecificIntent(context, CtBluetoothService.ACTION_DEVICE_DISCONNECTED).equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
				if (device == null) {
					return;
				}
				CtUtilityLogger.i(TAG, "" + device.getName() + " is disconnected");
				
				String addr = device.getAddress();
				// Only the recorded device's disconnect is reported. Clearing the address lets a
				// later connect of the same device notify again.
				if ((m_ConnectDeviceMacAddress!=null) && (m_ConnectDeviceMacAddress.equals(addr))) {
					m_ConnectDeviceMacAddress = null;
					giveNotification(EVENT_CONNECTED_DEVICE_DISCONNECTED,null);
				}
			}
		}
	};
	
	//
	// Functions:
	//

	private CtBluetoothDeviceDetectManager() {
		CtUtilityLogger.v(TAG,"create CtBluetoothDeviceManager");
			
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Give notification to observers
	 * <br>
	 * example.<br>
	 * <br>
	 * Observer mBluetoothObserver = new Observer() {<br>
	 * @Override<br>
	 * public void update(Observable observable, Object data) {<br>
	 * CallbackWrapper event = (CallbackWrapper)data;<br>
	 * ...<br>
	 * giveNotification(CtBluetoothDeviceDetectManager.EVENT_BLUETOOTH_STATE_CHANGED, params);
	 * 
	 * @param event
	 * @param params
	 */
	public void giveNotification(int event,Object[] params)
	{
		CallbackWrapper wrap = new CallbackWrapper(event,params);
		this.notifyObservers(wrap);
	}
	
	/**
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Only the first call takes effect. It must happen before the first addObserver, because
		// registerReceiver uses m_context.
		if (m_context == null)
		{
			// The application context is kept because this singleton lives for the whole process.
			m_context = context.getApplicationContext();
		}
	}

	/**
	 * Gets an instance of {@link CtBluetoothDeviceDetectManager} for this class.
	 */
	public synchronized static CtBluetoothDeviceDetectManager instance() {
		
		// Being synchronized guarantees a single instance even when the first calls come from
		// several threads.
		if (s_bluetoothManager == null) {
			s_bluetoothManager = new CtBluetoothDeviceDetectManager();
		}
		return s_bluetoothManager;
	}

	@Override
	public void addObserver(Observer object) {
	
		// Observable ignores an observer that is already added, so the count comparison registers
		// the receiver only for a real addition.
		int count = this.countObservers();
		super.addObserver(object);
		if (count != this.countObservers())
		{
			registerReceiver();
		}
	}

	@Override
	public void deleteObserver(Observer object) {
		super.deleteObserver(object);
		// The receiver stays registered while at least one observer remains.
		if (this.countObservers() == 0)
		{
			unregisterReceiver();
		}
	}

	@Override
	public void notifyObservers(Object data) {
		// Observable.notifyObservers does nothing unless the changed flag is set. The flag is
		// cleared again after delivery.
		this.setChanged();
		super.notifyObservers(data);
	}

	/**
	 * Registers {@link CtBluetoothDeviceDetectManager#m_Receiver} for Bluetooth State and Device detection
	 */
	private void registerReceiver()
	{
		CtUtilityLogger.v(TAG,"registerReceiver()");

		// This guard prevents a second registration of the same receiver.
		if (!m_registeredReceiver) 
		{
			// Action: Bluetooth State Changed
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			m_context.registerReceiver(m_Receiver, filter);
			
			// Action: Bluetooth Device Bond State Changed
			filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			m_context.registerReceiver(m_Receiver, filter);
			
			// Action: Bluetooth Device Connected
			filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			m_context.registerReceiver(m_Receiver, filter);

			// Action: Bluetooth Device Disconnected
			filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			m_context.registerReceiver(m_Receiver, filter);

			// Action: app-specific Bluetooth Device Connected
			filter = new IntentFilter(CtUtilityIntent.getAppSpecificIntent(m_context, CtBluetoothService.ACTION_DEVICE_CONNECTED));
			registerAppReceiver(filter);
			
			// Action: app-specific Bluetooth Device Disconnected
			filter = new IntentFilter(CtUtilityIntent.getAppSpecificIntent(m_context, CtBluetoothService.ACTION_DEVICE_DISCONNECTED));
			registerAppReceiver(filter);
						
			m_registeredReceiver = true;
		}

	}

	/**
	 * Registers {@link CtBluetoothDeviceDetectManager#m_Receiver} for broadcasts sent within this application
	 */
	private void registerAppReceiver(IntentFilter filter)
	{
		// On API 33 and later, RECEIVER_NOT_EXPORTED keeps these app-specific actions from being
		// delivered by other apps. The flag does not exist on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			m_context.registerReceiver(m_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			m_context.registerReceiver(m_Receiver, filter);
		}
	}

	/**
	 * Unregisters {@link CtBluetoothDeviceDetectManager#m_Receiver} for Bluetooth State and Device detection
	 */
	private void unregisterReceiver()
	{
		CtUtilityLogger.v(TAG,"unregisterReceiver()");

		if (m_registeredReceiver)
		{
			// One call removes the receiver for every filter registered in registerReceiver.
			m_context.unregisterReceiver(m_Receiver);
			m_registeredReceiver = false;
		}
	}
	
	/**
	 * Returns if the Bluetooth is enabled
	 * @return true if the bluetooth is enabled false otherwise
	 */
	public boolean isBluetoothEnabled()
	{
		// Only STATE_ON counts, so STATE_TURNING_ON and STATE_TURNING_OFF return false.
		return m_bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
	}

	/**
	 * Returns the current connected device.
	 * If there is more than one A2DP device connected then the first one found among the bonded devices is returned.
	 * @return null if no device is connected
	 */
	public CtBluetoothDevice getConnectedDevice() {
		CtBluetoothDevice btdev = null;
		BluetoothDevice device = null;
		
		Set<BluetoothDevice> paired = m_bluetoothAdapter.getBondedDevices();

		// This returns the first A2DP-connected device in the set's iteration order. It also
		// records that device's address, so a later connect broadcast for it is not reported as a
		// change. When none is connected, the recorded address is left unchanged.
		if (paired.size() > 0) {
			for (Iterator<BluetoothDevice> iter = paired.iterator(); iter
					.hasNext();) {
				device = iter.next();
				if ((CtBluetoothA2dpHelper.isConnected(device))) {
					btdev = new CtBluetoothDevice(device, m_context);
					m_ConnectDeviceMacAddress = device.getAddress();
					break;
				}
			}
		}

		return btdev;
	}
		
}

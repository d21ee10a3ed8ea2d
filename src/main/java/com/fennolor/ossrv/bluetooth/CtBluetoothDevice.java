/*
 * Wraps a platform BluetoothDevice, identified by its address, and keeps state the platform does
 * not: a friendly-name alias, a cached service UUID list, and flags for connect, disconnect and
 * pairing requests in flight. Public action methods set a pending flag and pass the request to
 * CtBluetoothService. Package-private methods do the profile work, clear those flags or report
 * errors. getDeviceState combines live profile connections with the flags. The RFCOMM link owns
 * one lazily built socket and a reader thread that forwards incoming packets to the handler given
 * to connectRfcomm.
 */
package com.fennolor.ossrv.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.widget.Toast;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One Bluetooth device as the device manager keeps it: its name and kind, its pairing and
 * profile states, the jobs that CtBluetoothService runs for it, and its RFCOMM link, which
 * goes through the connection service (VirtualBluetoothSocket).
 */
public class CtBluetoothDevice {
	private static final String TAG = "CtBluetoothDevice";

	/* States reported by getDeviceState() */
	public static final int STATE_UNPAIRED = 0;
	/**
	 * STATE_PAIRING, STATE_PAIRED and STATE_UNPAIRED are also the values deviceBondedStateChange
	 * passes to CtBluetoothService.requestStateChangeCallback.
	 */
	public static final int STATE_PAIRING = 2;
	public static final int STATE_PAIRED = 3;
	public static final int STATE_CONNECTING = 4;
	public static final int STATE_DISCONNECTING = 5;
	public static final int STATE_CONNECTED = 6;

	/* Requests of CtBluetoothService, as sent in its ACTION_REQUEST_ERROR broadcast */
	private static final int REQUEST_CONNECT = 1;
	/**
	 * Only these codes are matched in handleBluetoothServiceError; any other request code is
	 * ignored there.
	 */
	private static final int REQUEST_DISCONNECT = 2;
	private static final int REQUEST_INIT_PROFILE = 3;
	private static final int REQUEST_PAIRING = 6;
	private static final int REQUEST_UNPAIRING = 7;

	/**
	 * connect resets the counter, so retryConnectOnFailure allows exactly one retry per connect
	 * call.
	 */
	private static final int MAX_CONNECT_RETRY = 1;

	/* Message to the RFCOMM handler for a received packet */
	private static final int MESSAGE_READ = 1;

	/**
	 * Matched by hasUuid against the device's service list: the sink UUID feeds isAudioDevice, and
	 * the handsfree and headset UUIDs feed supportPhoneProfile.
	 */
	private static final ParcelUuid UUID_AUDIO_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	private static final ParcelUuid UUID_HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
	private static final ParcelUuid UUID_HEADSET = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice m_device;
	private final Context m_context;
	/**
	 * Built on first use by getHeadset.
	 */
	private CtBluetoothHeadset m_headset = null;

	/**
	 * Null means no alias is set, and getFriendlyName then falls back to the platform name.
	 */
	private String m_friendlyName = null;
	private short m_rssi = 0;
	/**
	 * Null means not fetched yet. getUuids fills it lazily and setProfileUuid replaces it.
	 * Unbonding and jobHandlerInitProfiles reset it to null.
	 */
	private ParcelUuid[] m_uuids = null;
	private boolean m_profileReady = false;

	/**
	 * Each flag is set by its action method and cleared by the matching clear method, by
	 * handleBluetoothServiceError or, for pairing, by unbonding.
	 */
	private boolean m_connectingPending = false;
	private boolean m_disconnectingPending = false;
	private boolean m_pairingPending = false;
	private int m_connectRetry = 0;

	/**
	 * sendCommandRfcomm reads m_socket once into a local, so its null check and its writes use the
	 * same socket.
	 */
	private VirtualBluetoothSocket m_socket = null;
	private Handler m_rfcommHandler = null;
	private Thread m_readThread = null;

	public CtBluetoothDevice(BluetoothDevice device, Context context) {
		m_device = device;
		// Only the application context is kept, so this object does not hold on to the caller's
		// context.
		m_context = context.getApplicationContext();
		CtBluetoothA2dpHelper.setContext(m_context);
		// Picks up an alias already stored for this device.
		refreshAlias();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof CtBluetoothDevice) {
			// Equality and hashCode both use the address alone, so two wrappers of the same device
			// are equal.
			return getAddress().equals(((CtBluetoothDevice) other).getAddress());
		}
		if (other instanceof BluetoothDevice) {
			return getAddress().equals(((BluetoothDevice) other).getAddress());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getAddress().hashCode();
	}

	/**************************************************************/
	/********************* Identity *******************************/
	/**************************************************************/

	public BluetoothDevice getBluetoothDevice() {
		return m_device;
	}

	public String getAddress() {
		return m_device.getAddress();
	}

	public String getName() {
		return m_device.getName();
	}

	public String getFriendlyName() {
		// For example, a device named "SPK-1" that is renamed to "Desk" reports "Desk", and after
		// clearName it reports "SPK-1" again.
		return m_friendlyName != null ? m_friendlyName : getName();
	}

	public void refreshAlias() {
		String alias = CtBluetoothDeviceHelper.getAlias(m_device);
		// A null alias leaves any name already held unchanged.
		if (alias != null) {
			m_friendlyName = alias;
		}
	}

	public void rename(String friendlyName) {
		CtUtilityLogger.v(TAG, getName() + " rename to " + friendlyName);
		m_friendlyName = friendlyName;
		CtBluetoothDeviceHelper.setAlias(m_device, friendlyName);
		sendNameChanged(friendlyName);
	}

	public void clearName() {
		CtUtilityLogger.v(TAG, getName() + " clearName");
		m_friendlyName = null;
		CtBluetoothDeviceHelper.setAlias(m_device, null);
		// Receivers get the platform name, which is what getFriendlyName returns from now on.
		sendNameChanged(getName());
	}

	private void sendNameChanged(String name) {
		Intent intent = new Intent(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_NAME_CHANGED"));
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, m_device);
		intent.putExtra(BluetoothDevice.EXTRA_NAME, name);
		m_context.sendBroadcast(intent);
	}

	public void setRSSIvalue(short rssi) {
		m_rssi = rssi;
	}

	/**************************************************************/
	/********************* Kind ***********************************/
	/**************************************************************/

	private int getMajorDeviceClass() {
		BluetoothClass btClass = m_device.getBluetoothClass();
		// A missing class counts as uncategorized, so the kind checks return false instead of
		// failing.
		return btClass != null ? btClass.getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
	}

	public boolean isAudioDevice() {
		// Either test is enough, so a device with an uncategorized class becomes an audio device
		// once its UUID list shows the sink.
		return getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO || hasUuid(UUID_AUDIO_SINK);
	}

	public boolean isHandphone() {
		return getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE;
	}

	public boolean isComputer() {
		return getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER;
	}

	/**************************************************************/
	/********************* State **********************************/
	/**************************************************************/

	public boolean isPaired() {
		return m_device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	public boolean isConnectedMedia() {
		return CtBluetoothA2dpHelper.isConnected(m_device);
	}

	public boolean isConnectedPhone() {
		return getHeadset().isConnected(m_device);
	}

	public boolean isConnected() {
		return isConnectedMedia() || isConnectedPhone();
	}

	public int getDeviceState() {
		// The order matters: a live connection wins over any pending flag, disconnecting wins over
		// connecting, and paired wins over pairing. For example, after connect() the state reads
		// CONNECTED as soon as a profile connects, even before clearConnectingPending runs.
		if (isConnected())
			return STATE_CONNECTED;
		if (m_disconnectingPending)
			return STATE_DISCONNECTING;
		if (m_connectingPending)
			return STATE_CONNECTING;
		if (isPaired())
			return STATE_PAIRED;
		if (m_pairingPending)
			return STATE_PAIRING;
		return STATE_UNPAIRED;
	}

	public boolean isProfileReady() {
		return m_profileReady;
	}

	private ParcelUuid[] getUuids() {
		if (m_uuids == null) {
			// If the platform returns null, the cache stays null and the next call asks again.
			m_uuids = m_device.getUuids();
		}
		return m_uuids;
	}

	private boolean hasUuid(ParcelUuid uuid) {
		ParcelUuid[] uuids = getUuids();
		if (uuids != null) {
			for (ParcelUuid myUuid : uuids) {
				if (uuid.equals(myUuid))
					return true;
			}
		}
		return false;
	}

	public void setProfileUuid(Parcelable[] uuids) {
		// Read before the list is replaced, so the identified broadcast goes out only on a
		// false-to-true change.
		boolean wasAudioDevice = isAudioDevice();
		// uuids must be non-null and hold only ParcelUuid values; anything else throws here.
		m_uuids = new ParcelUuid[uuids.length];
		for (int i = 0; i < uuids.length; i++) {
			m_uuids[i] = (ParcelUuid) uuids[i];
		}
		m_profileReady = true;

		Intent intent = new Intent(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_PROFILE_UPDATE"));
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, m_device);
		m_context.sendBroadcast(intent);

		if (!wasAudioDevice && isAudioDevice()) {
			intent = new Intent(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_AUDIO_DEVICE_IDENTIFIED"));
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, m_device);
			m_context.sendBroadcast(intent);
		}
	}

	public void deviceBondedStateChange(int bondState) {
		CtUtilityLogger.v(TAG, getName() + " deviceBondedStateChange " + bondState);
		switch (bondState) {
		case BluetoothDevice.BOND_BONDING:
			CtBluetoothService.requestStateChangeCallback(m_context, m_device, STATE_PAIRING);
			break;
		case BluetoothDevice.BOND_BONDED:
			CtBluetoothService.requestStateChangeCallback(m_context, m_device, STATE_PAIRED);
			break;
		// Unbonding also drops the cached profile, so the next UUID lookup goes back to the
		// platform. Bond states other than these three are ignored.
		case BluetoothDevice.BOND_NONE:
			m_pairingPending = false;
			m_uuids = null;
			m_profileReady = false;
			CtBluetoothService.requestStateChangeCallback(m_context, m_device, STATE_UNPAIRED);
			break;
		}
	}

	/**************************************************************/
	/********************* Actions ********************************/
	/**************************************************************/

	public void connect() {
		CtUtilityLogger.v(TAG, getName() + " connect()");
		// Set before the request, so getDeviceState reports CONNECTING at once.
		m_connectingPending = true;
		m_connectRetry = 0;
		CtBluetoothService.requestConnect(m_context, m_device);
	}

	public void disconnect() {
		CtUtilityLogger.v(TAG, getName() + " disconnect()");
		m_disconnectingPending = true;
		CtBluetoothService.requestDisconnect(m_context, m_device);
	}

	public void pair() {
		CtUtilityLogger.v(TAG, getName() + " pair()");
		m_pairingPending = true;
		CtBluetoothService.requestPairing(m_context, m_device);
	}

	public void unpair() {
		CtUtilityLogger.v(TAG, getName() + " unpair()");
		// Sets no pending flag; there is no unpairing state.
		CtBluetoothService.requestUnpairing(m_context, m_device);
	}

	/**************************************************************/
	/************ Jobs run on CtBluetoothService's worker *********/
	/**************************************************************/

	private CtBluetoothHeadset getHeadset() {
		if (m_headset == null) {
			m_headset = new CtBluetoothHeadset(m_context);
		}
		return m_headset;
	}

	public boolean supportPhoneProfile() {
		return hasUuid(UUID_HANDSFREE) || hasUuid(UUID_HEADSET);
	}

	boolean jobHandlerConnectPhoneProfile() {
		// An existing phone connection counts as success without calling the headset.
		return isConnectedPhone() || getHeadset().connectHeadset(m_device);
	}

	boolean jobHandlerConnectMediaProfile() {
		return CtBluetoothA2dpHelper.connectSink(m_device);
	}

	boolean jobHandlerDisconnectPhoneProfile() {
		// Nothing to do when the phone profile is not connected, so that case returns true.
		return !isConnectedPhone() || getHeadset().disconnectHeadset(m_device);
	}

	boolean jobHandlerDisconnectMediaProfile() {
		// The RFCOMM link is closed before the media profile goes down.
		disconnectRfcomm();
		return CtBluetoothA2dpHelper.disconnectSink(m_device);
	}

	void jobHandlerInitProfiles() {
		// Clearing the cache forces a fresh platform lookup. If that lookup is still null,
		// m_profileReady keeps its value and an SDP fetch is started.
		m_uuids = null;
		if (getUuids() != null) {
			m_profileReady = true;
		} else {
			CtBluetoothDeviceHelper.fetchUuidsWithSdp(m_device);
		}
	}

	void jobHandlerPairing() {
		CtBluetoothDeviceHelper.pair(m_device);
	}

	void jobHandlerUnpairing() {
		CtBluetoothDeviceHelper.unpair(m_device);
	}

	void clearConnectingPending() {
		m_connectingPending = false;
	}

	void clearDisconnectingPending() {
		m_disconnectingPending = false;
	}

	void clearPairingPending() {
		m_pairingPending = false;
	}

	boolean retryConnectOnFailure() {
		// After connect the counter is 0, so the first call returns true and sets it to 1, and the
		// second returns false.
		if (m_connectRetry < MAX_CONNECT_RETRY) {
			m_connectRetry++;
			return true;
		}
		return false;
	}

	/* Reports a request that CtBluetoothService could not complete. */
	void handleBluetoothServiceError(int request) {
		// Each handled request clears its own pending flag, shows a toast naming the device and
		// sends an error callback. A failed profile init only logs the failure and sends its
		// callback.
		int message;
		int error;
		switch (request) {
		case REQUEST_CONNECT:
			m_connectingPending = false;
			message = R.string.msg_connect_fail;
			error = CtBluetoothService.ERROR_CONNECT;
			break;
		case REQUEST_DISCONNECT:
			m_disconnectingPending = false;
			message = R.string.msg_disconnect_fail;
			error = CtBluetoothService.ERROR_DISCONNECT;
			break;
		case REQUEST_PAIRING:
			m_pairingPending = false;
			message = R.string.msg_pairing_fail;
			error = CtBluetoothService.ERROR_PAIRING;
			break;
		case REQUEST_UNPAIRING:
			message = R.string.msg_unpairing_fail;
			error = CtBluetoothService.ERROR_UNPAIRING;
			break;
		case REQUEST_INIT_PROFILE:
			CtUtilityLogger.e(TAG, getName() + " init profile failed");
			CtBluetoothService.requestStateChangeErrorCallback(m_context, m_device, CtBluetoothService.ERROR_INIT_PROFILE);
			return;
		default:
			return;
		}
		// The message resource takes the friendly name as its format argument.
		String text = m_context.getString(message, getFriendlyName());
		CtUtilityLogger.e(TAG, text);
		Toast.makeText(m_context, text, Toast.LENGTH_LONG).show();
		CtBluetoothService.requestStateChangeErrorCallback(m_context, m_device, error);
	}

	/**************************************************************/
	/********************* RFCOMM *********************************/
	/**************************************************************/

	public boolean supportSPPUuid(UUID uuid) {
		return hasUuid(new ParcelUuid(uuid));
	}

	private synchronized VirtualBluetoothSocket getSocket(UUID uuid) {
		// The uuid is used only when the socket is first built; later calls return the existing
		// socket whatever uuid they pass.
		if (m_socket == null) {
			m_socket = new VirtualBluetoothSocket(m_device, uuid, m_context);
		}
		return m_socket;
	}

	public synchronized void connectRfcomm(Handler handler, UUID uuid) {
		CtUtilityLogger.v(TAG, getName() + " connectRfcomm()");
		// Stored before connecting, so the reader thread uses this handler from its first packet.
		m_rfcommHandler = handler;
		try {
			getSocket(uuid).connect();
		} catch (IOException e) {
			// A failed connect is only logged, and the isConnected check below then skips starting
			// the reader.
			CtUtilityLogger.e(TAG, "connectRfcomm() - " + e.getMessage());
		}
		// m_socket is set by the getSocket call above. A running reader is kept, so repeat calls
		// never start a second one.
		if (m_socket.isConnected() && m_readThread == null) {
			m_readThread = new ReadThread(m_socket);
			m_readThread.start();
		}
	}

	public synchronized boolean isRFCommOpen() {
		// Open means a socket exists, its reader is running and the connection is live.
		return m_socket != null && m_readThread != null && m_socket.isConnected();
	}

	public synchronized void disconnectRfcomm() {
		if (m_readThread != null) {
			// The reader is stopped before the socket closes, and both are nulled so the next
			// connectRfcomm builds a new socket, possibly with a new uuid.
			m_readThread.interrupt();
			m_readThread = null;
		}
		if (m_socket != null) {
			CtUtilityLogger.v(TAG, getName() + " disconnectRfcomm()");
			m_socket.close();
			m_socket = null;
		}
	}

	/* Sends one packet; buffer is [retry count, packet...]. */
	public boolean sendCommandRfcomm(byte[] buffer) {
		VirtualBluetoothSocket socket = m_socket;
		if (socket == null) {
			CtUtilityLogger.w(TAG, "sendCommandRfcomm() - RFCOMM not open");
			return false;
		}
		// ISO-8859-1 maps each byte value 0 to 255 to one char and back, so the bytes survive the
		// String that the socket takes. ReadThread decodes with the same charset. The buffer must
		// hold at least the count byte.
		String packet = new String(buffer, 1, buffer.length - 1, StandardCharsets.ISO_8859_1);
		// The count is the number of extra tries: {2, 'A', 'B'} sends "AB" up to three times, and
		// stops at the first write that succeeds. A count of 0 gives one try; a negative count
		// gives none and returns false.
		for (int retry = buffer[0]; retry >= 0; retry--) {
			try {
				socket.write(packet);
				return true;
			} catch (IOException e) {
				CtUtilityLogger.e(TAG, "sendCommandRfcomm() - " + e.getMessage());
			}
		}
		return false;
	}

	public void registerClientForCallback(String client) {
		// Uses the helper's SPP UUID, so this may build the socket before connectRfcomm runs, and
		// connectRfcomm then reuses it.
		getSocket(CtBluetoothUuidHelper.CreativeSPP.getUuid()).registerClientForCallback(client);
	}

	public void unRegisterClientForCallback(String client) {
		getSocket(CtBluetoothUuidHelper.CreativeSPP.getUuid()).unRegisterClientForCallback(client);
	}

	/* Hands each packet that the connection service receives from the device to the RFCOMM handler. */
	private class ReadThread extends Thread {
		private final VirtualBluetoothSocket mSocket;

		ReadThread(VirtualBluetoothSocket socket) {
			super("CtBluetoothDevice.ReadThread");
			mSocket = socket;
		}

		@Override
		public void run() {
			// Stops when read returns null or the thread is interrupted. The second interrupt
			// check drops a packet read while disconnectRfcomm runs.
			while (!isInterrupted()) {
				String packet = mSocket.read();
				if (packet == null || isInterrupted())
					break;
				byte[] data = packet.getBytes(StandardCharsets.ISO_8859_1);
				// Read again for each packet, so a handler set by a later connectRfcomm gets the
				// packets after it.
				Handler handler = m_rfcommHandler;
				if (handler != null) {
					// arg1 carries the packet length and obj carries its bytes.
					handler.obtainMessage(MESSAGE_READ, data.length, 0, data).sendToTarget();
				}
			}
		}
	}
}

/*
 * HOST SET-UP under Robolectric, the app's host here: what Android and other apps would hand the
 * app (Bluetooth on, a paired speaker connected over A2DP, the connection-service app installed and
 * bindable) is set up through Robolectric's shadows, for the start command and the tests.
 */
package com.fennolor.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.ParcelUuid;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import svc.creative.aidlservice.ConnectionServiceStandIn;
import svc.creative.aidlservice.SpeakerStandIn;

public class Host {
	public static final String SPEAKER_NAME = "Sound BlasterAxx AXX 200";
	public static final String SPEAKER_ADDRESS = "00:02:3C:11:22:33";
	public static final int SERVICE_VERSION = 80010003;

	public static final ParcelUuid UUID_AUDIO_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_CREATIVE_SPP = ParcelUuid.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639");
	/* Major class audio/video, minor loudspeaker, service rendering and audio */
	public static final int CLASS_LOUDSPEAKER = 0x240414;

	private static final Set<BluetoothDevice> s_bonded = new HashSet<BluetoothDevice>();
	private static BluetoothA2dp s_a2dp = null;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/** Bluetooth on, with the permissions that the user grants. */
	public static void bluetoothOn() {
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(adapter()).setEnabled(true);
	}

	/** A device of the given class that Android has paired, with the service UUIDs that it reports. */
	public static BluetoothDevice pair(String name, String address, int deviceClass, ParcelUuid... uuids) {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		shadowOf(device).setUuids(uuids);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		s_bonded.add(device);
		shadowOf(adapter()).setBondedDevices(new HashSet<BluetoothDevice>(s_bonded));
		return device;
	}

	/** Android reports the adapter's new state (after the app asked it to turn on or off). */
	public static void reportAdapterState(int state) {
		app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	/** Android's discovery finds a device of the given class, which accepts pairing. */
	public static BluetoothDevice found(String name, String address, int deviceClass) {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setCreatedBond(true);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
		return device;
	}

	/** Android completes a pairing (BOND_BONDED) or an unpairing (BOND_NONE) and reports it. */
	public static void reportBondState(BluetoothDevice device, int state) {
		shadowOf(device).setBondState(state);
		if (state == BluetoothDevice.BOND_BONDED)
			s_bonded.add(device);
		else
			s_bonded.remove(device);
		shadowOf(adapter()).setBondedDevices(new HashSet<BluetoothDevice>(s_bonded));
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
	}

	/** The A2DP profile as Android reports it; a device's media connection is set through it. */
	public static BluetoothA2dp a2dp() {
		if (s_a2dp == null) {
			s_a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
			shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, s_a2dp);
		}
		return s_a2dp;
	}

	public static void setMediaConnected(BluetoothDevice device, boolean connected) {
		if (connected)
			shadowOf(a2dp()).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		else
			shadowOf(a2dp()).removeDevice(device);
	}

	/** The speaker stand-in, paired and connected over A2DP. */
	public static SpeakerStandIn connectSpeaker() {
		bluetoothOn();
		BluetoothDevice device = pair(SPEAKER_NAME, SPEAKER_ADDRESS, CLASS_LOUDSPEAKER, UUID_AUDIO_SINK, UUID_CREATIVE_SPP);
		setMediaConnected(device, true);
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
		return new SpeakerStandIn(SPEAKER_NAME, SPEAKER_ADDRESS);
	}

	/** The connection-service app, installed at the given version and bindable, with the speaker (or none) in reach. */
	public static ConnectionServiceStandIn installService(int versionCode, SpeakerStandIn speaker) {
		PackageInfo info = new PackageInfo();
		info.packageName = ConnectionServiceStandIn.PACKAGE;
		info.versionCode = versionCode;
		shadowOf(app().getPackageManager()).installPackage(info);

		ConnectionServiceStandIn service = new ConnectionServiceStandIn(app(), speaker);
		Intent intent = new Intent("com.central.aidlservice.CONNECTION_SERVICE").setPackage(ConnectionServiceStandIn.PACKAGE);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(ConnectionServiceStandIn.PACKAGE, "svc.creative.aidlservice.ConnectionService"), service);
		return service;
	}

	/** Service intents that no installed app handles, as the host saw them (newest last). */
	public static final List<Intent> s_unhandledServices = new CopyOnWriteArrayList<Intent>();

	/** Android starts the services that the app asked for (each start on a new instance of the service). */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo service = app().getPackageManager().resolveService(intent, 0);
			if (service == null) {
				s_unhandledServices.add(intent);
				continue;
			}
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds; false if it did not within the time.
	 * Android's clock (which Robolectric keeps still) moves on with the time waited, so that
	 * the app's delayed work falls due as it would on a device.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			runStartedServices();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}

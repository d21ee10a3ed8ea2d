/*
 * STAND-IN for the separate connection-service app (package com.central.aidlservice), which owns
 * the speaker's RFCOMM link: takes connect/send/disconnect for the paired speaker's address, hands
 * each frame to the SpeakerStandIn, and reports replies and connection events as the
 * BROADCAST_CALLBACK broadcasts that the app's DeviceBroadcastReceiver reads.
 */
package svc.creative.aidlservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class ConnectionServiceStandIn extends IConnectionInterface.Stub {
	public static final String PACKAGE = "com.central.aidlservice";
	public static final String BROADCAST_CALLBACK = "com.central.aidlservice.BROADCAST_CALLBACK";

	private final Context m_context;
	private final SpeakerStandIn m_speaker;
	private final Set<String> m_clients = new HashSet<String>();
	private String m_connectedAddress = null;

	/** @param speaker the speaker in reach, or null when there is none */
	public ConnectionServiceStandIn(Context context, SpeakerStandIn speaker) {
		m_context = context;
		m_speaker = speaker;
		if (speaker != null)
			speaker.attach(this);
	}

	public synchronized Set<String> getClients() {
		return new HashSet<String>(m_clients);
	}

	private void broadcast(String address, String extra, String value, String type) {
		Intent intent = new Intent(BROADCAST_CALLBACK);
		intent.setPackage(m_context.getPackageName());
		intent.putExtra("ADDRESS", address);
		intent.putExtra(extra, value);
		if (type != null)
			intent.putExtra("TYPE", type);
		m_context.sendBroadcast(intent);
	}

	/** Reports a frame that the speaker sent. */
	void receive(String address, byte[] frame) {
		broadcast(address, "CALLBACK_EVENT", new String(frame, StandardCharsets.ISO_8859_1), "RECEIVED");
	}

	/** Reports that the link to the device timed out. */
	public void timeout(String address, String message) {
		broadcast(address, "CALLBACK_EVENT", message, "TIMEOUT");
	}

	@Override
	public void connect(String address) {
		if (m_speaker != null && m_speaker.address.equals(address)) {
			synchronized (this) {
				m_connectedAddress = address;
			}
			broadcast(address, "CONNECTION_EVENT", "CONNECTED", null);
		} else {
			timeout(address, "connect");
		}
	}

	@Override
	public void disconnect(String address) {
		synchronized (this) {
			if (address.equals(m_connectedAddress))
				m_connectedAddress = null;
		}
		broadcast(address, "CONNECTION_EVENT", "DISCONNECTED", null);
	}

	@Override
	public synchronized boolean isConnected() {
		return m_connectedAddress != null;
	}

	@Override
	public void send(String data, String address) {
		synchronized (this) {
			if (!address.equals(m_connectedAddress)) {
				timeout(address, data);
				return;
			}
		}
		broadcast(address, "CALLBACK_EVENT", data, "SENT");
		for (byte[] reply : m_speaker.answer(data.getBytes(StandardCharsets.ISO_8859_1))) {
			receive(address, reply);
		}
	}

	@Override
	public synchronized void registerClient(String client) {
		m_clients.add(client);
	}

	@Override
	public synchronized void unRegisterClient(String client) {
		m_clients.remove(client);
	}
}

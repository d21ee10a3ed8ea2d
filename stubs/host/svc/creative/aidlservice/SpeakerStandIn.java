/*
 * STAND-IN for the Sound Blaster speaker (a device, not rebuilt here): answers the control
 * protocol's frames ([0x5A, cmd, len, payload]) as the speaker would, from values that it keeps.
 * Used behind ConnectionServiceStandIn by the start command and the tests.
 */
package svc.creative.aidlservice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeakerStandIn {
	/* Feature groups: general, Malcolm effects, hardware, advanced, feature control */
	private static final int FEATURE_GROUPS = 0x01 | 0x02 | 0x04 | 0x08 | 0x10;
	/* Malcolm sub-features: graphic EQ, VoiceFX (0x80, which a test may take away), profiles, mic EQ */
	public static int s_malcolmFeatures = 0x40 | 0x80 | 0x1000 | 0x40000;
	/* Hardware sub-features: audio control, buttons, battery, speaker configuration */
	private static final int HARDWARE_FEATURES = 0x01 | 0x02 | 0x04 | 0x08;
	/* Advanced sub-features: auto-connect, room calibration, LED control */
	private static final int ADVANCED_FEATURES = 0x01 | 0x02 | 0x10;
	/* Room-calibration presets: the factory one, then two that take coefficients (bit 0 set: not customizable) */
	private static final int[] ROOM_PRESETS = { 0x01, 0x02, 0x02 };
	/* Buttons: voice focus, mic mute, noise reduction */
	private static final int BUTTONS = 0x08 | 0x10 | 0x100;
	/* Speaker configurations: headphones, stereo */
	private static final int SPEAKER_CONFIGURATIONS = 0x01 | 0x02;
	/* LED controls: on/off, pulsation, intensity, colour, duration, colour cycle */
	private static final int LED_CONTROLS = 0x3F;
	/* Feature control, read/write: ANC, siren (which needs a reset) */
	private static final int FEATURE_CONTROLS = 0x04 | 0x10;
	private static final int FEATURE_CONTROLS_RESET = 0x10;
	/* Profiles (3-byte infos): playback and record */
	private static final int[][] PROFILES = { { 0x80 | 1, 0x02, 11 }, { 2, 0x40 | 0x02, 11 }, { 3, 0x02, 11 } };
	private static final int[][] RECORD_PROFILES = { { 0x80 | 1, 0x01, 8 }, { 2, 0x01, 8 } };
	/* Audio controls: index | volume 0x40 | mutable 0x80 (| mic 0x800) */
	private static final int[] AUDIO_CONTROLS = { 0x00 | 0x40 | 0x80, 0x01 | 0x40 | 0x80 | 0x800 };

	public final String name;
	public final String address;

	private final Map<Integer, Float> m_params = new HashMap<Integer, Float>();
	private final short[] m_levels = { 20, 10 };
	private final boolean[] m_mutes = { false, false };
	private boolean m_inControl = false;
	private int m_batteryLevel = 80;
	private int m_batteryStatus = 0;
	private int m_buttons = 0;
	private int m_speakerConfiguration = 0x02;
	private final Map<Integer, Integer> m_led = new HashMap<Integer, Integer>();
	private final Map<Integer, byte[]> m_dataStore = new HashMap<Integer, byte[]>();
	private boolean m_autoConnect = true;
	private int m_featureStatus = 0;
	private final int[] m_activeProfile = { 0, 0 };
	private final Map<Integer, Map<Integer, Float>> m_savedProfiles = new HashMap<Integer, Map<Integer, Float>>();
	private volatile long m_sweepEnd = 0;
	private int m_activeRoomPreset = 0;
	private final Map<Integer, byte[]> m_roomCoefficients = new HashMap<Integer, byte[]>();
	private ByteArrayOutputStream m_upload = null;
	private int m_uploadSize, m_uploadPackets, m_uploadPreset, m_uploadChannel;
	private ConnectionServiceStandIn m_service = null;

	public SpeakerStandIn(String name, String address) {
		this.name = name;
		this.address = address;
		m_params.put(key(149, 10), 1f); // VoiceFX on, with the values of its first preset
		for (int id = 11; id <= 18; id++)
			m_params.put(key(149, id), 0.5f);
	}

	void attach(ConnectionServiceStandIn service) {
		m_service = service;
	}

	private static int key(int module, int id) {
		return (module << 8) | id;
	}

	public synchronized float getParam(int module, int id) {
		Float value = m_params.get(key(module, id));
		return value != null ? value : 0f;
	}

	public synchronized boolean isInControl() {
		return m_inControl;
	}

	public synchronized void setBattery(int level, boolean low, boolean charging) {
		m_batteryLevel = level;
		m_batteryStatus = (low ? 1 : 0) | (charging ? 2 : 0);
	}

	public synchronized short getAudioLevel(int index) {
		return m_levels[index];
	}

	public synchronized boolean isMuted(int index) {
		return m_mutes[index];
	}

	public synchronized int getActiveProfile(int type) {
		return m_activeProfile[type];
	}

	/** Whether the speaker is playing the room-calibration sweep tone (its beeps, then the sweep of the set duration). */
	public boolean isPlayingSweep() {
		return System.currentTimeMillis() < m_sweepEnd;
	}

	public synchronized int getActiveRoomPreset() {
		return m_activeRoomPreset;
	}

	/** The room-calibration coefficients that the speaker keeps for a preset, or null. */
	public synchronized byte[] getRoomCoefficients(int preset) {
		return m_roomCoefficients.get(preset);
	}

	/** The speaker changes parameters on its own: keeps them and reports each, as an unasked frame. */
	public void changeParams(int module, int[] ids, float[] values) {
		for (int i = 0; i < ids.length; i++) {
			synchronized (this) {
				m_params.put(key(module, ids[i]), values[i]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(1);
			out.write(0);
			out.write(module);
			out.write(ids[i]);
			putLE32(out, Float.floatToIntBits(values[i]));
			m_service.receive(address, frame(17, out.toByteArray()));
		}
	}

	/** The speaker takes control away from the app. */
	public void revokeControl() {
		synchronized (this) {
			m_inControl = false;
		}
		m_service.receive(address, frame(6, new byte[] { 0 }));
	}

	static byte[] frame(int cmd, byte[] payload) {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = 0x5A;
		frame[1] = (byte) cmd;
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		return frame;
	}

	private static byte[] ack(int cmd) {
		return frame(2, new byte[] { (byte) cmd, 0 });
	}

	private static void putLE16(ByteArrayOutputStream out, int value) {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private static void putLE32(ByteArrayOutputStream out, int value) {
		putLE16(out, value);
		putLE16(out, value >> 16);
	}

	private static byte[] le32(int value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putLE32(out, value);
		return out.toByteArray();
	}

	private static int u(byte b) {
		return b & 0xFF;
	}

	/** Answers one frame from the app; returns the frames that the speaker sends back. */
	public synchronized List<byte[]> answer(byte[] in) {
		List<byte[]> replies = new ArrayList<byte[]>();
		int cmd = u(in[1]);
		int len = u(in[2]);
		byte[] p = new byte[len];
		System.arraycopy(in, 3, p, 0, Math.min(len, in.length - 3));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (cmd) {
		case 1: // protocol version
			replies.add(frame(1, new byte[] { 0, 1 }));
			break;
		case 3: // max payload
			replies.add(frame(3, new byte[] { (byte) 0x80, 0 }));
			break;
		case 5: // feature groups
			replies.add(frame(5, le32(FEATURE_GROUPS)));
			break;
		case 6: // control request (1) or release (0)
			m_inControl = p[0] == 1;
			replies.add(m_inControl ? frame(6, new byte[] { 1 }) : ack(6));
			break;
		case 7: // device id, hardware revision, firmware count
			replies.add(frame(7, new byte[] { 0x01, 0x01, 1, 1 }));
			break;
		case 8: // commit
			replies.add(ack(8));
			break;
		case 16: // Malcolm sub-features
			replies.add(frame(16, le32(s_malcolmFeatures)));
			break;
		case 17: { // get parameters
			int n = u(p[0]);
			out.write(n);
			out.write(0);
			for (int i = 0; i < n; i++) {
				int module = u(p[1 + i * 2]);
				int id = u(p[2 + i * 2]);
				out.write(module);
				out.write(id);
				Float value = m_params.get(key(module, id));
				putLE32(out, Float.floatToIntBits(value != null ? value : 0f));
			}
			replies.add(frame(17, out.toByteArray()));
			break;
		}
		case 18: { // set parameters
			int n = u(p[0]);
			for (int i = 0; i < n; i++) {
				int o = 1 + i * 6;
				int bits = u(p[o + 2]) | u(p[o + 3]) << 8 | u(p[o + 4]) << 16 | u(p[o + 5]) << 24;
				m_params.put(key(u(p[o]), u(p[o + 1])), Float.intBitsToFloat(bits));
			}
			replies.add(ack(18));
			break;
		}
		case 21: // parameter ranges: the defaults
			replies.add(ack(21));
			break;
		case 32: // hardware sub-features
			replies.add(frame(32, le32(HARDWARE_FEATURES)));
			break;
		case 33: // audio controls
			out.write(AUDIO_CONTROLS.length);
			out.write(AUDIO_CONTROLS.length);
			out.write(0);
			out.write(0);
			for (int info : AUDIO_CONTROLS)
				putLE16(out, info);
			replies.add(frame(33, out.toByteArray()));
			break;
		case 34: { // audio level ranges
			int k = u(p[0]);
			out.write(k);
			out.write(0);
			for (int i = 0; i < k; i++) {
				out.write(p[1 + i]);
				putLE16(out, 30);
				putLE16(out, 0);
				putLE16(out, 1);
			}
			replies.add(frame(34, out.toByteArray()));
			break;
		}
		case 35: // audio level: get [1, idx], set [0, idx, lo, hi]
			if (p[0] == 1) {
				out.write(p[1]);
				putLE16(out, m_levels[p[1]]);
				replies.add(frame(35, out.toByteArray()));
			} else {
				m_levels[p[1]] = (short) (u(p[2]) | u(p[3]) << 8);
				replies.add(ack(35));
			}
			break;
		case 36: // mute: get [1, idx], set [0, idx, 0/1]
			if (p[0] == 1) {
				replies.add(frame(36, new byte[] { p[1], (byte) (m_mutes[p[1]] ? 2 : 0) }));
			} else {
				m_mutes[p[1]] = p[2] != 0;
				replies.add(ack(36));
			}
			break;
		case 25: { // profiles of a type: [block | more, type, total, count, infos]
			int[][] profiles = p[0] == 0 ? PROFILES : RECORD_PROFILES;
			out.write(0);
			out.write(p[0]);
			out.write(profiles.length);
			out.write(profiles.length);
			for (int[] info : profiles) {
				out.write(info[0]);
				out.write(info[1]);
				out.write(info[2]);
			}
			replies.add(frame(25, out.toByteArray()));
			break;
		}
		case 26: // active profile: get [1, type], load [0, type, idx]
			if (p[0] == 1) {
				replies.add(frame(26, new byte[] { p[1], (byte) m_activeProfile[p[1]] }));
			} else {
				m_activeProfile[p[1]] = p[2];
				Map<Integer, Float> saved = m_savedProfiles.get(p[1] << 8 | p[2]);
				if (saved != null)
					m_params.putAll(saved);
				replies.add(ack(26));
			}
			break;
		case 28: // save [0, type, idx] or restore [1, type, idx] a profile
			if (p[0] == 0)
				m_savedProfiles.put(p[1] << 8 | p[2], new HashMap<Integer, Float>(m_params));
			else
				m_savedProfiles.remove(p[1] << 8 | p[2]);
			replies.add(ack(28));
			break;
		case 38: // buttons: status support [3], supported [2], state [1], set [0, id, 0/1]
			if (p[0] == 0) {
				int bit = 1 << (p[1] - 1);
				m_buttons = p[2] != 0 ? m_buttons | bit : m_buttons & ~bit;
				replies.add(ack(38));
			} else {
				out.write(p[0]);
				putLE32(out, p[0] == 1 ? m_buttons : BUTTONS);
				replies.add(frame(38, out.toByteArray()));
			}
			break;
		case 41: // speaker configuration: supported [2], current [1], set [0, maskLE32]
			if (p[0] == 0) {
				m_speakerConfiguration = u(p[1]) | u(p[2]) << 8 | u(p[3]) << 16 | u(p[4]) << 24;
				replies.add(ack(41));
			} else {
				out.write(p[0]);
				putLE32(out, p[0] == 1 ? m_speakerConfiguration : SPEAKER_CONFIGURATIONS);
				replies.add(frame(41, out.toByteArray()));
			}
			break;
		case 48: // advanced sub-features
			replies.add(frame(48, le32(ADVANCED_FEATURES)));
			break;
		case 49: // auto-connect: get [1], set [0, 0/1]
			if (p[0] == 1) {
				replies.add(frame(49, new byte[] { (byte) (m_autoConnect ? 1 : 0) }));
			} else {
				m_autoConnect = p[1] != 0;
				replies.add(ack(49));
			}
			break;
		case 57: { // feature control: supported [2], read-only [3], write-only [4], status [1], set [0, feature, 0/1]
			if (p[0] == 0) {
				int bit = 1 << p[1];
				m_featureStatus = p[2] != 0 ? m_featureStatus | bit : m_featureStatus & ~bit;
				replies.add(ack(57));
				break;
			}
			out.write(p[0]);
			putLE32(out, p[0] == 1 ? m_featureStatus : p[0] == 2 ? FEATURE_CONTROLS : 0);
			if (p[0] == 2)
				putLE32(out, FEATURE_CONTROLS_RESET);
			replies.add(frame(57, out.toByteArray()));
			break;
		}
		case 58: { // LED: supported [2], get [1, maskLE32], set [0, maskLE32, dataLE32]
			if (p[0] == 2) {
				out.write(2);
				putLE32(out, LED_CONTROLS);
				replies.add(frame(58, out.toByteArray()));
				break;
			}
			int mask = u(p[1]) | u(p[2]) << 8 | u(p[3]) << 16 | u(p[4]) << 24;
			if (p[0] == 0) {
				m_led.put(mask, u(p[5]) | u(p[6]) << 8 | u(p[7]) << 16 | u(p[8]) << 24);
				replies.add(ack(58));
			} else {
				out.write(1);
				putLE32(out, mask);
				Integer data = m_led.get(mask);
				putLE32(out, data != null ? data : 0);
				replies.add(frame(58, out.toByteArray()));
			}
			break;
		}
		case 81: // data store: get [1, idx], set [0, 0, idx, size, data]
			if (p[0] == 1) {
				byte[] data = m_dataStore.get((int) p[1]);
				if (data == null)
					data = new byte[p[1] == 1 ? 16 : 1];
				out.write(1);
				out.write(0);
				out.write(p[1]);
				out.write(data.length);
				out.write(data, 0, data.length);
				replies.add(frame(81, out.toByteArray()));
			} else {
				byte[] data = new byte[u(p[3])];
				System.arraycopy(p, 4, data, 0, data.length);
				m_dataStore.put((int) p[2], data);
				replies.add(ack(81));
			}
			break;
		case 50: // room-calibration set-up: bounds, frequency-compressed coefficients, 2 channels, no subwoofer, simultaneous sweep, no names
			replies.add(frame(50, new byte[] { 1, 4, 2, 0, 1, 0 }));
			break;
		case 51: { // sweep tone: start [1, channel] or stop [2, channel]; module 73 parameter 1 is its duration in seconds
			Float duration = m_params.get(key(73, 1));
			m_sweepEnd = p[0] == 1 ? System.currentTimeMillis() + 2000 + (long) ((duration != null ? duration : 6f) * 1000) : 0;
			replies.add(frame(51, new byte[] { p[0], p[1] }));
			break;
		}
		case 52: // coefficient upload: [0, sizeLE16, packetsLE16, packet size, preset, channel, checksum]
			if (p[0] == 0) {
				m_upload = new ByteArrayOutputStream();
				m_uploadSize = u(p[1]) | u(p[2]) << 8;
				m_uploadPackets = u(p[3]) | u(p[4]) << 8;
				m_uploadPreset = u(p[6]);
				m_uploadChannel = u(p[7]);
				replies.add(ack(52));
			}
			break;
		case 53: // coefficient packet: [counterLE16, length, data]; when all came, the upload is reported done
			if (m_upload != null) {
				m_upload.write(p, 3, u(p[2]));
				if (m_upload.size() >= m_uploadSize) {
					m_roomCoefficients.put(m_uploadPreset, m_upload.toByteArray());
					m_upload = null;
					replies.add(frame(52, new byte[] { 0, (byte) m_uploadPackets, (byte) (m_uploadPackets >> 8),
							(byte) m_uploadPreset, (byte) m_uploadChannel }));
				}
			}
			break;
		case 54: // presets: info [2], active [1], set active [0, idx]
			if (p[0] == 2) {
				out.write(2);
				out.write(ROOM_PRESETS.length);
				out.write(0);
				out.write(0);
				out.write(0);
				for (int info : ROOM_PRESETS)
					out.write(info);
				replies.add(frame(54, out.toByteArray()));
			} else if (p[0] == 1) {
				replies.add(frame(54, new byte[] { 1, (byte) m_activeRoomPreset }));
			} else {
				m_activeRoomPreset = p[1];
				replies.add(ack(54));
			}
			break;
		case 39: // battery level: range [2] or level [1]
			if (p[0] == 2)
				replies.add(frame(39, new byte[] { 2, 100, 5, 1 }));
			else
				replies.add(frame(39, new byte[] { 1, (byte) m_batteryLevel }));
			break;
		case 40: // battery status: supported [2] or current [1]
			out.write(p[0]);
			putLE32(out, p[0] == 2 ? 3 : m_batteryStatus);
			replies.add(frame(40, out.toByteArray()));
			break;
		default:
			break;
		}
		return replies;
	}
}

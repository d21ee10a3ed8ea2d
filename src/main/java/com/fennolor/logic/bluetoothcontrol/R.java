package com.fennolor.logic.bluetoothcontrol;

public final class R
{
	public static final class string
	{
		public static final int msg_connect_fail=2130968580;
		public static final int msg_disconnect_fail=2130968581;
		public static final int msg_pairing_fail=2130968582;
		public static final int msg_unpairing_fail=2130968583;
		public static final int no_tts_toast=2130968596;
		public static final int user_triggered_msg=2130968595;
	}
}

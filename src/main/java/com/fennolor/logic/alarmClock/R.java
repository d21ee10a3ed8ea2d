package com.fennolor.logic.alarmClock;

public final class R
{
	public static final class string
	{
		public static final int	msg_connect_fail = 2130968580;
		public static final int	msg_disconnect_fail = 2130968581;
		public static final int	msg_pairing_fail = 2130968582;
		public static final int	msg_unpairing_fail = 2130968583;		
	}
}

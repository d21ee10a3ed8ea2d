package com.fennolor.logic.resource;

//TODO: remove app specific ids

public final class R {
public static final class string {
	
	public final static int msg_detect = 2130968585;
	public final static int msg_error=2130968590;
	public final static int msg_highBandwidth= 2130968588;
	public final static int msg_init= 2130968584;
	public final static int msg_lowBandwidth=2130968587;
	public final static int msg_token=2130968586;
	public final static int title_error=2130968589;
	
}
public static final class layout {
	public static final int main=2130903044;
}

public static final class drawable {
	public static final int ic_launcher=2130837522;
}}

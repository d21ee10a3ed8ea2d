/*
 * Holds fixed notification ids, such as the battery-status one.
 */
package com.fennolor.lib.utility;

public class CtUtilityIDGenerator {

	public static final int NOTIFICATION_ID_BATTERY_STATUS = 1001;
}

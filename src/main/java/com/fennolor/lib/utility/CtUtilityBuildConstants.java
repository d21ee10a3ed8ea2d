/*
 * Holds mutable static build flags; ENABLE_ERROR_SIMULATION is read by
 * CtUtilityErrorSim.isErrorSimulationEnabled.
 */
package com.fennolor.lib.utility;

public class CtUtilityBuildConstants {

	public static boolean ENABLE_ERROR_SIMULATION = false;
	public static boolean IS_CBS_BUILD = true;
	public static boolean ENABLE_FULL_LOGGING = false;

	public static boolean IS_OFFICIAL_BUILD = true;

}

/*
 * Names the simulated error events and reports whether simulation is on by reading the
 * ENABLE_ERROR_SIMULATION flag in CtUtilityBuildConstants.
 */
package com.fennolor.lib.utility;

public class CtUtilityErrorSim {
    public static final String TAG_SIM_ERROR = "ErrorSimulated_";

    public enum SIMULATED_ERROR_EVENT
    {
        ERROR_SIMULATE_SOUNDCORE_NO_ACTIVE_DEVICE_DETECTED,
        ERROR_SIMULATE_SOUNDCORE_INCORRECT_ACTIVE_DEVICE_DETECTED,
    }

    public static boolean isErrorSimulationEnabled() {
        return CtUtilityBuildConstants.ENABLE_ERROR_SIMULATION;
    }
}

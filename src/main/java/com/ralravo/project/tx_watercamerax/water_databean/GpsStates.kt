package com.ralravo.project.tx_watercamerax.water_databean

/** One satellite of a GPS status report. */
data class GpsStates(
    val azimuth: Float,
    val elevation: Float,
    val prn: Int,
    val snr: Float,
    val hasAlmanac: Boolean,
    val hasEphemeris: Boolean,
    val usedInFix: Boolean
)

/*
 * Callback contract through which a caller receives each new Location.
 */
package com.ralravo.project.tx_location

import android.location.Location

interface LocationCallback {
  fun onLocationChanged(location: Location)
}

package com.velvaza.utils.location;

import android.location.Location;

/**
 * Receives the device location once it is known.
 */
public interface LocationUpdateListener {
    void onLocationUpdate(Location location);
}

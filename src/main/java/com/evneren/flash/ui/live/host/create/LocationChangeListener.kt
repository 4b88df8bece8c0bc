/*
 * Passes the latitude and longitude of each non-null location update to the view model's
 * getCityName; provider status and enable or disable callbacks do nothing.
 */
package com.evneren.flash.ui.live.host.create

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationChangeListener(private val viewModel: LiveCreateViewModel) : LocationListener {

    override fun onLocationChanged(location: Location?) {
        // A null update is dropped without any call to the view model.
        if (location != null) {
            viewModel.getCityName(location.latitude, location.longitude)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }
}

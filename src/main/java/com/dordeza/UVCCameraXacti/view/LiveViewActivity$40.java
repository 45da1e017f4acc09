/*
 * Location callback that stores each reported fix on the activity as latitude and longitude
 * strings plus a formatted time. It forwards the coordinates to the WebRtc singleton, and while
 * recording it appends a GPS record to gpsPath.
 */
package com.dordeza.UVCCameraXacti.view;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;

import java.text.SimpleDateFormat;
import java.util.Locale;

class LiveViewActivity$40 extends LocationCallback {
    final LiveViewActivity activity;

    LiveViewActivity$40(final LiveViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void onLocationResult(final LocationResult locationResult) {
        // When one result holds several locations, the fields end up on the last one, but
        // appendGps runs once per location.
        for (final Location location : locationResult.getLocations()) {
            this.activity.mLatitude = String.valueOf(location.getLatitude());
            this.activity.mLongitude = String.valueOf(location.getLongitude());
            WebRtc.Companion.getInstance().setLocation(this.activity.mLatitude, this.activity.mLongitude);
            // The time is formatted with the device's default locale and time zone.
            this.activity.mGpstime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(location.getTime());
            if (this.activity.isRecording) {
                this.activity.appendGps(this.activity.gpsPath);
            }
        }
    }
}

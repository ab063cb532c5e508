// Stand-in for Google Play services' fused location client; not the real library. It answers with the
// fixed test location of the setting "stub.location" ("latitude,longitude"), once, on the given looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class FusedLocationProviderClient {

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String[] latLng = System.getProperty("stub.location", "28.6139,77.2090").split(",");
        final Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationResult(new LocationResult(location));
            }
        });
    }

    public void removeLocationUpdates(LocationCallback callback) {
    }
}

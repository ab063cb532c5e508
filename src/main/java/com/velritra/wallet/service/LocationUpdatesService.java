/*
 * Bound service that wraps the fused location client. A client binds, reaches the service through
 * LocationBinder, then calls requestLocationUpdates to start and removeLocationUpdates to stop.
 * Each result goes out as a local broadcast with the latest Location, so receivers must register
 * with LocalBroadcastManager for ACTION_BROADCAST.
 */
package com.velritra.wallet.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Bound by RegisterActivity: asks for location updates and broadcasts each location locally.
 */
public class LocationUpdatesService extends Service {
    /**
     * Shared prefix for the action and extra names below; senders and receivers must use these
     * exact strings.
     */
    static final String PACKAGE_NAME = "com.velritra.wallet.service.locationupdatesforegroundservice";
    static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    private final IBinder binder = new LocationBinder();
    private FusedLocationProviderClient locationClient;

    /**
     * Kept as one field so that the same callback object reaches removeLocationUpdates; passing a
     * new instance would not stop the updates.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            Intent intent = new Intent(ACTION_BROADCAST);
            intent.putExtra(EXTRA_LOCATION, location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    public class LocationBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void requestLocationUpdates() {
        // Uses LocationRequest defaults, and callbacks are delivered on the looper of the thread
        // that calls this.
        locationClient.requestLocationUpdates(new LocationRequest(), locationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }
}

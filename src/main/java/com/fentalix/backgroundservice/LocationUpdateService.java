package com.fentalix.backgroundservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import java.util.Observable;

/**
 * Follows the device location (GPS and network providers), keeps the newest fix, tells the
 * location observers and broadcasts it as "locationBroadcaste" with "loc" = "lat,lng".
 */
public class LocationUpdateService extends Service implements LocationListener {
    private final IBinder binder = new LocalBinder();
    private final LocationObservable locationObservable = new LocationObservable();
    private LocationManager locationManager;
    private Location lastLocation;

    public class LocalBinder extends Binder {
        public LocationUpdateService getService() {
            return LocationUpdateService.this;
        }
    }

    static class LocationObservable extends Observable {
        void publish(Location location) {
            setChanged();
            notifyObservers(location);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    /** Nothing is requested without a location permission; the next read tries again. */
    public void startLocationUpdates() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) lastLocation = known;
            locationManager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) locationManager.removeUpdates(this);
        locationManager = null;
    }

    public Location getLastLocation() {
        if (locationManager == null) startLocationUpdates();
        return lastLocation;
    }

    public Observable getLocationObservable() {
        return locationObservable;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        locationObservable.publish(location);
        sendBroadcast(new Intent("locationBroadcaste").setPackage(getPackageName())
                .putExtra("loc", location.getLatitude() + "," + location.getLongitude()));
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

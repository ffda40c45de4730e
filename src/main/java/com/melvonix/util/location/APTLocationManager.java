/*
 * Wraps the platform LocationManager as a process-wide singleton that runs one location request at
 * a time. getUserLocation first cancels any earlier request and checks the provider. It then
 * registers a listener on the main looper and posts a timeout on a main-thread Handler. Fixes pass
 * a rate filter before they reach the caller's listener, and a disabled provider or the timeout
 * goes to onError. onError does not end the updates; only stopLocationUpdates removes both the
 * updates and the pending timeout.
 */
package com.melvonix.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Location fixes from the platform's LocationManager.
 */
public class APTLocationManager {

    /**
     * Built on the first getInstance call; the contexts given to later calls are ignored.
     */
    private static APTLocationManager sInstance;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationListener mLocationListener;
    /**
     * The pending timeout of the current request, removed on the first fix and by
     * stopLocationUpdates.
     */
    private Runnable mTimeout;

    private APTLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static APTLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new APTLocationManager(context);
        }
        return sInstance;
    }

    public static boolean isLocationEnabled(Context context) {
        // This uses the given context directly and returns true when either the GPS or the network
        // provider is on.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * ConnectionResult.SUCCESS when Play services are there, else their error code.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Requests updates from the provider, at most one every fastestIntervalMillis. A provider that
     * is off or missing, or no fix within timeoutMillis, goes to onError. The priority is Play
     * services' and has no part in the platform's request.
     */
    public void getUserLocation(String provider, int priority, final long fastestIntervalMillis, long intervalMillis,
                                long timeoutMillis, float smallestDisplacementMeters, final OnLocationChangedListener listener) {
        stopLocationUpdates();
        // A provider name unknown to this device, or a provider that is switched off, fails at
        // once with no listener registered, so stopLocationUpdates has nothing to remove.
        if (!mLocationManager.getAllProviders().contains(provider) || !mLocationManager.isProviderEnabled(provider)) {
            listener.onError(new Exception("ProviderNotAvailable: " + provider));
            return;
        }

        mLocationListener = new LocationListener() {
            // Time of the last fix passed on, starting at 0, so the first fix passes whenever its
            // timestamp is at least fastestIntervalMillis.
            private long mLastFixTime;

            @Override
            public void onLocationChanged(Location location) {
                // Any fix cancels the timeout, even one filtered out below, so the timeout only
                // covers the wait for the first fix.
                mHandler.removeCallbacks(mTimeout);
                // Example with fastestIntervalMillis 5000: after a fix at time t, one at t+3000 is
                // dropped and one at t+6000 passes, because the gap is measured from the last fix
                // passed on.
                if (location.getTime() - mLastFixTime >= fastestIntervalMillis) {
                    mLastFixTime = location.getTime();
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // The updates stay registered after this error.
                listener.onError(new Exception("ProviderNotAvailable: " + provider));
            }
        };
        mTimeout = new Runnable() {
            @Override
            public void run() {
                // Runs once on the main thread, timeoutMillis after the request.
                listener.onError(new Exception("No location fix in time"));
            }
        };
        // Delivering on the main looper puts the fixes, the provider error and the timeout on the
        // Handler's thread, so the listener's callbacks do not overlap.
        mLocationManager.requestLocationUpdates(provider, intervalMillis, smallestDisplacementMeters, mLocationListener, Looper.getMainLooper());
        mHandler.postDelayed(mTimeout, timeoutMillis);
    }

    public void stopLocationUpdates() {
        // Does nothing when no request is running, so calling it twice is harmless.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mHandler.removeCallbacks(mTimeout);
            mLocationListener = null;
        }
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);

        void onError(Exception e);
    }
}

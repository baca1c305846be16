/*
 * Returns the last location cached by the first enabled provider, checking "network" before "gps".
 * At the same time it asks for one fresh fix, which arrives later through LocationCallback. The
 * returned value can be stale or null even when the callback still fires, so callers have to
 * handle both.
 */
package app.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public abstract class LocationHelper {
    public static Location getLastKnownLocation(Context context, final LocationCallback locationCallback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider checks only decide which cached location is returned. The single update
        // below is matched by Criteria, so the framework chooses the provider for it.
        if (locationManager.isProviderEnabled("network")) {
            Criteria criteria = new Criteria();
            // 2 is Criteria.ACCURACY_COARSE.
            criteria.setAccuracy(2);
            try {
                Location lastKnownLocation = locationManager.getLastKnownLocation("network");
                // The null looper delivers onLocationChanged on the calling thread's looper, so
                // this method must be called from a thread that has one.
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override // android.location.LocationListener
                    public void onLocationChanged(Location location) {
                        locationCallback.onLocationReceived(location);
                    }

                    @Override // android.location.LocationListener
                    public void onProviderDisabled(String str) {
                    }

                    @Override // android.location.LocationListener
                    public void onProviderEnabled(String str) {
                    }

                    @Override // android.location.LocationListener
                    public void onStatusChanged(String str, int status, Bundle bundle) {
                    }
                }, null);
                // Returned before the fresh fix arrives; it is null when the provider has no
                // cached location.
                return lastKnownLocation;
            } catch (SecurityException e) {
                // Without location permission, null is returned, no update is requested and the
                // callback never fires.
                return null;
            }
        } else if (locationManager.isProviderEnabled("gps")) {
            // Same steps as the network branch, used only when network location is off.
            Criteria criteria2 = new Criteria();
            criteria2.setAccuracy(2);
            try {
                Location lastKnownLocation2 = locationManager.getLastKnownLocation("gps");
                locationManager.requestSingleUpdate(criteria2, new LocationListener() {
                    @Override // android.location.LocationListener
                    public void onLocationChanged(Location location) {
                        locationCallback.onLocationReceived(location);
                    }

                    @Override // android.location.LocationListener
                    public void onProviderDisabled(String str) {
                    }

                    @Override // android.location.LocationListener
                    public void onProviderEnabled(String str) {
                    }

                    @Override // android.location.LocationListener
                    public void onStatusChanged(String str, int status, Bundle bundle) {
                    }
                }, null);
                return lastKnownLocation2;
            } catch (SecurityException e) {
                return null;
            }
        } else {
            // With both providers off, the callback is never called.
            return null;
        }
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }
}

/*
 * Reads a one-shot device position from the network or GPS provider at construction and exposes
 * its coordinates. getLocation records which providers are switched on, registers this object for
 * updates, and copies the provider's last known fix into latitude and longitude. The network
 * provider is tried first, and GPS only when no fix came from it. The update callbacks are empty,
 * so the stored values change only when getLocation is called again.
 */
package com.tortanor.app.request;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service implements LocationListener {
  private final Context context;
  boolean gpsEnabled = false;
  boolean networkEnabled = false;
  boolean locationAvailable = false;
  Location lastLocation;
  double latitude;
  double longitude;

  protected LocationManager locationManager;

  /**
   * Used as a plain object built with a caller's Context, and the constructor performs the first
   * lookup at once.
   */
  public LocationService(Context context) { 
    this.context = context;
    getLocation();
  }

  /**
   * Returns the stored fix, which is still null after the first call when no provider is on or
   * none has a last known fix. Any exception, such as a SecurityException without location
   * permission, is printed and swallowed.
   */
  public Location getLocation() {
    try {
      locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
      gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      if (gpsEnabled || networkEnabled) {
        // This flag only means a provider is switched on, not that a fix was found.
        locationAvailable = true;
        if (networkEnabled) {
          // Updates are requested at most every 120000 ms (1000 * 60 * 2, two minutes) and after
          // 1000 metres of movement, with this object as the listener.
          locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000 * 60 * 2,  1000, this);
          if (locationManager != null) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
              latitude = lastLocation.getLatitude();
              longitude = lastLocation.getLongitude();
            }
          }
        }
        if (gpsEnabled) {
          // GPS is consulted only when no fix is stored yet, so on a later call an earlier network
          // fix also skips it.
          if(lastLocation == null) {
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000 * 60 * 2, 1000, this);
            if (locationManager != null) {
              lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
              if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return lastLocation;
  }

  /**
   * Re-reads from lastLocation when one exists; otherwise returns the last copied value, which is
   * 0.0 if none was ever set.
   */
  public double getLatitude() {
    if(lastLocation != null) {
      latitude = lastLocation.getLatitude();
    } 
    return latitude;
  }

  public double getLongitude() {
    if(lastLocation != null) {
      longitude = lastLocation.getLongitude();
    } 
    return longitude;
  }

  public boolean canGetLocation() {
    return locationAvailable;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; returning null refuses every bind request.
    return null;
  }

  @Override
  public void onLocationChanged(Location location) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }
}

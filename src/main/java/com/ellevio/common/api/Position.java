/*
 * Reads the device's last known location on request and keeps its coordinates in static fields
 * that every instance shares. On API 23 and above it first checks location permission; when
 * neither fine nor coarse access is granted, it reports this through the LocationChange callback
 * and returns null. Otherwise it reads the network provider's last fix and falls back to GPS. Any
 * exception is logged and also yields null.
 */
package com.ellevio.common.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ellevio.common.MzLog;

public class Position {
    /**
     * lat and lon hold the last non-null fix read by any instance. They stay 0.0 until one is read
     * and keep their old values when a later request finds nothing.
     */
    public static double lat = 0.0;
    public static double lon = 0.0;
    /**
     * Replaced on every request and called only when both permissions are missing.
     */
    public LocationChange locationChange;
    private Context context;
    private LocationManager locationManager;
    private Location location;


    /**
     * Returns the chosen fix, or null in four cases: permission is missing (after the callback),
     * both providers are disabled, neither provider has a last-known fix, or an exception occurs.
     * A null lc with missing permission throws inside the try, so it is logged and null is
     * returned.
     */
    public Location request(Context _context, LocationChange lc) {
        MzLog.d("########################################");
        MzLog.d("# Position : request");
        try {
            context = _context;
            locationChange = lc;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both permissions must be denied to stop here, so a grant of either one is enough
                // to go on. Below API 23 no runtime check is made.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MzLog.d("Position : not permission");
                    locationChange.onPermissionSetting();
                    return null;
                }
            }

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // GPS 정보 가져오기
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 현재 네트워크 상태 값 알아오기
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // When both providers are off, no callback is made, so the caller sees the same null
            // as for "no fix".
            if (!isGPSEnabled && !isNetworkEnabled) {
                MzLog.d("########################################");
                return null;
            } else {
                // The network provider is read first; GPS is only a fallback. A fix from an earlier
                // call is dropped, so each call reads the providers again.
                location = null;
                if (isNetworkEnabled) {
                    MzLog.d("# Position : request ->isNetworkEnabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // setLocation copies only a non-null fix, so the static coordinates are
                        // left alone when the provider has none.
                        setLocation();
                    }
                    else{
                        MzLog.d("# locationManager is null");
                    }
                }

                if (isGPSEnabled) {
                    MzLog.d("# Position : request ->isGPSEnabled");
                    // GPS is read only when the network provider gave no location.
                    if (location == null) {
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            setLocation();
                        }
                        else{
                            MzLog.d("# locationManager is null");

                        }
                    }
                }

            }
            MzLog.d("########################################");
            // For example, if the network provider returns null and GPS is enabled with a cached
            // fix, the GPS fix is stored and returned.
            return location;
        }catch (Exception e){
            MzLog.d("Location request : " + Log.getStackTraceString(e));

        }
        return null;

    }

    /**
     * Only logs and checks permissions; in every case it returns without touching locationManager,
     * location or the coordinates.
     */
    public void stopUsingGPS() {
        MzLog.d("########################################");
        MzLog.d("# Position : stopUsingGPS");
        MzLog.d("########################################");

        // context is set only by request, so before the first request this returns at once.
        if (context == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                MzLog.d("Position : not permission");
                return;
            }
        }
    }

    private void setLocation() {
        MzLog.d("########################################");
        MzLog.d("# Position : setLocation");
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            MzLog.d("# Position : getLatitude : " + lat);
            MzLog.d("# Position : getLongitude : " + lon);
        }
        MzLog.d("########################################");
    }


    /**
     * Its single method is called by request when neither location permission is granted.
     */
    public interface LocationChange {
        void onPermissionSetting();

    }
}

/*
 * Finds the device position by GPS or by cell tower and keeps it in lat/lng, which start at 0.0
 * and keep their old values when a lookup fails. The GPS path reads the last known fix and
 * registers the context as the update listener, so the context passed in must implement
 * LocationListener. The cell path reads the serving cell's ids, passes them to
 * PubStaticUtil.getGpsInfo and parses coordinates from the returned text.
 */
package com.ixvelor.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.ixvelor.helper.PubStaticUtil;

public class LocationService {
    LocationManager locationManager;
    private double lat = 0.0;
    private double lng = 0.0;
    Context ctx;

    public LocationService(Context ctx) {
        this.ctx = ctx;
        locationManager = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean checkGpsOpen() {
        boolean isOpen = false;
        if (locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOpen = true;
        } else {
            Log.v("LocationService", "未打开GPS定位");
        }
        return isOpen;
    }


    /**
     * A null fix leaves lat/lng unchanged, so the values alone cannot show whether this read
     * failed.
     */
    private void updateToNewLocation(Location location) {
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            Log.v("LocationService", "维度：" + lat + "\n经度" + lng);
        } else {
            Log.v("LocationService", "无法获取地理信息");
        }
    }

    public void stopLocationGps() {
        locationManager.removeUpdates((LocationListener) ctx);
    }

    public boolean startLocationGps() {
        boolean isOpen = false;
        if (!checkGpsOpen()) {
            return isOpen;
        }
        // Read before registering; it is null when GPS has no stored fix, and then only the log
        // line differs.
        Location location = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Updates come at most every 10000 ms and after at least 1 metre of movement, and go to
        // the context's listener methods, not to updateToNewLocation.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 10000, 1,
                (LocationListener) ctx);
        updateToNewLocation(location);
        isOpen = true;
        return isOpen;

    }

    /**
     * Sleeps about one second after asking for a fresh cell location, so it should not run on the
     * UI thread.
     */
    public boolean getLocalNet() {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();
        CellLocation cell = tm.getCellLocation();
        String bid;
        String nid;
        String sid;
        String radio;
        if (cell instanceof GsmCellLocation) {
            GsmCellLocation.requestLocationUpdate();
            try {
                Thread.sleep(1000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GsmCellLocation gcl = (GsmCellLocation) cell;
            bid = String.valueOf(gcl.getCid());
            nid = String.valueOf(gcl.getLac());
            // GSM gives no system id, so a fixed "0" fills that slot.
            sid = "0";
            radio = "GSM";
        } else if (cell instanceof CdmaCellLocation) {
            CdmaCellLocation.requestLocationUpdate();
            try {
                Thread.sleep(1000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CdmaCellLocation ccl = (CdmaCellLocation) cell;
            bid = String.valueOf(ccl.getBaseStationId());
            nid = String.valueOf(ccl.getNetworkId());
            sid = String.valueOf(ccl.getSystemId());
            radio = "cdma";
        } else {
            Log.v("LocationService", "获取基站信息失败");
            return false;
        }
        String gps_data = PubStaticUtil.getGpsInfo(bid,nid,sid, imei,
                imsi, radio);        
        String[] pos = PubStaticUtil.parseData(gps_data);
        // Latitude comes from index 2 and longitude from index 1; non-numeric text there makes
        // Double.valueOf throw, and nothing here catches it.
        if (pos[2]!=null&&pos[1]!=null) {
        	lat = Double.valueOf(pos[2]);
            lng = Double.valueOf(pos[1]);
            Log.v("LocationService", "获取位置信息成功：" + lat + "|" + lng);
            return true;
		}else{
			Log.v("LocationService", "获取位置信息失败");
            return false;
		}
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

}

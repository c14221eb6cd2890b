/*
 * Shares one static location client across all subclasses. The first onCreate builds it with
 * high-accuracy, address-resolving options and a no-op default listener, and each activity then
 * registers the listener its subclass supplies. Locating starts on every resume, and on destroy
 * the activity's listener is removed and the default one is registered again. stopLocating() drops
 * the client, so it is rebuilt only on the next onCreate.
 */
package com.pelneren.tytraffic.activity;

import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;







public abstract class LocationActivity extends BaseActivity {


    /**
     * Per-instance listener from createLocationListener(); the same object has to be passed at
     * register and at unregister time.
     */
    protected BDLocationListener mLocationListener;

    /**
     * Static, so all subclasses share this client and its registered listeners until
     * stopLocating() sets it to null.
     */
    static LocationClient mLocationClient;

    static BDLocationListener defaultLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocationClient();
        mLocationListener = createLocationListener();
        registerLocationListener(mLocationListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocating();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unRegisterLocationListener(mLocationListener);
        super.onDestroy();
    }

    public abstract BDLocationListener createLocationListener();

    /**
     * Builds the client only when none exists, so later activities reuse its options and
     * listeners.
     */
    private static void initLocationClient() {
        if (mLocationClient == null) {
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            option.setCoorType("bd09ll");

            option.setScanSpan(5000);

            option.setProdName(MyApplication.getInstance().getString(R.string.baidu_location_prod_name));

            option.setIsNeedAddress(true);

            initBDLocationListener();
            mLocationClient = new LocationClient(MyApplication.getInstance(),
                    option);
            mLocationClient
                    .registerLocationListener(defaultLocationListener);
        }

    }

    private static void initBDLocationListener() {
        if (defaultLocationListener == null) {
            defaultLocationListener = new BDLocationListener() {

                @Override
                public void onReceivePoi(BDLocation arg0) {

                }

                @Override
                public void onReceiveLocation(BDLocation arg0) {

                }
            };
        }
    }

    /**
     * Does nothing after stopLocating() until an onCreate recreates the client.
     */
    public static void startLocating() {
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    public static void stopLocating() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * When the client is missing or stopped, this only logs and does not start it.
     */
    public static void requestLocation() {
        if (mLocationClient == null || !mLocationClient.isStarted()) {
            Log.d("LocSDK3", "locClient is null or not started");
        } else
            mLocationClient.requestLocation();
    }

    public void unRegisterLocationListener() {
        unRegisterLocationListener(mLocationListener);
    }


    public static void registerLocationListener(BDLocationListener listener) {
        if (null != listener && null != mLocationClient) {
            mLocationClient.registerLocationListener(listener);
        }
    }

    /**
     * Registers the default listener again after removing the given one; with no client, nothing
     * happens.
     */
    public static void unRegisterLocationListener(BDLocationListener listener) {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(listener);
            mLocationClient
                    .registerLocationListener(defaultLocationListener);
        }
    }

    /**
     * Returns a Graphic holding a circle of the given radius around circleCentr, drawn as a
     * surface in the given color.
     */
    public static Graphic drawCircle(int color, GeoPoint circleCentr,
                                     int radius) {
        Geometry circleGeometry = new Geometry();
        circleGeometry.setCircle(circleCentr, radius);
        Symbol circleSymbol = new Symbol();
        Symbol.Color circleColor = circleSymbol.new Color(color);

        circleSymbol.setSurface(circleColor, 1, 3);
        return new Graphic(circleGeometry, circleSymbol);
    }
}

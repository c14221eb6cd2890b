// Part of a plain stand-in for the Baidu location SDK (stubs/baidu): reports the Android host's last
// known location (the newest over LocationManager's enabled providers, set on a phone by its GPS)
// to the registered listeners on the main thread: after start(), every scan span of at least
// 1000 ms until stop(), and after each requestLocation().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.Places;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final LocationClientOption option;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable once = this::report;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context;
		this.option = option;
	}

	/** A listener registered twice is kept once. */
	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		handler.post(once);
		return 0;
	}

	private void report() {
		if (!started)
			return;
		BDLocation location = locate();
		// A listener may unregister itself while it is told.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null)
			return null;
		String city = null;
		if (option.needAddress) {
			MKPoiInfo place = Places.nearest(new GeoPoint((int) Math.round(best.getLatitude() * 1e6),
					(int) Math.round(best.getLongitude() * 1e6)));
			city = place == null ? null : place.city;
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getBearing(), city);
	}
}

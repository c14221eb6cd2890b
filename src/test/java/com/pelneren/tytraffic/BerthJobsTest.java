package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.LocationActivity;
import com.pelneren.tytraffic.activity.NearBerthActivity;
import com.pelneren.tytraffic.activity.NearStationActivity;
import com.pelneren.tytraffic.activity.OtherCityStationActivity;
import com.pelneren.tytraffic.util.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.TrafficService;

/** Parking lots and petrol stations near the phone. */
@RunWith(AppTestRunner.class)
public class BerthJobsTest {
	/**
	 * The number the login stored. Records must carry it, and the screen's log line must not.
	 */
	private static final String PHONE = "13305710001";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		// a new process has no location client yet; the login stored the phone's number
		LocationActivity.stopLocating();
		// commit, not apply, so the number is stored before any screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("client", 0).edit()
				.putString(HangZhouTong.PHONE_NUMBER, PHONE).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void stationComesBackFromABundle() throws Exception {
		Bundle out = new Bundle();
		// A round trip through a Parcel, as a Bundle goes between processes.
		out.putParcelable("station", new Station("武林广场地下停车场", "体育场路", "30.2720", "120.1640"));
		Parcel parcel = Parcel.obtain();
		out.writeToParcel(parcel, 0);
		// Rewound so reading starts at the first byte written.
		parcel.setDataPosition(0);
		// Station's class loader lets the Bundle rebuild the Station.
		Bundle in = parcel.readBundle(Station.class.getClassLoader());
		assertEquals("武林广场地下停车场", ((Station) in.getParcelable("station")).getName());
		parcel.recycle();
	}

	@Test
	public void parkingLotsNearbyAreListedNearestFirstWithTheirStateAndShownOnTheMap() throws Exception {
		NearBerthActivity a = start(NearBerthActivity.class);
		// The rows are ordered nearest first, each with its state in brackets.
		assertEquals("武林广场地下停车场 (空) 245m|少年宫停车场 (挤) 393m|杭州大厦停车场 (满) 451m|",
				rows(a, R.id.near_berth_list, R.id.near_berth_name, R.id.near_berth_level, R.id.near_berth_distans));
		assertEquals("附近有3个停车场", text(a, R.id.near_berth_dist_text));

		a.findViewById(R.id.near_change_berth_btn).performClick();
		assertEquals("列表显示", text(a, R.id.near_change_berth_btn_text));
		// The first busy lot is the full one, whose popup the lines below check.
		tap(a, R.id.inter_berth_map_view, a.busyBerthList.get(0).getLocation());
		assertEquals("杭州大厦停车场", text(a, R.id.map_pop_text1));
		assertEquals("地址:下城区武林广场21号", text(a, R.id.map_pop_text2));
		assertEquals("(满)", text(a, R.id.map_pop_typeText));
		// A full lot's state is shown in red.
		assertEquals(a.getResources().getColor(R.color.red),
				((TextView) a.findViewById(R.id.map_pop_typeText)).getCurrentTextColor());
	}

	@Test
	public void petrolStationsNearbyAreListedAndATappedOneIsRecorded() throws Exception {
		NearStationActivity a = start(NearStationActivity.class);
		assertEquals("体育场路加油站 地址:下城区体育场路200号 426m|",
				rows(a, R.id.near_station_list, R.id.near_station_name, R.id.near_station_add, R.id.near_station_distans));

		a.findViewById(R.id.near_change_station_btn).performClick();
		// GeoPoint takes microdegrees, so 30277000 is 30.277°.
		tap(a, R.id.inter_station_map_view, new GeoPoint(30277000, 120158000));
		assertEquals("体育场路加油站", text(a, R.id.map_pop_text1));
		assertRecorded("体育场路加油站");
	}

	@Test
	public void anotherCitysStationsComeFromThePoiSearchWithTheRadiusGrownUntilOneIsFound() throws Exception {
		OtherCityStationActivity a = start(OtherCityStationActivity.class);
		// the second is the search's eleventh station, alone on its last page
		assertEquals("环城北路加油站 地址:下城区环城北路88号 1545m|湖墅南路加油站 地址:拱墅区湖墅南路300号 1803m|",
				rows(a, R.id.near_station_list, R.id.near_station_name, R.id.near_station_add, R.id.near_station_distans));
		// The radius grew until a station was found and stopped at 2000m.
		assertEquals("附近2000m内，搜索到2个加油站", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.near_change_station_btn).performClick();
		tap(a, R.id.inter_station_map_view, new GeoPoint(30279100, 120170100));
		assertRecorded("环城北路加油站");
	}

	@Test
	public void aWiderRadiusAsksAgainAndListsOnlyTheLotsInsideIt() throws Exception {
		NearBerthActivity a = start(NearBerthActivity.class);
		ListView list = (ListView) a.findViewById(R.id.near_berth_list);
		a.findViewById(R.id.near_radio_all).performClick();
		// The wider query answers in its own time, so the wait is for the row count to leave 3.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() != 3, 10000));
		assertEquals("全城", text(a, R.id.near_berth_value));
		assertEquals("附近有7个停车场", text(a, R.id.near_berth_dist_text));
		String rows = rows(a, R.id.near_berth_list, R.id.near_berth_name, R.id.near_berth_distans);
		// Only the tail is fixed: the two farthest lots, the last at 8659m.
		assertTrue(rows, rows.endsWith("|西溪湿地停车场 3499m|六和塔停车场 8659m|"));
	}

	@Test
	public void noLotNearbySaysSo() throws Exception {
		// A fix with no lot inside the default 500m.
		AppHost.setLocation(30.3600, 120.0500);
		NearBerthActivity a = start(NearBerthActivity.class);
		assertEquals("", rows(a, R.id.near_berth_list, R.id.near_berth_name));
		assertEquals("附近500m内没有停车场", text(a, R.id.near_no_berth_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.near_no_berth_text).getVisibility());
	}

	@Test
	public void aSecondVisitStartsOnTheListAndItsToggleShowsTheMap() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearBerthActivity.class);
		Activity first = AppHost.start(intent);
		first.findViewById(R.id.near_change_berth_btn).performClick();
		// Left showing the map, yet the next visit starts on the list again.
		first.finish();

		Activity second = AppHost.start(intent);
		second.findViewById(R.id.near_change_berth_btn).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.near_berth_map).getVisibility());
		assertEquals("列表显示", text(second, R.id.near_change_berth_btn_text));
	}

	@Test
	public void aRadiusPickedBeforeAnyFixAsksForTheLocation() throws Exception {
		noFix();
		NearBerthActivity berth = start(NearBerthActivity.class);
		berth.findViewById(R.id.near_radio1000).performClick();
		AppHost.idleFor(500);
		assertEquals("定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// After the failure, the loading view is hidden and the add button can be used again.
		assertEquals(View.GONE, berth.findViewById(R.id.near_berth_loading).getVisibility());
		assertTrue(berth.findViewById(R.id.near_berth_add_btn).isEnabled());
	}

	@Test
	public void aStationRadiusPickedBeforeAnyFixAsksForTheLocation() throws Exception {
		noFix();
		NearStationActivity station = start(NearStationActivity.class);
		station.findViewById(R.id.station_radio1000).performClick();
		AppHost.idleFor(500);
		assertEquals("定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, station.findViewById(R.id.near_station_loading).getVisibility());
		assertTrue(station.findViewById(R.id.near_station_add_btn).isEnabled());
	}

	@Test
	public void aParkingQueryThroughTheCarriersGatewayThatCannotConnectSaysSo() throws Exception {
		NetworkInfo apn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// On a mobile network with APN ctwap the app goes through the carrier's gateway. With the
		// server stopped below, that gateway cannot be reached.
		shadowOf(apn).setExtraInfo("ctwap");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(apn);
		server.stop();
		NearBerthActivity a = start(NearBerthActivity.class);
		assertEquals("加载数据失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.near_berth_add_btn).isEnabled());
	}

	@Test
	public void aTappedStationOfAnotherCityLeavesThePhonesIdsOutOfTheLog() throws Exception {
		ActivityController<OtherCityStationActivity> screen = Robolectric.buildActivity(OtherCityStationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherCityStationActivity.class)).setup();
		try {
			OtherCityStationActivity a = screen.get();
			assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.near_station_loading).getVisibility() == View.GONE, 10000));
			a.findViewById(R.id.near_change_station_btn).performClick();
			tap(a, R.id.inter_station_map_view, new GeoPoint(30279100, 120170100));
			assertRecorded("环城北路加油站");
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TYTRAFFIC")) {
				// the screen's own line on the tapped station
				if (item.msg.startsWith("000000") && item.msg.endsWith("环城北路加油站")) {
					assertFalse(item.msg, item.msg.contains(AppHost.IMSI) || item.msg.contains(PHONE));
				}
			}
		} finally {
			// the screen's static search state is reset only when it is destroyed
			screen.pause().stop().destroy();
		}
	}

	/** The phone has no location to give. */
	private static void noFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider stays enabled but has no last fix to give.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
	}

	/** Started as the main screen starts it, once its first reply is shown. */
	private static <T extends Activity> T start(Class<T> type) throws Exception {
		T a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), type));
		// Both station screens share near_station_loading. The berth screen has its own view.
		View loading = a.findViewById(type == NearBerthActivity.class ? R.id.near_berth_loading : R.id.near_station_loading);
		// A hidden loading view marks the first reply as shown.
		assertTrue(AppHost.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
		return a;
	}

	/** Each row's texts of the views named, a space between, a bar after each row. */
	private static String rows(Activity a, int listId, int... ids) {
		ListView list = (ListView) a.findViewById(listId);
		StringBuilder b = new StringBuilder();
		// A list with no adapter gives no rows, so the result is an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh, with no view to recycle.
			View row = list.getAdapter().getView(i, null, list);
			for (int j = 0; j < ids.length; j++) {
				b.append(j > 0 ? " " : "").append(((TextView) row.findViewById(ids[j])).getText());
			}
			b.append('|');
		}
		return b.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger's tap on the map just above a point, where its marker stands. */
	private static void tap(Activity a, int mapId, GeoPoint point) {
		MapView map = (MapView) a.findViewById(mapId);
		// The projection gives no usable pixels until the map has been laid out.
		assertTrue(AppHost.idleUntil(() -> map.getWidth() > 0, 5000));
		Point p = map.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Both events share one down time, so the pair reads as a tap.
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y - 4, 0));
		}
		// Time for the popup to show.
		AppHost.idleFor(100);
	}

	private void assertRecorded(String oilName) {
		TrafficService traffic = server.handler(TrafficService.class);
		// The record reaches the server from a worker thread, so the check waits for it.
		assertTrue(AppHost.idleUntil(() -> !traffic.oilRecords.isEmpty(), 10000));
		String[] record = traffic.oilRecords.get(0);
		// The record holds the phone number, the station name and the IMSI.
		assertEquals(oilName, record[1]);
		assertEquals(PHONE, record[0]);
		assertEquals(AppHost.IMSI, record[2]);
	}
}

package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.map.MultipleOverlay;
import com.pelneren.tytraffic.activity.AllPointsMapActivity;
import com.pelneren.tytraffic.activity.MyStoredActivity;
import com.pelneren.tytraffic.activity.RecentSeeMonitorActivity;
import com.pelneren.tytraffic.activity.mainActivity;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.collection.RecentMonitorCollection;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.zj.pub.mcu.JniRealtimePlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.TrafficService;

/** The map of all cameras, the favourite and recently watched cameras. */
@RunWith(AppTestRunner.class)
public class StoredJobsTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void mapShowsEveryCameraAndItsBubblePlaysIt() throws Exception {
		List<MonitoringPoints> cams = storeCameras();
		// The map adds no markers until this flag is set (see mapPointsWaitForTheCameraList), so
		// it is set only after the cameras are stored.
		Constant.cityCamLoadState = true;
		AllPointsMapActivity map = AppHost.start(new Intent(app, AllPointsMapActivity.class));
		MapView view = (MapView) map.findViewById(R.id.all_points_map);
		// Waits for both the markers and the location overlay, so the marker count is not read
		// while the screen is still adding overlays.
		assertTrue(AppHost.idleUntil(() -> markers(view) != null && has(view, MyLocationOverlay.class), 5000));
		assertEquals(cams.size(), markers(view).size());
		assertEquals(View.GONE, map.findViewById(R.id.all_points_loading).getVisibility());

		// Index 6 needs at least 7 cameras from the server, and the recent test below needs at
		// least 11.
		MonitoringPoints cam = cams.get(6);
		tap(view, view.getProjection().toPixels(cam.getLocation(), null));
		assertTrue(AppHost.idleUntil(() -> map.findViewById(R.id.map_pop_normal_view).isShown(), 2000));
		assertEquals(cam.getName(), text(map, R.id.map_pop_normal_text));
		map.findViewById(R.id.map_pop_normal_view).performClick();
		Intent play = AppHost.nextStarted();
		assertEquals(JniRealtimePlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(cam.getPuId(), play.getStringExtra("PuId"));
		// r[1] is the camera's PuId in a view record, which holds IMSI, PuId and city id in that
		// order.
		assertTrue(AppHost.idleUntil(() -> server.handler(TrafficService.class).videoRecords.stream()
				.anyMatch(r -> r[1].equals(cam.getPuId())), 5000));

		map.findViewById(R.id.show_or_hide_points_btn).performClick();
		// Hiding removes the MultipleOverlay from the map instead of leaving an empty one, so
		// markers() returns null.
		assertNull(markers(view));
		assertEquals("显示监控点", text(map, R.id.show_or_hide_points_text));
		map.findViewById(R.id.show_or_hide_points_btn).performClick();
		assertEquals(cams.size(), markers(view).size());

		map.findViewById(R.id.tow_title_home).performClick();
		assertEquals(mainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void mapPointsWaitForTheCameraList() throws Exception {
		// Created but not yet resumed: onResume marks the list loaded.
		AllPointsMapActivity map = Robolectric.buildActivity(AllPointsMapActivity.class,
				new Intent(app, AllPointsMapActivity.class)).create().get();
		MapView view = (MapView) map.findViewById(R.id.all_points_map);
		// Without the flag, half a second of idling still adds no markers.
		AppHost.idleFor(500);
		assertNull(markers(view));
		List<MonitoringPoints> cams = storeCameras();
		Constant.cityCamLoadState = true;
		assertTrue(AppHost.idleUntil(() -> markers(view) != null, 5000));
		assertEquals(cams.size(), markers(view).size());
	}

	@Test
	public void pointsHiddenAndShownAgainBeforeTheyLoadComeWhenTheListDoes() throws Exception {
		AllPointsMapActivity map = Robolectric.buildActivity(AllPointsMapActivity.class,
				new Intent(app, AllPointsMapActivity.class)).create().get();
		MapView view = (MapView) map.findViewById(R.id.all_points_map);
		// Hide then show before the list exists: the label is back to its show state, and the
		// markers must still come once the list loads.
		map.findViewById(R.id.show_or_hide_points_btn).performClick();
		map.findViewById(R.id.show_or_hide_points_btn).performClick();
		assertEquals("隐藏监控点", text(map, R.id.show_or_hide_points_text));
		List<MonitoringPoints> cams = storeCameras();
		Constant.cityCamLoadState = true;
		assertTrue(AppHost.idleUntil(() -> markers(view) != null, 5000));
		assertEquals(cams.size(), markers(view).size());
	}

	@Test
	public void recentAndFavouritesShowWhatWasWatchedAndSaved() throws Exception {
		List<MonitoringPoints> cams = storeCameras();
		// Stores 11 cameras, but the list holds only 10, newest first: row 0 is cams[10] and row 9
		// is cams[1], so cams[0] is dropped. The sleep keeps the save times apart so that order is
		// fixed.
		for (int i = 0; i <= 10; i++) {
			new Monitor(app).saveRecentSeeMonitor(cams.get(i).getPuId());
			Thread.sleep(2);
		}
		new CollectionList(app).saveCollectionInfo(cams.get(0).getPuId(), cams.get(0).getName(), "null", "");
		new CollectionList(app).saveCollectionInfo(cams.get(1).getPuId(), cams.get(1).getName(), "null", "");

		MyStoredActivity stored = AppHost.start(new Intent(app, MyStoredActivity.class));
		ListView recent = (ListView) stored.findViewById(R.id.recent_list);
		assertTrue(AppHost.idleUntil(() -> recent.getChildCount() > 0, 5000));
		assertEquals(10, recent.getAdapter().getCount());
		assertEquals(cams.get(10).getName(), row(recent, 0));
		assertEquals(cams.get(1).getName(), ((RecentMonitorCollection) recent.getAdapter().getItem(9)).getMonitorName());

		stored.findViewById(R.id.mystored_text).performClick();
		ListView favourites = (ListView) stored.findViewById(R.id.pelneren_mystored_list);
		assertTrue(AppHost.idleUntil(() -> favourites.getChildCount() == 2, 5000));
		assertEquals(cams.get(1).getName(), row(favourites, 1));
		favourites.performItemClick(favourites.getChildAt(1), 1, 1);
		assertEquals(cams.get(1).getPuId(), AppHost.nextStarted().getStringExtra("PuId"));

		View first = favourites.getChildAt(0);
		// A long press reveals the row's delete button (pelneren_seevideo), which is hidden
		// otherwise.
		first.performLongClick();
		ImageButton delete = (ImageButton) first.findViewById(R.id.pelneren_seevideo);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertTrue(AppHost.idleUntil(() -> favourites.getChildCount() == 1, 2000));
		assertEquals(cams.get(1).getName(), row(favourites, 0));
		List<com.ixvelor.entity.Collection> left = new CollectionList(app).getCollectionList();
		assertEquals(1, left.size());
		// get_name holds the PuId passed first to saveCollectionInfo, not the display name.
		assertEquals(cams.get(1).getPuId(), left.get(0).get_name());
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		MyStoredActivity stored = AppHost.start(new Intent(app, MyStoredActivity.class));
		assertTrue(AppHost.idleUntil(() -> "没有最近观看摄像头".equals(ShadowToast.getTextOfLatestToast()), 5000));
		stored.findViewById(R.id.mystored_text).performClick();
		assertTrue(AppHost.idleUntil(() -> "没有收藏摄像头".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, stored.findViewById(R.id.pelneren_waitview_layout_id).getVisibility());
		// With no favourites the list is never given an adapter.
		assertNull(((ListView) stored.findViewById(R.id.pelneren_mystored_list)).getAdapter());
	}

	@Test
	public void recentSeeMonitorScreenListsTheFavourites() throws Exception {
		MonitoringPoints cam = storeCameras().get(6);
		new CollectionList(app).saveCollectionInfo(cam.getPuId(), cam.getName(), "null", "");
		RecentSeeMonitorActivity screen = AppHost.start(new Intent(app, RecentSeeMonitorActivity.class));
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(screen).contains(cam.getName()), 5000));
	}

	/** The city's cameras from the stand-in, stored as the launch stores them. */
	private List<MonitoringPoints> storeCameras() {
		// The list is fetched from the server first, then written to all_monitor_table, the table
		// the screens read.
		List<MonitoringPoints> cams = new Monitor(app).getAllMonitoringPointsList();
		DataBaseHelper db = DataBaseHelper.getInstance();
		new Monitor(app).createTableAllMonitor(db, "all_monitor_table");
		db.insertList(cams, "all_monitor_table");
		GeoPointUtil.resetTable(app, Constant.getCityId());
		return cams;
	}

	private static MultipleOverlay markers(MapView view) {
		// Returns the first MultipleOverlay, or null when the points are hidden or not yet loaded.
		for (Overlay o : view.getOverlays()) {
			if (o instanceof MultipleOverlay) {
				return (MultipleOverlay) o;
			}
		}
		return null;
	}

	private static boolean has(MapView view, Class<?> type) {
		return view.getOverlays().stream().anyMatch(type::isInstance);
	}

	private static void tap(View view, Point p) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart reads as a tap rather than a drag or a long
		// press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.pelneren_mystored)).getText().toString();
	}
}

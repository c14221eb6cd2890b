package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.intnet.WebServiceUntil;
import com.pelneren.tytraffic.activity.AreaActivity;
import com.pelneren.tytraffic.activity.SearchMonitorShow;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.zj.pub.mcu.JniRealtimePlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.TrafficService;

/** Road conditions by zone and road, Buss groups, nearby cameras, camera search. */
@RunWith(AppTestRunner.class)
public class RoadJobsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A zone row shows its camera count in brackets. Its roads group the cameras. Child (0,0) must
	 * play its own camera, and the save icon of child (0,1) must keep that camera.
	 */
	@Test
	public void zoneOpensItsRoadsWhoseCameraPlaysAndSaves() throws Exception {
		ListView zones = areas().findViewById(R.id.area_list_pelneren);
		assertEquals("上城区(4)", text(zones, 1, R.id.area_text_pelneren));
		ExpandableListView roads = roads(click(zones, 1));
		ExpandableListAdapter ad = roads.getExpandableListAdapter();
		assertEquals(3, ad.getGroupCount());
		assertEquals("延安路(2)", groupText(roads, 0));
		clickChild(roads, 0, 0);
		assertEquals("3301000001-1", played(AppHost.nextStarted()));
		// getChildView builds the row afresh, so its icon acts without the group being expanded.
		ad.getChildView(0, 1, false, null, roads).findViewById(R.id.save_icon).performClick();
		assertTrue(new CollectionList(roads.getContext()).isCollection("3301000002-1"));
	}

	/**
	 * A zone with 0 cameras starts nothing and names itself in an alert. An offline camera shows a
	 * toast and starts no player.
	 */
	@Test
	public void offlineCameraAndEmptyZoneOpenNothing() throws Exception {
		ListView zones = areas().findViewById(R.id.area_list_pelneren);
		assertEquals("滨江区(0)", text(zones, 6, R.id.area_text_pelneren));
		assertNull(click(zones, 6));
		assertEquals("无滨江区路况信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ExpandableListView roads = roads(click(zones, 1));
		assertEquals("南山路(1)", groupText(roads, 2));
		clickChild(roads, 2, 0);
		assertEquals("摄像头离线不可用", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void refreshCountsNewCamerasAndChangedCountFetchesRoadsAgain() throws Exception {
		ListView zones = areas().findViewById(R.id.area_list_pelneren);
		Intent toRoads = click(zones, 1);
		assertEquals(3, roads(toRoads).getExpandableListAdapter().getGroupCount());
		// Only the server gains a fifth camera in zone 1. The app sees it only after a refresh.
		server.data.root.getJSONArray("cameras").put(new JSONObject().put("VideoId", "29").put("Puid", "3301000029-1")
				.put("Name", "河坊街中河路口").put("Status", "0").put("Lng", "30.2450").put("Lan", "120.1700")
				.put("ZoneId", "1").put("Road", "河坊街"));
		// the same count reads the roads kept from the first visit
		assertEquals(3, roads(toRoads).getExpandableListAdapter().getGroupCount());
		// A drag from y 10 down to 3000 pulls the zone list to refresh.
		long t = System.currentTimeMillis();
		zones.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		zones.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		zones.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 3000, 0));
		assertTrue(AppHost.idleUntil(() -> "上城区(5)".equals(text(zones, 1, R.id.area_text_pelneren)), 10000));
		// The refresh toast counts only the new camera.
		assertEquals("监控点列表已更新1个新监控点", ShadowToast.getTextOfLatestToast());
		ExpandableListView roads = roads(click(zones, 1));
		// The count went from 4 to 5, so the roads are fetched again and the new road appears as a
		// fourth group.
		assertEquals("河坊街(1)", groupText(roads, 3));
	}

	@Test
	public void bussGroupListsItsCamerasToPlay() throws Exception {
		AreaActivity a = areas();
		a.findViewById(R.id.buss_text).performClick();
		ListView groups = a.findViewById(R.id.buss_list);
		assertTrue(AppHost.idleUntil(() -> groups.getAdapter() != null, 10000));
		assertEquals("武林商圈(2)", text(groups, 1, R.id.area_text_pelneren));
		Intent toCameras = click(groups, 1);
		// The group's camera count goes with the intent in "buss_monitor_count1".
		assertEquals(2, toCameras.getIntExtra("buss_monitor_count1", 0));
		Activity b = AppHost.start(toCameras);
		ListView cameras = b.findViewById(R.id.buss_monitor_list);
		assertTrue(AppHost.idleUntil(() -> cameras.getAdapter() != null, 10000));
		assertEquals("武林商圈", ((TextView) b.findViewById(R.id.title_bar_area)).getText().toString());
		assertEquals("体育场路延安路口", text(cameras, 0, R.id.buss_monitor_text));
		assertEquals("3301000007-1", played(click(cameras, 1)));
	}

	/**
	 * A camera whose Status is empty must not drop the rest. The group at row 1 listed 2 cameras,
	 * and with the added one it must list 3.
	 */
	@Test
	public void cameraWithoutStatusLeavesTheOthersListed() throws Exception {
		server.data.root.getJSONArray("cameras").put(new JSONObject().put("VideoId", "30").put("Puid", "3301000030-1")
				.put("Name", "武林广场口").put("Status", "").put("Lng", "30.2720").put("Lan", "120.1630")
				.put("ZoneId", "2").put("Road", "武林路").put("BussId", "1"));
		// The whole camera list must still parse with the empty Status.
		assertNotNull(new Monitor(RuntimeEnvironment.getApplication()).getAllMonitoringPointsList());
		AreaActivity a = areas();
		roads(click((ListView) a.findViewById(R.id.area_list_pelneren), 2));
		a.findViewById(R.id.buss_text).performClick();
		ListView groups = a.findViewById(R.id.buss_list);
		assertTrue(AppHost.idleUntil(() -> groups.getAdapter() != null, 10000));
		Activity b = AppHost.start(click(groups, 1));
		ListView cameras = b.findViewById(R.id.buss_monitor_list);
		assertTrue(AppHost.idleUntil(() -> cameras.getAdapter() != null, 10000));
		assertEquals(3, cameras.getAdapter().getCount());
	}

	/**
	 * Once the server is gone, a call returns null rather than the reply to the earlier call.
	 */
	@Test
	public void failedCallAfterAnAnsweredOneHasNoReply() throws Exception {
		String url = "http://traffic.portal.example:8888/Service.asmx";
		assertNotNull(WebServiceUntil.parserWebServce(url, "getAreaList", new ArrayList<Parameters>()));
		server.stop();
		assertNull(WebServiceUntil.parserWebServce(url, "getAreaList", new ArrayList<Parameters>()));
	}

	@Test
	public void nearbyCamerasWithinChosenRadius() throws Exception {
		DataBaseHelper db = DataBaseHelper.getInstance();
		Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
		monitor.createTableAllMonitor(db, "all_monitor_table");
		// The table is filled from the server's cameras, and GeoPointUtil's table for the city is
		// reset so the nearby search reads these rows.
		db.insertList(monitor.getAllMonitoringPointsList(), "all_monitor_table");
		GeoPointUtil.resetTable(RuntimeEnvironment.getApplication(), Constant.getCityId());
		AreaActivity a = areas();
		a.findViewById(R.id.near_text).performClick();
		TextView found = a.findViewById(R.id.near_dist_text);
		ListView list = a.findViewById(R.id.near_video_list);
		assertTrue(AppHost.idleUntil(() -> found.getText().length() > 0, 10000));
		// The radius first in use finds no camera.
		assertEquals("附近有0个摄像头", found.getText().toString());
		a.findViewById(R.id.radio1000).performClick();
		assertEquals("附近1000m内，搜索到3个摄像头", ShadowToast.getTextOfLatestToast());
		assertEquals("湖墅南路环城北路口", text(list, 2, R.id.near_video_name));
		a.findViewById(R.id.radio2000).performClick();
		assertEquals(11, list.getAdapter().getCount());
		// each row shows its own camera's distance: nearest first, all within the radius
		int last = 0;
		for (int i = 0; i < 11; i++) {
			// A distance cell reads like "850m". Rows must rise in distance and stay under the
			// 2000 m radius.
			int d = Integer.parseInt(text(list, i, R.id.near_video_distans).replace("m", ""));
			assertTrue(d >= last && d < 2000);
			last = d;
		}
		assertEquals("3301000007-1", played(click(list, 0)));
		a.findViewById(R.id.radio_500).performClick();
		// Narrowing to 500 m empties the same list, and the no-camera text names the radius.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("附近500m内没有摄像头", ((TextView) a.findViewById(R.id.near_no_video_text)).getText().toString());
	}

	/**
	 * The keyword starts SearchMonitorShow. A new search there replaces the list, and a row's save
	 * icon keeps that camera.
	 */
	@Test
	public void searchListsFoundCamerasSearchesAgainPlaysAndSaves() throws Exception {
		AreaActivity a = areas();
		((TextView) a.findViewById(R.id.search_text)).setText("延安");
		a.findViewById(R.id.search_btn).performClick();
		Activity s = AppHost.start(AppHost.nextStarted());
		ListView list = s.findViewById(R.id.show_search_monitor_list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(List.of("延安路解放路口", "延安路平海路口", "体育场路延安路口"), names(list));
		((TextView) s.findViewById(R.id.search_text)).setText("中山北路");
		s.findViewById(R.id.search_btn).performClick();
		// Waits for 2 rows, because the new search replaces the three earlier ones.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals(List.of("体育场路中山北路口", "中山北路环城北路口"), names(list));
		assertEquals("3301000006-1", played(click(list, 0)));
		list.getAdapter().getView(1, null, list).findViewById(R.id.save_icon_imgbtn).performClick();
		assertTrue(new CollectionList(s).isCollection("3301000009-1"));
	}

	/**
	 * An empty search is refused on both screens, and the result screen keeps its last 2 rows.
	 */
	@Test
	public void emptySearchIsRefused() throws Exception {
		AreaActivity a = areas();
		a.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.nextStarted());
		Activity s = AppHost.start(new Intent(a, SearchMonitorShow.class).putExtra("keywords", "文三"));
		ListView list = s.findViewById(R.id.show_search_monitor_list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 10000));
		// Clears the toasts, so the one checked next comes from the empty search.
		ShadowToast.reset();
		((TextView) s.findViewById(R.id.search_text)).setText("");
		s.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	/** The road-conditions screen as the main screen starts it, its zones loaded. */
	private static AreaActivity areas() throws Exception {
		AreaActivity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AreaActivity.class).putExtra("type", "1"));
		ListView zones = a.findViewById(R.id.area_list_pelneren);
		// Waits until the zones have arrived and the list has its adapter.
		assertTrue(AppHost.idleUntil(() -> zones != null && zones.getAdapter() != null, 10000));
		return a;
	}

	private static ExpandableListView roads(Intent toRoads) throws Exception {
		Activity r = AppHost.start(toRoads);
		ExpandableListView roads = r.findViewById(R.id.expand_ableListView);
		assertTrue(AppHost.idleUntil(() -> roads.getExpandableListAdapter() != null, 10000));
		return roads;
	}

	private static String text(ListView list, int pos, int id) {
		// Builds the row from the adapter, so rows off screen can be read too.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static String groupText(ExpandableListView roads, int group) {
		View row = roads.getExpandableListAdapter().getGroupView(group, false, null, roads);
		return ((TextView) row.findViewById(R.id.pelneren_monitor_item_text)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list, i, R.id.item_text));
		}
		return names;
	}

	/** Taps a row as a person would; returns the screen the app started, if any. */
	private static Intent click(ListView list, int pos) {
		// Clicks with the built row, its position and its adapter id. Returns null when nothing is
		// started.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		return AppHost.nextStarted();
	}

	private static void clickChild(ExpandableListView roads, int group, int child) {
		roads.expandGroup(group);
		// The click needs the child's flat position, which exists only once its group is expanded.
		int flat = roads.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = roads.getExpandableListAdapter().getChildView(group, child, false, null, roads);
		roads.performItemClick(row, flat, 0);
	}

	/** The camera whose live video the app started (the player activity itself is not run). */
	private String played(Intent player) {
		assertEquals(JniRealtimePlayer.class.getName(), player.getComponent().getClassName());
		// the view record the play sends reaches the stand-in before the test ends
		AppHost.idleUntil(() -> !server.handler(TrafficService.class).videoRecords.isEmpty(), 10000);
		return player.getStringExtra("PuId");
	}
}

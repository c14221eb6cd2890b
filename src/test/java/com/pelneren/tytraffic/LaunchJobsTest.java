package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;
import com.pelneren.tytraffic.activity.AreaActivity;
import com.pelneren.tytraffic.activity.FlowTipActivity;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.NoticeActivity;
import com.pelneren.tytraffic.activity.mainActivity;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The server from AppHost is stopped after every test, so a test that stops it early still leaves
 * none running for the next one.
 */
@RunWith(AppTestRunner.class)
public class LaunchJobsTest {
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherIntentReachesMainScreenWithCityModulesAndCameras() throws Exception {
		mainActivity main = AppHost.launch(false);
		assertNotNull(main);
		List<String> texts = AppHost.visibleTexts(main);
		assertTrue(texts.containsAll(Arrays.asList("杭州", "路况查询", "地图路况", "停车查询")));
		// The camera table must hold exactly one row per camera the server lists, so the launch
		// has already stored the full camera download.
		assertEquals(server.data.list("cameras").length(), rows("all_monitor_table"));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The first grid cell must start AreaActivity with mainActivity.AREA_TYPE in "type".
		grid.performItemClick(null, 0, 0);
		Intent area = AppHost.nextStarted();
		assertEquals(AreaActivity.class.getName(), area.getComponent().getClassName());
		assertEquals(mainActivity.AREA_TYPE, area.getStringExtra("type"));
	}

	/**
	 * The box starts ticked. Confirming with it ticked stores the skip, so the next launch
	 * finishes the tip at once and goes straight to HangZhouTong. Confirming with it unticked
	 * stores nothing, and the tip shows again.
	 */
	@Test
	public void tipIsSkippedNextTimeOnlyWhenTheBoxStaysTicked() throws Exception {
		FlowTipActivity tip = AppHost.start(launcher());
		tip.findViewById(R.id.button_yes).performClick();
		assertEquals(HangZhouTong.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		tip = AppHost.start(launcher());
		assertTrue(tip.isFinishing());
		assertEquals(HangZhouTong.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		// Clearing "flowTip" brings back the first-launch state for the second half.
		RuntimeEnvironment.getApplication().getSharedPreferences("flowTip", 0).edit().clear().commit();
		tip = AppHost.start(launcher());
		// One click unticks the box.
		tip.findViewById(R.id.reminder_checkbox).performClick();
		tip.findViewById(R.id.button_yes).performClick();
		// Takes the HangZhouTong start off the list, so the last check sees only what "no" starts.
		AppHost.nextStarted();
		tip = AppHost.start(launcher());
		assertFalse(tip.isFinishing());
		tip.findViewById(R.id.button_no).performClick();
		assertTrue(tip.isFinishing());
		assertEquals(null, AppHost.nextStarted());
	}

	/**
	 * All three stored update stamps equal the first city's, so the splash finds nothing changed.
	 * The one hand-inserted row must then stay in place of the server's cameras.
	 */
	@Test
	public void cameraListIsKeptWhenTheVideoStampIsUnchanged() throws Exception {
		org.json.JSONObject city = server.data.list("cities").getJSONObject(0);
		SharedPreferences stamps = RuntimeEnvironment.getApplication().getSharedPreferences("all_update_time", 0);
		stamps.edit().putString("areaUpdateTime", city.getString("AreaUpdateTime"))
				.putString("bussUpdateTime", city.getString("BussUpdateTime"))
				.putString("allVideoUpdateTime", city.getString("AllVideoUpdateTime")).commit();
		DataBaseHelper helper = DataBaseHelper.getInstance();
		new Monitor(RuntimeEnvironment.getApplication()).createTableAllMonitor(helper, "all_monitor_table");
		MonitoringPoints kept = new MonitoringPoints();
		kept.setPuId("kept-1");
		helper.insertList(Arrays.asList(kept), "all_monitor_table");

		Intent splash = new Intent(RuntimeEnvironment.getApplication(), HangZhouTong.class);
		splash.putExtra("source", "330100");
		HangZhouTong shown = AppHost.start(splash);
		assertTrue(AppHost.idleUntil(() -> Constant.cityCamLoadState, 30000));
		assertEquals(mainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertTrue(shown.isFinishing());
		// Lets any late background rewrite of the table run before the rows are counted.
		AppHost.idleFor(2000);
		assertEquals(1, rows("all_monitor_table"));
	}

	@Test
	public void failedRefreshTellsTheUserAndNoticeAndBackWork() throws Exception {
		mainActivity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), mainActivity.class));
		// With the server gone after the screen is up, the refresh fails and must show
		// refresh_fail as a toast.
		server.stop();
		new Monitor(main).getAllMonitorAsy();
		String fail = main.getString(R.string.refresh_fail);
		assertTrue(AppHost.idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 20000));

		Intent notice = new Intent(mainActivity.NOTICE_ACTION);
		notice.putExtra(HangZhouTong.LOGIN_INFO, "今日限行");
		// A notice broadcast must start NoticeActivity showing its LOGIN_INFO text.
		main.sendBroadcast(notice);
		AppHost.idleFor(100);
		Intent shown = AppHost.nextStarted();
		assertEquals(NoticeActivity.class.getName(), shown.getComponent().getClassName());
		Activity window = AppHost.start(shown);
		assertTrue(AppHost.visibleTexts(window).contains("今日限行"));

		// Back on the main screen must finish it and also the notice window opened over it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idleFor(100);
		assertTrue(main.isFinishing());
		assertTrue(window.isFinishing());
	}

	private static Intent launcher() {
		// The intent the home screen sends, aimed at FlowTipActivity.
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName(RuntimeEnvironment.getApplication(), FlowTipActivity.class.getName());
		return launcher;
	}

	private static int rows(String table) {
		// Counts every row. The cursor is closed in finally, even when the count throws.
		Cursor cursor = DataBaseHelper.getInstance().select(null, table);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}

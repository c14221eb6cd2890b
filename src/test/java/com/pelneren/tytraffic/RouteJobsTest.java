package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;
import com.pelneren.tytraffic.activity.CreateNewRouteActivity;
import com.pelneren.tytraffic.activity.GetInPointInMapActivity;
import com.pelneren.tytraffic.activity.LocationActivity;
import com.pelneren.tytraffic.activity.MyLocActivity;
import com.pelneren.tytraffic.activity.NewRouteActivity;
import com.pelneren.tytraffic.activity.RouteActivity;
import com.pelneren.tytraffic.activity.SelectInterPointActivity;
import com.pelneren.tytraffic.adapter.NewRouteListAdapter;
import com.pelneren.tytraffic.activity.ShowRouteActivity;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.loacation.MyRoute;
import com.pelneren.tytraffic.loacation.MyRouteUtil;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.view.CustomDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Favourite places and driving routes with their cameras. */
@RunWith(AppTestRunner.class)
public class RouteJobsTest {
	/**
	 * Coordinates run latitude then longitude, the order camera() passes to setX and setY.
	 */
	private static final InterestPoint START = new InterestPoint("s1", "武林广场", 30.2717f, 120.1636f);
	private static final InterestPoint END = new InterestPoint("e1", "杭州火车站", 30.2434f, 120.1825f);
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = RuntimeEnvironment.getApplication();
		// The caches are static and outlive a test, so each test reads places, routes and cameras
		// from the database again.
		dropCaches();
		LocationActivity.stopLocating();
		// cameras: two along the line from START to END, one far off
		DataBaseHelper helper = DataBaseHelper.getInstance();
		// Every test starts with exactly these three cameras in the table.
		new Monitor(app).createTableAllMonitor(helper, "all_monitor_table");
		helper.insertList(Arrays.asList(camera("v1", "武林广场路口", 30.2720f, 120.1640f),
				camera("v2", "庆春路口", 30.2576f, 120.1730f), camera("v3", "西溪路口", 30.2701f, 120.0652f)),
				"all_monitor_table");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The places, routes and cameras held in memory, as of an earlier test's database or before a restart. */
	private static void dropCaches() throws Exception {
		// Each class is tried for all three names. A name the class lacks is skipped through
		// NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { InterPointUtil.class, MyRouteUtil.class, GeoPointUtil.class })
			for (String f : new String[] { "allPoints", "allRoutes", "city" })
				try {
					java.lang.reflect.Field field = c.getDeclaredField(f);
					field.setAccessible(true);
					// The fields are static, so the target object is null.
					field.set(null, null);
				} catch (NoSuchFieldException e) {
				}
	}

	@Test
	public void favouritePlaceIsAddedFromTheLocation() throws Exception {
		MyLocActivity loc = AppHost.start(new Intent(app, MyLocActivity.class));
		ListView list = (ListView) loc.findViewById(R.id.my_loc_list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 10000));
		AppHost.idleFor(100);
		// Rows are read through getChildAt, which needs laid-out rows, hence the idle.
		assertEquals("下城区武林广场21号", text(list, 0, R.id.my_loc_text));
		addRow(list, "杭州大厦");
		assertEquals("添加常用点成功", ShadowToast.getTextOfLatestToast());

		Activity routes = AppHost.start(new Intent(app, RouteActivity.class));
		assertTrue(AppHost.visibleTexts(routes).contains("杭州大厦"));
	}

	@Test
	public void routeIsMadeFromTwoPlacesWithItsCamerasAndSaved() throws Exception {
		// END becomes the only favourite, so the chooser's row 0 is END.
		InterPointUtil.AddPoint(app, Constant.getCityId(), END);
		NewRouteActivity newRoute = AppHost.start(new Intent(app, NewRouteActivity.class).putExtra("interPoint", START));
		chooseInDialog(0); // the end from the favourite places
		// The result round trip is done by hand: the chooser is run, row 0 is picked, and its code
		// and intent go back to newRoute.
		ShadowActivity.IntentForResult chooser = shadowOf(newRoute).getNextStartedActivityForResult();
		AppHost.nextStarted(); // the same start, off the app's list
		SelectInterPointActivity select = AppHost.start(chooser.intent);
		((ListView) select.findViewById(R.id.select_inter_list)).performItemClick(null, 0, 0);
		shadowOf(newRoute).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		newRoute.findViewById(R.id.new_route_button).performClick();

		CreateNewRouteActivity create = AppHost.start(AppHost.nextStarted());
		ListView plans = (ListView) create.findViewById(R.id.new_route_list);
		assertTrue(AppHost.idleUntil(() -> plans.getAdapter() != null, 10000));
		AppHost.idleFor(100);
		// v1 and v2 lie on the way from START to END, and v3 does not.
		assertEquals("途经:2个摄像头", text(plans, 0, R.id.item_subtitle));
		plans.getChildAt(0).findViewById(R.id.item_img_btn).performClick();
		AppHost.idleFor(100);

		ShowRouteActivity show = AppHost.start(AppHost.nextStarted());
		// Switches to the list whose camera names are checked.
		show.findViewById(R.id.change_view_btn).performClick();
		AppHost.idleFor(100);
		assertTrue(AppHost.visibleTexts(show).containsAll(Arrays.asList("武林广场路口", "庆春路口")));
		show.findViewById(R.id.save_route_btn).performClick();
		typeAndOk("上班路线");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		Activity routes = AppHost.start(new Intent(app, RouteActivity.class));
		assertTrue(AppHost.visibleTexts(routes).contains("上班路线"));
	}

	/**
	 * The build button stays disabled until both ends are set. Without "interPoint" the screen has
	 * no start.
	 */
	@Test
	public void routeIsMadeOnlyOnceBothEndsAreChosen() throws Exception {
		InterPointUtil.AddPoint(app, Constant.getCityId(), END);
		NewRouteActivity newRoute = AppHost.start(new Intent(app, NewRouteActivity.class));
		// With no start given, the dialog first chooses the end.
		chooseFavourite(newRoute); // the end
		assertFalse(newRoute.findViewById(R.id.new_route_button).isEnabled());
		// Touching the start field opens the same dialog for the start.
		newRoute.findViewById(R.id.new_route_start).performClick();
		chooseFavourite(newRoute); // the start
		assertTrue(newRoute.findViewById(R.id.new_route_button).isEnabled());
	}

	/**
	 * A real press: down, one second of looper time, then up at the same point. It must show the
	 * menu only and start no screen, so no click fires as well.
	 */
	@Test
	public void longPressOnARouteOpensOnlyItsMenu() throws Exception {
		storeRoute("上班路线");
		RouteActivity routes = AppHost.start(new Intent(app, RouteActivity.class));
		ListView list = (ListView) routes.findViewById(R.id.route_list);
		View row = list.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void routeIsRenamedAndDeleted() throws Exception {
		storeRoute("上班路线");
		RouteActivity routes = AppHost.start(new Intent(app, RouteActivity.class));
		// Row 0 of the menu renames and row 1 deletes.
		longPressRoute(routes, 0);
		chooseInDialog(0);
		typeAndOk("回家路线");
		assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("回家路线", MyRouteUtil.GetAllRoute(app, Constant.getCityId()).get(0).getName());

		longPressRoute(routes, 0);
		chooseInDialog(1);
		assertEquals("删除路线成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyRouteUtil.GetAllRoute(app, Constant.getCityId()).size());
		// An empty route list shows the hint to make one.
		assertTrue(AppHost.visibleTexts(routes).contains("您还没有路线，点击下方按钮新建"));
	}

	@Test
	public void routeWithoutCamerasOpensAfterARestart() throws Exception {
		MyRouteUtil.GetAllRoute(app, Constant.getCityId());
		// cameras() with no ids gives an empty list, so the route has no camera. Dropping the
		// caches then acts as a restart.
		MyRouteUtil.AddRoute(app, Constant.getCityId(), new MyRoute(Constant.getRandomId(), "绕城路线", START, END, cameras()));
		dropCaches();
		RouteActivity routes = AppHost.start(new Intent(app, RouteActivity.class));
		((ListView) routes.findViewById(R.id.route_list)).performItemClick(null, 0, 0);
		Activity show = AppHost.start(AppHost.nextStarted());
		assertEquals(0, ((ListView) show.findViewById(R.id.show_route_list)).getAdapter().getCount());
	}

	/**
	 * A taken name is refused when adding a place, renaming a route and saving a new route. On
	 * save, a fresh name dialog replaces the first one.
	 */
	@Test
	public void takenPlaceAndRouteNamesAreRefused() throws Exception {
		InterPointUtil.AddPoint(app, Constant.getCityId(), new InterestPoint("p1", "杭州大厦", 30.2730f, 120.1622f));
		MyLocActivity loc = AppHost.start(new Intent(app, MyLocActivity.class));
		ListView list = (ListView) loc.findViewById(R.id.my_loc_list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 10000));
		AppHost.idleFor(100);
		addRow(list, "杭州大厦");
		assertEquals("该常用点已经存在", ShadowToast.getTextOfLatestToast());

		storeRoute("上班路线");
		storeRoute("下班路线");
		RouteActivity routes = AppHost.start(new Intent(app, RouteActivity.class));
		longPressRoute(routes, 0);
		chooseInDialog(0);
		typeAndOk("下班路线");
		assertEquals("重命名失败，该路线名已存在", ShadowToast.getTextOfLatestToast());

		MyRoute fresh = new MyRoute(Constant.getRandomId(), "新建路线", START, END, cameras("v1"));
		Activity show = AppHost.start(new Intent(app, ShowRouteActivity.class).putExtra("myroute", fresh).putExtra("isNewRoute", true));
		show.findViewById(R.id.save_route_btn).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		typeAndOk("上班路线");
		assertEquals("存在重名路线，请重新命名", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Deleting row 1 leaves one camera. Deleting that last one is refused with a toast, and the
	 * row stays.
	 */
	@Test
	public void lastCameraOfARouteStays() throws Exception {
		MyRoute route = new MyRoute(Constant.getRandomId(), "上班路线", START, END, cameras("v1", "v2"));
		Activity show = AppHost.start(new Intent(app, ShowRouteActivity.class).putExtra("myroute", route));
		show.findViewById(R.id.change_view_btn).performClick();
		ListView list = (ListView) show.findViewById(R.id.show_route_list);
		AppHost.idleFor(100);
		list.getChildAt(1).findViewById(R.id.route_video_del).performClick();
		AppHost.idleFor(100);
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.route_video_del).performClick();
		AppHost.idleFor(100);
		assertEquals("线路必须保留至少一个摄像头", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void startAndEndChoosersReturnTheirPlace() throws Exception {
		InterPointUtil.AddPoint(app, Constant.getCityId(), END);
		// With true, a waiting NewRouteActivity is assumed, so the chooser finishes with RESULT_OK
		// and the place in "interPoint".
		Activity select = AppHost.start(chooser(SelectInterPointActivity.class, true));
		((ListView) select.findViewById(R.id.select_inter_list)).performItemClick(null, 0, 0);
		assertEquals("杭州火车站", returned(select).getName());

		Activity map = AppHost.start(chooser(GetInPointInMapActivity.class, true));
		((TextView) map.findViewById(R.id.search_text)).setText("西湖文化");
		map.findViewById(R.id.search_btn).performClick();
		ListView found = (ListView) map.findViewById(R.id.inter_search_list);
		// Map search results show only once the search answers.
		assertTrue(AppHost.idleUntil(() -> found.isShown(), 10000));
		found.performItemClick(null, 0, 0);
		map.findViewById(R.id.map_pop_btn_getpoint).performClick();
		assertEquals("西湖文化广场", returned(map).getName());

		// from the routes page, without NewRouteActivity behind: the chosen start opens it
		Activity select2 = AppHost.start(chooser(SelectInterPointActivity.class, false));
		((ListView) select2.findViewById(R.id.select_inter_list)).performItemClick(null, 0, 0);
		Intent next = AppHost.nextStarted();
		assertEquals(NewRouteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("杭州火车站", ((InterestPoint) next.getSerializableExtra("interPoint")).getName());
	}

	@Test
	public void camerasAreReadOnceWhenAnotherCityAsks() throws Exception {
		// The cameras are read once for whatever city asks first, so another city id gets the same
		// count.
		int count = GeoPointUtil.GetAllPoints(app, Constant.getCityId()).size();
		assertEquals(count, GeoPointUtil.GetAllPoints(app, "330200").size());
	}

	@Test
	public void routeLoadedWithoutItsCameraTableTakesNewCameras() throws Exception {
		storeRoute("上班路线");
		// Dropping the caches after deleting its camera table leaves a route loaded without one.
		// Updating it must still store v2.
		DataBaseHelper.getInstance().DeleteTable(MyRouteUtil.GetAllRoute(app, Constant.getCityId()).get(0).getVideoTab());
		dropCaches();
		MyRoute route = MyRouteUtil.GetAllRoute(app, Constant.getCityId()).get(0);
		MyRouteUtil.UpdateMyRoute(app, Constant.getCityId(), route, cameras("v2"));
		assertEquals("庆春路口", MyRouteUtil.GetAllRoute(app, Constant.getCityId()).get(0).getPoints().get(0).getName());
	}

	@Test
	public void planWithoutCamerasListsNoneInARecycledRow() throws Exception {
		Activity routes = AppHost.start(new Intent(app, RouteActivity.class));
		NewRouteListAdapter adapter = new NewRouteListAdapter(Arrays.asList(new MyRoute("r1", "", START, END, cameras("v1")),
				new MyRoute("r2", "", START, END, cameras())), routes, null);
		// Row 0, built with a camera, is handed back as the recycled view for row 1, which has
		// none. The nested list must not keep row 0's camera.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		ListView nested = (ListView) row.findViewById(R.id.item_sub_list);
		assertTrue(nested.getAdapter() == null || nested.getAdapter().getCount() == 0);
	}

	@Test
	public void plainDialogShows() throws Exception {
		Activity routes = AppHost.start(new Intent(app, RouteActivity.class));
		CustomDialog dialog = new CustomDialog(routes);
		dialog.show();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void pastedNameIsCutToItsLimitOnce() throws Exception {
		Activity routes = AppHost.start(new Intent(app, RouteActivity.class));
		new CustomDialog(routes, CustomDialog.CUSTOM_DLG_TYPE_EDIT, "请输入", null, "", null, null, null, null).show();
		TextView edit = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dlg_edit);
		// 40 characters pasted at once are cut to the first 35, with one toast.
		edit.append("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五", edit.getText().toString());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private static MonitoringPoints camera(String id, String name, float lat, float lng) {
		MonitoringPoints p = new MonitoringPoints();
		p.setId(id);
		p.setPuId("pu" + id);
		p.setName(name);
		p.setX(lat);
		p.setY(lng);
		return p;
	}

	/**
	 * Picks, in GeoPointUtil's order, the city's cameras whose id is given. No ids gives an empty
	 * list.
	 */
	private List<MonitoringPoints> cameras(String... ids) {
		List<MonitoringPoints> found = new ArrayList<MonitoringPoints>();
		for (MonitoringPoints p : GeoPointUtil.GetAllPointsClone(app, Constant.getCityId()))
			if (Arrays.asList(ids).contains(p.getId()))
				found.add(p);
		return found;
	}

	private void storeRoute(String name) {
		MyRouteUtil.GetAllRoute(app, Constant.getCityId());
		// Every stored route runs START to END through camera v1.
		MyRouteUtil.AddRoute(app, Constant.getCityId(), new MyRoute(Constant.getRandomId(), name, START, END, cameras("v1")));
	}

	private Intent chooser(Class<?> type, boolean forResult) {
		// forResult fills "isNewRouteActyRun". It tells the chooser whether a NewRouteActivity
		// waits behind it.
		return new Intent(app, type).putExtra("title", "选择终点").putExtra("isRouteSel", true)
				.putExtra("isNewRouteActyRun", forResult);
	}

	/**
	 * The chooser must have finished with RESULT_OK. Its place comes back in "interPoint".
	 */
	private static InterestPoint returned(Activity chooser) {
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return (InterestPoint) shadowOf(chooser).getResultIntent().getSerializableExtra("interPoint");
	}

	private static String text(ListView list, int row, int id) {
		// Only laid-out rows can be read, so callers idle first.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void addRow(ListView list, String name) {
		// Clicks add on every row with that name, and on none if no row matches.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list, i, R.id.my_loc_text)))
				list.getChildAt(i).findViewById(R.id.my_loc_add).performClick();
		AppHost.idleFor(100);
	}

	private static void longPressRoute(RouteActivity routes, int row) {
		ListView list = (ListView) routes.findViewById(R.id.route_list);
		// Calls the long-click listener directly, without a row view or touch timing.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
	}

	/** The first favourite place, chosen in the dialog shown and handed back to the screen. */
	private static void chooseFavourite(Activity screen) throws Exception {
		chooseInDialog(0);
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		// Takes the chooser's start off the plain started list, so later nextStarted calls see
		// only later starts.
		AppHost.nextStarted();
		SelectInterPointActivity select = AppHost.start(chooser.intent);
		((ListView) select.findViewById(R.id.select_inter_list)).performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void chooseInDialog(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dlg_list);
		list.performItemClick(null, row, row);
		// Lets the choice's handler run before the next step.
		AppHost.idleFor(100);
	}

	private static void typeAndOk(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.custom_dlg_edit)).setText(text);
		// Acts on the dialog shown most recently.
		dialog.findViewById(R.id.custom_dlg_edit_ok).performClick();
		AppHost.idleFor(100);
	}
}

package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.io.RequestHelper;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.request.OrderRequest;
import com.ixvelor.request.SelectRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.response.OrderResponse;
import com.ixvelor.response.SelectResponse;
import com.norsavik.android.proxy.net.AuthListener;
import com.norsavik.android.proxy.net.AuthManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.norsavik.android.proxy.net.CCGRequest;
import com.norsavik.android.proxy.net.CallBack;
import com.norsavik.android.proxy.net.Flow;
import com.norsavik.android.proxy.net.FlowDatabase;
import com.norsavik.android.proxy.net.RequestSender;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.LocationActivity;
import com.pelneren.tytraffic.activity.NearBerthActivity;
import com.pelneren.tytraffic.activity.NearStationActivity;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.video.TytGlobaEye;
import com.sydarex.request.queen.RequestManager;
import com.zj.pub.mcu.JniRealtimePlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import standin.CcgService;
import standin.StandInServer;

/** The carrier gateway (CCG): the token at start, proxied requests, traffic metering, orders. */
@RunWith(AppTestRunner.class)
public class CcgJobsTest {
	private StandInServer server;
	private MyApplication app;
	private final List<String> events = new ArrayList<String>();
	/**
	 * Callbacks are appended in order. Tests compare the whole list.
	 */
	private final AuthListener listener = new AuthListener() {
		public void onAuthSuccess() {
			events.add("success");
		}

		public void onAuthFailed() {
			events.add("failed");
		}

		public void onAuthCancel() {
			events.add("cancel");
		}
	};

	/** A new process started with the phone on the carrier's network (APN ctwap). */
	@Before
	public void startOnTheCarriersNetwork() throws Exception {
		server = AppHost.server();
		// These singletons outlive an earlier test. They are cleared so this test logs in afresh
		// against its own flow database.
		field(CCGClient.class, "mInstance").set(null, null);
		field(AuthManager.class, "instance").set(null, null);
		field(FlowDatabase.class, "instance").set(null, null);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		NetworkInfo apn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The ctwap APN makes the app send its requests through the gateway.
		shadowOf(apn).setExtraInfo("ctwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(apn);
		// Run again because the application was created before the network was set. The wait below
		// is for the start's token request to answer.
		app.onCreate();
		assertTrue(AppHost.idleUntil(() -> app.getResponse() != null, 10000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theTokenOfTheStartCarriesParkingAndPetrolQueriesThroughTheGateway() throws Exception {
		String token = app.getResponse().getToken();
		Activity berth = start(NearBerthActivity.class, R.id.near_berth_loading);
		assertEquals("附近有3个停车场", ((TextView) berth.findViewById(R.id.near_berth_dist_text)).getText().toString());
		ListView stations = start(NearStationActivity.class, R.id.near_station_loading).findViewById(R.id.near_station_list);
		View row = stations.getAdapter().getView(0, null, stations);
		assertEquals("体育场路加油站", ((TextView) row.findViewById(R.id.near_station_name)).getText().toString());
		// Each of the two queries was forwarded with the token from the start.
		assertEquals(Arrays.asList(token, token), server.handler(CcgService.class).forwarded);
	}

	@Test
	public void thePlayerTakesTheStreamThroughTheGatewaysSocket() throws Exception {
		// Registers 1<<20 blocks with 1<<19 free and available, so that getSDSize reports space on
		// the card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Robolectric.buildActivity(HangZhouTong.class, new Intent(app, HangZhouTong.class).putExtra("source", "330100")).setup();
		// The player needs both the camera list and the stored clientDownUrl.
		assertTrue(AppHost.idleUntil(() -> Constant.cityCamLoadState
				&& app.getSharedPreferences("client", 0).contains("clientDownUrl"), 30000));
		// Cleared so that nextStarted gives the player's intent and not one left by the main
		// screen.
		shadowOf(app).clearNextStartedActivities();
		new TytGlobaEye(Robolectric.buildActivity(Activity.class).setup().get()).startPlay("3301000001-1", "上城区", "", null);
		ActivityController<JniRealtimePlayer> player = Robolectric.buildActivity(JniRealtimePlayer.class, AppHost.nextStarted()).setup();
		try {
			Field playUrl = field(JniRealtimePlayer.class, "playUrl");
			assertTrue(AppHost.idleUntil(() -> read(playUrl, player.get()) != null, 20000));
			JSONObject socket = server.data.root.getJSONObject("ccg").getJSONArray("appSocketList").getJSONObject(0);
			String url = (String) read(playUrl, player.get());
			assertTrue(url, url.startsWith("rtsp://" + socket.getString("socketCCGServerIp") + ":"
					+ socket.getString("socketCCGServerPort") + "/service?UserId="));
			assertTrue(url, url.contains("&PuId-ChannelNo=3301000001-1&"));
		} finally {
			// Back comes first, so the player closes its stream before the activity is destroyed.
			player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			player.pause().stop().destroy();
			// Waits for the native player to report closed, so that it does not run on into the
			// next test.
			AppHost.idleUntil(() -> JniRealtimePlayer.bIsJniPlayerClose, 5000);
		}
	}

	@Test
	public void theClientLogsInSendsThroughTheGatewayAndStoresItsSessionAtLogout() throws Exception {
		CCGClient client = app.getClient();
		client.setLoginListener(listener);
		long before = System.currentTimeMillis();
		client.login();
		assertTrue(client.isLogin());
		assertTrue(client.doSyncRequest(page()).contains("<h1>违章查询</h1>"));
		// Exactly one request reached the gateway.
		assertEquals(1, server.handler(CcgService.class).forwarded.size());
		long used = client.getCurrentFlow();
		client.loginOut();
		assertFalse(client.isLogin());
		// Logout reaches the listener as onAuthCancel.
		assertEquals(Arrays.asList("success", "cancel"), events);
		// One ms ahead, so the session stored at logout falls before the date.
		List<Flow> flows = client.getHistoryFlow(new Date(System.currentTimeMillis() + 1));
		assertEquals(1, flows.size());
		// The stored flow equals the traffic counted during the session.
		assertEquals(used, flows.get(0).getSize());
		assertTrue(flows.get(0).getStartTime().getTime() >= before);
	}

	@Test
	public void anOrderIsTakenAndItsQueryAnswersIt() throws Exception {
		OrderResponse order = RequestManager.excuteOrder(new OrderRequest(RequestHelper.APPID, "0"), app.getClient());
		// 1000 is the code of a successful reply.
		assertEquals(1000, read(field(OrderResponse.class, "responseCode"), order));
		String id = (String) read(field(OrderResponse.class, "responseData"), order);
		SelectResponse query = RequestManager.excuteSelect(new SelectRequest(id), app.getClient());
		Field data = field(SelectResponse.class, "responseData");
		assertTrue(AppHost.idleUntil(() -> read(data, query) != null, 10000));
		JSONObject answer = new JSONObject((String) read(data, query));
		// The query's answer echoes the order's id, app id and user.
		assertEquals(id + "|YOUR_APP_ID|0", answer.getString("orderId") + "|" + answer.getString("appId") + "|"
				+ answer.getString("userId"));
	}

	@Test
	public void aLoginSignedWithAnotherSecretIsRefused() throws Exception {
		CCGClient client = app.getClient();
		// Same ids, another secret: the gateway refuses the login's signature.
		client.init("YOUR_SP_ID", "NOT_THE_SECRET", "0", "UTF-8");
		client.setLoginListener(listener);
		client.login();
		assertFalse(client.isLogin());
		assertEquals(Arrays.asList("failed"), events);
	}

	@Test
	public void anExpiredTokenIsRefreshedBeforeTheRequest() throws Exception {
		// An expDate of 1, which the 1.1 s sleep below passes.
		server.data.root.getJSONObject("ccg").put("expDate", 1);
		CCGClient client = app.getClient();
		client.login();
		Thread.sleep(1100);
		assertTrue(client.isAuthorizeExpired());
		// the gateway refuses an expired token, so the page comes only with a new one
		assertTrue(client.doSyncRequest(page()).contains("<h1>违章查询</h1>"));
	}

	@Test
	public void anAccreditationThroughTheClientComesBackWithItsToken() throws Exception {
		AccredResponse accred = RequestManager.asyAccred(app, new AccredRequest("0"), app.getClient());
		assertEquals(1000, accred.getResponseCode());
		assertEquals(1, server.handler(CcgService.class).forwarded.size());
		// The token comes back with 32 characters.
		assertEquals(32, accred.getToken().length());
	}

	@Test
	public void anOrdersQueryIsAnsweredWhenItReturns() throws Exception {
		OrderResponse order = RequestManager.excuteOrder(new OrderRequest(RequestHelper.APPID, "0"), app.getClient());
		String id = (String) read(field(OrderResponse.class, "responseData"), order);
		SelectResponse query = RequestManager.excuteSelect(new SelectRequest(id), app.getClient());
		// No wait here: the reply is there once excuteSelect returns.
		assertEquals(1000, read(field(SelectResponse.class, "responseCode"), query));
		assertEquals(id, new JSONObject((String) read(field(SelectResponse.class, "responseData"), query)).getString("orderId"));
	}

	@Test
	public void twoOverlappingRequestsOfOneSenderAnswerEachItsOwnCallback() throws Exception {
		RequestSender sender = new RequestSender(null);
		sender.doAsyncRequest(page(), answer("first"));
		sender.doAsyncRequest(page(), answer("second"));
		assertTrue(AppHost.idleUntil(() -> events.size() == 2, 10000));
		// Sorted because the two requests may answer in either order.
		Collections.sort(events);
		assertEquals(Arrays.asList("first", "second"), events);
	}

	@Test
	public void anAsyncRequestLogsInOffTheCallersThread() throws Exception {
		// with the gateway down, the login fails where it runs: the caller only hears of it in the callback
		server.stop();
		app.getClient().doAsyncRequest(page(), answer("page"));
		assertTrue(AppHost.idleUntil(() -> !events.isEmpty(), 10000));
		// One callback only, and it is the failure.
		assertEquals(Arrays.asList("page:error"), events);
	}

	private CallBack answer(final String name) {
		return new CallBack() {
			public void onSuccess(String responseData) {
				// The page's heading marks success. Anything else is appended so the assert shows
				// it.
				events.add(responseData.contains("<h1>违章查询</h1>") ? name : name + ":" + responseData);
			}

			public void onFailed(String error_code, String error_msg) {
				events.add(name + ":" + error_code);
			}
		};
	}

	private static CCGRequest page() {
		CCGRequest request = new CCGRequest();
		request.setMethod(CCGRequest.Method.GET);
		request.setUrl("http://traffic.portal.example:8888/web/carbreak.html");
		return request;
	}

	/** Started as the main screen starts it, once its first reply is shown. */
	private Activity start(Class<? extends Activity> type, int loadingId) throws Exception {
		LocationActivity.stopLocating();
		Activity a = AppHost.start(new Intent(app, type));
		assertTrue(AppHost.idleUntil(() -> a.findViewById(loadingId).getVisibility() == View.GONE, 10000));
		return a;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// setAccessible lets private and static fields be read and set.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object read(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			// Rethrown unchecked so that lambdas passed to idleUntil can call it.
			throw new AssertionError(e);
		}
	}
}

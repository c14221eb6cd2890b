package com.pelneren.tytraffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ixvelor.helper.FileHelper;
import com.ixvelor.service.ClientIntentFilter;
import com.ixvelor.service.FlowSubmittingService;
import com.ixvelor.service.RecorderUserStatueService;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.MyWebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import standin.LogService;
import standin.StandInServer;
import standin.TrafficService;

/** The traffic-use and action logs (FlowSubmittingService), their upload, and the user-status report. */
@RunWith(AppTestRunner.class)
@Config(shadows = LogsJobsTest.AppTraffic.class)
public class LogsJobsTest {
	/** The bytes the phone counts for the app (Robolectric's TrafficStats counts none). */
	@Implements(TrafficStats.class)
	public static class AppTraffic extends ShadowTrafficStats {
		/**
		 * The app reads these as its own sent and received byte counts. The fields are static and
		 * outlive a test, so setUp zeroes them.
		 */
		static long tx, rx;

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}
	}

	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = RuntimeEnvironment.getApplication();
		AppTraffic.tx = AppTraffic.rx = 0;
		// Each test starts on mobile without a change broadcast, so only an announced switch moves
		// the counting.
		network(ConnectivityManager.TYPE_MOBILE, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The splash login stores phoneNumber and loginTime in "client". Pressing back on the main
	 * screen ends the session and sends the flow report and the logs.
	 */
	@Test
	public void loginAndLogoutSendTheLogsAndTheSessionTraffic() throws Exception {
		startedService(FlowSubmittingService.class);
		AppHost.start(new Intent(app, HangZhouTong.class).putExtra("source", "330100"));
		SharedPreferences client = app.getSharedPreferences("client", 0);
		assertTrue(AppHost.idleUntil(() -> client.contains("phoneNumber"), 20000));
		String login = client.getString("loginTime", "");
		assertTrue(Long.parseLong(login) > 0);
		Activity main = AppHost.start(AppHost.nextStarted());
		// Set after login, so the session counts 3000 bytes sent and 50000 received.
		AppTraffic.tx = 3000;
		AppTraffic.rx = 50000;
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 8, 8); // 交通资讯
		ActivityController<MyWebViewActivity> web = Robolectric.buildActivity(MyWebViewActivity.class,
				AppHost.nextStarted()).setup();
		// Destroying the web screen writes its CLOSE record.
		web.pause().stop().destroy();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		TrafficService traffic = server.handler(TrafficService.class);
		assertTrue(AppHost.idleUntil(() -> !traffic.flows.isEmpty(), 10000));
		// The flow report keeps sent and received apart: 3000 and 50000.
		assertArrayEquals(new String[] { "13305710001", "3000", "50000", "C0571", AppHost.IMSI }, traffic.flows.get(0));
		List<String> stats = lines("statistics");
		// Every statistics log opens with this device header between "##" marks.
		assertEquals("##imei=860000000000001,imsi=" + AppHost.IMSI + ",brand=" + Build.BRAND + ",model=" + Build.MODEL
				+ ",manufactory=" + Build.MANUFACTURER + "##", stats.get(0));
		// The network stayed mobile throughout, so mobile gets 3000 + 50000 = 53000 and Wi-Fi gets
		// 0.
		assertTrue(stats.get(1).endsWith(",53000,0"));
		List<String> actions = lines("collection");
		assertTrue(actions.get(1).matches(login + "," + login + ",\\d+,OPEN,,MODULE,C,"));
		assertTrue(actions.get(2).matches(login + ",\\d+,\\d+,OPEN,,MODULE,W1,"));
		assertTrue(actions.get(3).matches(login + ",\\d+,\\d+,CLOSE,,MODULE,W1,"));
	}

	@Test
	public void statusReportSendsTheCellPosition() throws Exception {
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(8721, 0, 0, 13824, 13);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		AppHost.start(new Intent(app, HangZhouTong.class));
		Service status = startedService(RecorderUserStatueService.class);

		TrafficService traffic = server.handler(TrafficService.class);
		// The service stops itself once it has reported, and only then are the sent fields
		// checked.
		assertTrue(AppHost.idleUntil(() -> shadowOf(status).isStoppedBySelf(), 10000));
		assertArrayEquals(new String[] { AppHost.IMSI, "0", Build.DEVICE, "120.1614", "30.259" }, traffic.statuses.get(0));
		// the splash's loading ends before the next test
		AppHost.idleUntil(() -> app.getSharedPreferences("client", 0).contains("phoneNumber"), 20000);
	}

	@Test
	public void mobileAndWifiTrafficAreCountedApart() throws Exception {
		startedService(FlowSubmittingService.class);
		login();
		// Mobile is announced while tx is 0, so bytes count against mobile from 0.
		network(ConnectivityManager.TYPE_MOBILE, true);
		AppTraffic.tx = 1000;
		// The switch comes at tx 1000. Mobile keeps 1000, and the later rise to 5000 gives Wi-Fi
		// 5000 - 1000 = 4000.
		network(ConnectivityManager.TYPE_WIFI, true);
		AppTraffic.tx = 5000;
		app.sendBroadcast(new Intent(ClientIntentFilter.ACTION_LOGOUT));

		assertTrue(AppHost.idleUntil(() -> !server.handler(LogService.class).uploads("statistics").isEmpty(), 10000));
		assertTrue(lines("statistics").get(1).endsWith(",1000,4000"));
	}

	/** A log of 10 KB is closed, the next record opens a new one; more than 20 logs go up in packs of 20. */
	@Test
	public void fullLogsRollOverAndGoUpInPacksOfTwenty() throws Exception {
		startedService(FlowSubmittingService.class);
		login();
		File dir = new File(FileHelper.getRootDir(app) + "/log/user/" + AppHost.IMSI);
		dir.mkdirs();
		// Nineteen logs without the header, so only the app's own logs start with "##".
		for (int i = 0; i < 19; i++) {
			Files.writeString(new File(dir, AppHost.IMSI + "_" + i + ".log").toPath(), "1,1,1,OPEN,,MODULE,F,\n");
		}
		// The app's first log makes 20 files. A 21st appears only once that log passes 10 KB and
		// the next record opens a new one.
		while (dir.list().length < 21) {
			FlowSubmittingService.addActionFile("1", "2", "3", "OPEN", "MODULE", "F", "");
		}
		app.sendBroadcast(new Intent(ClientIntentFilter.ACTION_LOGOUT));

		LogService logs = server.handler(LogService.class);
		// 21 logs in packs of 20 make exactly two zips, numbered from 1.
		assertTrue(AppHost.idleUntil(() -> logs.uploads("collection").size() == 2, 10000));
		LogService.Upload first = logs.uploads("collection").get(0), second = logs.uploads("collection").get(1);
		assertEquals(AppHost.IMSI + "_1.zip", first.fileName);
		assertEquals(AppHost.IMSI + "_2.zip", second.fileName);
		assertEquals(21, first.logs.size() + second.logs.size());
		List<String> written = new ArrayList<String>(first.logs.values());
		written.addAll(second.logs.values());
		written.removeIf(log -> !log.startsWith("##")); // the app's logs open with the header
		written.sort(Comparator.comparing(String::length));
		assertEquals(2, written.size());
		// The new log holds the header and the single record that opened it.
		assertEquals(2, written.get(0).split("\n").length);
		assertTrue(written.get(1).length() >= 10240);
	}

	@Test
	public void destroyedServiceSendsNoMoreLogs() throws Exception {
		app.getSharedPreferences("responce", 0).edit().putLong("upload", 1).commit();
		Service service = startedService(FlowSubmittingService.class);
		login();
		FlowSubmittingService.addActionFile("1", "2", "3", "OPEN", "MODULE", "F", "");
		LogService logs = server.handler(LogService.class);
		assertTrue(AppHost.idleUntil(() -> !logs.uploads("collection").isEmpty(), 10000));
		// After onDestroy no upload may start, so the count must not change in the next 3 s.
		service.onDestroy();
		AppHost.idleFor(1500); // an upload under way ends
		int sent = logs.uploads("collection").size();
		AppHost.idleFor(3000);
		assertEquals(sent, logs.uploads("collection").size());
	}

	/** The service the app asked Android to start, created and started. */
	private Service startedService(Class<? extends Service> type) {
		Intent intent;
		// Every queued start before the match is dropped from the queue. Fails if the app never
		// asked for type.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				// Flags 0 and start id 1, as for a first start.
				return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	private void login() {
		app.sendBroadcast(new Intent(ClientIntentFilter.ACTION_LOGINNED));
		// Gives the service time to handle the login broadcast.
		AppHost.idleFor(300);
	}

	/** The phone's network becomes type (its change broadcast when announced). */
	private void network(int type, boolean announced) {
		// Only the active network changes here. Receivers hear of it only when announced.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		if (announced) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
					.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
			AppHost.idleFor(100);
		}
	}

	/** The lines of the logs of the last upload of a kind. */
	private List<String> lines(String kind) {
		// Reads only the last upload of the kind, and fails if there is none. Lines follow the
		// order of the upload's log values.
		List<LogService.Upload> ups = server.handler(LogService.class).uploads(kind);
		List<String> lines = new ArrayList<String>();
		for (String log : ups.get(ups.size() - 1).logs.values()) {
			lines.addAll(List.of(log.split("\n")));
		}
		return lines;
	}
}

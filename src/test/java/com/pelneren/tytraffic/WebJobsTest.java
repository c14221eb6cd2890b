package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvelor.helper.FileHelper;
import com.pelneren.tytraffic.activity.MyWebViewActivity;
import com.pelneren.tytraffic.activity.mainActivity;
import com.pelneren.tytraffic.view.ScrollLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The traffic web pages (MyWebViewActivity) and the bus and city-bike query tabs. */
@RunWith(AppTestRunner.class)
public class WebJobsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets the server from AppHost here and stops it in tearDown, so no page or
		// record is carried from one test to the next.
		server = AppHost.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void trafficInfoPageLoadsFromTheStandInWithItsActionRecords() throws Exception {
		Intent sent = clickModule("交通资讯");
		ActivityController<MyWebViewActivity> c = Robolectric.buildActivity(MyWebViewActivity.class, sent).setup();
		MyWebViewActivity web = c.get();
		WebView content = web.findViewById(R.id.my_web_view_content);
		View waiting = web.findViewById(R.id.my_web_view_waiting);
		// Without the carrier's proxy the screen hands the address straight to loadUrl, so it is
		// the last loaded URL before any callback runs.
		String url = shadowOf(content).getLastLoadedUrl();
		assertEquals(web.getString(R.string.parameter_traffic_info_url), url);
		assertEquals(View.VISIBLE, waiting.getVisibility());

		// the WebView's part: the page from the stand-in, then the client's callbacks of its load
		assertTrue(fetch(url).contains("<h1>交通资讯</h1>"));
		WebViewClient client = shadowOf(content).getWebViewClient();
		client.onPageStarted(content, url, null);
		shadowOf(content).getWebChromeClient().onProgressChanged(content, 60);
		assertEquals(60, ((ProgressBar) web.findViewById(R.id.my_web_view_wheel)).getProgress());
		assertEquals(View.VISIBLE, waiting.getVisibility());
		client.onPageFinished(content, url);
		assertEquals(View.GONE, waiting.getVisibility());

		// coming back to the screen loads and records nothing again
		c.pause().resume();
		c.pause().stop().destroy();
		List<String[]> records = actionRecords();
		assertEquals(2, records.size());
		// Fields 3 to 7 of each record are the action, an empty field, MODULE, W1 and another
		// empty field; the trailing empty field survives only because actionRecords splits with
		// limit -1.
		assertEquals("OPEN,,MODULE,W1,", String.join(",", List.of(records.get(0)).subList(3, 8)));
		assertEquals("CLOSE,,MODULE,W1,", String.join(",", List.of(records.get(1)).subList(3, 8)));
		// Field 1 is the same in both records, and field 2 of CLOSE is never below that shared
		// field 1.
		assertEquals(records.get(0)[1], records.get(1)[1]);
		assertTrue(Long.parseLong(records.get(1)[2]) >= Long.parseLong(records.get(1)[1]));
	}

	/** A tap on a link: tel: goes to the dialer, rtsp: to its viewer, other pages load in the WebView. */
	@Test
	public void pageLinksGoToTheDialerTheViewerOrTheWebView() throws Exception {
		MyWebViewActivity web = AppHost.start(clickModule("交通资讯"));
		WebView content = web.findViewById(R.id.my_web_view_content);
		String url = shadowOf(content).getLastLoadedUrl();
		shadowOf(content).getWebViewClient().onPageFinished(content, url);
		List<String> links = new ArrayList<String>();
		// The links are collected in page order; the assertions below take the page to list tel:,
		// then rtsp:, then the parking page.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
		while (m.find()) {
			links.add(m.group(1));
		}
		assertEquals(3, links.size());
		WebViewClient client = shadowOf(content).getWebViewClient();

		// True means the screen took the link itself; for the third link that is a loadUrl, which
		// is why the last loaded URL moves to it.
		assertTrue(client.shouldOverrideUrlLoading(content, links.get(0)));
		Intent dial = AppHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:12122"), dial.getData());
		assertTrue(client.shouldOverrideUrlLoading(content, links.get(1)));
		Intent video = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse(links.get(1)), video.getData());
		assertTrue(client.shouldOverrideUrlLoading(content, links.get(2)));
		assertEquals(web.getString(R.string.parameter_unParking_url), shadowOf(content).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.my_web_view_waiting).getVisibility());
		assertTrue(fetch(links.get(2)).contains("<h1>违停查询</h1>"));

		String file = "http://traffic.portal.example:8888/web/rules.pdf";
		// The user agent and content disposition are left empty; only the address and the MIME
		// type reach the intent checked below.
		shadowOf(content).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 1024);
		Intent download = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse(file), download.getData());
	}

	/** Through the carrier's proxy: coming back to the screen keeps the page the user went to, and the records bracket the visit. */
	@Test
	public void proxiedPageStaysWhenTheUserComesBack() throws Exception {
		Intent sent = clickModule("交通资讯");
		// The proxy network is set before the web screen is built, so its first load already sees
		// the ctwap APN.
		onTheCarriersNetwork();
		ActivityController<MyWebViewActivity> c = Robolectric.buildActivity(MyWebViewActivity.class, sent).setup();
		WebView content = c.get().findViewById(R.id.my_web_view_content);
		// Proxied pages arrive later through loadDataWithBaseURL, so the test idles up to 10 s
		// rather than reading the last loaded URL.
		assertTrue(AppHost.idleUntil(() -> shown(content, c.get().getString(R.string.parameter_traffic_info_url)), 10000));
		String link = c.get().getString(R.string.parameter_unParking_url);
		assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
		assertTrue(AppHost.idleUntil(() -> shown(content, link), 10000));

		c.pause().resume();
		// This gives any reload on resume a second to land before the check that the link page is
		// still shown.
		AppHost.idleFor(1000);
		assertTrue(shown(content, link));
		c.pause().stop().destroy();
		List<String[]> records = actionRecords();
		assertEquals(2, records.size());
		assertEquals("OPEN", records.get(0)[3]);
		assertEquals(records.get(0)[1], records.get(1)[1]);
	}

	/** Through the carrier's proxy: after a link back to the first page, Back leaves the screen. */
	@Test
	public void backLeavesTheProxiedPagesAfterALinkBackHome() throws Exception {
		Intent sent = clickModule("交通资讯");
		onTheCarriersNetwork();
		MyWebViewActivity web = AppHost.start(sent);
		WebView content = web.findViewById(R.id.my_web_view_content);
		String home = web.getString(R.string.parameter_traffic_info_url);
		String link = web.getString(R.string.parameter_unParking_url);
		assertTrue(AppHost.idleUntil(() -> shown(content, home), 10000));
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link);
		assertTrue(AppHost.idleUntil(() -> shown(content, link), 10000));
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, home);
		assertTrue(AppHost.idleUntil(() -> shown(content, home), 10000));
		// The history is home, link, home; Back may be pressed up to three times, and the loop
		// stops as soon as the screen is finishing.
		for (int i = 0; i < 3 && !web.isFinishing(); i++) {
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AppHost.idleFor(1000);
		}
		assertTrue(web.isFinishing());
	}

	/** Tabs snap the pages; a slow swipe back over half a page moves one page; home leads to the main screen. */
	@Test
	public void busTabsAndSwipesMoveThePages() throws Exception {
		Activity bus = AppHost.start(clickModule("公交查询"));
		assertTrue(AppHost.visibleTexts(bus).containsAll(List.of("公交查询", "路线查询", "公交换乘", "站点查询")));
		ScrollLayout pages = bus.findViewById(R.id.bus_scroll_layout);
		int width = pages.getWidth();
		assertTrue(width > 0);

		bus.findViewById(R.id.near_text).performClick();
		settle(bus);
		// Each page is one layout width wide, so the third tab rests at 2 * width.
		assertEquals(2 * width, pages.getScrollX());
		assertIndicators(bus, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);

		// A positive dx moves the finger right, which scrolls back; 0.6 of a page over 1000 ms is
		// slow, so it is the distance past half a page that turns it.
		swipe(pages, 0.6f * width, 1000);
		assertEquals(width, pages.getScrollX());
		assertIndicators(bus, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

		bus.findViewById(R.id.administrative_text).performClick();
		settle(bus);
		assertEquals(0, pages.getScrollX());
		assertIndicators(bus, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

		bus.findViewById(R.id.title_home_btn).performClick();
		Intent home = AppHost.nextStarted();
		assertEquals(mainActivity.class.getName(), home.getComponent().getClassName());
		// The flags must match exactly; any extra flag on the home intent fails this.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	/** A fling forward turns one page; a short slow swipe springs back and leaves the indicators. */
	@Test
	public void cityBikeFlingTurnsAPageAndAShortSwipeSpringsBack() throws Exception {
		Activity bike = AppHost.start(clickModule("公共自行车"));
		assertEquals("自行车查询", ((TextView) bike.findViewById(R.id.title_text)).getText().toString());
		ScrollLayout pages = bike.findViewById(R.id.city_bike_scroll_layout);
		int width = pages.getWidth();

		// 0.2 of a page in 50 ms is a fling: with a width of 480 that is 96 px in 50 ms, about
		// 1920 px/s, and it turns one page although it covers under half.
		swipe(pages, -0.2f * width, 50);
		assertEquals(width, pages.getScrollX());
		assertIndicators(bike, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

		// The same distance over 1000 ms is about 96 px/s, too slow and too short, so the pages
		// spring back to width.
		swipe(pages, -0.2f * width, 1000);
		assertEquals(width, pages.getScrollX());
		assertIndicators(bike, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
	}

	/** The intent the main screen sends for the module of that name. */
	private static Intent clickModule(String name) throws Exception {
		Activity main = AppHost.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), mainActivity.class.getName()));
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are maps whose "text" key holds the module name; every item with that name is
			// clicked.
			if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
				grid.performItemClick(null, i, i);
			}
		}
		return AppHost.nextStarted();
	}

	/** A finger moving dx sideways over the pages in the given time, then the snap left to run. */
	private static void swipe(ScrollLayout pages, float dx, long millis) {
		long down = SystemClock.uptimeMillis();
		// A leftward swipe starts near the right edge, so the whole move stays inside the pages.
		float x = dx < 0 ? pages.getWidth() - 10 : 10;
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves evenly spaced in time and distance, so the speed the pages see is dx /
			// millis throughout.
			pages.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, 100, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x + dx, 100, 0));
		settle((Activity) pages.getContext());
	}

	/** The time for a snap to end, then a frame drawn as the screen would (the pages scroll while drawn). */
	private static void settle(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View screen = a.getWindow().getDecorView();
		// The bitmap is the size of the decor view, so the whole tree is drawn once.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void assertIndicators(Activity a, int first, int second, int third) {
		assertEquals(first, a.findViewById(R.id.administrative_img).getVisibility());
		assertEquals(second, a.findViewById(R.id.buss_img).getVisibility());
		assertEquals(third, a.findViewById(R.id.near_img).getVisibility());
	}

	/** The phone on the carrier's network (APN ctwap), where pages come through its proxy. */
	private static void onTheCarriersNetwork() {
		NetworkInfo apn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(apn).setExtraInfo("ctwap");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(apn);
	}

	/** Whether the last page the screen put in the WebView is that address, with its content. */
	private static boolean shown(WebView content, String url) {
		var last = shadowOf(content).getLastLoadDataWithBaseURL();
		// A base URL without data does not count; the page's content has to be there too.
		return last != null && url.equals(last.baseUrl) && last.data != null;
	}

	/** The page as the WebView would get it: through the proxy setting, from the stand-in. */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The body is read as UTF-8, which the Chinese headings checked by the tests need.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The user-action records under the SD root (log/user/<IMSI>/), header lines left out. */
	private static List<String[]> actionRecords() throws Exception {
		File dir = new File(FileHelper.getRootDir(RuntimeEnvironment.getApplication()), "log/user/" + AppHost.IMSI);
		List<String[]> records = new ArrayList<String[]>();
		for (File f : dir.listFiles()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				// Lines starting with ## are headers; every other line is one record.
				if (!line.startsWith("##")) {
					records.add(line.split(",", -1));
				}
			}
		}
		return records;
	}
}

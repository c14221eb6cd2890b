package com.pelneren.tytraffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.entity.Collection;
import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.helper.FileHelper;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.mainActivity;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.collection.RecentMonitorCollection;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.video.TytGlobaEye;
import com.zj.pub.mcu.JniRealtimePlayer;
import com.zj.pub.mcu.util.NetHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.TrafficService;

/**
 * A camera played through TytGlobaEye.startPlay in JniRealtimePlayer, from the stream
 * address the stand-in gateway gives to the frames of the stand-in player library.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = VideoJobsTest.PhoneSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest {
	/**
	 * The camera the server streams. "3301000004-1" yields only the error screen, and
	 * "3309999999-1" is played only as a local file.
	 */
	static final String CAMERA = "3301000001-1";
	/** The stand-in library's frames: BGR bytes C0 80 40. */
	static final int FRAME = 0xFF4080C0;

	StandInServer server;
	Application app;
	Activity caller;
	ActivityController<JniRealtimePlayer> player;

	/** A phone's surface for the SurfaceView (Robolectric's gives no canvas): a bitmap to draw on. */
	@Implements(SurfaceView.class)
	public static class PhoneSurface extends ShadowSurfaceView {
		/**
		 * Tests read pixel (10, 10) of this 320×240 bitmap and compare it with FRAME to see that a
		 * frame was drawn.
		 */
		final Bitmap screen = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Every lock gives a new canvas over the same bitmap, so whatever the player draws
				// stays in screen.
				return new Canvas(screen);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** The first session of a fresh install: the launch stores the web users, login, cameras and ad pictures. */
	@Before
	public void launchedBefore() throws Exception {
		server = AppHost.server();
		app = RuntimeEnvironment.getApplication();
		// External storage reports 1<<20 blocks in total, with 1<<19 free and 1<<19 available,
		// which is half the card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// The launch is done when the cameras are loaded and every picture in the server's list is
		// saved. That can take up to 30 s.
		Robolectric.buildActivity(HangZhouTong.class, new Intent(app, HangZhouTong.class).putExtra("source", "330100")).setup();
		File ads = new File(FileHelper.getRootDir(app), "AdPicture");
		assertTrue(AppHost.idleUntil(() -> Constant.cityCamLoadState && ads.list() != null
				&& ads.list().length == server.data.list("pictures").length(), 30000));
		// Drops the intents the launch started, so nextStarted in a test sees only its own.
		shadowOf(app).clearNextStartedActivities();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		// The player is closed only if a test left it open. The server stops even when leave's
		// assertions fail.
		try {
			if (player != null) {
				leave();
			}
		} finally {
			server.stop();
		}
	}

	/** startPlay from a screen, then the player as Android starts it, until a frame shows on its surface. */
	private JniRealtimePlayer play(String puid, String area, String name) {
		new TytGlobaEye(caller).startPlay(puid, area, name, null);
		player = Robolectric.buildActivity(JniRealtimePlayer.class, AppHost.nextStarted()).setup();
		PhoneSurface surface = Shadow.extract(player.get().findViewById(R.id.play_surface));
		// Playback counts as started only once a frame has reached the surface, which can take up
		// to 20 s.
		assertTrue(AppHost.idleUntil(() -> surface.screen.getPixel(10, 10) == FRAME, 20000));
		return player.get();
	}

	/** The back key and what Android then does with the finished screen; the native player closes. */
	private void leave() {
		player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.get().isFinishing());
		// Runs the lifecycle Android runs after finish(); the static bIsJniPlayerClose flag then
		// shows the native player closed.
		player.pause().stop().destroy();
		player = null;
		assertTrue(AppHost.idleUntil(() -> JniRealtimePlayer.bIsJniPlayerClose, 5000));
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void playsTheCameraFromTheStandInGateway() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		assertEquals(View.GONE, visibility(screen, R.id.play_wait_bar));
		assertTrue(AppHost.visibleTexts(screen).contains("上城区-延安路解放路口"));
		JSONObject vau = server.data.root.getJSONObject("vau");
		JSONObject user = server.data.find("webUsers", "UserName", Constant.getContentCity().getUserName());
		Field url = JniRealtimePlayer.class.getDeclaredField("playUrl");
		url.setAccessible(true);
		// The address is built from the server's vau Host and Port and the LoginName of the
		// current city's web user.
		assertEquals("rtsp://" + vau.getString("Host") + ":" + vau.getString("Port") + "/service?UserId="
				+ user.getString("LoginName") + "&PuId-ChannelNo=" + CAMERA
				+ "&PlayMethod=0&StartTime=0&EndTime=0&Offset=0&PuProperty=1&StreamingType=2", url.get(screen));
		List<String[]> records = server.handler(TrafficService.class).videoRecords;
		assertTrue(AppHost.idleUntil(() -> records.size() == 1, 5000));
		// One view record per opened camera: IMSI, PuId and city id.
		assertArrayEquals(new String[] { AppHost.IMSI, CAMERA, "C0571" }, records.get(0));

		View video = screen.findViewById(R.id.play_surface);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// After two touch-downs on the video, the title bar is hidden and the menu bar is shown.
		video.dispatchTouchEvent(down);
		video.dispatchTouchEvent(down);
		assertEquals(View.GONE, visibility(screen, R.id.player_title_bar));
		assertEquals(View.VISIBLE, visibility(screen, R.id.play_menu_bar));
		screen.findViewById(R.id.player_full).performClick();
		assertEquals(View.VISIBLE, visibility(screen, R.id.player_title_bar));
		assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.bitmapHeight),
				screen.findViewById(R.id.tytplayer_layout).getLayoutParams().height);
		screen.findViewById(R.id.player_home).performClick();
		Intent home = AppHost.nextStarted();
		assertEquals(mainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP returns to the main screen already in the task instead of
		// stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		leave();
	}

	@Test
	public void savesTheCameraAsFavouriteWithItsSnapshotOnce() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		screen.findViewById(R.id.player_store2).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.player_store2).performClick();
		assertEquals("已经收藏，在主界面点击我的收藏查看", ShadowToast.getTextOfLatestToast());
		List<Collection> saved = new CollectionList(app).getCollectionList();
		assertEquals(1, saved.size());
		Collection c = saved.get(0);
		// The row keeps the PuId in name, the camera name in road, and the area in area.
		assertEquals(CAMERA + "|延安路解放路口|上城区", c.get_name() + "|" + c.get_road() + "|" + c.get_area());
		byte[] png = Files.readAllBytes(Paths.get(c.get_imgPath()));
		// The snapshot's pixel equals FRAME, so it was taken from the drawn surface.
		assertEquals(FRAME, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
	}

	@Test
	public void sharesTheCameraLinkWithTheClientAddress() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		screen.findViewById(R.id.player_share2).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals("选择分享内容", ((TextView) choice.findViewById(R.id.custom_dlg_list_title)).getText().toString());
		ListView list = (ListView) choice.findViewById(R.id.custom_dlg_list);
		list.performItemClick(null, 0, 0);
		// The started intent is a chooser; the text to send is inside its EXTRA_INTENT.
		Intent send = AppHost.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		JSONObject city = server.data.find("cities", "CityId", "C0571");
		assertEquals(city.getString("WapUrl") + CAMERA + "客户端地址" + city.getString("DownloadUrl"),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(choice.isShowing());
	}

	@Test
	public void recordsRecentCamerasOnlyWhenThePlayerOpens() throws Exception {
		String other = "3301000002-1";
		play(CAMERA, "上城区", "延安路解放路口");
		new TytGlobaEye(caller).startPlay(other, "上城区", "延安路平海路口", null);
		// While a player is open, another startPlay is refused with a toast and starts nothing.
		assertEquals("播放器未准备就绪，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.nextStarted());
		leave();
		// the view record is still sent, once the player's task has ended (AsyncTasks run one at a time)
		List<String[]> records = server.handler(TrafficService.class).videoRecords;
		assertTrue(AppHost.idleUntil(() -> records.size() == 2, 5000));
		assertEquals(other, records.get(1)[1]);
		// The refused camera still sends its view record, but it is not added to the recent list.
		assertEquals(1, new Monitor(app).getRecentList("recent_see_monitor").size());

		for (String puid : new String[] { other, CAMERA }) {
			// The sleep keeps the save times apart so the recent list's order is fixed. Both names
			// come back even though an empty one is passed here.
			Thread.sleep(5);
			new TytGlobaEye(caller).startPlay(puid, "上城区", "", null);
			assertNotNull(AppHost.nextStarted());
		}
		List<RecentMonitorCollection> recent = new Monitor(app).getRecentList("recent_see_monitor");
		assertEquals(2, recent.size());
		assertEquals(CAMERA + "|延安路解放路口", recent.get(0).getPuid() + "|" + recent.get(0).getMonitorName());
		assertEquals(other + "|延安路平海路口", recent.get(1).getPuid() + "|" + recent.get(1).getMonitorName());
		// Each of the two opened players adds one more view record.
		assertTrue(AppHost.idleUntil(() -> records.size() == 4, 5000));
	}

	@Test
	public void networkLossShowsTheErrorAndStopsTheStream() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		// With no active network the player shows its error and closes the native player.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(AppHost.idleUntil(() -> visibility(screen, R.id.player_net_error) == View.VISIBLE, 5000));
		assertTrue(AppHost.idleUntil(() -> JniRealtimePlayer.bIsJniPlayerClose, 5000));
	}

	@Test
	public void offlineCameraShowsTheErrorAndRefusesFavourite() throws Exception {
		new TytGlobaEye(caller).startPlay("3301000004-1", "上城区", "", null);
		player = Robolectric.buildActivity(JniRealtimePlayer.class, AppHost.nextStarted()).setup();
		JniRealtimePlayer screen = player.get();
		// This camera never delivers a frame; the error shows, the wait bar hides, and saving as
		// favourite is refused.
		assertTrue(AppHost.idleUntil(() -> visibility(screen, R.id.player_net_error) == View.VISIBLE, 20000));
		assertEquals(View.GONE, visibility(screen, R.id.play_wait_bar));
		screen.findViewById(R.id.player_store2).performClick();
		assertEquals("请在监控视频播放后再点击收藏，以确保监控视频正常。", ShadowToast.getTextOfLatestToast());
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = JniRealtimePlayer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void sharingACameraWithoutAStoredRowSaysItHasNoAddress() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		// the camera list was loaded again without this camera
		DataBaseHelper.getInstance().delete(Collections.singletonMap("puid", CAMERA), "all_monitor_table");
		screen.findViewById(R.id.player_share2).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dlg_list);
		list.performItemClick(null, 0, 0);
		assertEquals("没有找到该视频的分享地址！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePausedPlayerLetsTheScreenSleepUntilItResumes() throws Exception {
		play(CAMERA, "上城区", "延安路解放路口");
		// The wake lock is held only while the player is resumed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		player.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		player.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void resumingSoonAfterAPauseKeepsTheStreamPlaying() throws Exception {
		play(CAMERA, "上城区", "延安路解放路口");
		player.pause();
		// A 300 ms pause must not close the stream. After 2.5 s the surface is cleared and has to
		// be redrawn from the stream.
		AppHost.idleFor(300);
		player.resume();
		AppHost.idleFor(2500);
		PhoneSurface surface = Shadow.extract(player.get().findViewById(R.id.play_surface));
		surface.screen.eraseColor(0);
		assertTrue(AppHost.idleUntil(() -> surface.screen.getPixel(10, 10) == FRAME, 5000));
		assertFalse(JniRealtimePlayer.bIsJniPlayerClose);
	}

	@Test
	public void aStreamThatStallsAfterItsFirstFrameShowsTheErrorAfter60s() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		// Stops the frames. Setting GetDataStartTime 61 s back crosses the 60 s limit without
		// waiting for it.
		screen.rp_stop();
		AppHost.idleFor(500);
		// 60 s pass without a frame
		Field start = JniRealtimePlayer.class.getDeclaredField("GetDataStartTime");
		start.setAccessible(true);
		start.set(screen, System.currentTimeMillis() - 61000);
		assertTrue(AppHost.idleUntil(() -> visibility(screen, R.id.player_net_error) == View.VISIBLE, 3000));
		assertTrue(AppHost.idleUntil(() -> JniRealtimePlayer.bIsJniPlayerClose, 5000));
	}

	@Test
	public void aFrameThatFailsToDecodeEndsThePlayback() throws Exception {
		JniRealtimePlayer screen = play(CAMERA, "上城区", "延安路解放路口");
		// the stream goes on in a smaller size than it started with
		screen.rp_initilaze(160, 120);
		screen.rp_createRtspConn("rtsp://127.0.0.1/smaller");
		screen.rp_play();
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(screen, "mainTsk");
		assertTrue(AppHost.idleUntil(() -> visibility(screen, R.id.player_net_error) == View.VISIBLE
				&& task.getStatus() == AsyncTask.Status.FINISHED, 5000));
	}

	private JniRealtimePlayer playLocal(String puid) throws Exception {
		File video = new File(FileHelper.getRootDir(app), "clip.3gp");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 20 });
		// ShadowMediaPlayer answers for this path from the registered MediaInfo: 60 s long and
		// prepared with no delay, so the bytes written above are never decoded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// isnative with videoname plays the file with MediaPlayer instead of opening a stream.
		Intent local = new Intent(app, JniRealtimePlayer.class).putExtra("isnative", true).putExtra("videoname", video.getAbsolutePath())
				.putExtra("PuId", puid).putExtra("title_text_one_text", "上城区").putExtra("title_text_two_text", "延安路解放路口");
		player = Robolectric.buildActivity(JniRealtimePlayer.class, local).setup();
		JniRealtimePlayer screen = player.get();
		assertTrue(AppHost.idleUntil(() -> {
			try {
				MediaPlayer mp = (MediaPlayer) field(screen, "mpMediaPlayer");
				return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000));
		return screen;
	}

	@Test
	public void aLocalVideoPlaysForACameraWithoutAStream() throws Exception {
		playLocal("3309999999-1");
	}

	@Test
	public void aLocalVideoLeavesAfterPauseAndResumeAndLetsACameraOpen() throws Exception {
		JniRealtimePlayer screen = playLocal(CAMERA);
		// as a phone's player does, a released player throws when it is used again
		shadowOf((MediaPlayer) field(screen, "mpMediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.pause();
		player.resume();
		leave();
		new TytGlobaEye(caller).startPlay(CAMERA, "上城区", "延安路解放路口", null);
		assertNotNull(AppHost.nextStarted());
	}

	/** The phone's APN list: the rows' _id and user columns, and the preferred APN it is set to. */
	public static class ApnRows extends ContentProvider {
		/**
		 * Static so the test reads what the provider instance created by Robolectric recorded; it
		 * is cleared at the start of the test.
		 */
		static final List<Integer> preferred = new ArrayList<Integer>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "user" });
			// Only /carriers has rows, and row 1 has a null user.
			if (uri.getPath().equals("/carriers")) {
				rows.addRow(new Object[] { 1, null });
				rows.addRow(new Object[] { 2, "ctwap@mycdma.cn" });
				rows.addRow(new Object[] { 3, "ctnet@mycdma.cn" });
			}
			return rows;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Each update records the apn_id being set as preferred.
			preferred.add(values.getAsInteger("apn_id"));
			return 1;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void switchingTheApnPassesOverARowWithoutAUser() throws Exception {
		ApnRows.preferred.clear();
		Robolectric.setupContentProvider(ApnRows.class, "telephony");
		NetHelper.netTowap(app);
		NetHelper.wapTonet(app);
		// netTowap selects row 2 and wapTonet row 3; row 1, which has no user, is passed over
		// without an error.
		assertEquals(Arrays.asList(2, 3), ApnRows.preferred);
	}
}

package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.tytraffic.activity.mainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The update check the main screen starts: AWingUpdateService, AWingUpdater and the stand-in's update server. */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {
	private StandInServer server;
	private JSONObject newest;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		// This is the server's live update entry, so a test that edits it before startMain changes
		// what the update check receives.
		newest = server.data.root.getJSONObject("update");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Activity main = startMain();
		assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_two_button_layout), 10000));
		assertEquals("发现新版本，是否立即更新？", text(R.id.alert_two_button_layout, R.id.alert_dialog_message));
		click(R.id.alert_two_button_layout, R.id.alert_dialog_btn_ok);

		assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_layout), 10000));
		Dialog progress = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.alert_progress_layout).getVisibility() == View.VISIBLE).findFirst().get();
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.update_progress_text)).getText().toString());
		assertEquals("下载完成,请安装", text(R.id.alert_layout, R.id.alert_dialog_message));
		// The progress dialog is already dismissed when the download completes; its views are read
		// after it has closed.
		assertFalse(progress.isShowing());
		click(R.id.alert_layout, R.id.alert_dialog_btn);

		Intent install = AppHost.nextStarted();
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", install.getComponent().getClassName());
		File apk = new File(main.getDir("apk_catch", 0), "TyTraffic-1.1.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		// The saved file's length equals the size the server advertises, so the whole APK was
		// written.
		assertEquals(newest.getLong("size"), apk.length());
	}

	@Test
	public void downloadedApkIsOpenedForReadingOnly() throws Exception {
		Activity main = startMain();
		assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_two_button_layout), 10000));
		click(R.id.alert_two_button_layout, R.id.alert_dialog_btn_ok);
		assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_layout), 10000));
		// as on a phone, the app's files start private to it
		Path apk = new File(main.getDir("apk_catch", 0), "TyTraffic-1.1.apk").toPath();
		// The file is made private first, so the later check proves the install click itself
		// grants others-read. Without this the file could already be readable and the test would
		// pass.
		Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-------"));
		click(R.id.alert_layout, R.id.alert_dialog_btn);
		assertTrue(AppHost.idleUntil(() -> permissions(apk).contains(PosixFilePermission.OTHERS_READ), 10000));
		assertFalse(permissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
	}

	private static Set<PosixFilePermission> permissions(Path file) {
		try {
			return Files.getPosixFilePermissions(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// With this code and name the check logs "no update" and shows no dialog at all.
		newest.put("versionCode", 1).put("versionName", "1.0");
		startMain();
		assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("TYTRAFFIC").stream()
				.anyMatch(l -> l.msg.equals("no update")), 10000));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A forced update (here newer by its name only) waits for its one button; cancelling stops the download and quits. */
	@Test
	public void forcedUpdateWaitsForItsButtonAndCancelStopsTheDownload() throws Exception {
		newest.put("versionCode", 1).put("versionName", "1.0.1").put("grade", 1);
		Activity main = startMain();
		assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_layout), 10000));
		Dialog forced = ShadowDialog.getLatestDialog();
		// A forced update cannot be cancelled, and after 300 ms it is still the latest dialog, so
		// nothing replaces it on its own.
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals("升级", text(R.id.alert_layout, R.id.alert_dialog_btn));
		AppHost.idleFor(300);
		assertEquals(forced, ShadowDialog.getLatestDialog());

		// the APK comes from a server that sends half of it and waits
		try (ServerSocket slow = new ServerSocket(0)) {
			// Pointing http.proxyPort at this socket sends the APK download here. The finally
			// block points it back at the server even when an assertion fails.
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			click(R.id.alert_layout, R.id.alert_dialog_btn);
			try (Socket s = slow.accept()) {
				OutputStream out = s.getOutputStream();
				// The header promises 20000 bytes and only 10000 are sent, so the progress reads
				// 50% while the download is held open.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes("US-ASCII"));
				out.write(new byte[10000]);
				out.flush();
				assertTrue(AppHost.idleUntil(() -> shown(R.id.alert_progress_layout)
						&& "50%".equals(text(R.id.alert_progress_layout, R.id.update_progress_text)), 10000));
				// Cancel is pressed mid-download; the rest of the bytes then arrive, and the
				// download must stop, delete the partial file and finish the activity.
				click(R.id.alert_progress_layout, R.id.alert_dialog_btn);
				out.write(new byte[10000]);
				out.flush();
				AppHost.idleFor(500);
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertFalse(new File(main.getDir("apk_catch", 0), "TyTraffic-1.1.apk").exists());
				assertTrue(main.isFinishing());
			}
		} finally {
			server.useAsProxy();
		}
	}

	private static Activity startMain() throws Exception {
		return AppHost.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), mainActivity.class.getName()));
	}

	private static boolean shown(int part) {
		// Only the latest dialog counts, and a part is shown only if that dialog is showing and
		// the part itself is visible.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(part).getVisibility() == View.VISIBLE;
	}

	private static String text(int part, int view) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(part).findViewById(view)).getText().toString();
	}

	private static void click(int part, int view) {
		ShadowDialog.getLatestDialog().findViewById(part).findViewById(view).performClick();
	}
}

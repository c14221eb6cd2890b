package com.pelneren.tytraffic.update;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelneren.tytraffic.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the newest version and, when it is newer than the running one, drives
 * AWingUpdateService's dialogs through its handler and downloads the APK. Runs on the service's
 * update thread (mThread), on which it waits until the new-version dialog's button wakes it.
 */
public class AWingUpdater
{
	/**
	 * GET: the newest version as JSON, {"versionCode", "versionName", "grade" (1 forced, 2
	 * optional), "apkUrl", "apkSize"}.
	 */
	private static final String UPDATE_URL = "http://traffic.portal.example:8888/update/version";

	private static final int TIMEOUT = 15000;

	private Handler mHandler;

	/**
	 * This is volatile because another thread writes it while the update thread reads it in the
	 * download loop.
	 */
	private volatile boolean isGoOn = true;

	public AWingUpdater(Handler handler)
	{
		mHandler = handler;
	}

	public Handler getmHandler()
	{
		return mHandler;
	}

	/** false stops a download in progress (its part file is deleted) and ends the update. */
	public void setIsGoOn(boolean goOn)
	{
		isGoOn = goOn;
	}

	/**
	 * Asks for the newest version, compares it with localVersionCode / localVersionName, asks the
	 * user and downloads the APK into apkDir. Blocks: call it on the update thread. The server serves
	 * this one app, so packageName isn't sent.
	 */
	public void readyForUpdate(String packageName, int localVersionCode,
			String localVersionName, String apkDir)
	{
		JSONObject newest;
		try
		{
			// A network or non-200 failure reports CONNECT_TIMEOUT. A reply that isn't JSON
			// reports UPDATE_FAILED.
			newest = new JSONObject(get(UPDATE_URL));
		}
		catch (IOException e)
		{
			Log.w("TYTRAFFIC", "update check failed: " + e);
			mHandler.sendEmptyMessage(AWingUpdateService.CONNECT_TIMEOUT);
			return;
		}
		catch (JSONException e)
		{
			Log.w("TYTRAFFIC", "update check reply: " + e);
			mHandler.sendEmptyMessage(AWingUpdateService.UPDATE_FAILED);
			return;
		}
		int code = newest.optInt("versionCode");
		String name = newest.optString("versionName");
		// Missing fields read as 0 and "". A reply without versionCode therefore offers an update
		// only when compareVersion holds for the names.
		if (code <= localVersionCode && !StringHelper.compareVersion(name, localVersionName))
		{
			mHandler.sendEmptyMessage(AWingUpdateService.NO_UPDATE);
			return;
		}
		// A missing grade is treated as optional (2).
		int grade = newest.optInt("grade", 2);
		String apkUrl = newest.optString("apkUrl");
		long apkSize = newest.optLong("apkSize");

		// the dialog's button notifies this thread; holding its lock while asking means the
		// notify can't come before the wait
		Thread self = Thread.currentThread();
		synchronized (self)
		{
			Message msg = mHandler.obtainMessage(AWingUpdateService.UPDATE_START);
			Bundle data = new Bundle();
			data.putInt("update_grade", grade);
			msg.setData(data);
			mHandler.sendMessage(msg);
			try
			{
				// The dialog's button wakes this thread, and isGoOn then tells whether to go on.
				// An interrupt ends the update without any message.
				self.wait();
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		if (!isGoOn)
		{
			return;
		}

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			mHandler.sendEmptyMessage(AWingUpdateService.NO_SDCARD);
			return;
		}
		File dir = new File(apkDir);
		// The check uses the server's apkSize, so a missing apkSize (0) always passes.
		if (dir.getUsableSpace() < apkSize)
		{
			mHandler.sendEmptyMessage(AWingUpdateService.SDCARD_NOTENOUGH);
			return;
		}

		// arg1 carries the grade with the download message.
		mHandler.sendMessage(mHandler.obtainMessage(AWingUpdateService.APK_DOWNLOAD, grade, 0));
		// The file is named after the last path segment of apkUrl, so ".../a.apk" becomes
		// apkDir/a.apk. An existing file of that name is overwritten.
		File apk = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		try
		{
			// A cancelled download deletes the part file and ends without posting any message.
			if (!download(apkUrl, apk, apkSize))
			{
				apk.delete();
				return;
			}
		}
		catch (IOException e)
		{
			Log.w("TYTRAFFIC", "apk download failed: " + e);
			apk.delete();
			mHandler.sendEmptyMessage(AWingUpdateService.APKDOWNLOAD_FAILED);
			return;
		}
		Message done = mHandler.obtainMessage(AWingUpdateService.UPDATE_SUCCESS);
		Bundle data = new Bundle();
		data.putString("apk_path", apk.getAbsolutePath());
		done.setData(data);
		mHandler.sendMessage(done);
	}

	private static String get(String url) throws IOException
	{
		HttpURLConnection con = open(url);
		try
		{
			InputStream in = con.getInputStream();
			try
			{
				// A null from toString is treated as no reply and becomes an IOException. The
				// caller reports it like any network failure.
				String reply = StringHelper.toString(in, "UTF-8");
				if (reply == null)
				{
					throw new IOException("no reply from " + url);
				}
				return reply;
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			con.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		// getResponseCode sends the request. Any status other than 200 becomes an IOException, so
		// the caller reports CONNECT_TIMEOUT or APKDOWNLOAD_FAILED.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			con.disconnect();
			throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
		}
		return con;
	}

	/** Writes url into file, posting UPDATE_PROGRESS at each new percent; false when cancelled. */
	private boolean download(String url, File file, long size) throws IOException
	{
		HttpURLConnection con = open(url);
		try
		{
			// Content-Length is preferred. When the server sends none, the advertised apkSize is
			// used, and with neither the progress stays at 0.
			long total = con.getContentLength() > 0 ? con.getContentLength() : size;
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[8192];
				long read = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buf)) != -1)
				{
					// isGoOn is checked before each chunk is written, so a cancel takes effect
					// within one 8 KB buffer.
					if (!isGoOn)
					{
						return false;
					}
					out.write(buf, 0, n);
					read += n;
					// read * 100 is computed in long, so large files can't overflow. For example,
					// 1,536,000 of 5,120,000 bytes gives 30.
					int now = total > 0 ? (int) (read * 100 / total) : 0;
					// Progress is posted only when the percent changes, so there are at most 101
					// progress messages (0 to 100).
					if (now != percent)
					{
						percent = now;
						mHandler.sendMessage(mHandler.obtainMessage(
								AWingUpdateService.UPDATE_PROGRESS, percent, 0));
					}
				}
				// A short stream is an error, not a finished APK. When no total is known, the
				// length can't be checked.
				if (total > 0 && read != total)
				{
					throw new IOException("apk incomplete: " + read + " of " + total);
				}
				// A cancel that arrives after the last chunk still counts as cancelled.
				return isGoOn;
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		finally
		{
			con.disconnect();
		}
	}
}

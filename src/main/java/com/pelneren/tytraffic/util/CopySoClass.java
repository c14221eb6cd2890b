package com.pelneren.tytraffic.util;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.pelneren.tytraffic.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Puts the app's native libraries (the video player's libmcuplay_2.so) where
 * System.loadLibrary looks for them, for a phone whose installer left them out.
 */
public class CopySoClass {

	/**
	 * Copies each lib/<cpu abi>/*.so of the app's package into its native library folder, unless
	 * a file of that name is already there.
	 */
	public void startCopyFile() {
		ApplicationInfo info = MyApplication.getInstance().getApplicationInfo();
		// Only the primary ABI's folder is copied, e.g. "lib/armeabi/" on an armeabi phone.
		String prefix = "lib/" + Build.CPU_ABI + "/";
		try {
			ZipFile apk = new ZipFile(info.sourceDir);
			try {
				Enumeration<? extends ZipEntry> entries = apk.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					if (!name.startsWith(prefix) || !name.endsWith(".so")) {
						continue;
					}
					// Only the name after the prefix is kept: lib/armeabi/libmcuplay_2.so becomes
					// <nativeLibraryDir>/libmcuplay_2.so.
					File target = new File(info.nativeLibraryDir, name.substring(prefix.length()));
					// A file already there is never overwritten, even by a different one from the
					// package.
					if (target.exists()) {
						continue;
					}
					InputStream in = apk.getInputStream(entry);
					FileOutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
					Log.i("TYTRAFFIC", "copied " + name + " to " + target);
				}
			} finally {
				apk.close();
			}
		} catch (IOException e) {
			// Any failure stops the copy of the remaining entries; files already copied stay.
			Log.w("TYTRAFFIC", "native libraries not copied: " + e);
		}
	}
}

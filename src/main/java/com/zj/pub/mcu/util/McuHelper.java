package com.zj.pub.mcu.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.ixvelor.helper.FileHelper;

public class McuHelper {

	/* SD卡剩余空间，单位字节 */
	public static long getSDSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast comes before the product so that two ints cannot overflow once free space
		// passes 2 GB.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/* SD卡是否可用 */
	public static boolean checkSDCard() {
		return FileHelper.isSDCardAvailable();
	}

	/* 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		return NetHelper.isNetAvailable(context);
	}

}

package com.zj.pub.mcu.util;

/**
 * strVideoFullScreen is a public mutable static, shared by the whole process.
 */
public class McuUtil {

	/* "1": 播放器允许全屏 */
	public static String strVideoFullScreen = "1";

}

package com.pelneren.tytraffic.util;

import android.app.Activity;
import android.content.Context;

/**
 * Screen sizes for layout code, from PhoneHelper.
 */
public class Pixel {

	/**
	 * Any rounding is PhoneHelper's; this class only forwards.
	 */
	public static int dip2px(Context context, int dpValue) {
		return PhoneHelper.dip2px(context, dpValue);
	}

	public static int getScreenWidth(Activity activity) {
		return PhoneHelper.getWidth(activity);
	}
}

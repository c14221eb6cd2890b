package com.pelneren.tytraffic.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Every toast of the app is made here; callers call show().
 */
public class TispToastFactory {

	public static Toast getToast(Context context, String text) {
		// Always LENGTH_SHORT; the toast does not appear until show() is called.
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}

package com.pelneren.tytraffic.view;

import android.view.animation.Animation;

import com.pelneren.tytraffic.util.AnimaitonUtil;

/**
 * Slides of the tab marks: the first tab's mark comes in from the right, the second's from the
 * left.
 */
public class AnimHelper {

	public static Animation moveLeftAnimation() {
		// From one own width to the right (1f) to its place (0f); Y stays put.
		return AnimaitonUtil.TranslateAnimaiton(1f, 0f, 0f, 0f);
	}

	public static Animation moveRightAnimation() {
		return AnimaitonUtil.TranslateAnimaiton(-1f, 0f, 0f, 0f);
	}
}

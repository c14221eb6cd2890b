package com.pelneren.tytraffic.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for indicators and floating views; the values are fractions of the view's own
 * size, so 1 starts one view width to the right.
 */
public class AnimaitonUtil {

	/**
	 * Milliseconds, the duration of the four-argument form.
	 */
	static final int DURATION = 300;

	public static Animation TranslateAnimaiton(float fromX, float toX, float fromY, float toY) {
		return TranslateAnimaiton(fromX, toX, fromY, toY, DURATION);
	}

	public static Animation TranslateAnimaiton(float fromX, float toX, float fromY, float toY, int duration) {
		// RELATIVE_TO_SELF on all four values: 1f is one full width or height of the animated
		// view, 0.5f half of it.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(duration);
		return animation;
	}
}

package com.pelneren.tytraffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page each the size of the layout, and shows one page at a
 * time; a sideways swipe or snapToScreen moves to another page. The listener hears moveTo(newPage,
 * direction) on every change of page, direction 1 when it went back and 2 when it went forward, and
 * cancelMove(page) when a swipe springs back to the page it started on.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Pixels per second, as computeCurrentVelocity(1000) gives them.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * The page shown; only changeScreen changes it, and it tells the listener.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private MoveListener mMoveListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMoveListener(MoveListener listener) {
		mMoveListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is forced to this layout's exact size, so one page is one width.
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A GONE child takes no width, so the pages after it shift left by one page.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		// A page chosen before the first layout, or a new width, is put in place here.
		if (changed) {
			mScroller.forceFinished(true);
			// Scroll is page index times width; e.g. page 2 at 480 px wide is scrollX 960.
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps asking for frames until the Scroller finishes.
			postInvalidate();
		}
	}

	/**
	 * Scrolls smoothly to the page, clamped to the pages there are.
	 */
	public void snapToScreen(int whichScreen) {
		// E.g. with 3 pages, -1 gives 0 and 5 gives 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// 2 ms a pixel, e.g. 480 px takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The listener hears of the new page when the scroll starts, not when it ends.
		changeScreen(whichScreen);
	}

	/**
	 * Shows the page at once, without scrolling.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.forceFinished(true);
		scrollTo(whichScreen * getWidth(), 0);
		changeScreen(whichScreen);
	}

	private void changeScreen(int whichScreen) {
		if (whichScreen == mCurScreen) {
			return;
		}
		int direction = whichScreen < mCurScreen ? 1 : 2;
		mCurScreen = whichScreen;
		if (mMoveListener != null) {
			mMoveListener.moveTo(whichScreen, direction);
		}
	}

	/**
	 * After a slow swipe, the page that shows more than half wins.
	 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		// E.g. width 480: scrollX 700 gives (700+240)/480 = 1, scrollX 720 gives page 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		// Taken before snapToScreen, which moves mCurScreen.
		boolean springsBack = destScreen == mCurScreen;
		snapToScreen(destScreen);
		if (springsBack && mMoveListener != null) {
			mMoveListener.cancelMove(mCurScreen);
		}
	}

	/**
	 * Takes the touch from a page's own views only once it moves sideways more than up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Once dragging, further moves go straight to onTouchEvent without checking again.
		if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during a running scroll takes the page at once instead of passing to a
			// child.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mLastMotionX);
			float dy = Math.abs(y - mLastMotionY);
			// Only a sideways move past the touch slop and wider than tall takes the touch;
			// vertical moves stay with the page's views.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				// Measuring from here keeps the page from jumping by the slop distance.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls forward.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			// Clamped so the layout cannot be dragged past the first or last page.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// Positive velocity is a fling to the right, which goes back a page.
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fast fling turns one page; otherwise the nearest page is kept.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Released here so each gesture tracks only its own moves.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		// Always true so the rest of the gesture comes here.
		return true;
	}
}

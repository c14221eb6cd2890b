package com.pelneren.tytraffic.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.tytraffic.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list that refreshes when pulled down from its top: its header (pull_down_list_head) follows
 * the finger, and letting go once it is fully out calls the listener's onRefresh and keeps the
 * header showing until onRefreshComplete. The time of each list's last refresh is kept under the
 * tag given with its adapter.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * mState starts at DONE, whose padding keeps the header hidden.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// The header moves a third of the finger's way.
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadContentHeight;
	private int mState = DONE;
	/**
	 * True once a pull's start Y is taken; only then do moves change the header.
	 */
	private boolean mIsRecored = false;
	private int mStartY;
	private String mTag;
	private OnRefreshListener mRefreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_down_list_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastupdate_id);
		mHeadView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unconstrained so its natural height is known before any layout; DONE hides the
		// header with exactly this height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		// Not selectable, so a tap on the header is not an item click.
		addHeaderView(mHeadView, null, false);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * tag names the list ("area", "buss") whose last refresh time the header shows.
	 */
	public void setAdapter(ListAdapter adapter, String tag) {
		mTag = tag;
		// Kept per tag, e.g. "refresh_time_area"; with no stored time the label stays empty.
		String time = getPreferences().getString("refresh_time_" + tag, null);
		mLastUpdatedTextView.setText(time == null ? "" : "最近更新:" + time);
		super.setAdapter(adapter);
	}

	/**
	 * Hides the header; after a refresh it also keeps now as the list's last refresh time.
	 */
	public void onRefreshComplete() {
		// Only a real refresh stores a time; called while pulling or idle it just hides the
		// header.
		if (mState == REFRESHING && mTag != null) {
			// Minute precision in the default locale and time zone; commit writes before
			// returning.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			getPreferences().edit().putString("refresh_time_" + mTag, time).commit();
			mLastUpdatedTextView.setText("最近更新:" + time);
		}
		mState = DONE;
		changeHeaderViewByState();
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener no pull is tracked and the list acts as a plain ListView.
		if (mRefreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A pull can begin only while the first row, the header, is in view.
				if (getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull may start after the list was scrolled back to its top.
				if (!mIsRecored && getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				// While refreshing, moves leave the header where it is until onRefreshComplete.
				if (mIsRecored && mState != REFRESHING) {
					// E.g. a finger 300 px below its start moves the header 100 px; once that
					// reaches the header's height, letting go refreshes.
					int pull = (y - mStartY) / RATIO;
					if (pull <= 0) {
						setState(DONE);
					} else {
						setState(pull >= mHeadContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// Top padding runs from minus the height (hidden) through 0 (fully shown)
						// and beyond, so the header follows the pull.
						mHeadView.setPadding(0, pull - mHeadContentHeight, 0, 0);
						// Keeps the list at its top while the header grows.
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				mIsRecored = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mState != REFRESHING) {
					setState(DONE);
				}
				mIsRecored = false;
				break;
			}
		}
		// The list still gets every event, so it scrolls and takes clicks as usual.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		// Views are redrawn only on a change of state, not on every move.
		if (mState != state) {
			mState = state;
			changeHeaderViewByState();
		}
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(180);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Padding 0 shows exactly the header, however far it was pulled.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新...");
			break;
		case DONE:
			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		}
	}
}

/*
 * Bike query screen with three pages, administrative area search, scenic area search and map
 * search, held in a ScrollLayout under a row of tab labels. Tapping a label snaps to its page and
 * shows only that tab's indicator. A swipe reported through moveTo animates the matching indicator
 * into place. The home button returns to the main screen.
 */
package com.pelneren.tytraffic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.AnimaitonUtil;
import com.pelneren.tytraffic.view.MoveListener;
import com.pelneren.tytraffic.view.ScrollLayout;

public class CityBikeActivity extends BaseActivity implements MoveListener, View.OnClickListener {
    private TextView mTitleTextView;
    private ImageButton mHomeImageButton;
    private ScrollLayout mScrollView;
    private ImageView mAdministratorAreaImageView;
    private ImageView mScenicQueryImageView;
    private ImageView mMapQueryImageView;
    private TextView mAdministratorAreaTextview;
    private TextView mScenicQueryTextView;
    private TextView mMapQueryTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before findView, and findView runs before setView, which uses
        // every view it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_bike_query);
        this.findView();
        this.setView();
    }

    @Override
    public void onClick(View v) {
        // Tab indexes are administrative 0, scenic 1, map 2, matching the ScrollLayout page order
        // and the cases in moveTo.
        if (v == mAdministratorAreaTextview) {
            Log.i("TYTRAFFIC", "onClick mMystoredTextView");
            mScrollView.snapToScreen(0);
            mMapQueryImageView.setVisibility(View.INVISIBLE);
            mScenicQueryImageView.setVisibility(View.INVISIBLE);
            mAdministratorAreaImageView.setVisibility(View.VISIBLE);
        } else if (v == mScenicQueryTextView) {
            Log.i("TYTRAFFIC", "onClick mRecentSeeTextView");
            mScrollView.snapToScreen(1);
            mAdministratorAreaImageView.setVisibility(View.INVISIBLE);
            mMapQueryImageView.setVisibility(View.INVISIBLE);
            mScenicQueryImageView.setVisibility(View.VISIBLE);
        } else if (v == mMapQueryTextView) {
            mScrollView.snapToScreen(2);
            mAdministratorAreaImageView.setVisibility(View.INVISIBLE);
            mScenicQueryImageView.setVisibility(View.INVISIBLE);
            mMapQueryImageView.setVisibility(View.VISIBLE);
        } else if (v == mHomeImageButton) {
            goHome();
        }
    }

    @Override
    public void moveTo(int index, int direction) {
        // ScrollLayout calls this through MoveListener after a swipe; indexes other than 0 to 2
        // are ignored.
        switch (index) {
            case 0:
                Log.i("TYTRAFFIC", "moveTo 0");
                showAdministratorArea(direction);
                break;
            case 1:
                Log.i("TYTRAFFIC", "moveTo 1");
                showScenicQuery(direction);
                break;
            case 2:
                Log.i("TYTRAFFIC", "moveTo 2");
                showMapQuery(direction);
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelMove(int index) {
    }

    private void showAdministratorArea(int direction) {
        // Page 0 is reached only from page 1, so one fixed animation with argument 1 is used
        // whatever the direction.
        mAdministratorAreaImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
        mAdministratorAreaImageView.setVisibility(View.VISIBLE);
        mScenicQueryImageView.setVisibility(View.INVISIBLE);
        mMapQueryImageView.setVisibility(View.INVISIBLE);
    }

    private void showScenicQuery(int direction) {
        // The middle page can be entered from either neighbour: direction 1 animates with 1 and
        // hides the map indicator, and any other direction animates with -1 and hides the
        // administrative indicator.
        if (direction == 1) {
            mScenicQueryImageView.setVisibility(View.INVISIBLE);
            mScenicQueryImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
            mScenicQueryImageView.setVisibility(View.VISIBLE);
            mMapQueryImageView.setVisibility(View.INVISIBLE);
        } else {
            mAdministratorAreaImageView.setVisibility(View.INVISIBLE);
            mScenicQueryImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
            mScenicQueryImageView.setVisibility(View.VISIBLE);
        }
    }

    private void showMapQuery(int direction) {
        // Page 2 is reached only from page 1, so the animation uses -1 and only the scenic
        // indicator is hidden.
        mMapQueryImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
        mMapQueryImageView.setVisibility(View.VISIBLE);
        mScenicQueryImageView.setVisibility(View.INVISIBLE);
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mHomeImageButton = (ImageButton) findViewById(R.id.title_home_btn);
        // Uses the same ids as the bus screen layout: administrative, buss and near map to the
        // administrative, scenic and map tabs.
        mAdministratorAreaImageView = (ImageView) findViewById(R.id.administrative_img);
        mScenicQueryImageView = (ImageView) findViewById(R.id.buss_img);
        mMapQueryImageView = (ImageView) findViewById(R.id.near_img);
        mAdministratorAreaTextview = (TextView) findViewById(R.id.administrative_text);
        mScenicQueryTextView = (TextView) findViewById(R.id.buss_text);
        mMapQueryTextView = (TextView) findViewById(R.id.near_text);
        mScrollView = (ScrollLayout) findViewById(R.id.city_bike_scroll_layout);
    }

    private void setView() {
        mScrollView.setMoveListener(this);
        // Labels read administrative area search, scenic area search and map search; the title
        // reads bike query.
        mAdministratorAreaTextview.setText("行政区域查找");
        mScenicQueryTextView.setText("景区查找");
        mMapQueryTextView.setText("地图查找");
        mAdministratorAreaTextview.setOnClickListener(this);
        mScenicQueryTextView.setOnClickListener(this);
        mMapQueryTextView.setOnClickListener(this);
        mTitleTextView.setText("自行车查询");
        mHomeImageButton.setOnClickListener(this);
    }
}

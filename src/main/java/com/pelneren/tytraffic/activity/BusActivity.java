/*
 * Bus query screen with three pages, route query, bus transfer and station query, held side by
 * side in a ScrollLayout under a row of tab labels. Tapping a label snaps the layout to that page
 * and shows only that tab's indicator image. A swipe is reported back through moveTo, which slides
 * the matching indicator into place. The home button returns to the main screen, and two getters
 * expose the IMSI and IMEI as non-null strings.
 */
package com.pelneren.tytraffic.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.helper.BaseFileHelper;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.AnimaitonUtil;
import com.pelneren.tytraffic.view.MoveListener;
import com.pelneren.tytraffic.view.ScrollLayout;

public class BusActivity extends BaseActivity implements MoveListener, View.OnClickListener {
    private TextView mTitleTextView;
    private ImageButton mHomeImageButton;
    private ScrollLayout mScrollView;
    private ImageView mRouteQueryImageView;
    private ImageView mBusTransferImageView;
    private ImageView mStationQueryImageView;
    private TextView mRouteQueryTextview;
    private TextView mBusTransferTextView;
    private TextView mStationQueryTextView;
    SharedPreferences setting;

    BaseFileHelper helper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before findView, and findView must run before setView
        // because setView uses the found views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus);
        this.findView();
        this.setView();
    }

    @Override
    public void onClick(View v) {
        // Tab order is route 0, transfer 1, station 2; these indexes must match the page order
        // inside the ScrollLayout and the cases in moveTo.
        if (v == mRouteQueryTextview) {
            Log.i("TYTRAFFIC", "onClick mMystoredTextView");
            mScrollView.snapToScreen(0);
            mStationQueryImageView.setVisibility(View.INVISIBLE);
            mBusTransferImageView.setVisibility(View.INVISIBLE);
            mRouteQueryImageView.setVisibility(View.VISIBLE);
        } else if (v == mBusTransferTextView) {
            Log.i("TYTRAFFIC", "onClick mRecentSeeTextView");
            mScrollView.snapToScreen(1);
            mRouteQueryImageView.setVisibility(View.INVISIBLE);
            mStationQueryImageView.setVisibility(View.INVISIBLE);
            mBusTransferImageView.setVisibility(View.VISIBLE);
        } else if (v == mStationQueryTextView) {
            mScrollView.snapToScreen(2);
            mRouteQueryImageView.setVisibility(View.INVISIBLE);
            mBusTransferImageView.setVisibility(View.INVISIBLE);
            mStationQueryImageView.setVisibility(View.VISIBLE);
        } else if (v == mHomeImageButton) {
            goHome();
        }
    }

    @Override
    public void moveTo(int index, int direction) {
        // Called by ScrollLayout through MoveListener with the page reached and a direction; an
        // index outside 0 to 2 changes nothing.
        switch (index) {
            case 0:
                Log.i("TYTRAFFIC", "moveTo 0");
                showRouteQuery(direction);
                break;
            case 1:
                Log.i("TYTRAFFIC", "moveTo 1");
                showBusTransfer(direction);
                break;
            case 2:
                Log.i("TYTRAFFIC", "moveTo 2");
                showStationQuery(direction);
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelMove(int index) {
        // A cancelled swipe only logs, so the indicator keeps its current state.
        Log.i("TYTRAFFIC", "cancelMove");
    }

    /**
     * Page 0 can only be reached from page 1, so direction is ignored and one fixed animation is
     * used.
     */
    private void showRouteQuery(int direction) {
        mRouteQueryImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
        mRouteQueryImageView.setVisibility(View.VISIBLE);
        mBusTransferImageView.setVisibility(View.INVISIBLE);
        mStationQueryImageView.setVisibility(View.INVISIBLE);
    }

    private void showBusTransfer(int direction) {
        // The middle page can be reached from either side: with direction 1 it takes the animation
        // argument 1 and hides the station indicator, otherwise it takes -1 and hides the route
        // indicator.
        if (direction == 1) {
            mBusTransferImageView.setVisibility(View.INVISIBLE);
            mBusTransferImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
            mBusTransferImageView.setVisibility(View.VISIBLE);
            mStationQueryImageView.setVisibility(View.INVISIBLE);
        } else {
            mRouteQueryImageView.setVisibility(View.INVISIBLE);
            mBusTransferImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
            mBusTransferImageView.setVisibility(View.VISIBLE);
        }
    }

    private void showStationQuery(int direction) {
        // Page 2 is reached only from page 1, so a single animation with argument -1 is used and
        // only the transfer indicator is hidden.
        mStationQueryImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
        mStationQueryImageView.setVisibility(View.VISIBLE);
        mBusTransferImageView.setVisibility(View.INVISIBLE);
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mHomeImageButton = (ImageButton) findViewById(R.id.title_home_btn);
        // The layout reuses the ids administrative, buss and near for the route, transfer and
        // station tabs respectively.
        mRouteQueryImageView = (ImageView) findViewById(R.id.administrative_img);
        mBusTransferImageView = (ImageView) findViewById(R.id.buss_img);
        mStationQueryImageView = (ImageView) findViewById(R.id.near_img);
        mRouteQueryTextview = (TextView) findViewById(R.id.administrative_text);
        mBusTransferTextView = (TextView) findViewById(R.id.buss_text);
        mStationQueryTextView = (TextView) findViewById(R.id.near_text);
        mScrollView = (ScrollLayout) findViewById(R.id.bus_scroll_layout);
    }

    private void setView() {
        mScrollView.setMoveListener(this);
        // Tab labels read route query, bus transfer and station query; the title reads bus query.
        mRouteQueryTextview.setText("路线查询");
        mBusTransferTextView.setText("公交换乘");
        mStationQueryTextView.setText("站点查询");
        mRouteQueryTextview.setOnClickListener(this);
        mBusTransferTextView.setOnClickListener(this);
        mStationQueryTextView.setOnClickListener(this);
        mTitleTextView.setText("公交查询");
        mHomeImageButton.setOnClickListener(this);
    }

    /**
     * Maps a null or empty subscriber ID to "", so callers always get a non-null string; needs the
     * READ_PHONE_STATE permission.
     */
    public String getIMSI() {
        TelephonyManager mTelephonyMgr = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();

        if (imsi == null || imsi.length() == 0) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Maps a null or empty device ID to "", in the same way as getIMSI.
     */
    public String getIMEI() {
        TelephonyManager mTelephonyMgr = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        if (imei == null || imei.length() == 0) {
            imei = "";
        }
        return imei;
    }

}

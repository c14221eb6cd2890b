/*
 * Lists the monitoring points of one bus and plays a point's video when its row is tapped.
 * onCreate reads the bus from the intent, stores its monitor count in default preferences, and
 * starts a background task that fetches the points from a web service. When the task finishes, its
 * result handler swaps the wait view for the list and either fills the list through an adapter or
 * shows an error toast. The back image finishes the screen and the home image returns to the main
 * screen.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.entity.Buss;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.WebService4MonitorPoints;
import com.ixvelor.webservice.parser.JsonParse4BussMonitor;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.BussMonitorAdapter;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BussMonitorActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * Holds the "client" preferences file, from which onCreate reads the login time.
     */
    SharedPreferences setPreferences;
    String loginTimeString;

    private TextView mTitleText, mTitleTextArea;
    private ImageView mBackImageView, mHomeImageView;

    ListView mBussMonitorListView = null;
    List<MonitoringPoints> datalist = null;
    MonitoringPoints points ;
    Buss mBuss = null;
    /**
     * Set by getBussMonitor when the fetch throws IOException; onPostExecute reads it to choose
     * between the disk-space message and the network message.
     */
    private boolean diskIsNotEnough = false;

    /**
     * Kept as a field so onRestart can refresh the list after returning from playback.
     */
    BussMonitorAdapter adapter;
    long startTime = 0;
    boolean ViewOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buss_monitor_list);
        // Must run before the task starts, because execute reads mBuss; an intent without the
        // "buss" extra makes mBuss null and this line throws.
        getParmsFromIntent();
        new GetBussMonitoringPointsListTask().execute(mBuss.getBussId());
        setPreferences = getSharedPreferences("client", MODE_PRIVATE);
        // Empty string when no login time was stored.
        loginTimeString = setPreferences.getString("loginTime", "");

    }

    @Override
    protected void onRestart() {

        Log.i("nemofish", "enter onRestart method");
        super.onRestart();
        // The adapter only exists once monitoring points were loaded
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void getParmsFromIntent() {
        Intent intent = getIntent();
        mBuss = (Buss) intent.getSerializableExtra("buss");
        // The key joins a prefix with the bus id, e.g. id "12" gives "buss_monitor_count12"; a
        // missing extra reads as 0.
        int monitorCount = intent.getIntExtra("buss_monitor_count" + mBuss.getBussId(), 0);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int monitorCountInPreference = sharedPreferences.getInt("buss_monitor_count" + mBuss.getBussId(), 0);
        // Preferences are written only when the intent's count differs from the stored one, and
        // commit writes synchronously.
        if (monitorCount != monitorCountInPreference) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("buss_monitor_count" + mBuss.getBussId(), monitorCount);
            editor.commit();
        }
        Log.i("TYTRAFFIC", "monitorCount:" + monitorCount + " monitorCountInPreferrece:" + monitorCountInPreference);
    }

    private void initTitle() {
        mTitleText = (TextView) findViewById(R.id.title_bar_text);
        mTitleTextArea = (TextView) findViewById(R.id.title_bar_area);
        mBackImageView = (ImageView) findViewById(R.id.back_su);
        mHomeImageView = (ImageView) findViewById(R.id.home_su);
        // The plain title is hidden and the bus name is shown in the area text instead.
        mTitleText.setVisibility(View.INVISIBLE);
        mTitleTextArea.setText(mBuss.getBussName());
        mBackImageView.setOnClickListener(this);
        mHomeImageView.setOnClickListener(this);
    }

    private void initScrean() {
        // Runs for every task result, including failures, so the wait view is always replaced by
        // the list layout.
        findViewById(R.id.buss_monitor_waitview).setVisibility(View.GONE);
        findViewById(R.id.buss_monitor_linearlayout).setVisibility(View.VISIBLE);
        mBussMonitorListView = (ListView) findViewById(R.id.buss_monitor_list);
        mBussMonitorListView.setOnItemClickListener(listViewOnItemClickListener);
        // Title click listeners are set only here, so the back and home images respond only after
        // the task has finished.
        initTitle();
    }


    AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (parent == mBussMonitorListView) {
                // The point is read from the tapped row's tag, so the adapter must tag each row
                // view with its MonitoringPoints.
                points = (MonitoringPoints) v.getTag();

                TytGlobaEye tyge = new TytGlobaEye(BussMonitorActivity.this);
                // Playback uses the point's puId, with the bus name and point name as labels.
                tyge.startPlay(points.getPuId(), mBuss.getBussName(), points.getName(), null);
            }
        }
    };

    /**
     * Runs on the task's background thread; it also stores the list in datalist, and it returns
     * null after an IOException.
     */
    public List<MonitoringPoints> getBussMonitor(String bussId) {
        Log.i("enter monitoring points", "monitoring enter getBussMonitor");

        String methodName = "getBussListDetail";
        List<Parameters> params = new ArrayList<Parameters>();
        params.add(new Parameters("BussId", bussId));
        WebService4MonitorPoints webService = new WebService4MonitorPoints(params, methodName, context);
        try {
            Log.i("TYTRAFFIC", "getBussMonitor from service");
            datalist = webService.parserTagsToListFromService(new JsonParse4BussMonitor());

        } catch (IOException e) {
            diskIsNotEnough = true;
            e.printStackTrace();
            return null;
        }

        return datalist;
    }

    class GetBussMonitoringPointsListTask extends AsyncTask<String, Integer, List<MonitoringPoints>> {

        @Override
        protected List<MonitoringPoints> doInBackground(String... params) {
            // params[0] is the bus id passed to execute in onCreate.
            return getBussMonitor(params[0]);
        }

        @Override
        protected void onPostExecute(List<MonitoringPoints> result) {
            Log.i("enter monitoring points", "monitoring enter AsyncTask");

            initScrean();
            // A null or empty result shows a toast: "disk space is low, please clean up" when the
            // IOException flag is set, otherwise "no data received, network error".
            if (result == null || result.isEmpty()) {
                if (diskIsNotEnough) {
                    TispToastFactory.getToast(context, "磁盘空间不足，请清理").show();
                } else {
                    TispToastFactory.getToast(context, "没有获取到相关数据,网络错误!").show();
                }
                Log.i("TYTRAFFIC", "onPostExecute resulte is empty");
            } else {

                // The list is shown only when the result is non-empty; the adapter is kept for
                // onRestart.
                adapter = new BussMonitorAdapter(result, BussMonitorActivity.this);
                mBussMonitorListView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackImageView) {
            finish();
        } else if (v == mHomeImageView) {
            goHome();
        }
    }

}

/*
 * Runs a monitoring-point search for a keyword taken from the launching Intent, lists the matches
 * and plays video for a tapped point. onCreate reads the keyword, fills the search box and starts
 * a GetSearchMonitorTask. Later searches from the button go through doSearch, which hides the old
 * list and the keyboard and shows a wait view before starting the same task. The task calls
 * Monitor.search in the background and sets the shared diskIsNotEnough flag when an IOException
 * occurs. onPostExecute reads that flag on the UI thread and shows either the result list or the
 * empty-result text.
 */
package com.pelneren.tytraffic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.intnet.MyAsyncTask;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.SearchMonitorShowAdapter;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.io.IOException;
import java.util.List;

public class SearchMonitorShow extends BaseActivity implements OnClickListener {
    private TextView mSearchResultTextView;
    private TextView mSearchTextView;
    private Button mSearchButton;

    private boolean diskIsNotEnough = false;
    /**
     * Keyword from the launching Intent, used only for the first search; searches started from the
     * button pass the box text and leave this field unchanged.
     */
    private String conditions;

    ListView mSearchListview;
    SearchMonitorShowAdapter mSearchAdapter;
    ImageButton mHomeImageButton;
    ImageButton mBackImageButton;
    TextView mTitleTextView;

    /**
     * Intent extra key under which callers pass the search keyword.
     */
    public static String KEY_WORDS = "keywords";

    private ImageView mClearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_search_monitor_list);

        Intent i = getIntent();
        conditions = i.getStringExtra(KEY_WORDS);

        // Views must be looked up before the task starts, because onPostExecute writes to
        // mSearchListview and mSearchResultTextView.
        initView();
        Log.i("TYTRAFFIC", "conditions:" + conditions);
        // 进行查询操作
        new GetSearchMonitorTask(SearchMonitorShow.this, true).execute(conditions);
    }

    /**
     * Each lookup is null-checked, so a layout without that view is skipped. The home and back
     * buttons are routed to this activity's onClick.
     */
    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_text);
        if (titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
        }
        TextView titleArea = (TextView) findViewById(R.id.title_bar_area);
        if (titleArea != null) {
            titleArea.setText("搜索");
        }
        mHomeImageButton = (ImageButton) findViewById(R.id.home_su);
        if (mHomeImageButton != null) {
            mHomeImageButton.setOnClickListener(this);
        }
        mBackImageButton = (ImageButton) findViewById(R.id.back_su);
        if (mBackImageButton != null) {
            mBackImageButton.setOnClickListener(this);
        }
    }

    /**
     * Hides the previous results and the keyboard, then shows the wait view; onPostExecute hides
     * the wait view again whichever way the search ends.
     */
    private void doSearch(String conditions) {
        mSearchListview.setVisibility(View.GONE);
        setSoftPanelGone();
        View wv = findViewById(R.id.wait_view);
        wv.setVisibility(View.VISIBLE);
        Log.i("TYTRAFFIC", "doSearch conditions:" + conditions);
        new GetSearchMonitorTask(SearchMonitorShow.this, true).execute(conditions);
    }

    private void initView() {
        mSearchListview = (ListView) findViewById(R.id.show_search_monitor_list);
        mSearchButton = (Button) findViewById(R.id.search_btn);
        mClearBtn = (ImageView) findViewById(R.id.search_clear_btn);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        mSearchResultTextView = (TextView) findViewById(R.id.search_result_text);
        mSearchTextView.setText(conditions);
        // Shows the clear button only for a non-empty initial keyword; after this the TextWatcher
        // keeps it in step with the text.
        if (!conditions.equals("")) {
            mClearBtn.setVisibility(View.VISIBLE);
        }
        // Stays hidden until a search returns null.
        mSearchResultTextView.setVisibility(View.INVISIBLE);
        initListener();
        initTitle();
    }

    /**
     * Clears focus first, then hides the keyboard using the search box's window token.
     */
    public void setSoftPanelGone() {
        if (mSearchTextView != null) {
            mSearchTextView.clearFocus();
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
        }
    }

    private void initListener() {
        mSearchListview.setOnItemClickListener(onItemClickListener);

        mSearchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = mSearchTextView.getText().toString();
                // Only empty text is rejected with a toast; whitespace is passed on unchanged, so
                // " " starts a search.
                if (key == null || key.length() == 0) {
                    Toast.makeText(SearchMonitorShow.this, R.string.search_not_null, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    doSearch(key);
                }
            }
        });
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting empty text also triggers afterTextChanged, which hides the button as
                // well.
                mSearchTextView.setText("");
                mClearBtn.setVisibility(View.GONE);
            }
        });
        mSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }

            }
        });
    }

    OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Expects the adapter to store each row's MonitoringPoints as the row view's tag. Only
            // status 0 starts playback; any other value shows the offline toast.
            MonitoringPoints item = (MonitoringPoints) view.getTag();
            int status = item.getStatus();
            if (status != 0) {// 摄像头离线
                TispToastFactory.getToast(context, "摄像头离线不可用").show();
            } else {
                StartVideo(item);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Compares by identity against the two title buttons, so clicks from any other view do
        // nothing.
        if (v == mHomeImageButton) {
            goHome();
        } else if (v == mBackImageButton) {
            finish();
        }
    }

    /**
     * Plays the point's video by its puId under the current city name from Constant, with the
     * point's name as the title argument.
     */
    private void StartVideo(MonitoringPoints mp) {
        TytGlobaEye tyge = new TytGlobaEye(SearchMonitorShow.this);
        tyge.startPlay(mp.getPuId(), Constant.getCityName(), mp.getName(), null);
        Log.i("TYTRAFFIC", "StartVideo" + Constant.getCityName());
    }

    /**
     * Takes the keyword as a String, runs the search off the UI thread and returns the matching
     * points. The flag passed to MyAsyncTask is forwarded unchanged.
     */
    class GetSearchMonitorTask extends MyAsyncTask<String, String, List<MonitoringPoints>> {

        public GetSearchMonitorTask(BaseActivity ctx, boolean isDialogShowAway) {
            super(ctx, isDialogShowAway);
        }

        @Override
        protected List<MonitoringPoints> doInBackground(String... params) {
            // Stays null if the search throws, which sends onPostExecute to its empty-result
            // branch.
            List<MonitoringPoints> res = null;
            diskIsNotEnough = false;
            try {
                // Only the first parameter is searched; execute is always called with a single
                // keyword.
                res = new Monitor(SearchMonitorShow.this).search(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException leaves res null, so onPostExecute shows the empty-result text;
                // this flag tells it to also show the disk-space toast. Each search clears it
                // first, so only this search's failure shows that toast.
                diskIsNotEnough = true;
            }
            return res;
        }

        @Override
        protected void onPostExecute(List<MonitoringPoints> result) {
            View wv = findViewById(R.id.wait_view);
            wv.setVisibility(View.GONE);
            // Any non-null list, even an empty one, is shown as a list; for example, zero matches
            // gives an empty list and no "no data" text. Only null shows that message.
            if (result != null) {
                mSearchResultTextView.setVisibility(View.INVISIBLE);
                mSearchListview.setVisibility(View.VISIBLE);
                // A new adapter is built for each search, replacing the previous one.
                mSearchAdapter = new SearchMonitorShowAdapter(result, SearchMonitorShow.this);
                mSearchListview.setAdapter(mSearchAdapter);
            } else {
                mSearchListview.setVisibility(View.INVISIBLE);
                mSearchResultTextView.setVisibility(View.VISIBLE);
                if (diskIsNotEnough) {
                    TispToastFactory.getToast(SearchMonitorShow.this, "磁盘空间不足，请清理").show();
                }
                mSearchResultTextView.setText("没有查询到相关数据");
            }
        }

    }
}

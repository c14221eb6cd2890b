package com.pelneren.tytraffic.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.InterPointsAdapter;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.util.Constant;

import java.util.List;

/**
 * 从常用点中选一个点（与MyLocActivity相同的extras：title、isRouteSel、isNewRouteActyRun）。
 */
public class SelectInterPointActivity extends BaseActivity {

	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	String mTitle;
	boolean mIsRouteSel = false; /*标志是用户选择路线起点或终点时运行*/
	boolean mIsNewRouteActyRun = false; /*标志是不是新建路线activity运行*/
	ListView mListView;
	List<InterestPoint> mPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are optional. Without them the header shows only the favourites label, and both
		// flags stay false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mIsRouteSel = bundle.getBoolean("isRouteSel");
			mIsNewRouteActyRun = bundle.getBoolean("isNewRouteActyRun");
		}
		setContentView(R.layout.select_inter_point);
		mReturnBtn = (ImageButton) findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton) findViewById(R.id.tow_title_home);
		mTitleText = (TextView) findViewById(R.id.tow_title_text);
		mListView = (ListView) findViewById(R.id.select_inter_list);
		// A title "X" makes the header read "X-" followed by the favourites label.
		if (mTitle != null)
			mTitleText.setText(mTitle + "-" + getString(R.string.menu_favorites));
		else
			mTitleText.setText(R.string.menu_favorites);
		// The home button is hidden while a route's start or end is being chosen. Return and back
		// still close this screen.
		if (mIsRouteSel)
			mHomeBtn.setVisibility(View.GONE);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_color));
		mListView.setDividerHeight(1);
		// The adapter shows this same list unchanged, so a row's position is also its index in
		// mPoints.
		mPoints = InterPointUtil.GetAllPoints(this, Constant.getCityId());
		mListView.setAdapter(new InterPointsAdapter(mPoints, this));
		initListener();
	}

	private void initListener() {
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes mPoints directly, because the adapter shows that list in the same
				// order.
				GetInPointInMapActivity.choosePoint(SelectInterPointActivity.this, mPoints.get(pos), mIsRouteSel,
						mIsNewRouteActyRun);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows the monitoring points of one area as an expandable list and starts video playback for a
 * chosen point. onCreate reads the Area from the launching Intent into the static field. It then
 * compares the monitor count passed in the Intent with the one stored in default preferences,
 * which decides whether the data comes from the service or from cache, and starts a background
 * task. When the task finishes, onPostExecute reveals the list layout, wires the title buttons and
 * list listeners, and either binds the adapter or shows an error toast. Only one group stays
 * expanded at a time, and tapping a child whose status is zero starts playback.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.entity.Area;
import com.ixvelor.entity.MainMonitoringPoints;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.WebService4MainMonitorPoints;
import com.ixvelor.webservice.parser.JsonParser4MainMonitoringPoints;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.RoadAdapter;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoadActivity extends BaseActivity {
	public static ExpandableListView epListView;
	ListView listView = null;
	RoadAdapter epAdapter = null;
	String methodName = null;
	List<MainMonitoringPoints> dataList;
	List<Parameters> params = null;
	public static Area area = null;
	/**
	 * Index of the currently expanded group, or -1 before any group has been expanded;
	 * groupExpandListener reads it to collapse the previous group.
	 */
	int groupExpandedPosition = -1;
	/**
	 * Set by getParmsFromIntent before the task starts; when true the worker asks the service
	 * instead of the cache.
	 */
	public boolean isNeedGetMonitorFromService = false;
	/**
	 * Set on the worker thread when loading throws IOException, and read in onPostExecute to
	 * choose which toast to show.
	 */
	private boolean diskIsNotEnough = false;

	long startTime = 0;
	SharedPreferences setPreferences;
	String loginTimeString;

	boolean viewOpen = false;

	ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Example: with group 2 open, expanding group 5 collapses group 2 and stores 5;
			// expanding the stored group again collapses nothing.
			if (groupPosition != groupExpandedPosition) {
				if (groupExpandedPosition >= 0
						&& epListView.isGroupExpanded(groupExpandedPosition))
					epListView.collapseGroup(groupExpandedPosition);
			}
			groupExpandedPosition = groupPosition;

		}
	};

	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the list run its default expand or collapse when a group is
			// tapped.
			return false;
		}
	};
	ImageButton mHomeButton;
	ImageButton mBackButton;
	MonitoringPoints child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.road_list_pelneren);

		setPreferences = getSharedPreferences("client", MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");

		// Must run before the task starts, because area and isNeedGetMonitorFromService are both
		// set here and used by the execute arguments and by the worker.
		getParmsFromIntent();
		// The area id and the id become the AreaId and ZoneId request parameters, in that order.
		new GetMainMonitoringPointsListTask().execute(area.getAreaId(),
				area.getId());
	}

	@Override
	protected void onRestart() {
		Log.i("nemofish", "enter onRestart method");
		super.onRestart();
		// epAdapter is created only after a non-null result, so it stays null if loading has not
		// finished or has failed.
		if (epAdapter != null) {
			epAdapter.notifyDataSetChanged();
		}
	}

	private void getParmsFromIntent() {
		Intent in = getIntent();
		area = (Area) in.getSerializableExtra("area");
		// The extra's key includes the area id, so each area keeps its own count; a missing extra
		// reads as 0.
		int monitorCount = in.getIntExtra("area_monitor_count" + area.getId(),
				0);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		int monitorCountInPreference = sharedPreferences.getInt(
				"area_monitor_count" + area.getId(), 0);
		Log.i("TYTRAFFIC", "monitorCount:" + monitorCount
				+ "monitorCountInPreference:" + monitorCountInPreference);
		// A differing count, for example 12 in the Intent against 10 stored, forces a service
		// fetch and stores 12, so a later visit with 12 reads the cache.
		if (monitorCount != monitorCountInPreference) {
			isNeedGetMonitorFromService = true;
			// 当Road数量有变化时更新SharedPreference中存储的Road个数
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			editor.putInt("area_monitor_count" + area.getId(), monitorCount);
			editor.commit();
		}
	}

	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.title_bar_text);
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
		mHomeButton = (ImageButton) findViewById(R.id.home_su);
		if (mHomeButton != null) {
			mHomeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome();
					RoadActivity.this.finish();
				}
			});
		}

		mBackButton = (ImageButton) findViewById(R.id.back_su);
		if (mBackButton != null) {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RoadActivity.this.finish();
				}
			});
		}
	}

	private void initScreen() {
		// Called from onPostExecute, so the wait view stays visible until loading has ended,
		// whether it succeeded or not.
		findViewById(R.id.pelneren_waitview_layout_id).setVisibility(View.GONE);

		findViewById(R.id.pelneren_roadlist_layout_id).setVisibility(
				View.VISIBLE);

		initTitle();

		epListView = (ExpandableListView) findViewById(R.id.expand_ableListView);

		epListView.setOnGroupExpandListener(groupExpandListener);
		epListView.setGroupIndicator(null);
		epListView.setOnGroupClickListener(onGroupClickListener);

		epListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// The point is taken from the row view's tag rather than looked up in the
						// adapter by position.
						child = (MonitoringPoints) v.getTag();
						int status = 0;
						if (child != null) {
							status = child.getStatus();
						}
						// Any nonzero status counts as offline and only shows a toast; status 0
						// records the start time and starts playback.
						if (status != 0) {
							TispToastFactory.getToast(context, "摄像头离线不可用").show();
						} else {
							startTime = System.currentTimeMillis();
							StartVideo(child);
						}
						// Returning true marks the child click as handled.
						return true;
					}
				});
		TextView textView = (TextView) findViewById(R.id.title_bar_area);
		textView.setText(area.getName());

		Log.i("TYTRAFFIC", "area:" + area.getName() + ", id:" + area.getAreaId());

	}

	/** HTTP请求道路视频列表，子线程中完成 **/
	class GetMainMonitoringPointsListTask extends
			AsyncTask<String, Integer, List<MainMonitoringPoints>> {
		private List<MainMonitoringPoints> getMainMonitoringPoints(
				String areaId, String zoneId) {

			// These writes go to the activity's fields from the worker thread.
			methodName = "getVideoList";
			params = new ArrayList<Parameters>();
			params.add(new Parameters("AreaId", areaId));
			params.add(new Parameters("ZoneId", zoneId));
			WebService4MainMonitorPoints webService = new WebService4MainMonitorPoints(
					params, methodName, context);
			try {
				List<MainMonitoringPoints> dataList;
				// Both branches use the same parser and differ only in the data source.
				if (isNeedGetMonitorFromService) {
					dataList = webService
							.parserTagsToListFromService(new JsonParser4MainMonitoringPoints());
					Log.i("TYTRAFFIC", "getRoadList from service");
				} else {
					dataList = webService
							.parserTagsToList(new JsonParser4MainMonitoringPoints());
					Log.i("TYTRAFFIC", "getRoadList from cache at first");
				}
				return dataList;

			} catch (IOException e) {
				// An IOException is treated as a lack of disk space, and the method then returns
				// null.
				e.printStackTrace();
				diskIsNotEnough = true;
			}
			return null;
		}

		@Override
		protected List<MainMonitoringPoints> doInBackground(String... params) {
			return getMainMonitoringPoints(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<MainMonitoringPoints> result) {

			Log.i("TYTRAFFIC", "onPostExecute:");
			dataList = result;
			// Runs for every result, including null, so the list layout and title are shown even
			// when loading failed.
			initScreen();
			if (result != null) {
				epAdapter = new RoadAdapter(context, result);
				epListView.setAdapter(epAdapter);

			} else {
				Log.i("TYTRAFFIC", "onPostExecute:result is null");
				if (diskIsNotEnough) {
					TispToastFactory.getToast(RoadActivity.this, "磁盘空间不足，请清理")
							.show();
				} else {
					TispToastFactory.getToast(context, "没有获取到相关数据,网络错误!")
							.show();
				}
			}
			Log.i("TYTRAFFIC", " RoadActivity  onPostExecute end");
		}
	}

	private void StartVideo(MonitoringPoints point) {
		// Reads the area again from the launching Intent rather than from the static field.
		Area area = (Area) context.getIntent()
				.getSerializableExtra("area");

		TytGlobaEye tyge = new TytGlobaEye(context);
		// The last argument to startPlay is passed as null.
		tyge.startPlay(point.getPuId(), area.getName(), point.getName(),
				null);
		Log.i("TYTRAFFIC", "StartVideo" + area.getName());
	}

}

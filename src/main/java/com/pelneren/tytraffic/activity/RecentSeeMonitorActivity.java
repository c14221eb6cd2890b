/*
 * Loads the stored collection list on a background thread and shows it in a list through
 * MyStoredAdapter, or shows a toast when there is nothing to show.
 */
package com.pelneren.tytraffic.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.ixvelor.entity.Collection;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.MyStoredAdapter;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.List;

public class RecentSeeMonitorActivity extends BaseActivity
{
	ListView myRecentListView;
	public MyStoredAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelneren_recent_see_monitor);
		Log.i("TYTRAFFIC", "RecentSeeMonitorActivity onCreate");
		// The task is started before the list view is looked up; this works because onPostExecute
		// runs on the UI thread only after onCreate has returned.
		new SelectCollectionInfoTask().execute();
		myRecentListView = (ListView) this.findViewById(R.id.recent_list);

	}

	public class SelectCollectionInfoTask extends
			AsyncTask<String, Integer, List<Collection>>
	{
		ProgressDialog dialog = null;

		@Override
		protected List<Collection> doInBackground(String... params)
		{
			Log.i("TYTRAFFIC", "RecentSeeMonitorActivity doInBackground");
			// The list is read inside doInBackground, keeping the lookup off the UI thread.
			return new CollectionList(RecentSeeMonitorActivity.this)
					.getCollectionList();
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(List<Collection> result)
		{
			Log.i("TYTRAFFIC", "RecentSeeMonitorActivity  onPostExecute");

			// A null or empty result shows the toast and leaves the list without an adapter.
			if (result == null || result.isEmpty())
			{
				Log.i("TYTRAFFIC", "onPostExecute resulte is empty");
				TispToastFactory.getToast(context,
						"没有最近观看线路").show();
				return;
			}
			// A new adapter is built from each result, replacing the public adapter field.
			adapter = new MyStoredAdapter(result, context);
			myRecentListView.setAdapter(adapter);

			Log.i("TYTRAFFIC", "MyStoredActivity onPostExecute end");

		}

	}

}

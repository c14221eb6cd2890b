package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.loacation.InterestPoint;

import java.util.List;

/**
 * Lists the favourite places by name.
 */
public class InterPointsAdapter extends ListBaseAdapter<InterestPoint> {

	public InterPointsAdapter(List<InterestPoint> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pelneren_stored_list, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.route_text_pelneren);
		// Only the name is bound and no tag is set. A tapped point is taken from the activity's
		// list at that position.
		tv.setText(getItem(position).getName());
		return convertView;
	}
}

package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.Station;

import java.util.List;

/**
 * Lists petrol stations nearest first, with their address and their distance in metres, which
 * comes at the same position in the distance list.
 */
public class NearStationAdapter extends ListBaseAdapter<Station> {

	List<String> mDistance;

	public NearStationAdapter(List<Station> dataList, Context ctx, List<String> distance) {
		super(dataList, ctx);
		mDistance = distance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.near_station_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.near_station_name);
		TextView add = (TextView) convertView.findViewById(R.id.near_station_add);
		TextView distans = (TextView) convertView.findViewById(R.id.near_station_distans);
		name.setText(item.getName());
		add.setText("地址:" + item.getAdd());
		// mDistance must match the station list position for position, or drawing a row past its
		// end throws. A value "120" shows as "120m".
		distans.setText(mDistance.get(position) + "m");
		return convertView;
	}
}

package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.entity.Area;
import com.pelneren.tytraffic.R;

import java.util.List;

/**
 * Lists the city's zones with their camera count; getItem gives the Area.
 */
public class CityZoneAdapter extends ListBaseAdapter<Area> {

	public CityZoneAdapter(List<Area> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.area_listitem_pelneren, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.area_text_pelneren);
		// A zone "A" with 8 cameras reads "A(8)". Rows carry no tag, so the Area is read through
		// getItem.
		tv.setText(item.getName() + "(" + item.getMonitoringPointsCount() + ")");
		return convertView;
	}
}

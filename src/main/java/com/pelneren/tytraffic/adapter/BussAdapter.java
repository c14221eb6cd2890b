package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.entity.Buss;
import com.pelneren.tytraffic.R;

import java.util.List;

/**
 * Lists the business districts with their camera count; each row is tagged with its Buss, which
 * AreaActivity reads on a tap.
 */
public class BussAdapter extends ListBaseAdapter<Buss> {

	public BussAdapter(List<Buss> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buss_listitem, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.area_text_pelneren);
		// A district "A" with 12 cameras reads "A(12)".
		tv.setText(item.getBussName() + "(" + item.getBussMonitorCount() + ")");
		// The tag is set on every bind, so a recycled row never keeps the previous district.
		convertView.setTag(item);
		return convertView;
	}
}

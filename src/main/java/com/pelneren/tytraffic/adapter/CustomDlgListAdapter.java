package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.tytraffic.R;

import java.util.List;

/**
 * The choices of CustomDialog's list, one text a row.
 */
public class CustomDlgListAdapter extends ListBaseAdapter<String> {

	public CustomDlgListAdapter(List<String> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_list_item_layout, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.alert_list_item_text);
		// The text is set on every bind, so a recycled row never keeps an earlier choice.
		tv.setText(getItem(position));
		return convertView;
	}
}

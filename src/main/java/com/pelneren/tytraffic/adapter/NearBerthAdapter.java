package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.NearBerthActivity;
import com.pelneren.tytraffic.util.Berth;

import java.util.List;

/**
 * Lists parking lots nearest first, with their address, their distance in metres (the activity's
 * mBerthDistance, at the same position) and their state: level "1" full, "2" busy, "3" free, in the
 * words and colours of the map's bubbles.
 */
public class NearBerthAdapter extends ListBaseAdapter<Berth> {

	NearBerthActivity mActivity;

	public NearBerthAdapter(List<Berth> dataList, Context ctx, NearBerthActivity activity) {
		super(dataList, ctx);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.near_berth_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.near_berth_icon);
		TextView name = (TextView) convertView.findViewById(R.id.near_berth_name);
		TextView level = (TextView) convertView.findViewById(R.id.near_berth_level);
		TextView add = (TextView) convertView.findViewById(R.id.near_berth_add);
		TextView distans = (TextView) convertView.findViewById(R.id.near_berth_distans);
		name.setText(item.getName());
		add.setText("地址:" + item.getAdd());
		// mBerthDistance must be at least as long as the lot list and in the same order. For
		// example, 350 at position 2 shows "350m" on the third row.
		distans.setText(mActivity.mBerthDistance.get(position) + "m");
		// Levels are compared as strings with the literal first, so a null level falls through to
		// the plain sign.
		if ("1".equals(item.getLevel())) {
			icon.setImageResource(R.drawable.parking_full);
			level.setText("(满)");
			level.setTextColor(ctx.getResources().getColor(R.color.red));
		} else if ("2".equals(item.getLevel())) {
			icon.setImageResource(R.drawable.parking_busy);
			level.setText("(挤)");
			level.setTextColor(ctx.getResources().getColor(R.color.berthyellowcolor));
		} else if ("3".equals(item.getLevel())) {
			icon.setImageResource(R.drawable.parking_easy);
			level.setText("(空)");
			level.setTextColor(ctx.getResources().getColor(R.color.berthgreencolor));
		} else {
			// A lot without a known state is listed with the plain parking sign.
			icon.setImageResource(R.drawable.parking);
			// The text is cleared so that a recycled row shows no stale state.
			level.setText("");
		}
		return convertView;
	}
}

package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.view.NearVideosView;

import java.util.List;

/**
 * Lists the cameras near the phone, nearest first, with their distance in metres (the view's
 * mPosDistance, at the same position). A row's camera icon hands the row to the view's handler as
 * a map marker does (arg1 1, what the row), whose bubble plays it; the save button stores the
 * camera as a favourite, and a saved camera shows the favourite mark instead.
 */
public class NearVideoAdapter extends ListBaseAdapter<MonitoringPoints> {

	NearVideosView mNearView;
	Handler mHandler;

	public NearVideoAdapter(List<MonitoringPoints> dataList, Context ctx, NearVideosView nearView, Handler handler) {
		super(dataList, ctx);
		mNearView = nearView;
		mHandler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.near_video_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.near_video_name);
		TextView distans = (TextView) convertView.findViewById(R.id.near_video_distans);
		name.setText(item.getName());
		// mPosDistance is read when the row is drawn and must match the camera list position for
		// position.
		distans.setText(mNearView.mPosDistance.get(position) + "m");

		ImageView icon = (ImageView) convertView.findViewById(R.id.near_video_icon);
		// Status 0 is online; any other shows the offline camera.
		if (item.getStatus() == 0) {
			icon.setImageResource(R.drawable.video_listicon);
		} else {
			icon.setImageResource(R.drawable.pelneren_error_canma);
		}
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// what is the position captured at bind time, so the list must keep its order
				// until the handler reads the message.
				Message msg = new Message();
				msg.what = position;
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		});

		// Favourites here are shown and saved exactly as in the district camera list.
		BussMonitorAdapter.bindSaveButton(ctx, (ImageButton) convertView.findViewById(R.id.near_video_store_btn),
				(ImageView) convertView.findViewById(R.id.near_video_store_flag), item);
		return convertView;
	}
}

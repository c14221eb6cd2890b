/*
 * Lists one route's monitoring points by name, each with a delete button. The button reports the
 * row to the Handler given to the constructor rather than changing the list itself.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.R;

import java.util.List;

public class ShowRouteVideoAdapter extends ListBaseAdapter<MonitoringPoints> {

	Context ctx;
	Handler mHandler;

	public ShowRouteVideoAdapter(List<MonitoringPoints> dataList, Context ctx, Handler hander) {
		super(dataList, ctx);

		this.ctx = ctx;
		mHandler = hander;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// getItem fills the item field shared with the base class, and the next bind overwrites
		// it.
		item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.route_video_list, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.route_video_name);
		tv.setText(item.getName());

		ImageButton del = (ImageButton) convertView.findViewById(R.id.route_video_del);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// the row position is sent as the message code
				Message msg = new Message();
				// For the third row the message carries what 2 and arg1 0, and the list changes
				// only if the receiver updates it and refreshes.
				msg.what = position;
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

}

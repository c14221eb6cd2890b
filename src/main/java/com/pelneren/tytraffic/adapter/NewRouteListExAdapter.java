/*
 * Lists the monitoring points of one route plan as numbered names and starts a point's video when
 * a touch on its row is released. Each bind attaches a fresh touch listener that holds that row's
 * position. On release the listener looks the point up in mDataList and passes its id, the current
 * city name and its name to TytGlobaEye.startPlay.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.util.List;

public class NewRouteListExAdapter extends ListBaseAdapter<MonitoringPoints> {

	List<MonitoringPoints> mDataList = null;

	public NewRouteListExAdapter(List<MonitoringPoints> dataList, Context ctx) {
		super(dataList, ctx);
		mDataList = dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sub_list_item, null);
		}
		// The row view's id is overwritten with its position on every bind.
		convertView.setId(position);
		convertView.setOnTouchListener(new MyOnTouchListener(position));
		item = dataList.get(position);

		int index = position + 1;
		TextView tvName = (TextView) convertView.findViewById(R.id.sub_item_text);
		// Numbering is 1-based: the third point reads "3、" followed by its name.
		tvName.setText(index + "、" + item.getName());

		return convertView;
	}

	public class MyOnTouchListener implements View.OnTouchListener {

		private int positon = -1;

		public MyOnTouchListener(int positon) {

			this.positon = positon;
		}

		// highlights the row while pressed and starts the video on release
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Pressed color, held until the gesture ends.
				v.setBackgroundColor(0xffababab);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mDataList != null) {
					MonitoringPoints p = mDataList.get(positon);
					TytGlobaEye tyge = new TytGlobaEye(ctx);
					tyge.startPlay(p.getPuId(), Constant.getCityName(), p.getName(), "null");
				}
				// The resting color is restored after the video is started.
				v.setBackgroundColor(0xff3b3b3b);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture restores the resting color without starting any video.
				v.setBackgroundColor(0xff3b3b3b);
			}
			// Returning true consumes the whole gesture, and consuming ACTION_DOWN is what lets
			// the later ACTION_UP reach this listener.
			return true;
		}

	}

}

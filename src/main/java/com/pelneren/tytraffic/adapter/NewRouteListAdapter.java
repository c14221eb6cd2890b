/*
 * Renders one row per route plan, each with a plan label, a camera count and a nested list of that
 * plan's monitoring points built with NewRouteListExAdapter. The row's image button posts an empty
 * message to the Handler given to the constructor, and the message code is the row position, so
 * the owner decides what choosing a plan does. The button background alternates between two colors
 * by row parity and switches to a pressed drawable while it is touched.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.loacation.MyRoute;

import java.util.List;

public class NewRouteListAdapter extends ListBaseAdapter<MyRoute> {

	Handler mHander;
	Context ctx;

	public NewRouteListAdapter(List<MyRoute> dataList, Context ctx, Handler hander) {
		super(dataList, ctx);
		this.ctx = ctx;
		mHander = hander;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_route_list_item, null);
		}

		// item is a field shared with the base class and is overwritten on every getView call, so
		// the listeners below capture position instead of reading item.
		item = dataList.get(position);

		int pCount = item.getPoints().size();
		TextView tv1 = (TextView) convertView.findViewById(R.id.item_title);
		TextView tv2 = (TextView) convertView.findViewById(R.id.item_subtitle);
		TextView tv3 = (TextView) convertView.findViewById(R.id.sub_list_head);
		// Labels are 1-based: position 0 is shown as plan 1.
		int index = position + 1;
		tv1.setText("方案" + index);
		tv2.setText("途经:" + pCount + "个摄像头");
		tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("TYTRAFFIC", "=====tv3.setOnClickListener====");
			}
		});

		// With zero points the nested list is emptied, as a recycled row may still hold another
		// plan's adapter.
		if (pCount > 0) {

			ListView lv = (ListView) convertView.findViewById(R.id.item_sub_list);

			// A new nested adapter is built on each bind, so a recycled row shows the current
			// plan's points and not those of the plan it last held.
			lv.setAdapter(new NewRouteListExAdapter(item.getPoints(), ctx));
		} else {
			((ListView) convertView.findViewById(R.id.item_sub_list)).setAdapter(null);
		}

		// alternate the button background between rows
		ImageButton imgBtn = (ImageButton) convertView.findViewById(R.id.item_img_btn);
		if (position % 2 == 0)
			imgBtn.setBackgroundResource(R.color.new_route_btn_bg1);
		else
			imgBtn.setBackgroundResource(R.color.new_route_btn_bg2);
		imgBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.title_active);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Parity is recomputed from the captured position, so release restores the
					// color chosen at bind time; row 3, for example, goes back to the second
					// color.
					if (position % 2 == 0)
						v.setBackgroundResource(R.color.new_route_btn_bg1);
					else
						v.setBackgroundResource(R.color.new_route_btn_bg2);
				}

				// Returning false leaves the touch unconsumed, which lets the click listener below
				// still fire.
				return false;
			}
		});
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The receiving Handler gets the row index as what; the second plan, for example,
				// sends 1.
				mHander.sendEmptyMessage(position);
			}
		});

		return convertView;
	}

}

package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.loacation.InterestPoint;

import java.util.List;

/**
 * Lists the current address and the places around it. Each row's button sends the handler an
 * empty message whose what is the row; mode 0 shows it as "add to favourites", mode 1 (choosing a
 * route's start or end) as "choose".
 */
public class MyLocAdapter extends ListBaseAdapter<InterestPoint> {

	Handler mHandler;
	int mMode;

	public MyLocAdapter(List<InterestPoint> dataList, Context ctx, Handler handler, int mode) {
		super(dataList, ctx);
		mHandler = handler;
		mMode = mode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mylocation_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.my_loc_text);
		tv.setText(getItem(position).getName());

		ImageButton btn = (ImageButton) convertView.findViewById(R.id.my_loc_add);
		// Mode 0 shows the add-to-favourites image. Any other mode shows the go image.
		btn.setImageResource(mMode == 0 ? R.drawable.add_favorite : R.drawable.pelneren_go);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's position, captured at bind time, travels as what. The handler must
				// therefore read it against the list as it was when the row was drawn.
				mHandler.sendEmptyMessage(position);
			}
		});
		return convertView;
	}
}

package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.List;

/**
 * Lists the cameras of a business district; each row is tagged with its MonitoringPoints, which
 * BussMonitorActivity plays on a tap. The save button stores the camera as a favourite, and a
 * saved camera shows the saved mark instead.
 */
public class BussMonitorAdapter extends ListBaseAdapter<MonitoringPoints> {

	public BussMonitorAdapter(List<MonitoringPoints> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buss_monitor_listitem, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.buss_monitor_text);
		tv.setText(item.getName());

		ImageView icon = (ImageView) convertView.findViewById(R.id.video_icon);
		// Status 0 is online; any other shows the offline camera.
		if (item.getStatus() == 0) {
			icon.setImageResource(R.drawable.video_listicon);
		} else {
			icon.setImageResource(R.drawable.pelneren_error_canma);
		}

		// NearVideoAdapter uses the same helper, so both lists show and save favourites the same
		// way.
		bindSaveButton(ctx, (ImageButton) convertView.findViewById(R.id.save_icon),
				(ImageView) convertView.findViewById(R.id.pelneren_issaved), item);

		convertView.setTag(item);
		return convertView;
	}

	/**
	 * The favourite button of a camera row: hidden behind the saved mark once the camera is a
	 * favourite; a tap saves it.
	 */
	static void bindSaveButton(final Context ctx, ImageButton saveBtn, final ImageView savedMark,
			final MonitoringPoints item) {
		// Both branches set the visibility of both views, so a recycled row never keeps the
		// previous camera's saved state.
		if (new CollectionList(ctx).isCollection(item.getPuId())) {
			saveBtn.setVisibility(View.INVISIBLE);
			savedMark.setVisibility(View.VISIBLE);
		} else {
			saveBtn.setImageResource(R.drawable.pelneren_mul_video_stored);
			saveBtn.setVisibility(View.VISIBLE);
			savedMark.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind, so a tap saves the camera shown in the row now.
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a positive insert result counts as saved. Otherwise there is no toast, and
				// the button stays visible.
				long insert = new CollectionList(ctx).saveCollectionInfo(item.getPuId(), item.getName(), "null", "");
				if (insert > 0) {
					TispToastFactory.getToast(ctx, "收藏成功").show();
					v.setVisibility(View.INVISIBLE);
					savedMark.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}

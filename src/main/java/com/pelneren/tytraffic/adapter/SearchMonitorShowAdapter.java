/*
 * Shows search results as monitoring point names, each with a save button. A point already in
 * CollectionList shows a saved marker in place of the button. Tapping save stores the point's id
 * and name, and a positive insert id swaps the button for the marker and shows a toast. The
 * listener reads the point and the marker from the button's tags, not from the adapter's fields,
 * so it always acts on the row that was tapped.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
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

public class SearchMonitorShowAdapter extends ListBaseAdapter<MonitoringPoints> {

	Context context;

	public SearchMonitorShowAdapter(List<MonitoringPoints> dataList, Context ctx)
	{
		super(dataList, ctx);
		context = ctx;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// getItem fills the item field shared with the base class, and the next bind overwrites
		// it.
		item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.show_search_monitor_list_item, null);
		}
		ImageView isSavedImage = (ImageView) convertView.findViewById(R.id.pelneren_issaved);

		TextView monitorName = (TextView) convertView.findViewById(R.id.item_text);
		ImageButton saveImageButton = (ImageButton) convertView.findViewById(R.id.save_icon_imgbtn);

		monitorName.setText(item.getName());
		saveImageButton.setTag(item);
		// The button carries two tags: the point as its default tag, and the marker view under the
		// button's own id as key.
		saveImageButton.setTag(R.id.save_icon_imgbtn, isSavedImage);
		// Both branches set the visibility of both views, so a recycled row shows the saved state
		// of its current point.
		Boolean isCollection = new CollectionList(ctx).isCollection(item.getPuId());
		if (isCollection) {
			saveImageButton.setVisibility(View.INVISIBLE);
			isSavedImage.setVisibility(View.VISIBLE);
		}
		else {
			saveImageButton.setImageResource(R.drawable.pelneren_mul_video_stored);
			saveImageButton.setVisibility(View.VISIBLE);
			isSavedImage.setVisibility(View.INVISIBLE);
		}
		saveImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				MonitoringPoints item = (MonitoringPoints) v.getTag();
				ImageView isSaveImg = (ImageView) v.getTag(R.id.save_icon_imgbtn);

				// The area argument is an empty string here.
				long insert = new CollectionList(ctx).saveCollectionInfo(item.getPuId(), item.getName(), "null", "");
				// A non-positive insert id leaves the row unchanged and shows no toast.
				if (insert > 0) {
					TispToastFactory.getToast(ctx, "收藏成功").show();
					v.setVisibility(View.INVISIBLE);
					isSaveImg.setVisibility(View.VISIBLE);
					Log.i("TYTRAFFIC", "invisible view " + item.getName());
				}
			}
		});
		// The row is tagged with its bound point, so code that holds only the view can recover it.
		convertView.setTag(item);

		return convertView;
	}

}

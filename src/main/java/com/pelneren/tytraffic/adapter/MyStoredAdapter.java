package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvelor.entity.Collection;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.MyStoredActivity;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.List;

/**
 * Lists the favourite cameras by name; each row is tagged with its Collection. The row's button
 * stays hidden until a long press in MyStoredActivity shows it as a delete button, which removes
 * the favourite.
 */
public class MyStoredAdapter extends ListBaseAdapter<Collection> {

	public MyStoredAdapter(List<Collection> dataList, Context ctx) {
		super(dataList, ctx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mystored_listitem_pelneren, null);
		}
		// The camera's name is stored in _road; _name holds its puid.
		TextView tvCollection = (TextView) convertView.findViewById(R.id.pelneren_mystored);
		tvCollection.setText(item.get_road());

		ImageButton imageDel = (ImageButton) convertView.findViewById(R.id.pelneren_seevideo);
		// This is reset on every bind, so redrawing the list after a deletion hides every delete
		// button again.
		imageDel.setVisibility(View.INVISIBLE);
		imageDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete state is left before the deletion runs, so it is off even when the
				// deletion fails.
				MyStoredActivity.isDelState = false;
				// delCollection shows its own toast when it fails, and the row then stays.
				if (new CollectionList(ctx).delCollection(dataList.get(position))) {
					// The row is removed by its bound position. The list is the one the adapter
					// was given, so the caller's copy loses the row too.
					dataList.remove(position);
					TispToastFactory.getToast(ctx, "删除成功").show();
					MyStoredAdapter.this.notifyDataSetChanged();
				}
			}
		});

		convertView.setTag(item);
		return convertView;
	}
}

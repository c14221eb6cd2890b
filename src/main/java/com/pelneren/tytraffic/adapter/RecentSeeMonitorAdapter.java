/*
 * Shows recently viewed monitors by name, one row each, with a delete button. A delete first
 * removes the entry from storage through RecentMonitorCollection.delCollection. It then drops the
 * entry from the in-memory list, clears MyStoredActivity.isDelState and refreshes the list.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.MyStoredActivity;
import com.pelneren.tytraffic.collection.RecentMonitorCollection;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.List;

public class RecentSeeMonitorAdapter extends ListBaseAdapter<RecentMonitorCollection>{
	Context context;
	public RecentSeeMonitorAdapter(List<RecentMonitorCollection> dataList, Context ctx)
	{
		super(dataList, ctx);
		context = ctx;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		item = getItem(position);

		if (convertView ==  null){
			convertView = LayoutInflater.from(context).inflate(R.layout.mystored_listitem_pelneren, null);

		}
		TextView tvCollection = (TextView) convertView.findViewById(R.id.pelneren_mystored);
		tvCollection.setText(item.getMonitorName());
		Log.i("TYTRAFFIC", "item.get_road()" + item.getMonitorName());
		
		
		final ImageButton  imageDel = (ImageButton) convertView.findViewById(R.id.pelneren_seevideo);
		// Every bind resets the button to invisible, so a recycled row does not carry over a
		// visible button from another entry.
		imageDel.setVisibility(View.INVISIBLE);
		imageDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TispToastFactory.getToast(context, "删除成功").show();
				MyStoredActivity.isDelState = false;
				RecentMonitorCollection collection = new RecentMonitorCollection(context);
				
			    // Storage and the in-memory list are both updated through the same captured
			    // position, so they remove the same entry.
			    collection.delCollection(dataList.get(position));
			    
				dataList.remove(position);
				Log.i("TYTRAFFIC", "删除位置:" + position);
				RecentSeeMonitorAdapter.this.notifyDataSetChanged();
			}
		});
		
		// The row is tagged with its bound entry, so code that holds only the view can recover it.
		convertView.setTag(item);
		
		return convertView;

	}
}

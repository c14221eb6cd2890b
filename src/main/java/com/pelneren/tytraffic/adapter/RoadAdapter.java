/*
 * Builds an expandable list of monitoring points in which each group is a MainMonitoringPoints and
 * its children are its MonitoringPoints. A group row shows its name and child count, with an arrow
 * that shows whether the group is expanded. Each child row has a video button and a save button.
 * The video button plays the point through TytGlobaEye when its status is 0 and otherwise shows an
 * offline toast. The save button stores the point through CollectionList and then shows a saved
 * marker in its place. Whether a point is already saved is re-read from CollectionList on every
 * child bind.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.entity.Area;
import com.ixvelor.entity.MainMonitoringPoints;
import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.RoadActivity;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.util.List;

public class RoadAdapter extends BaseExpandableListAdapter {

	Context ctx;
	LayoutInflater inflater;

	List<MainMonitoringPoints> dataList;
	/**
	 * points and child hold only the most recently bound group and child, because every
	 * getGroupView and getChildView overwrites them.
	 */
	MainMonitoringPoints points = null;
	/**
	 * childs is overwritten by both getChildrenCount and getChild, so it holds the children of
	 * whichever group was queried last.
	 */
	List<MonitoringPoints> childs;
	MonitoringPoints child = null;

	final String tableName = "collection_info";

	public RoadAdapter(Context ctx, List<MainMonitoringPoints> _dataList)
	{
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.dataList = _dataList;
	}

	@Override
	public int getGroupCount()
	{
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// getGroupView calls this too, so drawing a group header also replaces childs.
		childs = dataList.get(groupPosition).getChilds();
		return childs.size();
	}

	@Override
	public MainMonitoringPoints getGroup(int groupPosition)
	{
		return dataList.get(groupPosition);
	}

	@Override
	public MonitoringPoints getChild(int groupPosition, int childPosition)
	{
		childs = dataList.get(groupPosition).getChilds();
		return childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// A group's id is its position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// A child's id is its position in its group; the list combines it with the group's id.
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pelneren_monitor_list_item, null);
		}
		Log.i("isExpanded :", "isExpanded : " + isExpanded);
		points = getGroup(groupPosition);
		TextView tv = (TextView) convertView.findViewById(R.id.pelneren_monitor_item_text);
		// A group named A with 4 children reads "A(4)".
		tv.setText(points.getName() + "(" + getChildrenCount(groupPosition) + ")");
		ImageView iv = (ImageView) convertView.findViewById(R.id.go_icon_pelneren);
		// Expanded groups show the up arrow and collapsed groups the down arrow.
		if (isExpanded) {
			iv.setImageResource(R.drawable.triangle_left_up);
		}
		else {
			iv.setImageResource(R.drawable.triangle_left_down);
		}
		Log.i("TYTRAFFIC", "RoadAdapter getGroupView points.getName():" + points.getName());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pelneren_monitor_child_item, null);
		}
		Log.i("TYTRAFFIC", "getChildView " + childPosition);

		child = getChild(groupPosition, childPosition);

		TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
		itemText.setText(child.getName());

		ImageButton see_video_btn = (ImageButton) convertView.findViewById(R.id.see_video);

		// Only status 1 gets the offline icon, while the click check below treats every non-zero
		// status as unavailable.
		if (child.getStatus() == 1) {// 摄像头离线
			see_video_btn.setImageResource(R.drawable.pelneren_error_canma);

		}
		else {
			see_video_btn.setImageResource(R.drawable.video_listicon);
		}

		convertView.setTag(child);
		// The point is tagged onto the button, so the shared listener reads the point bound at
		// click time and not the child field.
		see_video_btn.setTag(child);

		see_video_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The tag is read instead of the field because later binds overwrite child.
				MonitoringPoints child = (MonitoringPoints) v.getTag();

				int status = child.getStatus();// 得到监控的状态

				if (status != 0) {// 判断摄像头是否离线

					TispToastFactory.getToast(ctx, "摄像头离线不可用").show();

				}
				else {
					Log.i("TYTRAFFIC", "摄像头可以用");
					StartVideo(child);// 播放视频
				}
			}
		});

		ImageButton save_video_btn = (ImageButton) convertView.findViewById(R.id.save_icon);
		ImageView isSavedimageView = (ImageView) convertView.findViewById(R.id.pelneren_issaved);
		// 判断摄像头是否已经在点位关系表中
		Boolean isCollection = new CollectionList(ctx).isCollection(child.getPuId());

		if (isCollection) {
			Log.i("TYTRAFFIC", "invisible view1111 " + child.getName());
			save_video_btn.setVisibility(View.INVISIBLE);
			isSavedimageView.setVisibility(View.VISIBLE);

		}
		else {
			Log.i("TYTRAFFIC", "visible view " + child.getName());
			save_video_btn.setImageResource(R.drawable.pelneren_mul_video_stored);
			save_video_btn.setVisibility(View.VISIBLE);
			isSavedimageView.setVisibility(View.INVISIBLE);

		}
		save_video_btn.setTag(child);
		// The marker view is stored under the R.id.pelneren_issaved key, so the click handler can
		// reveal it without searching the row.
		save_video_btn.setTag(R.id.pelneren_issaved, isSavedimageView);
		save_video_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// 收藏数据

				MonitoringPoints child = (MonitoringPoints) v.getTag();
				ImageView isSavedimageView = (ImageView) v.getTag(R.id.pelneren_issaved);

				// The area name comes from the static RoadActivity.area. A save counts as
				// successful only when the returned id is positive; otherwise nothing changes and
				// no toast is shown.
				long insertId = new CollectionList(ctx).saveCollectionInfo(child.getPuId(), child.getName(), "null", RoadActivity.area.getName());

				if (insertId > 0) {
					TispToastFactory.getToast(ctx, "收藏成功").show();

					v.setVisibility(View.INVISIBLE);
					isSavedimageView.setVisibility(View.VISIBLE);
					Log.i("TYTRAFFIC", "invisible view " + child.getName());
				}

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	private void StartVideo(MonitoringPoints points)
	{
		// ctx must be a RoadActivity whose intent carries a Serializable "area" extra, because any
		// other context type throws ClassCastException at this cast.
		Area area = (Area) ((RoadActivity) ctx).getIntent().getSerializableExtra("area");

		TytGlobaEye tyge = new TytGlobaEye(ctx);
		tyge.startPlay(points.getPuId(), area.getName(), points.getName(), null);
		Log.i("TYTRAFFIC", "StartVideo" + area.getName());
	}
}

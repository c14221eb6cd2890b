/*
 * Holds the puid and monitor name of one recently viewed monitor, and deletes matching rows from
 * recent_see_monitor through the shared DataBaseHelper.
 */
package com.pelneren.tytraffic.collection;

import android.content.Context;

import com.ixvelor.helper.DataBaseHelper;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.HashMap;
import java.util.Map;

public class RecentMonitorCollection  {
	Context context ;
	String puid;
	String monitorName;
	public RecentMonitorCollection(Context context) {
		super();
		this.context = context;
	}
	public String getPuid() {
		return puid;
	}
	public void setPuid(String puid) {
		this.puid = puid;
	}
	public String getMonitorName() {
		return monitorName;
	}
	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}
	
	
	// 从最近浏览中删除某组数据
		public boolean delCollection(RecentMonitorCollection clt) {
			boolean flag = false;
			try {
				DataBaseHelper instance = DataBaseHelper.getInstance();
				Map<String, String> selections = new HashMap<String, String>();
				// Rows are matched by the puid of the clt argument, not by this object's own puid.
				selections.put("puid", clt.getPuid());
				int ret = instance.delete(selections, "recent_see_monitor");
				// A result of 0 still returns true; an exception shows a toast and returns false.
				if (ret >= 0) {
					flag = true;
				} 
			} catch (Exception e) {
				TispToastFactory.getToast(context, "数据删除失败，请稍后再试...").show();
			}
			return flag;

		}
}

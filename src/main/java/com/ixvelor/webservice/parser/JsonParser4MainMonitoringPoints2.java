/*
 * Builds grouped oil points from a service response: after ResultCode "0" is checked, each OilList
 * entry becomes a MainMonitoringPoints2 whose children come from its OList array. Null or empty
 * input, or a root without OilList, returns null. Groups lacking a non-empty OList are left out.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.MainMonitoringPoints2;
import com.ixvelor.entity.MonitoringPoints2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4MainMonitoringPoints2 extends
		BaseJsonParser<MainMonitoringPoints2> {

	@Override
	public List<MainMonitoringPoints2> parserTagsToList(String json)
			throws JSONException {
		List<MainMonitoringPoints2> pointsList = null;
		if (json != null && !json.equals("")) {
			pointsList = new ArrayList<MainMonitoringPoints2>();
			JSONObject jsonRoot = new JSONObject(json);
			String resultCode = jsonRoot.getString("ResultCode");
			if(!resultCode.trim().equalsIgnoreCase("0")){
				throw new JSONException(jsonRoot.getString("ResultDesc"));
			}
			JSONArray pointArray = jsonRoot.optJSONArray("OilList");
			if (pointArray == null){
				return pointsList = null;	
			}
			int pointsListLen = pointArray.length();

			for (int i = 0; i < pointsListLen; i++) {
				JSONObject objPoint = pointArray.optJSONObject(i);
				if (objPoint == null) {
					continue;
				}
				MainMonitoringPoints2 r = new MainMonitoringPoints2(); 
				
				r.setName(objPoint.optString("Name", ""));
				
				List<MonitoringPoints2> childPointsList = new ArrayList<MonitoringPoints2>();
				JSONArray childArray = objPoint.optJSONArray("OList");
				if(childArray==null)
				{
					continue;
				}
				int childCount = childArray.length();
				if(childCount==0)
				{
					continue;
				}
				
				for (int j = 0; j < childCount; j++) {
					JSONObject objChild = childArray.optJSONObject(j);
					if (objChild == null) {
						continue;
					}
					MonitoringPoints2 s = new MonitoringPoints2();
					
					s.setId(objChild.optString("OilId", ""));
					s.setName(objChild.optString("Name", ""));
					s.setAddress(objChild.optString("Address", ""));
					
					// Status and coordinates are read as strings and then parsed, so a JSON number
					// such as 116.3 becomes "116.3" and then 116.3f; an absent key falls back to 1
					// or -1, but a present empty or non-numeric string throws
					// NumberFormatException, which is not a JSONException and ends the whole
					// parse.
					s.setStatus(Integer.parseInt(objChild.optString("Status", "1")));
					s.setX(Float.parseFloat(objChild.optString("Lng", "-1")));
					s.setY(Float.parseFloat(objChild.optString("Lan", "-1")));
					
					childPointsList.add(s);
				}
				r.setChilds(childPointsList);
				pointsList.add(r);
			}
		}
		return pointsList;
	}

}

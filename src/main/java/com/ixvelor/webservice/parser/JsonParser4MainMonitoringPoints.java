/*
 * Turns a service response into groups of video points: the root must carry ResultCode "0", its
 * VideoList array gives one MainMonitoringPoints per entry, and each entry's VList array gives
 * that group's MonitoringPoints children. Null or empty input and a root without VideoList both
 * yield null rather than an empty list. A non-zero code surfaces as a JSONException carrying
 * ResultDesc.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.MainMonitoringPoints;
import com.ixvelor.entity.MonitoringPoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4MainMonitoringPoints extends
		BaseJsonParser<MainMonitoringPoints> {

	@Override
	public List<MainMonitoringPoints> parserTagsToList(String json)
			throws JSONException {
		List<MainMonitoringPoints> pointsList = null;
		if (json != null && !json.equals("")) {
			pointsList = new ArrayList<MainMonitoringPoints>();
			JSONObject jsonRoot = new JSONObject(json);
			String resultCode = jsonRoot.getString("ResultCode");
			// The code is trimmed and compared case-insensitively, so " 0 " passes; a missing
			// ResultCode or ResultDesc key makes getString throw.
			if(!resultCode.trim().equalsIgnoreCase("0")){
				throw new JSONException(jsonRoot.getString("ResultDesc"));
			}
			JSONArray pointArray = jsonRoot.optJSONArray("VideoList");
			if (pointArray == null){
				return pointsList = null;	
			}
			int pointsListLen = pointArray.length();

			for (int i = 0; i < pointsListLen; i++) {
				JSONObject objPoint = pointArray.optJSONObject(i);
				if (objPoint == null) {
					continue;
				}
				MainMonitoringPoints r = new MainMonitoringPoints(); 
				
				r.setName(objPoint.optString("Name", ""));
				
				List<MonitoringPoints> childPointsList = new ArrayList<MonitoringPoints>();
				JSONArray childArray = objPoint.optJSONArray("VList");
				// A group with no VList array or an empty one is dropped from the result, not kept
				// without children; a group whose VList holds only non-object items is still
				// added, with an empty child list.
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
					MonitoringPoints s = new MonitoringPoints();
					
					s.setId(objChild.optString("VideoId", ""));
					s.setName(objChild.optString("Name", ""));
					s.setPuId(objChild.optString("Puid", ""));
					// Missing, empty or non-numeric fields fall back to Status 1 and coordinates -1.
					s.setStatus(objChild.optInt("Status", 1));
					s.setX((float) objChild.optDouble("Lng", -1));
					s.setY((float) objChild.optDouble("Lan", -1));
					
					
					childPointsList.add(s);
				}
				r.setChilds(childPointsList);
				pointsList.add(r);
			}
		}
		return pointsList;
	}

}

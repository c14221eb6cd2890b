/*
 * Converts the OilList array of a response with ResultCode "0" into a flat list of
 * MonitoringPoints2, one per object item. Null or empty input and a missing OilList give null; an
 * empty OilList gives an empty list.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.MonitoringPoints2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4MonitorPoints2 extends BaseJsonParser<MonitoringPoints2> {

	@Override
	public List<MonitoringPoints2> parserTagsToList(String json) throws JSONException {
		
		List<MonitoringPoints2> pointsList = new ArrayList<MonitoringPoints2>();
		if (json != null && !json.equals("")) {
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
				MonitoringPoints2 s = new MonitoringPoints2();
				
				s.setId(objPoint.optString("OilId", ""));
				s.setName(objPoint.optString("Name", ""));
				s.setAddress(objPoint.optString("Address", ""));
				// Parsing from optString with an empty fallback means an absent Status, Lng or Lan
				// throws NumberFormatException; a JSON number such as 2 is read as "2" and parsed
				// to 2.
				s.setStatus(Integer.parseInt(objPoint.optString("Status", "")));
				s.setX(Float.parseFloat(objPoint.optString("Lng", "")));
				s.setY(Float.parseFloat(objPoint.optString("Lan", "")));
				
				pointsList.add(s);
			}
		
		
		}
		else
		{
			pointsList = null;
		}
		
		return pointsList;
	}

}

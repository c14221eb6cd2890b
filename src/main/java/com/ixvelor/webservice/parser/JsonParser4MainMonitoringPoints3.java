/*
 * Reads a flat list of parking entries from the response's ParkList array into MonitoringPoints3
 * objects once ResultCode is "0". Null or empty input and a missing ParkList give null, while an
 * empty ParkList gives an empty list. Total and Parked are kept as strings.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.MonitoringPoints3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4MainMonitoringPoints3 extends
		BaseJsonParser<MonitoringPoints3> {

	@Override
	public List<MonitoringPoints3> parserTagsToList(String json) throws JSONException {
		List<MonitoringPoints3> pointsList = new ArrayList<MonitoringPoints3>();
		if (json != null && !json.equals("")) {
			JSONObject jsonRoot = new JSONObject(json);
			String resultCode = jsonRoot.getString("ResultCode");
			if(!resultCode.trim().equalsIgnoreCase("0")){
				throw new JSONException(jsonRoot.getString("ResultDesc"));
			}
			JSONArray pointArray = jsonRoot.optJSONArray("ParkList");
			if (pointArray == null){
				return pointsList = null;	
			}
			int pointsListLen = pointArray.length();
			

			for (int i = 0; i < pointsListLen; i++) {
				JSONObject objPoint = pointArray.optJSONObject(i);
				if (objPoint == null) {
					continue;
				}
				MonitoringPoints3 s = new MonitoringPoints3();
				
				s.setId(objPoint.optString("ParkId", ""));
				s.setName(objPoint.optString("ParkName", ""));
				s.setTotal(objPoint.optString("Total", ""));
				s.setParked(objPoint.optString("Parked", ""));
				s.setTelphone(objPoint.optString("Telephone", ""));
				s.setAddress(objPoint.optString("Address", ""));
				// These fallbacks are empty strings, so a missing Status, Lng or Lat reaches
				// parseInt or parseFloat as "" and throws NumberFormatException; each park entry
				// must carry all three as numbers or numeric strings.
				s.setStatus(Integer.parseInt(objPoint.optString("Status", "")));
				s.setX(Float.parseFloat(objPoint.optString("Lng", "")));
				s.setY(Float.parseFloat(objPoint.optString("Lat", "")));
				s.setAreaId(objPoint.optString("AreaId",""));
				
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

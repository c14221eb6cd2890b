/*
 * Produces a flat list of video points from the VideoList array of a response whose ResultCode is
 * "0", skipping items that are not objects. Null or empty input and a missing VideoList return
 * null. The item count and each kept point's id and name go to the Android log.
 */
package com.ixvelor.webservice.parser;

import android.util.Log;

import com.ixvelor.entity.MonitoringPoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4MonitorPoints extends BaseJsonParser<MonitoringPoints> {

	@Override
	public List<MonitoringPoints> parserTagsToList(String json) throws JSONException {

		List<MonitoringPoints> pointsList = new ArrayList<MonitoringPoints>();
		if (json != null && !json.equals("")) {
			JSONObject jsonRoot = new JSONObject(json);
			String resultCode = jsonRoot.getString("ResultCode");
			if(!resultCode.trim().equalsIgnoreCase("0")){
				throw new JSONException(jsonRoot.getString("ResultDesc"));
			}
			JSONArray pointArray = jsonRoot.optJSONArray("VideoList");
			if (pointArray == null){
				return pointsList = null;	
			}
			int pointsListLen = pointArray.length();
			Log.i("TYTRAFFIC", "pointsList length"+pointsListLen);

			for (int i = 0; i < pointsListLen; i++) {
				JSONObject objPoint = pointArray.optJSONObject(i);
				if (objPoint == null) {
					continue;
				}
				MonitoringPoints s = new MonitoringPoints();
				
				s.setId(objPoint.optString("VideoId", ""));
				s.setName(objPoint.optString("Name", ""));
				s.setPuId(objPoint.optString("Puid", ""));
				// A missing, empty or non-numeric Status, Lng or Lan reads as 0.
				s.setStatus(objPoint.optInt("Status"));
				s.setX((float) objPoint.optDouble("Lng", 0));
				s.setY((float) objPoint.optDouble("Lan", 0));
				s.setWap(objPoint.optString("Wap", ""));
				
				pointsList.add(s);
				// One line per kept point follows the count line, under a different tag; items
				// skipped as non-objects are counted there but get no line here.
				Log.i("nemofish", "video:"+s.getId()+":"+s.getName());
			}
		}
		else
		{
			pointsList = null;
		}
		
		return pointsList;
	}

}

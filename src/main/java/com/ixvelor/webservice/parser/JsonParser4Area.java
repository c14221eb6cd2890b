/*
 * Reads a zone list response into Area objects, copying zone id, monitoring point count, name and
 * area id as strings from each ZoneList object. Null or empty input and a missing ZoneList give
 * null. A ResultCode other than "0" throws JSONException with ResultDesc as its message.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.Area;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4Area extends BaseJsonParser<Area>
{
    @Override
    public List<Area> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Area> areaList = new ArrayList<Area>();
        if (jsonString == null || jsonString.equals(""))
            areaList = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);

        	String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
        	JSONArray jsonarray = json.optJSONArray("ZoneList");
        	if (jsonarray == null)
            {
                areaList = null;
            }
        	else
            {
        		int j = jsonarray.length();
        		for (int i=0; i<j; i++)
        		{
        			json = jsonarray.optJSONObject(i);
        			// Entries that are not JSON objects are skipped.
        			if (json != null)
        			{
        			    Area area = new Area();
        			    area.setId(json.optString("ZoneId", ""));
        			    // Count stays a string, so a missing one is stored as "" rather than "0".
        			    area.setMonitoringPointsCount(json.optString("Count", ""));
        			    area.setName(json.optString("Name", ""));
        			    area.setAreaId(json.optString("AreaId", ""));

        				areaList.add(area);
        			}
        		}
        	}
        }
        return areaList;
    }
}

/*
 * Turns a business monitoring response into MonitoringPoints, one per VList object, carrying video
 * id, name, Puid, status, coordinates and WAP text. Null or empty input and a missing VList give
 * null. A ResultCode other than "0" throws JSONException.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.MonitoringPoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse4BussMonitor extends BaseJsonParser<MonitoringPoints>
{
    @Override
    public List<MonitoringPoints> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<MonitoringPoints> list = new ArrayList<MonitoringPoints>();
        if (jsonString == null || jsonString.equals(""))
            list = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);
            // getString is strict, so a response without ResultCode throws JSONException here and
            // never reaches the status check.
            String s = json.getString("ResultCode");

            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                // A rejected response that also lacks ResultDesc throws a JSONException about the
                // missing key rather than one carrying the description.
                throw new JSONException(json.getString("ResultDesc"));
            }
            JSONArray jsonarray = json.optJSONArray("VList");
            if (jsonarray == null)
            {
                list = null;
            }
            else
            {
                int j = jsonarray.length();
                for (int i = 0; i < j; i++)
                {
                    json = jsonarray.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so the list can be shorter
                    // than VList.
                    if (json != null)
                    {
                        MonitoringPoints monitoringPoints = new MonitoringPoints();
                        monitoringPoints.setId(json.optString("VideoId", ""));
                        monitoringPoints.setName(json.optString("Name", ""));
                        monitoringPoints.setPuId(json.optString("Puid", ""));
                        // A missing, empty or non-numeric Status reads as 0, a Lng or Lan as 0;
                        // coordinates are stored unshifted.
                        monitoringPoints.setStatus(json.optInt("Status"));
                        monitoringPoints.setX((float) json.optDouble("Lng", 0));
                        monitoringPoints.setY((float) json.optDouble("Lan", 0));
                        // A missing Wap becomes an empty string.
                        monitoringPoints.setWap(json.optString("Wap", ""));
                        list.add(monitoringPoints);
                    }
                }
            }
        }
        return list;
    }

}

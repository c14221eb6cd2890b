/*
 * Parses an oil-station response: each OilList element becomes a Station with name, address and
 * two coordinate strings copied as text. Null or empty input and an absent OilList give null. A
 * ResultCode other than "0" throws JSONException with ResultDesc as its message.
 */
package com.ixvelor.webservice.parser;

import com.pelneren.tytraffic.util.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerStation extends BaseJsonParser<Station>
{
    @Override
    public List<Station> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Station> stations = new ArrayList<Station>();
        if (jsonString == null || jsonString.equals(""))
            stations = null;
        else
        {
        	JSONObject json = new JSONObject(jsonString);

        	String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
        	JSONArray jsonarray = json.optJSONArray("OilList");
        	if (jsonarray == null)
            {
                stations = null;
            }
        	else
            {
        		// Every element must be a JSON object. Otherwise optJSONObject returns null and
        		// the reads that follow throw NullPointerException.
        		for (int i=0; i<jsonarray.length(); i++)
        		{
        			json = jsonarray.optJSONObject(i);
        			Station station = new Station();
        			station.setName(json.optString("name", ""));
        			station.setAdd(json.optString("address", ""));
        			// Coordinates stay as unconverted strings, and missing ones become empty.
        			station.setLan(json.optString("lng", ""));
        			station.setLng(json.optString("lan", ""));
        			
        			stations.add(station);
        		}
        	}
        }
        return stations;
    }
}

/*
 * Validates a station response. Null or empty text gives null, and a ResultCode other than "0"
 * throws JSONException. Otherwise the result depends only on whether the body holds the looked-up
 * array: null when it does not.
 */
package com.ixvelor.webservice.parser;

import com.pelneren.tytraffic.util.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoServiceParerStation extends BaseJsonParser<Station>
{
    @Override
    public List<Station> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Station> stationmessages = new ArrayList<Station>();
        if (jsonString == null || jsonString.equals(""))
            stationmessages = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);

            String s = json.optString("ResultCode");
            // Any code other than "0" after trimming aborts with a JSONException carrying
            // ResultDesc as its message; this includes a missing code, which reads as "".
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
            JSONArray jsonarray = json.optJSONArray("");
            if (jsonarray == null)
            {
                stationmessages = null;
            }
        }
        return stationmessages;
    }

}

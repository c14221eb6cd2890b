/*
 * Reads a business list response into Buss objects, one per BList object, with business id, name,
 * area id and monitoring count as strings. Null or empty text and a missing BList give null. A
 * ResultCode other than "0" throws JSONException.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.Buss;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4Buss extends BaseJsonParser<Buss>
{
    @Override
    public List<Buss> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Buss> list = new ArrayList<Buss>();
        if (jsonString == null || jsonString.equals(""))
            list = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);
            // getString throws JSONException when ResultCode is absent, and likewise for
            // ResultDesc on a rejected response, so a missing key surfaces as its own error.
            String s = json.getString("ResultCode");

            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.getString("ResultDesc"));
            }
            JSONArray jsonarray = json.optJSONArray("BList");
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
                    // Non-object elements are skipped, and missing fields become empty strings.
                    if (json != null)
                    {
                    	Buss buss = new Buss();
                    	buss.setBussId(json.optString("BussId", ""));
                    	buss.setBussName(json.optString("Name", ""));
                    	buss.setAreaId(json.optString("AreaId", ""));
                    	buss.setBussMonitorCount(json.optString("Count", ""));
                    	
                        list.add(buss);
                    }
                }
            }
        }
        return list;
    }
}

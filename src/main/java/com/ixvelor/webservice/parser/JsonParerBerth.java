/*
 * Turns a berth list response into Berth objects. After the status check it walks the array, skips
 * entries that are not objects, and copies each entry's address, alias name, shifted coordinates,
 * free level and part type. Null or empty input and a missing array give null rather than an empty
 * list.
 */
package com.ixvelor.webservice.parser;

import com.pelneren.tytraffic.util.Berth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerBerth extends BaseJsonParser<Berth>
{
    @Override
    public List<Berth> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Berth> berthList = new ArrayList<Berth>();
        if (jsonString == null || jsonString.equals(""))
            berthList = null;
        else
        {

            Berth berth;
            JSONObject json = new JSONObject(jsonString);

            String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
            JSONArray jsonarray = json.optJSONArray("");
            if (jsonarray == null)
            {
                berthList = null;
            }
            else
            {
                int j = jsonarray.length();
                for (int i = 0; i < j; i++)
                {
                    json = jsonarray.optJSONObject(i);
                    if (json != null)
                    {
                        berth = new Berth();
                        berth.setAdd(json.optString("F_ID", ""));
                        berth.setAdd(json.optString("F_ADDRESS", ""));
                        berth.setName(json.optString("F_ALIAS_NAME", ""));
                        s = json.optString("F_X", "");
                        // F_X is parsed as a float and 0.0065 is added, so "120.15" becomes about
                        // 120.1565. A missing F_X leaves "", and Float.valueOf then throws
                        // NumberFormatException, which is not a JSONException.
                        float lng = (float) (Float.valueOf(s) + 0.0065);
                        berth.setX(lng);

                        s = json.optString("F_Y", "");
                        // F_Y gets the same treatment with 0.0055, so "30.28" becomes about
                        // 30.2855.
                        float lat = (float) (Float.valueOf(s) + 0.0055);
                        berth.setY(lat);

                        s = json.optString("F_BERTH_FREE_LEVEL", "");
                        // Levels "2" and "3" are both stored as "2". Any other value passes
                        // through unchanged, including "" for a missing field.
                        if (s.equals("2") || s.equals("3"))
                            berth.setLevel("2");
                        else
                            berth.setLevel(s);

                        berth.setType(json.optString("F_PART_TYPE", ""));

                        berthList.add(berth);
                    }
                }
            }
        }
        return berthList;
    }

}

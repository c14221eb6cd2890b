/*
 * Reads a city list response into City objects, copying each entry's id, class, key name,
 * password, user name and two URLs as strings. Null or empty text gives null, as does a missing or
 * non-array UserList. A ResultCode other than "0" throws JSONException with ResultDesc as its
 * message.
 */
package com.ixvelor.webservice.parser;

import com.pelneren.tytraffic.util.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerCity extends BaseJsonParser<City>
{
    @Override
    public List<City> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<City> cityList = new ArrayList<City>();
        if (jsonString == null || jsonString.equals(""))
            cityList = null;
        else
        {
            City city;
            JSONObject json = new JSONObject(jsonString);

        	String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
        	// optJSONArray yields null both when UserList is absent and when it holds a non-array
        	// value.
        	JSONArray jsonarray = json.optJSONArray("UserList");
        	if (jsonarray == null)
            {
                cityList = null;
            }
        	else
            {
        		int j = jsonarray.length();
        		for (int i=0; i<j; i++)
        		{
        			json = jsonarray.optJSONObject(i);
        			// Array elements that are not JSON objects are skipped, and missing fields
        			// become empty strings.
        			if (json != null)
        			{
        				city = new City();
        				city.setCityId(json.optString("CityId", ""));
        				city.setClassName(json.optString("Class", ""));
        				city.setKey(json.optString("KeyName", ""));
        				city.setPwd(json.optString("Pwd", ""));
        				city.setUserName(json.optString("UserName", ""));
        				city.setVauUrl(json.optString("VAUUrl", ""));
        				city.setWebUrl(json.optString("WebUrl", ""));

        				cityList.add(city);
        			}
        		}
        	}
        }
        return cityList;
    }
}

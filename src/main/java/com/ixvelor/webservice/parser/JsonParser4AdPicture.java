/*
 * Parses an ad-picture response into AdPicture objects, copying id, name, URL, image type and
 * status as strings from each ImageList entry. Null or empty text and a missing ImageList give
 * null. A ResultCode other than "0" throws JSONException carrying ResultDesc.
 */
package com.ixvelor.webservice.parser;

import com.pelneren.tytraffic.util.AdPicture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4AdPicture extends BaseJsonParser<AdPicture>
{
    @Override
    public List<AdPicture> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<AdPicture> pictureList = new ArrayList<AdPicture>();
        if (jsonString == null || jsonString.equals(""))
            pictureList = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);

        	String s = json.optString("ResultCode");
            // The code is trimmed and compared ignoring case, so " 0 " passes while "00" or a
            // missing code does not.
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
        	JSONArray jsonarray = json.optJSONArray("ImageList");
        	if (jsonarray == null)
            {
                pictureList = null;
            }
        	else
            {
        		int j = jsonarray.length();
        		for (int i=0; i<j; i++)
        		{
        			json = jsonarray.optJSONObject(i);
        			// Non-object entries are skipped, and absent fields become empty strings.
        			if (json != null)
        			{
        				AdPicture adPicture = new AdPicture();
        				adPicture.setImageId(json.optString("ImageId", ""));
        				adPicture.setName(json.optString("Name", ""));
        				adPicture.setUrl(json.optString("Url", ""));
        				adPicture.setImageType(json.optString("ImageType", ""));
        				adPicture.setStatus(json.optString("Status", ""));

        				pictureList.add(adPicture);
        			}
        		}
        	}
        }
        return pictureList;
    }
}

/*
 * Parses an advertising-image response into AdvertisingImage objects with id, type, status and URL
 * from each ImageList object. Null or empty text returns null, as does a response without an
 * ImageList array. A ResultCode other than "0" throws JSONException.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.AdvertisingImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser4AdvertisingImage extends BaseJsonParser<AdvertisingImage>
{
    @Override
    public List<AdvertisingImage> parserTagsToList(String jsonString)
        throws JSONException
    {
        // The list is created only after the text has parsed as JSON; malformed text throws from
        // the JSONObject constructor first.
        List<AdvertisingImage> imageList = null;
        if (jsonString == null || jsonString.equals(""))
            imageList = null;
        else
        {
        	JSONObject json = new JSONObject(jsonString);
        	
            imageList = new ArrayList<AdvertisingImage>();
            // A missing ResultCode reads as "" and is refused like any code but "0".
            String s = json.optString("ResultCode");
            if (!s.trim().equalsIgnoreCase("0"))
            {
                // getString makes a rejected response without ResultDesc throw a JSONException
                // about that key instead of one carrying the description.
                throw new JSONException(json.getString("ResultDesc"));
            }
        	JSONArray jsonarray = json.optJSONArray("ImageList");
        	if (jsonarray == null)
            {
                imageList = null;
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
        				AdvertisingImage advertisingImage = new AdvertisingImage();
        				advertisingImage.setImageId(json.optString("ImageId", ""));
        				advertisingImage.setImageType(json.optString("ImageType", ""));
        				advertisingImage.setStatus(json.optString("Status", ""));
        				advertisingImage.setUrl(json.optString("Url", ""));
        				
        				imageList.add(advertisingImage);
        			}
        		}
        	}
        }
        return imageList;
    }
}

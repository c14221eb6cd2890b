/*
 * Reads an update-time response into a one-element list holding an UpdataTime with the area,
 * business and all-video update times, tagged with the fixed city id "C0571". Null or empty text
 * gives null, and a ResultCode other than "0" throws JSONException.
 */
package com.ixvelor.webservice.parser;

import android.util.Log;

import com.pelneren.tytraffic.util.UpdataTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerDataUpdateTime extends BaseJsonParser<UpdataTime>
{
    @Override
    public List<UpdataTime> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<UpdataTime> timeList = new ArrayList<UpdataTime>();
        // The raw response, null included, is written to the info log before any check.
        Log.i("message", "---------" + jsonString);
        if (jsonString == null || jsonString.equals(""))
            timeList = null;
        else
        {
            UpdataTime updataTime;
            JSONObject json = new JSONObject(jsonString);

            String s = json.optString("ResultCode");
            // The three times are read before the status check but are used only when the code is
            // "0"; a missing one reads as an empty string.
            String AreaUpdateTime = json.optString("AreaUpdateTime");
            String BussUpdateTime = json.optString("BussUpdateTime");
            String AllVideoUpdateTime = json.optString("AllVideoUpdateTime");
            
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }

            updataTime = new UpdataTime();
            updataTime.setCityId("C0571");
            updataTime.setAreaUpdateTime(AreaUpdateTime);
            updataTime.setBussUpdateTime(BussUpdateTime);
            updataTime.setAllVideoUpdateTime(AllVideoUpdateTime);
            timeList.add(updataTime);

        }
        return timeList;
    }
}

/*
 * Only validates a flow response. Null or empty text gives null, a ResultCode other than "0" after
 * trimming throws JSONException with ResultDesc as its message, and an accepted response yields an
 * empty raw list.
 */
package com.ixvelor.webservice.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerFlow extends BaseJsonParser
{
    @Override
    public List parserTagsToList(String jsonString)
        throws JSONException
    {
        List list = new ArrayList();
        if (jsonString == null || jsonString.equals(""))
            list = null;
        else
        {
            JSONObject json = new JSONObject(jsonString);

            String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
        }
        return list;
    }
}

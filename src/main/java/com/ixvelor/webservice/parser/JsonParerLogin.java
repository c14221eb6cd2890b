/*
 * Turns a login response into Login objects carrying the download URL, user name, IMSI and info
 * text from each UserList entry. Null or empty text and a missing UserList give null. A ResultCode
 * other than "0" throws JSONException with ResultDesc as its message.
 */
package com.ixvelor.webservice.parser;

import android.util.Log;

import com.pelneren.tytraffic.util.Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerLogin extends BaseJsonParser<Login>
{
    @Override
    public List<Login> parserTagsToList(String jsonString)
        throws JSONException
    {
        List<Login> loginList = new ArrayList<Login>();
        // Logs the raw response text, including null, under the tag "123" before validation.
        Log.i("123", "---------" + jsonString);
        if (jsonString == null || jsonString.equals(""))
            loginList = null;
        else
        {
            Login login;
            JSONObject json = new JSONObject(jsonString);

            String s = json.optString("ResultCode");
            if (!(s.trim()).equalsIgnoreCase("0"))
            {
                throw new JSONException(json.optString("ResultDesc"));
            }
            // A UserList that is present but empty yields an empty list, which callers can tell
            // apart from the null of a missing list.
            JSONArray jsonarray = json.optJSONArray("UserList");
            if (jsonarray == null)
            {
                loginList = null;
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
                        login = new Login();
                        login.setDownloadUrl(json.optString("DownloadUrl", ""));
                        login.setUserName(json.optString("UserName", ""));
                        login.setIMSI(json.optString("IMSI", ""));
                        login.setInfo(json.optString("Info", ""));

                        loginList.add(login);
                    }
                }
            }
        }
        return loginList;
    }
}

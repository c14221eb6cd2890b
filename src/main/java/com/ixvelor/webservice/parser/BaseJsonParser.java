/*
 * Gives every response parser a shared header reader. parserTagsToObject turns the JSON text into
 * a Result holding its ResultCode and ResultDesc, and returns null for null input, while
 * subclasses supply the list parsing.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.Result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonParser<T extends Object> implements ResponeseParserInterface<T>
{

    @Override
    public Result parserTagsToObject(String jsonString)
        throws JSONException
    {
        if (jsonString == null)
            return null;
        Result result = new Result();

        JSONObject json = new JSONObject(jsonString);
        result.setResultCode(json.optString("ResultCode"));
        result.setResultDesc(json.optString("ResultDesc"));

        return result;
    }

}

/*
 * Returns null for any response without reading it, so no user list is produced here.
 */
package com.ixvelor.webservice.parser;

import com.ixvelor.entity.User;

import java.util.List;

import org.json.JSONException;

/**
 * 用户信息json解析类
 */
public class JsonParser4User extends BaseJsonParser<User>{

	@Override
	public List<User> parserTagsToList(String response)
			throws JSONException {
		return null;
	}

}

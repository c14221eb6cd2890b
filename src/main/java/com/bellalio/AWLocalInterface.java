/*
 * Calls the remote getEyeLisn method with user name, password and a third caller value and turns
 * its JSON reply into a Bundle; getWebUrl builds the parameter list, WebServiceUntil sends it, and
 * parseContentEyeLisn reads the answer.
 */
package com.bellalio;

import android.os.Bundle;

import com.ixvelor.intnet.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AWLocalInterface {

	public static Object getWebUrl(String username,String pwd,String canth) {
		List<Parameters> params = new ArrayList<Parameters>();
		Parameters userNameParam = new Parameters("UserName", username);
		params.add(userNameParam);
		Parameters pwdParam = new Parameters("Pwd", pwd);
		params.add(pwdParam);
		Parameters CathParam = new Parameters("Catch", canth);
		params.add(CathParam);
		String str = WebServiceUntil.parserWebServce4StringUrl("getEyeLisn",
				params);
		return parseContentEyeLisn(str);
	}

	/**
	 * 解析获取弹出视图的地址所需参数
	 */
	private static Object parseContentEyeLisn(String strEyeLisn) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsb = new JSONObject(strEyeLisn);
			String ResultCode = jsb.getString("ResultCode");
			// Success means a ResultCode of "0" after trimming; all five keys are read before
			// anything is stored, so one missing key leaves the Bundle empty.
			if (ResultCode.trim().equalsIgnoreCase("0")) {
				String WebUrl = jsb.getString("WebUrl");
				String CityId = jsb.getString("CityId");
				
				String LoginName = jsb.getString("LoginName");
				String LoginPwd = jsb.getString("LoginPwd");
				String VauUrl = jsb.getString("VauUrl");
				
				bundle.putString("LoginName", LoginName);
				bundle.putString("WebUrl", WebUrl);
				bundle.putString("VauUrl", VauUrl);
			} else {
				String ResultDesc = jsb.getString("ResultDesc");
				// A failure code is rethrown with ResultDesc and caught below, so the caller gets
				// an empty Bundle.
				throw new JSONException(ResultDesc);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
}

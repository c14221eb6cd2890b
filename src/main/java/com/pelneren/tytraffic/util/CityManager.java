package com.pelneren.tytraffic.util;

import android.content.Context;
import android.database.Cursor;

import com.ixvelor.helper.DataBaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a city's video account in all_content_city, which HangZhouTong fills from getAllWebUser.
 */
public class CityManager {

	/**
	 * Null when the table is missing (before the first city list was stored) or has no row for
	 * cityId.
	 */
	public static City getCityById(String cityId, Context context) {
		DataBaseHelper helper = DataBaseHelper.getInstance();
		// The table exists only once a city list has been stored; before that null is returned
		// without a query.
		if (!helper.checkTableExist("all_content_city")) {
			return null;
		}
		Map<String, String> where = new HashMap<String, String>();
		where.put("cityId", cityId);
		Cursor cursor = helper.select(where, "all_content_city");
		City city = null;
		try {
			// Only the first row is read if more than one has this cityId.
			if (cursor.moveToFirst()) {
				city = new City();
				city.setCityId(cursor.getString(cursor.getColumnIndex("cityId")));
				city.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				city.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
				city.setWebUrl(cursor.getString(cursor.getColumnIndex("webUrl")));
				city.setVauUrl(cursor.getString(cursor.getColumnIndex("vauUrl")));
				city.setKey(cursor.getString(cursor.getColumnIndex("key")));
				city.setClassName(cursor.getString(cursor.getColumnIndex("className")));
			}
		} finally {
			// Closed in finally so a failed column read still closes the cursor.
			cursor.close();
		}
		return city;
	}

	/**
	 * 杭州 (C0571) with no account yet: the account arrives with the city list.
	 */
	public static City getDefaultCity() {
		// Only cityId is set; the account fields stay null until the city list supplies them.
		City city = new City();
		city.setCityId("C0571");
		return city;
	}
}

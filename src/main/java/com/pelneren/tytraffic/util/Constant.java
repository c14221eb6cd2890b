package com.pelneren.tytraffic.util;

import java.util.UUID;

/**
 * The current city and the app's city codes. A city id is "C" and the city's telephone area code
 * (杭州 C0571); the launcher's "source" names a city by its administrative division code (杭州
 * 330100).
 */
public class Constant {

	/**
	 * The current city; the default city until HangZhouTong sets the one the launcher named.
	 */
	public static City contentCity = CityManager.getDefaultCity();

	/**
	 * Set once the camera list of the current city has been loaded, or found unchanged.
	 */
	public static boolean cityCamLoadState = false;

	/**
	 * 浙江各市: division code, city id, name.
	 */
	static final String[][] CITYS = {
		{ "330100", "C0571", "杭州" },
		{ "330200", "C0574", "宁波" },
		{ "330300", "C0577", "温州" },
		{ "330400", "C0573", "嘉兴" },
		{ "330500", "C0572", "湖州" },
		{ "330600", "C0575", "绍兴" },
		{ "330700", "C0579", "金华" },
		{ "330800", "C0570", "衢州" },
		{ "330900", "C0580", "舟山" },
		{ "331000", "C0576", "台州" },
		{ "331100", "C0578", "丽水" } };

	public static City getContentCity() {
		return contentCity;
	}

	public static void setContentCity(City city) {
		// Not checked: with a null city, getCityId and getCityName throw.
		contentCity = city;
	}

	public static String getCityId() {
		return contentCity.getCityId();
	}

	/**
	 * The name of the current city, "" for a city id not in the list.
	 */
	public static String getCityName() {
		for (String[] city : CITYS) {
			// equals is called on the table value, so a null city id gives "" rather than an
			// exception.
			if (city[1].equals(contentCity.getCityId())) {
				return city[2];
			}
		}
		return "";
	}

	/**
	 * The city id of a division code, e.g. "330100" gives "C0571"; null for a code not in the list.
	 */
	public static String getstartCityCode(String code) {
		for (String[] city : CITYS) {
			// A null code matches nothing and gives null.
			if (city[0].equals(code)) {
				return city[1];
			}
		}
		return null;
	}

	/**
	 * A new unique id of hex digits only, so that it can end a table name (vids_<id>).
	 */
	public static String getRandomId() {
		// The 36 characters of a UUID lose their four dashes, leaving 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}

/*
 * Reads map entries as text or as Integer, treating a null map like a missing key.
 */
package com.fenbevik.nlmmaster.utils;

import java.util.Map;

public class MapUtil {

	// 空JSON解析出的 null map 也返回 null
	public static String getStringMapValue(Map<?, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		// Any non-null value is turned into text by String.valueOf, so 12 becomes "12".
		return value == null ? null : String.valueOf(value);
	}

	public static Integer getIntegerMapValue(Map<?, ?> map, String key) {
		String value = getStringMapValue(map, key);
		// Text that isn't a plain integer, such as "3.0" from a Double, makes Integer.valueOf
		// throw NumberFormatException.
		return StringUtils.isEmpty(value) ? null : Integer.valueOf(value);
	}
}

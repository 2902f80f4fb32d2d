/*
 * Converts JSON text to entity objects and lists with one shared Gson instance, turning any parse
 * failure into null, or into an empty list through jsonToList.
 */
package com.valtetro.goodstudent.middle.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与实体类转换；解析失败返回 null，不抛异常
 */
public class JsonUtil {

	/**
	 * One Gson instance serves every call; the methods here only read from it.
	 */
	private static Gson gson = new Gson();

	/**
	 * Returns null when the text does not match the class shape, so a null result may mean bad
	 * JSON as well as JSON null.
	 */
	public static <T> T getEntityFromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the text as a JSON array and converts each element on its own; one bad element, or a
	 * top-level value that is not an array, discards the whole list and returns null, while "[]"
	 * gives an empty list.
	 */
	public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
		try {
			ArrayList<T> list = new ArrayList<T>();
			for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
				list.add(gson.fromJson(element, clazz));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 同 fromJsonList，失败时返回空列表
	 */
	public static <T> List<T> jsonToList(String json, Class<T> clazz) {
		// Failure and an empty array both come back as an empty list, so callers of this method
		// cannot tell them apart.
		List<T> list = fromJsonList(json, clazz);
		return list == null ? new ArrayList<T>() : list;
	}
}

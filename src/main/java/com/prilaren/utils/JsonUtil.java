/*
 * Wraps one shared Jackson ObjectMapper to turn objects into JSON and JSON back into objects,
 * including generic collections. The readValue overloads pass parse errors to the caller, while
 * serialize and deserialize log the error and return null. Every read first disables
 * FAIL_ON_UNKNOWN_PROPERTIES on the shared mapper, so extra JSON fields are ignored.
 */
package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 *
 * 提供json序列化 反序列化的工具类
 *
 * */
public class JsonUtil {
	/**
	 * Shared by all methods and threads; each read call changes its configuration before using it.
	 */
	private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static String serialize(Object obj) {

		try {

			return OBJECT_MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {

			// Callers must check for null; writeValueAsString below throws instead.
			Log.e(" json序列化错误", e.toString());
			return null;
		}
	}

	public static String writeValueAsString(Object object) throws JsonProcessingException {

		return OBJECT_MAPPER.writeValueAsString(object);
	}

	/**
	 *
	 * 将json字符串反序列化成为实体对象
	 */
	public static <T> T readValue(String content, Class<T> cls) throws JsonParseException, JsonMappingException, IOException {
		// JSON keys with no matching property are skipped instead of raising an exception.
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return OBJECT_MAPPER.readValue(content, cls);
	}

	/**
	 *
	 * 将json字符串反序列化成为实体对象
	 */
	public static <T> T readValue(String content, TypeReference<T> valueTypeRef) throws JsonParseException, JsonMappingException, IOException {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return OBJECT_MAPPER.readValue(content, valueTypeRef);
	}

	/**
	 *
	 * 将json转换成为集合的json反序列化工具
	 */
	public static <T> T readValue(String content, Class<?> collectionClass, Class<?>... elementClasses) throws JsonParseException, JsonMappingException, IOException {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JavaType javaType = getCollectionType(collectionClass, elementClasses);
		// Unchecked cast: if T does not match the constructed type, the ClassCastException appears
		// where the caller uses the result.
		return (T) OBJECT_MAPPER.readValue(content, javaType);
	}

	/**
	 * 将json字符串转换成为实体对象
	 */
	public static <T> T deserialize(String content, Class<T> T) {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {

			// Any failure, including null or malformed content, is logged and returned as null.
			return OBJECT_MAPPER.readValue(content, T);
		} catch (Exception e) {
			Log.e(" json反序列化错误", e.toString());
			return null;
		}

		
	}

	/**
	 * 将json转换成为集合的json反序列化工具
	 */
	public static <T> T deserialize(String content, Class<?> collectionClass, Class<?>... elementClasses) {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Built outside the try, so an invalid collection and element combination throws instead
		// of returning null.
		JavaType javaType = getCollectionType(collectionClass, elementClasses);
		try {

			return (T) OBJECT_MAPPER.readValue(content, javaType);
		} catch (Exception e) {

			Log.e(" json反序列化错误", e.toString());
			return null;
		}
	}

	/**
	 * For example, List.class with Foo.class yields List<Foo>, so each element is read as a Foo
	 * rather than a generic map.
	 */
	public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
		return OBJECT_MAPPER.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

}

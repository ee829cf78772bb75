/*
 * Deserializes JSON text into a given class with one shared Jackson mapper, returning null on any
 * error.
 */
package com.prilaren.referraltraffic.core.io;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonParser {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static <T> T parse(String json, Class<T> type) {
        // Reapplied on every call; unknown JSON fields are skipped instead of failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            Log.e(" json反序列化错误", e.toString());
            return null;
        }
    }
}

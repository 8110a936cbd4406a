/*
 * Stand-in for ObjectConvert of the maker's pocket support library, which no registry serves:
 * only the members probe core calls, with the JSON work handed to Jackson.
 */
package cn.com.dalbelia.pocket.support.core.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public final class ObjectConvert {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private ObjectConvert() {
    }

    public static String toJSONString(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    public static Map<String, Object> JSONToMap(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }

    public static <T> T convert(Object object, Class<T> clazz) {
        return MAPPER.convertValue(object, clazz);
    }
}

/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

/** JSON of data: an object as its properties (references nested); maps and lists read back as LinkedHashMap/List with whole numbers as Long. */
public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value));
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> cls) {
        return Map.class.isAssignableFrom(cls) || List.class.isAssignableFrom(cls) ? (T) read(JSON.parse(json))
                : JSON.parseObject(json, cls);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        return value instanceof Collection ? ((Collection<?>) value).stream().map(SerializationUtils::plain)
                .collect(Collectors.toList()) : value;
    }

    private static Object read(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), read(v)));
            return map;
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(SerializationUtils::read).collect(Collectors.toList());
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}

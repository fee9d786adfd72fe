package app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Turns records with public fields into JSON text and back. Null fields are left out; an absent
 * key leaves the field at its default. Enums are written by name, and read fields may be text,
 * booleans, ints or longs.
 */
public class JsonSerializer {

    public String toJson(List list) {
        return toJsonValue(list).toString();
    }

    /**
     * Reads an object, or an array of objects when type is an array class. Text that is not valid
     * JSON for the type throws IllegalArgumentException.
     */
    public <T> T deserialize(String json, Class<T> type) {
        try {
            Object value = type.isArray() ? new JSONArray(json) : new JSONObject(json);
            return type.cast(fromJsonValue(value, type));
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJsonObject(Object record) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : record.getClass().getFields()) {
                Object value = field.get(record);
                if (!Modifier.isStatic(field.getModifiers()) && value != null) {
                    json.put(field.getName(), toJsonValue(value));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return toJsonObject(value);
    }

    public Object fromJsonValue(Object value, Class<?> type) throws JSONException, ReflectiveOperationException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, fromJsonValue(array.get(i), type.getComponentType()));
            }
            return result;
        } else if (type == String.class) {
            return value.toString();
        } else if (type == Boolean.class || type == boolean.class) {
            return (Boolean) value;
        } else if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        } else if (type == Long.class || type == long.class) {
            return ((Number) value).longValue();
        }
        JSONObject json = (JSONObject) value;
        Object record = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                field.set(record, fromJsonValue(json.get(field.getName()), field.getType()));
            }
        }
        return record;
    }
}

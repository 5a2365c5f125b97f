// Stand-in for the unserved Firestore library: turns model objects into stored maps (through their
// getters and public fields) and stored maps back into model objects (through setters or fields).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    /** A document's fields from a Map or a model object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Object value = serialize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or an object, not " + data);
        }
        return (Map<String, Object>) value;
    }

    /** The stored form: integers as Long, decimals as Double, dates as Timestamp, objects as maps. */
    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp
                || value instanceof FieldValue || value instanceof DocumentReference) {
            return value;
        }
        // Short and Byte are stored as Long here, unlike Firestore, which rejects numbers other
        // than int, long, float and double with an exception.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A Character becomes a String here, unlike Firestore, which throws and asks for Strings
        // instead.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into a String here, unlike Firestore, which throws for maps
                // with non-string keys.
                out.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object element : (Collection<?>) value) out.add(serialize(element));
            return out;
        }
        // Arrays become lists here, unlike Firestore, which throws and asks for Lists instead.
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                out.add(serialize(java.lang.reflect.Array.get(value, i)));
            }
            return out;
        }
        return serializeObject(value);
    }

    private static Map<String, Object> serializeObject(Object object) {
        Class<?> type = object.getClass();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = decapitalize(name.substring(3));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = decapitalize(name.substring(2));
                } else {
                    continue;
                }
                Object value = method.invoke(object);
                if (value == null && isServerTimestamp(type, method, property)) {
                    value = FieldValue.serverTimestamp();
                }
                out.put(property, serialize(value));
            }
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || out.containsKey(field.getName())) {
                    continue;
                }
                Object value = field.get(object);
                if (value == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    value = FieldValue.serverTimestamp();
                }
                out.put(field.getName(), serialize(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + type.getName(), e);
        }
        return out;
    }

    private static boolean isServerTimestamp(Class<?> type, Method getter, String property) {
        if (getter.isAnnotationPresent(ServerTimestamp.class)) return true;
        Field field = findField(type, property);
        return field != null && field.isAnnotationPresent(ServerTimestamp.class);
    }

    /** A new valueType object with the stored fields set through its setters, else its fields. */
    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String property = entry.getKey();
                if (property.isEmpty()) continue;
                Method setter = findSetter(valueType, property);
                if (setter != null) {
                    Type target = setter.getGenericParameterTypes()[0];
                    Object value = deserialize(entry.getValue(), target);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(object, value);
                    }
                    continue;
                }
                // A stored field with no setter or field is skipped silently here, where Firestore
                // logs a warning.
                Field field = findField(valueType, property);
                if (field != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = deserialize(entry.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(object, value);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + valueType.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object deserialize(Object value, Type target) {
        if (value == null) return null;
        Class<?> raw = rawClass(target);
        if (raw == Object.class) return value;
        // Any value is turned into a String here, unlike Firestore, which throws when a non-string
        // value meets a String property.
        if (raw == String.class) return value instanceof String ? value : String.valueOf(value);
        // A Long outside the int range is cut down silently here, unlike Firestore, which throws
        // for a value out of 32-bit range.
        if (raw == int.class || raw == Integer.class) return ((Number) value).intValue();
        if (raw == long.class || raw == Long.class) return ((Number) value).longValue();
        if (raw == double.class || raw == Double.class) return ((Number) value).doubleValue();
        if (raw == float.class || raw == Float.class) return ((Number) value).floatValue();
        if (raw == boolean.class || raw == Boolean.class) return value;
        if (raw == Date.class) return value instanceof Timestamp ? ((Timestamp) value).toDate() : value;
        if (raw == Timestamp.class) return value instanceof Date ? new Timestamp((Date) value) : value;
        if (raw.isEnum()) return Enum.valueOf((Class) raw, value.toString());
        if (value instanceof List && Collection.class.isAssignableFrom(raw)) {
            Type element = typeArgument(target, 0);
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(deserialize(item, element));
            return out;
        }
        if (value instanceof Map && Map.class.isAssignableFrom(raw)) {
            Type element = typeArgument(target, 1);
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.put(entry.getKey(), deserialize(entry.getValue(), element));
            }
            return out;
        }
        if (value instanceof Map) return toObject((Map<String, Object>) value, raw);
        return value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    private static Method findSetter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}

// Part of the Firebase Realtime Database stand-in: the in-memory JSON-like tree, the conversion of the
// app's objects to and from it (getters/public fields out, setters/fields in, as the real client does),
// and the single reads, told on the main thread as the real client tells them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {

    /** Keys that are whole numbers come first, in number order; then the others, in text order. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long na = asIndex(a), nb = asIndex(b);
            if (na != null && nb != null) return na.compareTo(nb);
            if (na != null) return -1;
            if (nb != null) return 1;
            return a.compareTo(b);
        }
    };

    private Object root;
    private final Handler main = new Handler(Looper.getMainLooper());

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.isEmpty()) continue;
            if (part.matches(".*[.#$\\[\\]].*")) throw new DatabaseException("Invalid Firebase Database path: " + path);
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    private static Long asIndex(String key) {
        // Only 0 to 999999999 count as numbers here; the real client orders any 32-bit integer
        // key, negatives included, as a number.
        return key.matches("0|[1-9][0-9]{0,8}") ? Long.valueOf(key) : null;
    }

    // ---- the tree ----

    synchronized void write(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    /** The stored value at path (relative, normalized) under node, or null. */
    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String part : path.split("/")) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        return node;
    }

    /** Puts value at parts[i..] under node; empty maps are pruned, as the real tree has no empty nodes. */
    private static Object put(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(parts[i]), parts, i + 1, value);
        if (child == null) map.remove(parts[i]);
        else map.put(parts[i], child);
        return map.isEmpty() ? null : map;
    }

    void deliver(DatabaseReference ref, String path, final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (this) {
            snapshot = new DataSnapshot(ref, at(root, path));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    // ---- the app's objects into the tree ----

    static Object toStore(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Double || o instanceof Long) return o;
        if (o instanceof Float) return ((Float) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        // Enums are stored by toString; the real client stores name(), so an enum that overrides
        // toString stores other text, and Enum.valueOf fails when reading it back.
        if (o instanceof Character || o instanceof Enum) return o.toString();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (o instanceof Map) {
            // Non-String keys become text here; the real client rejects maps whose keys are not
            // Strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putStored(map, String.valueOf(e.getKey()), e.getValue());
        } else if (o instanceof Collection || o.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (o instanceof Collection) items.addAll((Collection<?>) o);
            else for (int i = 0; i < Array.getLength(o); i++) items.add(Array.get(o, i));
            for (int i = 0; i < items.size(); i++) putStored(map, String.valueOf(i), items.get(i));
        } else {
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // No @Exclude or @PropertyName handling: every public getter is stored under
                    // its lowered name, unlike the real client.
                    String name = getterProperty(m);
                    if (name != null && !map.containsKey(name)) {
                        try {
                            m.setAccessible(true);
                            putStored(map, name, m.invoke(o));
                        } catch (Exception e) {
                            throw new DatabaseException("Could not serialize " + name + ": " + e);
                        }
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                            && !map.containsKey(f.getName())) {
                        try {
                            putStored(map, f.getName(), f.get(o));
                        } catch (IllegalAccessException e) {
                            throw new DatabaseException("Could not serialize " + f.getName());
                        }
                    }
                }
            }
        }
        // An object whose class has no getters or public fields gives null here and so clears the
        // location, where the real client throws.
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStore(value);
        if (stored != null) map.put(key, stored);
    }

    private static String getterProperty(Method m) {
        int mod = m.getModifiers();
        if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.isBridge()) return null;
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass")) return property(n.substring(3));
        if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) return property(n.substring(2));
        return null;
    }

    /** "Weight" -> "weight", "URL" -> "url": the leading capitals are lowered, as the real client does. */
    private static String property(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    // ---- the tree into the app's objects ----

    static Object fromStore(Object v, Type type) {
        if (v == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return plain(v);
        if (raw == String.class) {
            if (v instanceof String) return v;
            throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to String");
        }
        // A non-Boolean value throws ClassCastException here, not the DatabaseException the real
        // client throws.
        if (raw == Boolean.class || raw == boolean.class) return (Boolean) v;
        if (Number.class.isAssignableFrom(raw) || (raw.isPrimitive() && raw != char.class)) {
            if (!(v instanceof Number)) throw new DatabaseException("Failed to convert a value of type " + v.getClass().getName() + " to " + raw.getName());
            Number n = (Number) v;
            // Overflow wraps here: a stored 3000000000 read as int gives -1294967296, where the
            // real client throws for values out of int range.
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            return n.byteValue();
        }
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, (String) v);
        if (!(v instanceof Map)) throw new DatabaseException("Can't convert object of type " + v.getClass().getName() + " to type " + raw.getName());
        Map<String, Object> map = (Map<String, Object>) v;
        Type itemType = Object.class;
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            itemType = args[args.length - 1];
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), fromStore(e.getValue(), itemType));
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) out.add(fromStore(item, itemType));
            return out;
        }
        return toBean(map, raw);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    /** Plain values: maps whose keys are 0..n-1 come back as lists, as the real client returns them. */
    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = (Map<String, Object>) v;
        boolean list = true;
        int i = 0;
        // Needs keys exactly 0..n-1: keys 0, 1 and 3 give a map here, where the real client gives
        // a list with a null at 2, because 3 is below twice the count.
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext() && list; i++) list = it.next().equals(String.valueOf(i));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) out.add(plain(item));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    private static Object toBean(Map<String, Object> map, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                setProperty(bean, cls, e.getKey(), e.getValue());
            } catch (DatabaseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DatabaseException("Could not deserialize " + e.getKey() + " of " + cls.getName() + ": " + ex);
            }
        }
        return bean;
    }

    private static void setProperty(Object bean, Class<?> cls, String key, Object value) throws Exception {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                        && m.getName().startsWith("set") && property(m.getName().substring(3)).equals(key)) {
                    m.invoke(bean, fromStore(value, m.getGenericParameterTypes()[0]));
                    return;
                }
            }
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(key)) {
                    f.setAccessible(true);
                    f.set(bean, fromStore(value, f.getGenericType()));
                    return;
                }
            }
        }
        // A stored property the class does not have is skipped, as the real client skips it.
    }
}

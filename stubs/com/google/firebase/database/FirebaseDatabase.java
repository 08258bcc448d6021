package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database client, whose server can't be had here: one
 * in-memory database for the process. A node is a sorted map of its children; a leaf is a
 * string, number or boolean. Writes copy the maps along their path, so a tree once read never
 * changes, and child listeners are told what changed under the node that they watch.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private long pushed;
    private final List<Listening> listenings = new ArrayList<>();

    private static class Listening {
        final List<String> path;
        final ChildEventListener listener;

        Listening(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        // Any characters are accepted; Firebase rejects paths containing '.', '#', '$', '[' or
        // ']'.
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String pushKey() {
        return String.format("-%019d", ++pushed);
    }

    synchronized void write(List<String> path, Object value) {
        Object before = root;
        root = put(root, path, 0, stored(value));
        for (Listening listening : new ArrayList<>(listenings)) {
            tell(listening.listener, get(before, listening.path), get(root, listening.path));
        }
    }

    synchronized void listen(List<String> path, ChildEventListener listener) {
        listenings.add(new Listening(path, listener));
        // Present children are reported as added inside this call; Firebase delivers them later,
        // on the main thread.
        tell(listener, null, get(root, path));
    }

    synchronized void unlisten(ChildEventListener listener) {
        listenings.removeIf(listening -> listening.listener == listener);
    }

    static Object get(Object node, List<String> path) {
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    /** Returns a copy of node with value at path; a node left with no children goes too. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Strings, numbers and booleans as they are; any other object as its bean properties. */
    private static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            int start = name.startsWith("get") ? 3
                    : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
            if (start == 0 || name.length() == start || method.getParameterCount() > 0
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                continue;
            }
            Object property;
            try {
                property = stored(method.invoke(value));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Can't read " + name + " of " + value, e);
            }
            if (property != null) {
                map.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), property);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void tell(ChildEventListener listener, Object before, Object after) {
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
        Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
        for (Map.Entry<?, ?> entry : old.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                listener.onChildRemoved(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> entry : now.entrySet()) {
            Object was = old.get(entry.getKey());
            DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
            if (was == null) {
                listener.onChildAdded(snapshot, previous);
            } else if (!was.equals(entry.getValue())) {
                listener.onChildChanged(snapshot, previous);
            }
            previous = (String) entry.getKey();
        }
    }
}

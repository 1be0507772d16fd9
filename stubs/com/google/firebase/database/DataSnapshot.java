// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of the data at a location
// of the in-memory tree, read as plain values, maps/lists or the app's own classes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value; // as stored: String, Boolean, Long, Double or a sorted Map

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return Tree.fromStore(value, Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.fromStore(value, valueType);
    }

    /**
     * Only children as a list; unlike the real snapshot, there is no child, hasChild, exists or
     * getChildrenCount.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}

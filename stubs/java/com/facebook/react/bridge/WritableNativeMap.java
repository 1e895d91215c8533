// Stand-in for React Native's bridge (the real one needs native libraries that the JVM can't load).
// A plain Java map that prints its entries.
package com.facebook.react.bridge;

import java.util.TreeMap;

public class WritableNativeMap extends TreeMap<String, Object> implements WritableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}

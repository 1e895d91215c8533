// Stand-in for React Native's bridge (the real one needs native libraries that the JVM can't load).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}

// Stand-in for React Native's bridge (the real one needs native libraries that the JVM can't load).
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);
}

// Stand-in for React Native's host (the real bridge needs native libraries that the JVM can't load).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

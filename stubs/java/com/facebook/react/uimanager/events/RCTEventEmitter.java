// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/**
 * React Native's receiveTouches method is missing here.
 */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}

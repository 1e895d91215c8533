// Stand-in for React Native's bridge (the real one needs native libraries that the JVM can't load).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

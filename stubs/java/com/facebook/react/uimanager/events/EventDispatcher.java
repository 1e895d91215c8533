// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager.events;

/**
 * This has no members, unlike React Native's dispatcher, which sends events through dispatchEvent.
 */
public class EventDispatcher {
}

/*
 * Offers a static method that takes any object and does nothing with it.
 */
package com.obtalia.apps.android.common;

public class Sink {
    public static void consume(Object ret) {
    }
}

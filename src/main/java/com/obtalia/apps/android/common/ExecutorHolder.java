/*
 * Holds one shared cached thread pool, created when the class loads.
 */
package com.obtalia.apps.android.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}

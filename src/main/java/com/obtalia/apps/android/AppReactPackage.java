/*
 * Registers the app's React Native extensions: one native module, ApplicationManager, and six view
 * managers. The getName value of each view manager is the component name that JS uses.
 */
package com.obtalia.apps.android;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obtalia.apps.android.recycle.RecyclerRowViewManager;
import com.obtalia.apps.android.recycle.RowItemViewManager;
import com.obtalia.apps.android.views.HeaderViewManager;
import com.obtalia.apps.android.views.PagingContainerManager;
import com.obtalia.apps.android.views.RCTBorderManager;
import com.obtalia.apps.android.views.RCTSeparatorManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native module and views.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new ApplicationManager bound to the given context. ReactHostTest
        // looks it up under the name "ApplicationManager".
        return Arrays.<NativeModule>asList(new ApplicationManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Every manager's name must be distinct. ReactHostTest checks that each of the six names
        // resolves to one of these managers.
        return Arrays.<ViewManager>asList(
                new RCTBorderManager(),
                new RCTSeparatorManager(),
                new HeaderViewManager(),
                new PagingContainerManager(),
                new RecyclerRowViewManager(),
                new RowItemViewManager()
        );
    }
}

// Stand-in for the JS code updater's package: not rebuilt here, it offers no modules.
package com.aerofs.reactnativeautoupdater;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeAutoUpdaterPackage extends MainReactPackage {
}

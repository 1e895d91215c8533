// Stand-in for the QQ sign-in and share SDK's package: not rebuilt here, it offers no modules.
package cn.reactnative.modules.qq;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.tencent.open.utils.Global;

import java.util.List;

public class QQPackage extends MainReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // the SDK keeps the application context when it starts
        Global.setContext(reactContext.getApplicationContext());
        return super.createNativeModules(reactContext);
    }
}

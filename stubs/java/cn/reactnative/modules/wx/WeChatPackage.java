// Stand-in for the WeChat sign-in and share SDK's package: not rebuilt here, it offers no modules.
package cn.reactnative.modules.wx;

import com.facebook.react.shell.MainReactPackage;

public class WeChatPackage extends MainReactPackage {
}

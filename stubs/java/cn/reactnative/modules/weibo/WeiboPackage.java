// Stand-in for the Weibo sign-in and share SDK's package: not rebuilt here, it offers no modules.
package cn.reactnative.modules.weibo;

import com.facebook.react.shell.MainReactPackage;

public class WeiboPackage extends MainReactPackage {
}

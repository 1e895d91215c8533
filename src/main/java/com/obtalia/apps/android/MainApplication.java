/*
 * Application that owns the single ReactNativeHost for the app. It turns developer support off and
 * lets ReactNativeAutoUpdater choose which JavaScript bundle file to load. It also lists the
 * packages whose native modules JavaScript can call, including this app's AppReactPackage and the
 * WeChat, Weibo and QQ modules.
 */
package com.obtalia.apps.android;

import android.app.Application;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdaterPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

import cn.reactnative.modules.qq.QQPackage;
import cn.reactnative.modules.weibo.WeiboPackage;
import cn.reactnative.modules.wx.WeChatPackage;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected boolean getUseDeveloperSupport() {
        // With developer support off, the bundle comes from a file or the assets rather than a
        // development server.
        return false;
    }

      @Override
      protected String getJSBundleFile() {
        // Sets the metadata asset name on the updater, then returns whatever bundle path it
        // reports as newest.
        ReactNativeAutoUpdater updater = ReactNativeAutoUpdater.getInstance(getApplicationContext());
        updater.setMetadataAssetName("metadata.android.json");

        return updater.getLatestJSCodeLocation();
      }

      @Override
      protected String getBundleAssetName() {
        // ReactNativeHost loads this asset when getJSBundleFile returns null.
        return "index.android.bundle";
      }

      @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
              new ReactNativeAutoUpdaterPackage(),
              new MainReactPackage(),
              new AppReactPackage(),
              new WeChatPackage(),
              new WeiboPackage(),
              new QQPackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
}

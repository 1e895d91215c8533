/*
 * Robolectric tests of the React host inside MainActivity and of ApplicationManager's methods.
 * Calls into JS are read back from log entries tagged ReactContext.TAG, such as runApplication or
 * emitted events. answers collects the first argument of every callback. Stored values live in the
 * tb_settings preferences, which tests write directly to set up or check state. ViewsTest and
 * CouponListTest reuse jsCalls and host.
 */
package com.obtalia.apps.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import appserver.AppRunner;

@RunWith(AppRunner.class)
public class ReactHostTest {
    MainActivity activity;
    ApplicationManager module;
    final List<Object> answers = new ArrayList<>();
    /**
     * Records args[0] of each call in order. Tests compare the whole list to prove a callback ran
     * exactly once, or not at all.
     */
    final Callback answer = args -> answers.add(args[0]);
    final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("tb_settings", 0);

    /**
     * Messages come back in logging order. In these tests, index 0 is the runApplication call.
     */
    public static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Reaches the ReactInstanceManager through the application's ReactNativeHost. Other tests use
     * it to get view managers and the current React context.
     */
    public static ReactInstanceManager host(MainActivity activity) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looked up by its JS name. This is null if the package did not register the module.
        module = (ApplicationManager) host(activity).getNativeModule("ApplicationManager");
    }

    @Test
    public void mainStartsMmmiosWithCidPidAndAllPackages() {
        settings.edit().putString("cid", "101").putString("pid", "mm_1_2_3").commit();
        start();
        // The initial props carry the stored cid and pid. The bundle comes from the packaged asset
        // when no other bundle is stored.
        assertEquals("runApplication mmmios {cid=101, pid=mm_1_2_3} bundle assets://index.android.bundle", jsCalls().get(0));
        // Each JS component name must resolve to a manager that reports the same name.
        for (String view : new String[]{"RCTBorder", "RCTSeparator", "ListHeaderView", "RCTContainer", "RecyclerRowView", "RowItemView"}) {
            assertEquals(view, host(activity).getViewManager(view).getName());
        }
        assertNotNull(module);
    }

    @Test
    public void bundleComesFromTheUpdatersLocationWhenStored() throws Exception {
        // A file at the updater's bundle path, even an empty one, makes the host load the bundle
        // from there instead of from assets.
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), ReactNativeAutoUpdater.JS_BUNDLE_FILE);
        bundle.getParentFile().mkdirs();
        bundle.createNewFile();
        start();
        assertTrue(jsCalls().get(0).endsWith(" bundle " + bundle.getAbsolutePath()));
    }

    @Test
    public void pushIntentEmitsShowPushAndOthersNothing() {
        start();
        // Only an intent with type push is forwarded, as a showPush event carrying title and
        // param. The second intent logs nothing, so there are two calls in all.
        activity.onNewIntent(new Intent().putExtra("type", "push").putExtra("title", "新券").putExtra("param", "{\"id\":7}"));
        activity.onNewIntent(new Intent().putExtra("title", "x"));
        assertEquals("RCTDeviceEventEmitter.emit [showPush, {param={\"id\":7}, title=新券}]", jsCalls().get(1));
        assertEquals(2, jsCalls().size());
    }

    @Test
    public void openStartsViewIntentInNewTask() {
        start();
        // The activity is started from the application context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        module.open("http://app.example/item/1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://app.example/item/1"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openAppCallsBackTrueWhenNoAppResolvesElseStartsIt() {
        start();
        // Nothing resolves this URI, so the callback receives true and no activity is started.
        module.openApp("taobao://item/1", answer);
        assertEquals(List.of(true), answers);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("taobao://item/2"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.taobao.taobao";
        info.activityInfo.name = "Browser";
        // Once an activity resolves the intent, openApp starts it and does not call back, which
        // leaves answers at one entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        module.openApp("taobao://item/2", answer);
        assertEquals(1, answers.size());
        assertEquals(Uri.parse("taobao://item/2"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void clientIdIsStoredOneElseEmpty() {
        start();
        // With no stored clientId the answer is an empty string, not null.
        module.getClientId(answer);
        settings.edit().putString("clientId", "c-42").commit();
        module.getClientId(answer);
        assertEquals(List.of("", "c-42"), answers);
    }

    @Test
    public void timeIsStoredOnFirstUseAndKept() throws Exception {
        start();
        // The first call stores createTime. The second, made 5 ms later, returns the same value,
        // reported as a string.
        module.getTime(answer);
        Thread.sleep(5);
        module.getTime(answer);
        assertEquals(answers.get(0), answers.get(1));
        assertEquals(answers.get(0), String.valueOf(settings.getLong("createTime", 0)));
    }

    @Test
    public void uidIsTheStoredOneElseANewOneThatIsKept() {
        start();
        module.getUid(answer);
        module.getUid(answer);
        assertEquals(answers.get(0), answers.get(1));
        assertEquals(answers.get(0), settings.getString("uid", null));
        // A uid written elsewhere is answered on the next call, so the module reads the stored
        // value each time.
        settings.edit().putString("uid", "made-by-splash").commit();
        module.getUid(answer);
        assertEquals("made-by-splash", answers.get(2));
    }
}

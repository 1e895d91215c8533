/*
 * Robolectric tests of app launch and self-update: the splash screen, the update dialog and the
 * APK download. They run against AppServer, whose version properties decide whether an update is
 * offered. Tests launch from the manifest and wait in Start.awaitSplash, which yields either the
 * next activity or the update dialog. find and idleUntil are shared helpers that CouponListTest
 * also uses. The @After method resets the version properties changed by offerUpdate, so later
 * tests see the default state.
 */
package com.obtalia.apps.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalia.apps.android.views.ProgressView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import appserver.AppRunner;
import appserver.AppServer;
import appserver.Start;

@RunWith(AppRunner.class)
public class LaunchTest {
    /**
     * The file whose length a finished update download must match.
     */
    static final File APK = new File("stubs/host/data/apk/mmm-2.apk");

    @After
    public void restoreServer() throws Exception {
        // Sets v back to 2 and m back to false, the state in which the splash goes straight to
        // MainActivity.
        AppServer.start().version.setProperty("v", "2");
        AppServer.start().version.setProperty("m", "false");
    }

    /**
     * Depth-first, pre-order search that returns the first matching view, or null. A non-group
     * view ends the loop at once because instanceof is checked on every pass.
     */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches the whole text exactly, so a label with any extra character does not match.
     */
    static Predicate<View> text(String text) {
        return view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), running pending main-looper work each time.
     * It fails the test if done is still false at the end.
     */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Set by offerUpdate so that tests can check what the splash started or whether it finished.
     */
    private Activity splash;

    private Dialog offerUpdate(boolean forced) throws Exception {
        // v=3 makes the server report a newer version, and m sets whether the update is forced.
        // awaitSplash then returns the dialog instead of MainActivity.
        AppServer.start().version.setProperty("v", "3");
        AppServer.start().version.setProperty("m", String.valueOf(forced));
        splash = Start.launchFromManifest();
        return (Dialog) Start.awaitSplash(splash);
    }

    @Test
    public void splashPostsConfigStoresItAndOpensMainAfterTwoSeconds() throws Exception {
        AppServer.start();
        // Taken before launch so that both the two-second delay and the stored createTime can be
        // checked against it.
        long before = System.currentTimeMillis();
        Activity splash = Start.launchFromManifest();
        // The splash shows a visible progress bar right after launch.
        assertEquals(View.VISIBLE, find(splash.getWindow().getDecorView(), view -> view instanceof ProgressBar).getVisibility());

        assertTrue(Start.awaitSplash(splash) instanceof MainActivity);
        assertTrue(System.currentTimeMillis() - before >= 2000);
        SharedPreferences settings = splash.getSharedPreferences("tb_settings", 0);
        // the server answers the pid of the cid in res/raw/channel
        assertEquals("mm_101_2020_3030", settings.getString("pid", null));
        assertTrue(settings.getLong("createTime", 0) >= before);
        // A uid is generated and stored during the splash.
        assertNotNull(settings.getString("uid", null));
    }

    @Test
    public void splashWithoutServerStillOpensMain() throws Exception {
        // With the server stopped, the splash still opens MainActivity but stores no pid.
        AppServer.stop();
        Activity splash = Start.launchFromManifest();
        assertTrue(Start.awaitSplash(splash) instanceof MainActivity);
        assertNull(splash.getSharedPreferences("tb_settings", 0).getString("pid", null));
    }

    @Test
    public void newerVersionOffersUpdateThatCanBePostponed() throws Exception {
        Dialog dialog = offerUpdate(false);
        assertTrue(Start.visibleTexts(dialog.getWindow().getDecorView()).contains("1. 优惠券列表更新\n2. 修复已知问题"));

        // The postpone button, found by its label, lets the splash go on to MainActivity.
        find(dialog.getWindow().getDecorView(), text("暂不升级")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoPostponeAndDismissingFinishes() throws Exception {
        Dialog dialog = offerUpdate(true);
        // A forced update has no postpone button. Dismissing the dialog finishes the splash
        // without starting any activity.
        assertNull(find(dialog.getWindow().getDecorView(), text("暂不升级")));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void upgradeDownloadsTheWholeApkWithProgress() throws Exception {
        Dialog dialog = offerUpdate(false);
        View root = dialog.getWindow().getDecorView();
        // Tapping upgrade shows a ProgressView and removes the postpone button. The dialog closes
        // itself when the download ends.
        find(root, text("立即升级")).performClick();
        assertNotNull(find(root, view -> view instanceof ProgressView));
        assertNull(find(root, text("暂不升级")));

        idleUntil(() -> !dialog.isShowing());
        // The file is named after the package plus "-3.apk" for version 3 and sits in the dialog's
        // download directory. No toast means the download succeeded.
        File file = new File(((UpdateDialog) dialog).getDownloadDir() + "com.obtalia.apps.android-3.apk");
        assertEquals(APK.length(), file.length());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholeApkSignedLikeTheAppIsHandedToTheInstaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // u points at the APK and s is its exact length, so the size check passes.
        UpdateInfo info = new UpdateInfo(new JSONObject().put("v", 3).put("u", AppServer.URL + "/apk/mmm-2.apk").put("s", APK.length()));
        UpdateDialog dialog = new UpdateDialog(activity, info, null);
        dialog.show();
        File file = new File(dialog.getDownloadDir() + "com.obtalia.apps.android-3.apk");
        // The APK is put in place before the tap, and the archive and the installed app get the
        // same signature. The tap therefore ends in an install intent.
        Files.copy(APK.toPath(), file.toPath());
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};

        find(dialog.getWindow().getDecorView(), text("立即升级")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer receives a file Uri together with the APK MIME type, and the dialog
        // closes.
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shortDownloadFailsWithToast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // s is one byte more than the served file, so the download counts as short and fails with
        // a toast.
        UpdateInfo info = new UpdateInfo(new JSONObject().put("v", 3).put("u", AppServer.URL + "/apk/mmm-2.apk").put("s", APK.length() + 1));
        AppServer.start();
        UpdateDialog dialog = new UpdateDialog(activity, info, null);
        dialog.show();
        find(dialog.getWindow().getDecorView(), text("立即升级")).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("下载失败,请稍候重试...", ShadowToast.getTextOfLatestToast());
    }
}

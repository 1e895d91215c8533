// The start: Android's host here is Robolectric. main starts the server stand-in, then launches
// the app from its manifest as a launcher would and prints what each screen shows.
package appserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // in the sandbox, with the security providers that the app's https client has there
        AppServer.start();
        Activity splash = launchFromManifest();
        System.out.println(describe(splash));
        Object next = awaitSplash(splash);
        if (next instanceof Dialog) {
            System.out.println("dialog over " + splash.getClass().getSimpleName() + ": "
                    + visibleTexts(((Dialog) next).getWindow().getDecorView()));
        } else if (next instanceof Activity) {
            System.out.println(describe((Activity) next));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.TAG)) {
                System.out.println("  react: " + item.msg);
            }
        }
    }

    /** Starts the manifest's launcher activity with the permissions it asks for granted at install. */
    public static Activity launchFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /**
     * Runs the splash's main looper until it opens a dialog (returned) or starts an activity,
     * which is then created and returned; null if neither happens in ten seconds.
     */
    public static Object awaitSplash(Activity splash) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null) {
                return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                        .setup().get();
            }
        }
        return null;
    }

    static String describe(Activity activity) {
        return "screen " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressBar) {
            texts.add("(spinner)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

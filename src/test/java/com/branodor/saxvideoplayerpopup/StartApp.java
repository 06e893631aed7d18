/*
 * Runs the app's start under Robolectric. It resolves the launcher activity that the manifest
 * declares and builds it through its full lifecycle. It then advances the main looper 3.5 s so the
 * splash's delayed step fires, builds whichever screen that step started, and prints the text of
 * each visible TextView. It asserts nothing; its printed output is the record of the run.
 */
package com.branodor.saxvideoplayerpopup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start in its host (README): opens the manifest's launcher activity as Android does,
 * lets the splash's 3.5 s pass and prints the screen that it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app. get(0) then picks its own launcher entry, and
        // it throws if the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, main).setup().get();
        System.out.println("Started " + splash.getLocalClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // This is null if the splash started nothing within the 3.5 s, and the next line would
        // then throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
        System.out.println("After 3.5 s: " + screen.getLocalClassName() + ", showing:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A TextView is printed only when it and its ancestors are
     * shown. A ViewGroup is always descended into, but a hidden group's TextViews fail isShown and
     * are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

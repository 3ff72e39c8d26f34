package com.gartatia.android;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.SplashScreenActivity;
import com.gartatia.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as its user does, under Robolectric against the replacement server: the launcher's
 * splash screen, its delay, then the home screen, each saved as target/start-*.png and named on the
 * console. -Ddevice=phone|tablet, -Dlink=les-echos://... (a link tapped while the app runs).
 * Kept out of the normal test run (pom); run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phone() throws Exception {
        assumeTrue(!"tablet".equals(System.getProperty("device", "phone")));
        browse(start(true), System.getProperty("link"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void tablet() throws Exception {
        assumeTrue("tablet".equals(System.getProperty("device")));
        browse(start(true), System.getProperty("link"));
    }

    /**
     * From the launcher to the home screen, its operations done; returns the home screen's controller.
     */
    public static ActivityController<HomeActivity> start(boolean save) throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The system's sticky connectivity broadcast, which a receiver gets on registering.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        show(splash.get(), "splash", save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        splash.stop().destroy();
        settle(home.get());
        show(home.get(), "home", save);
        return home;
    }

    /**
     * The user closes the popup, opens the drawer, then leaves and taps the link (if any).
     */
    private static void browse(ActivityController<HomeActivity> home, String link) throws Exception {
        // The user closes the popup, if one shows, and taps the drawer button.
        Dialog popup = popup(home.get());
        if (popup != null) {
            popup.getWindow().getDecorView().findViewById(android.R.id.button3).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(home.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        show(home.get(), "drawer", true);

        if (link != null) {
            // The user leaves for the app holding the link and taps it: the single-top home screen gets it.
            home.pause().stop();
            home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            home.restart().resume();
            settle(home.get());
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            if (opened == null) {
                show(home.get(), "link", true);
            } else {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                        .setup().get();
                settle(activity);
                show(activity, "link", true);
            }
        }
    }

    /**
     * Runs the started services and the main looper until the operations have finished (at most 20 s).
     */
    public static void settle(Activity activity) throws Exception {
        Operations operations = new Operations();
        BusinessBus.getInstance().register(operations);
        try {
            int quiet = 0;
            for (int i = 0; i < 200 && quiet < 10; i++) {
                boolean delivered = !ServiceHost.runStarted().isEmpty();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                quiet = delivered || operations.running > 0 ? 0 : quiet + 1;
            }
        } finally {
            BusinessBus.getInstance().unregister(operations);
        }
    }

    /** The dialog shown over the screen, or null. */
    static Dialog popup(Activity activity) {
        if (activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
        }
        return null;
    }

    static class Operations {
        int running;

        @Subscribe
        public void onStarted(OperationStartedEvent evt) {
            running++;
        }

        @Subscribe
        public void onFinished(OperationFinishedEvent evt) {
            running--;
        }
    }

    /**
     * (For the start command) names the screen on the console and saves it, with a dialog shown over it,
     * as target/start-name.png.
     */
    static void show(Activity activity, String name, boolean save) throws Exception {
        if (!save) {
            return;
        }
        System.out.println("screen " + name + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Robolectric draws no frames: a first draw runs the views' pending animations (drawer slide).
        decor.draw(canvas);
        decor.draw(canvas);
        Dialog dialog = popup(activity);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target", "start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }
}

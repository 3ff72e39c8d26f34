/*
 * Turns a level and flag bits into system UI visibility flags on the activity's decor view and
 * reports changes through a listener. The constructor installs the listener and, with flag 1, the
 * window layout flag. hide applies the flags at once, while delayHide schedules hide on the
 * main-thread handler; each call cancels a pending hide. Any level other than 3 is treated as low
 * profile.
 */
package com.evdarix.lib.systemuihelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and shows the system bars of an activity. Level 0 dims them (low profile), level 3 hides
 * them (immersive). Flag 1 lays the content out under the bars on older devices, flag 2 makes
 * immersive mode sticky.
 */
public class SystemUiHelper {

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    public static final int LEVEL_LOW_PROFILE = 0;
    public static final int LEVEL_IMMERSIVE = 3;
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 1;
    public static final int FLAG_IMMERSIVE_STICKY = 2;

    private final Activity activity;
    private final int level;
    private final int flags;
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread whichever thread calls
     * delayHide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public SystemUiHelper(Activity activity, int level, int flags, final OnVisibilityChangeListener listener) {
        this.activity = activity;
        this.level = level;
        this.flags = flags;
        if ((flags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) {
                            // Visible only when none of the level's hide flags is set: at level 3,
                            // HIDE_NAVIGATION or FULLSCREEN alone still counts as hidden.
                            listener.onVisibilityChange((visibility & hiddenFlags()) == 0);
                        }
                    }
                });
    }

    private int hiddenFlags() {
        if (level == LEVEL_IMMERSIVE) {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    public void hide() {
        // A pending delayed hide is dropped so it does not run again after this one.
        handler.removeCallbacks(hideRunnable);
        int visibility = hiddenFlags();
        if (level == LEVEL_IMMERSIVE) {
            // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not
            // jump when they come and go; sticky mode lets bars reappear briefly on a swipe
            // without clearing the hidden flags.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | ((flags & FLAG_IMMERSIVE_STICKY) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Hides after delayMillis, replacing a hide already scheduled.
     */
    public void delayHide(long delayMillis) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }
}

package com.gartatia.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.atinternet.tag.ATTag;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.udid.KTUDIDServiceManager;
import com.gartatia.android.mediametrie.LEMediaMetrie;
import com.gartatia.android.models.User;
import com.gartatia.android.models.operation.events.UserChangedEvent;
import com.gartatia.android.push.ReachNotifier;
import com.gartatia.android.receivers.NetworkChangeReceiver;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.tasks.SetUserAsExpiredTask;
import com.gartatia.android.utils.DataTimeUtils;
import com.mobileapptracker.MobileAppTracker;
import com.ubikod.capptain.android.sdk.CapptainAgentUtils;
import com.ubikod.capptain.android.sdk.reach.CapptainReachAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds process-wide state: the current user, the count of tracked activities used to detect
 * foreground and background, and the monthly article counter kept in preferences.
 */
public class GartaTiaJournalApplication extends Application {

    public static final boolean DEBUG_MODE = false;

    private static final String TAG = GartaTiaJournalApplication.class.getSimpleName();

    public static final String ECHOS_URL_SCHEME = "les-echos";

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    public static final String	APPLICATION_PAUSE_TIME	= "app-pause-time";

    // PAYWALL
    public static final int PAYWALL_1 = 5;
    public static final int PAYWALL_2 = 8;
    /**
     * The monthly counter is stored here. ARTICLE_MAX_READ falls back to PAYWALL_1, and
     * ARTICLE_MONTH stores Calendar.MONTH (0 to 11) with no year.
     */
    public static final String ARTICLE_PREFS = "ARTICLE_PREFS";
    public static final String ARTICLE_MAX_READ = "ARTICLE_MAX_READ";
    public static final String ARTICLE_USER_READ = "ARTICLE_USER_READ";
    public static final String ARTICLE_MONTH = "ARTICLE_MONTH";

    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public static final int MSG_USER_CHANGED = 1503271639;

    /**
     * Stays null for this run when the UDID service is not yet initialized in onCreate.
     */
    public static String DEVICE_ID = null;

    public static ATTag attag;

    // Singleton next to User
    private static GartaTiaJournalApplication mGartaTiaJournalApplicationInstance;

    private static User mUser;

    private LEMediaMetrie mMediaMetrieTracker;

    protected EvdaRixAccessConfig mAppConfig = new EvdaRixAccessConfig();

    private NetworkChangeReceiver mNetworkChangeReceiver;

    private int mActivityCount = 0;
    private boolean mApplicationStart = false;
    private static final long MINUTE_IN_MILLIS = 60 * 1000; // 1min in milliseconds
    public static final String APPLICATION_USE_COUNT = "application-use-count";

    /**
     * Static User getter shortcut / MANDATORY to avoid null pointer exceptions
     * @return current session user
     */
    public static User getUser_2() {
        // Creates an empty User on demand, so this never returns null.
        if (mUser == null) {
            mUser = new User();
        }
        return mUser;
    }

    /**
     * Static User setter : we set current session user
     * in and out Application
     * @param user
     */
    public static void setUser(final User user) {
        // getUser never returns null, so the first clause decides whether a change is posted. The
        // message is queued on mHandler, not delivered inside this call.
        final User currentUser = getUser_2();
        if (currentUser != null && !currentUser.equals(user)
                || currentUser == null && user != null && user.getType() != 3)
        {
            // Update user
            mHandler.sendEmptyMessage(MSG_USER_CHANGED);
        }

        // Null may be stored. The next getUser then creates a fresh empty User.
        mUser = user;
    }

    /**
     * Static Application getter shortcut
     * @return GartaTiaJournalApplication instance
     */
    public static GartaTiaJournalApplication getInstance() {
        return mGartaTiaJournalApplicationInstance;
    }

    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs in every process of the app. Setup happens only outside the agent's
        // dedicated process, so getInstance returns null there.
        if (!CapptainAgentUtils.isInDedicatedCapptainProcess(this)) {
            // Set broadcast receiver for Capptain push notification
            CapptainReachAgent reachAgent = CapptainReachAgent.getInstance(this);
            reachAgent.registerNotifier(new ReachNotifier(this), "notif");

            // Initialize network change receiver
            mNetworkChangeReceiver = new NetworkChangeReceiver();

            // Configure debug mode
            initDebugMode();

            // Get GUID
            if (KTUDIDServiceManager.isInitialized()) {
                DEVICE_ID = KTUDIDServiceManager.getUDID();
            } else {    // Sync device id only if needed
                KTUDIDServiceManager.sync(this);
            }

            //Facebook initiate
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this, FACEBOOK_APP_ID);

            // Before this line, and in the dedicated process, getInstance returns null.
            mGartaTiaJournalApplicationInstance = this;

            // increase number of usage count
            addApplicationUseCount();

            // Below, the pause time is reset to 0, so isPauseSinceMoreThan10Minutes returns true
            // until the first pause is saved.
            initStats();

            // reinitiialise the number of the time of application pause
            saveApplicationPauseTime(0);

            // reinitialise the counters for the inapp review prompt
            DataTimeUtils.clear(this);
        }
    }

    private void initStats() {
        if (isTablet()) {
            attag = ATTag.init(this, "YOUR_AT_LOG", "YOUR_AT_SITE_ID_TABLET", ATTag.IdentifierType.ANDROID_ID);
        } else {
            attag = ATTag.init(this, "YOUR_AT_LOG", "YOUR_AT_SITE_ID_PHONE", ATTag.IdentifierType.ANDROID_ID);
        }

        mMediaMetrieTracker = LEMediaMetrie.getInstance(getApplicationContext(),
                getString(R.string.media_metrie_url));
        mMediaMetrieTracker.setDebugMode(DEBUG_MODE);

        // mobile tracker
        MobileAppTracker.init(getApplicationContext(), MATConfig.ADVERTISING_ID, MATConfig.CONVERSION_KEY);
        MobileAppTracker.getInstance().measureAction(MATConfig.OPENING);
    }

    /**
     * Add count for the number of application use
     */
    private void addApplicationUseCount() {
        // increase number of usage count while below 4, once it reaches 4
        // we set the user as expired
        SharedPreferences userUsage = getSharedPreferences(APPLICATION_USE_COUNT, 0);
        // Launches 1 to 4 store the counts 1 to 4. The count is never stored above 4, so from the
        // fifth launch on, the expired task runs on every start.
        int nbAppUsageCount = userUsage.getInt(APPLICATION_USE_COUNT, 0);

        if (nbAppUsageCount < 4) {
            nbAppUsageCount++;
            SharedPreferences.Editor editor = userUsage.edit();
            editor.putInt(APPLICATION_USE_COUNT, nbAppUsageCount);
            editor.apply();
        } else if (nbAppUsageCount == 4) { // set the user as expired
            SetUserAsExpiredTask resetUserTask = new SetUserAsExpiredTask(this);
            resetUserTask.execute();
        }
    }

    /** Set debug mode ON/OFF. */
    @TargetApi(9)
    private void initDebugMode() {
        GenericHttpClient.setDebugMode(DEBUG_MODE);
    }

    /**
     * Called when an activity starts being tracked
     */
    public void addActivityTrack() {
        // The move from 0 to 1 tracked activities counts as the app coming to the front.
        if (mActivityCount == 0) {
            onApplicationResume();
        }

        // add activitycount
        mActivityCount++;
        if (mMediaMetrieTracker != null) {
            mMediaMetrieTracker.addActivityTrack();
        }
    }

    /**
     * Called when an activity stops being tracked
     */
    public void removeActivityTrack() {
        // Each call must pair with addActivityTrack. An extra call takes the count below 0, and
        // the next add will not trigger onApplicationResume.
        mActivityCount--;

        if (mActivityCount == 0) {
            onApplicationPause();
        }

        if (mMediaMetrieTracker != null) {
            mMediaMetrieTracker.deleteActivityTrack();
        }
    }

    /**
     * Call when app ressumed ---------------------
     */
    protected void onApplicationResume() {
        mApplicationStart = true;
    }

    /**
     * Call when app paused ---------------------
     */
    protected void onApplicationPause() {
        // Stored as epoch milliseconds and compared against the current time later.
        long currentTime = new Date().getTime();
        saveApplicationPauseTime(currentTime);
    }

    /**
     * Save the number of the time of the application pause
     *
     * @param time : time of the pause in milliseconds
     */
    private void saveApplicationPauseTime(long time) {
        SharedPreferences pause = getSharedPreferences(APPLICATION_PAUSE_TIME, 0);
        SharedPreferences.Editor editor = pause.edit();
        editor.putLong(APPLICATION_PAUSE_TIME, time);
        editor.apply();
    }

    /**
     * check the number of the time of the application pause
     *
     * @return true if the application was paused more than 10 minutes ago
     */
    public boolean isPauseSinceMoreThan10Minutes() {
        boolean pauseMoreThan10 = false;

        SharedPreferences pause = getSharedPreferences(APPLICATION_PAUSE_TIME, 0);
        long time = pause.getLong(APPLICATION_PAUSE_TIME, 0);
        Date now = new Date();

        // 10 × 60 000 = 600 000 ms. The test is strictly greater, so exactly ten minutes gives
        // false. A missing key reads 0 and gives true.
        if ((now.getTime() - time) > (10 * MINUTE_IN_MILLIS)) {
            pauseMoreThan10 = true;
        }

        return pauseMoreThan10;
    }

    /**
     * Check if the count of article read is less than the paywall limit
     * @return
     */
    public boolean canReadArticle() {
        // Reads the field directly, not through getUser, so a null user skips the unlock check.
        if (mUser != null && mUser.getPaywallUnlocked() == 1) {
            // user unlocked hes paywall
            return true;
        }
        // Read from prefs
        SharedPreferences articles = getSharedPreferences(ARTICLE_PREFS, 0);
        // The editor is applied on every path, even when nothing was put.
        SharedPreferences.Editor editor = articles.edit();

        boolean canReadArticle = false;


        // new paywall new month
        int currentCounter;

        // Example: with the default of 5, stored counts 0 to 4 allow reading and 5 refuses it.
        int paywall = articles.getInt(ARTICLE_MAX_READ, PAYWALL_1);
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date());

        // do we have the month's counter ?
        //YES
        if (articles.contains(ARTICLE_MONTH)) {
            // do we still stay on the same month
            // FALSE we have other month coming de reset
            int month = articles.getInt(ARTICLE_MONTH, c.get(Calendar.MONTH));
            if (month == c.get(Calendar.MONTH)) {
                // This method only reads or resets ARTICLE_USER_READ; it never raises it.
                currentCounter = articles.getInt(ARTICLE_USER_READ, 0);
                if (currentCounter < paywall) {
                    canReadArticle = true;
                }
            } else {
              // new month reset counter
                editor.putInt(ARTICLE_MONTH, c.get(Calendar.MONTH));
                editor.putInt(ARTICLE_USER_READ, 0);
                canReadArticle = true;
            }
        } else {
            // NO : first time the user reads an article
            editor.putInt(ARTICLE_MONTH, c.get(Calendar.MONTH));
            editor.putInt(ARTICLE_USER_READ, 0);
            canReadArticle = true;
        }

        editor.apply();

        return canReadArticle;
    }

    public boolean isApplicationOnFront() {
        return mActivityCount > 0;
    }

    public boolean isApplicationStart() {
        return mApplicationStart;
    }

    public void handleApplicationStart() {
        mApplicationStart = false;
    }

    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that first
     * loads this class.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_USER_CHANGED) {
                BusinessBus.getInstance().post(new UserChangedEvent());
            }
        }
    };

    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return mNetworkChangeReceiver;
    }

    public EvdaRixAccessConfig getAppConfig() {
        return mAppConfig;
    }

    public boolean isTablet() {
        // A device counts as a tablet when portrait_only is false.
        return !getResources().getBoolean(R.bool.portrait_only);
    }
}

/*
 * Drives the account flows end to end under Robolectric against the stub server. It covers login
 * and logout, an empty or wrong password, the free trial and its refusal on a second sign-up, the
 * offer page, and the checks the app makes at start. Requests from the screens start the app's
 * service, which Robolectric does not run, so waitFor runs it for the login, sign-up and check ids
 * and idles the main looper until a condition holds. Outcomes are read from the stored user row
 * through storedUser, from the shown alert through latestMessage, and from bus events collected in
 * finished.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.models.User;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract.UserTable;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.fragments.dialogs.LoginDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.SignInDialogFragment;
import com.gartatia.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Log in and out, free trial, subscribe, and the checks at start, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * API ids the service reads from the EXTRA_ID_API extra: login, sign-up and the subscription
     * check made at start; waitFor runs the service only for these three.
     */
    private static final int LOGIN = 1402251041;
    private static final int SIGN_IN = 1420051719;
    private static final int CHECK = 406141656;

    private Application app;
    /**
     * Every screen the test opens, so that close can end them all; start and over add to it, and
     * back removes the screen it ends.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /**
     * Ids of finished operations, filled by the bus subscriber; waits on an operation look here.
     */
    private final Set<Integer> finished = new HashSet<Integer>();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        ServiceHost.awaitQueuedTasks();
        app = RuntimeEnvironment.getApplication();
        // Clears the user the application holds in memory.
        GartaTiaJournalApplication.setUser(null);
        // Each test is a new process: the once-per-process sign-in popup flag starts unset.
        java.lang.reflect.Field popup = HomeActivity.class.getDeclaredField("mIsPopupDisplayed");
        // The field is static, so setBoolean takes null as its target.
        popup.setAccessible(true);
        popup.setBoolean(null, false);
        // From here on, OperationFinishedEvent reaches onOperationFinished; stopServer unregisters
        // it.
        BusinessBus.getInstance().register(this);
        // The app learns it is online from the connectivity broadcast.
        ((GartaTiaJournalApplication) app).getNetworkChangeReceiver().onReceive(app,
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopServer() {
        // Screens are torn down first, while the server is still running.
        close();
        BusinessBus.getInstance().unregister(this);
        StubServer.stop();
    }

    @Subscribe
    public void onOperationFinished(OperationFinishedEvent event) {
        // The event's API id goes into finished, where waitFor conditions look for it.
        finished.add(event.getIdApi());
    }

    @Test
    public void memberLogsInWithGoodCredentialsAndLogsOut() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        controllers.add(homeController);
        HomeActivity home = homeController.get();
        // account taps the menu and returns the intent it starts, and over builds the login screen
        // on top of home from it.
        ActivityController<LoginActivity> login = over(homeController, account(homeController));
        logIn(login.get(), "abonne@example.org", "secret");
        // A successful login finishes the login screen with RESULT_OK.
        waitFor(login.get()::isFinishing, "the login screen stays open");
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // back hands the result to home, which shows the connected alert once the looper runs.
        back(homeController, login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_connected), latestMessage());
        // Dismissed so that latestMessage gives null until the next alert, which the logout wait
        // below needs.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        User member = storedUser();
        assertEquals(User.UserType.MEMBER, member.getType());
        assertEquals("mbr-100", member.getMId());
        // The stored password must not be the plain one typed in.
        assertFalse(member.getPassword().isEmpty());
        assertNotEquals("secret", member.getPassword());

        // Reopened with a member logged in, the screen shows the account name, and its button now
        // logs out.
        login = over(homeController, account(homeController));
        View view = login.get().findViewById(R.id.container_login);
        assertEquals("abonne@example.org", ((TextView) view.findViewById(R.id.login_as_value)).getText().toString());
        view.findViewById(R.id.login_button).performClick();
        // Waits both for the stored row to turn EXPIRED and for an alert to show.
        waitFor(() -> storedUser().getType() == User.UserType.EXPIRED && latestMessage() != null, "no log out");
        assertEquals(app.getString(R.string.login_disconnected), latestMessage());
        // Logging out also locks the paywall again and brings the login form back.
        assertEquals(0, storedUser().getPaywallUnlocked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_form_login).getVisibility());
        // The home screen behind learns of it; the form opened again there (through the offer and its
        // "already subscribed" link) shows the member logged out.
        waitFor(() -> GartaTiaJournalApplication.getUser_2().getType() == User.UserType.EXPIRED, "the app keeps the member");
        view.findViewById(R.id.login_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.get().findViewById(R.id.sub_already_subscribed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.login_form_login).getVisibility());
        back(homeController, login);
    }

    @Test
    public void memberWhoLeavesTheFormWhileLoggingOutDoesNotCrashTheApp() {
        List<Runnable> logOut = new ArrayList<Runnable>();
        // AsyncTasks are captured instead of run, so the logout can run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(logOut::add);
        ContentValues values = new ContentValues();
        // Makes the stored row a member with a login, so the login screen's button means log out,
        // and loads that row into the application.
        values.put("type", User.UserType.MEMBER);
        values.put("login", "abonne@example.org");
        app.getContentResolver().update(UserTable.CONTENT_URI, values, null, null);
        GartaTiaJournalApplication.setUser(storedUser());
        // Dialog tag 1 opens the login form.
        login(1).findViewById(R.id.login_button).performClick();
        // The user goes back before the log out has run.
        close();
        // The captured logout now runs and its result reaches the main looper with no screen left;
        // the test passes if nothing throws.
        logOut.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordFailsAuthentication() throws Exception {
        LoginActivity login = login(1);
        logIn(login, "abonne@example.org", "");
        // An empty password is stopped in the form, which puts an error on the field.
        assertNotNull(((EditText) login.findViewById(R.id.login_form_password)).getError());
        Intent service;
        // Takes every queued service intent and checks that none is a login request.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(LOGIN, service.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0));
        }

        // A wrong password reaches the server, which refuses it; the screen stays open and shows
        // the failure alert.
        logIn(login, "abonne@example.org", "wrong");
        waitFor(() -> latestMessage() != null, "no answer to a wrong password");
        assertEquals(app.getString(R.string.login_auth_failed), latestMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void freeTrialGivesFifteenDaysOncePerDevice() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        controllers.add(homeController);
        HomeActivity home = homeController.get();
        // On a phone the user closes the first start's popup, then taps the drawer's sign-up banner.
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(SignInDialogFragment.TAG)).dismiss();
        View banner = home.findViewById(R.id.drawer_promo);
        String promise = ((TextView) banner.findViewById(R.id.banner_promo_summary)).getText().toString();
        banner.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The banner asks LoginActivity for the sign-up form, tag 2.
        assertEquals(2, started.getIntExtra(HomeActivity.DIALOG_TAG, 0));
        ActivityController<LoginActivity> login = over(homeController, started);
        View form = login.get().findViewById(R.id.container_login);
        signIn(form, "Jeanne", "Martin", "jeanne@example.org");
        View connected = form.findViewById(R.id.signin_connected);
        // Once the sign-up succeeds, the form switches to its connected view.
        waitFor(() -> connected.getVisibility() == View.VISIBLE, "the trial is not shown");
        User trial = storedUser();
        assertEquals(User.UserType.TRIAL, trial.getType());
        // The month's free articles are all read: only the unlocked paywall lets the reader in.
        app.getSharedPreferences("ARTICLE_PREFS", 0).edit().putInt("ARTICLE_MONTH", Calendar.getInstance().get(Calendar.MONTH))
                .putInt("ARTICLE_USER_READ", 5).commit();
        assertTrue(((GartaTiaJournalApplication) app).canReadArticle());
        // Dates are in milliseconds: a 15-day trial spans 1296000000 ms, which divided by 86400000
        // gives 15.0; rounding absorbs a few milliseconds of drift.
        long days = Math.round((trial.getEndDate() - trial.getStartDate()) / 86400000.0);
        assertEquals(15L, days);
        // The banner promised what the trial gives.
        assertTrue(promise, promise.contains(days + " jours"));
        // After the sign-up the start counter stands at 5.
        assertEquals(5, app.getSharedPreferences("application-use-count", 0).getInt("application-use-count", 0));

        back(homeController, login);

        // A second sign-up on the same device, with other details, must be refused.
        LoginActivity again = login(2);
        signIn(again.findViewById(R.id.container_login), "Paul", "Durand", "paul@example.org");
        waitFor(() -> latestMessage() != null, "a second trial is not refused");
        assertEquals(app.getString(R.string.signin_failed), latestMessage());
    }

    @Test
    public void takeTheOfferOpensTheSubscribePageAndAlreadySubscribedOpensLogin() throws Exception {
        // Tag 3 opens the offer.
        LoginActivity subscribe = login(3);
        subscribe.findViewById(R.id.sub_continue_button).performClick();
        Intent page = shadowOf(subscribe).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The subscribe page opens in the app's web view at the configured address.
        assertEquals(app.getString(R.string.les_echos_subscribe_url), page.getStringExtra("webview-url"));

        subscribe.findViewById(R.id.sub_already_subscribed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The already-subscribed link swaps the offer for the login dialog in the same screen.
        assertNotNull(subscribe.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
    }

    @Test
    public void memberIsCheckedAtStartAndExpiredWhenTheServerRefusesHim() throws Exception {
        // A member is made by sending the login request straight to the service, with no screen
        // involved.
        app.startService(new Intent(app, GartaTiaJournalService.class)
                .putExtra("com.gartatia.android.events.EXTRA_ID_API", LOGIN)
                .putExtra("login", "abonne@example.org").putExtra("password", "secret"));
        waitFor(() -> finished.contains(LOGIN), "no member");

        // Starting home makes the app check the stored member's subscription, the CHECK operation.
        start(Robolectric.buildActivity(HomeActivity.class));
        waitFor(() -> finished.contains(CHECK), "no subscription check");
        assertEquals(User.UserType.MEMBER, storedUser().getType());
        // A check the server accepts shows no alert.
        assertNull(latestMessage());

        // The same password under the login whose subscription has ended.
        ContentValues values = new ContentValues();
        values.put("login", "ancien@example.org");
        app.getContentResolver().update(UserTable.CONTENT_URI, values, null, null);
        finished.clear();
        start(Robolectric.buildActivity(HomeActivity.class));
        // The server refuses the changed login; the app then tells the user and turns the row into
        // EXPIRED with the paywall locked.
        waitFor(() -> latestMessage() != null, "a refused member is not told");
        assertEquals(app.getString(R.string.expired_value), latestMessage());
        assertEquals(User.UserType.EXPIRED, storedUser().getType());
        assertEquals(0, storedUser().getPaywallUnlocked());
    }

    @Test
    public void trialIsKeptWithinItsDatesAndExpiresPastThem() throws Exception {
        long now = System.currentTimeMillis();
        // The app's one user row, as a sign-up leaves it.
        ContentValues values = new ContentValues();
        values.put("type", User.UserType.TRIAL);
        values.put("paywallunlocked", 1);
        // A trial that started one day ago and ends in one day.
        values.put("startdate", now - 86400000L);
        values.put("enddate", now + 86400000L);
        values.put("lesechosauth", 1);
        app.getContentResolver().update(UserTable.CONTENT_URI, values, null, null);
        start(Robolectric.buildActivity(HomeActivity.class));
        // Starting home loads the row into the application, and within its dates the trial is
        // kept.
        waitFor(() -> GartaTiaJournalApplication.getUser_2().getType() == User.UserType.TRIAL, "the trial is not loaded");
        assertEquals(User.UserType.TRIAL, storedUser().getType());

        values = new ContentValues();
        // An end date one second in the past: the next start expires the trial and locks the
        // paywall again.
        values.put("enddate", now - 1000L);
        app.getContentResolver().update(UserTable.CONTENT_URI, values, null, null);
        start(Robolectric.buildActivity(HomeActivity.class));
        waitFor(() -> storedUser().getType() == User.UserType.EXPIRED, "an ended trial is kept");
        assertEquals(0, storedUser().getPaywallUnlocked());
    }

    @Test
    public void userWhoNeverSignedUpExpiresFromTheFifthStart() throws Exception {
        // Start counter at 3 and free-article cap at 8, so the next start is the fourth.
        app.getSharedPreferences("application-use-count", 0).edit().putInt("application-use-count", 3).commit();
        app.getSharedPreferences("ARTICLE_PREFS", 0).edit().putInt("ARTICLE_MAX_READ", 8).commit();

        // Calling onCreate by hand acts as a new app start, and each call raises the counter.
        app.onCreate();
        // One second of main-looper time lets the start-up work run; after four starts the user is
        // still NEW.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, app.getSharedPreferences("application-use-count", 0).getInt("application-use-count", 0));
        assertEquals(User.UserType.NEW, storedUser().getType());

        // The fifth start expires the user and lowers the free-article cap from 8 to 5.
        app.onCreate();
        waitFor(() -> storedUser().getType() == User.UserType.EXPIRED, "the fifth start does not expire");
        assertEquals(5, app.getSharedPreferences("ARTICLE_PREFS", 0).getInt("ARTICLE_MAX_READ", 0));
    }

    /**
     * One screen at a time: the screens share the app's connectivity receiver, which Robolectric,
     * unlike a device, keeps once for all of them.
     */
    private <T extends Activity> T start(ActivityController<T> controller) {
        // Closing first leaves only one screen registered with the shared receiver.
        close();
        controllers.add(controller);
        return controller.setup().get();
    }

    /** The user's tap on the account menu of the home screen: the screen it starts. */
    private Intent account(ActivityController<HomeActivity> home) throws InterruptedException {
        shadowOf(home.get()).clickMenuItem(R.id.account);
        // The tap may start the screen only once the looper has run, so the test waits for it.
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null, "the account menu opens nothing");
        Intent account = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), account.getComponent().getClassName());
        return account;
    }

    /**
     * Opens the login screen over the home screen as the system does: home is paused, and stopped
     * too unless the login screen's window floats over it.
     */
    private ActivityController<LoginActivity> over(ActivityController<HomeActivity> home, Intent intent) {
        home.pause();
        ActivityController<LoginActivity> top = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        controllers.add(top);
        // A floating window leaves home visible, so home is only paused, as on a device.
        if (!top.get().getWindow().isFloating()) {
            home.stop();
            // Stopping home drops the receiver registrations in Robolectric, so the new top screen
            // registers again.
            registerAgain(top.get());
        }
        return top;
    }

    /** The finished login screen goes: home gets its result and comes back. */
    private void back(ActivityController<HomeActivity> home, ActivityController<LoginActivity> top) {
        top.pause();
        if (!top.get().getWindow().isFloating()) {
            // Home was stopped only when the top screen was not floating, so only then does it
            // restart.
            home.restart();
        }
        // The result is delivered with the login screen's own intent as the request.
        shadowOf(home.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), null);
        home.resume();
        // The top screen is torn down only after home has resumed.
        top.stop().destroy();
        controllers.remove(top);
        registerAgain(home.get());
    }

    /**
     * A device drops only the stopped screen's registration of the app's connectivity receiver;
     * Robolectric drops them all: the screen still started gets its own back.
     */
    private void registerAgain(Activity started) {
        started.registerReceiver(((GartaTiaJournalApplication) app).getNetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void close() {
        for (ActivityController<?> controller : controllers) {
            // Each tracked screen goes through the rest of its lifecycle in order.
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }

    private LoginActivity login(int dialogTag) {
        // dialog-tag picks the form LoginActivity shows; these tests use 1 for login, 2 for
        // sign-up and 3 for the offer.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("dialog-tag", dialogTag);
        return start(Robolectric.buildActivity(LoginActivity.class, intent));
    }

    private void logIn(Activity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login_form_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_form_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private void signIn(View form, String name, String lastName, String mail) {
        ((EditText) form.findViewById(R.id.signin_form_name)).setText(name);
        ((EditText) form.findViewById(R.id.signin_form_lastname)).setText(lastName);
        ((EditText) form.findViewById(R.id.signin_form_email)).setText(mail);
        form.findViewById(R.id.signin_form_button).performClick();
    }

    private User storedUser() {
        // Reads the first row of the user table, which the tests treat as the app's one user, and
        // closes the cursor before returning.
        Cursor cursor = app.getContentResolver().query(UserTable.CONTENT_URI, UserTable.PROJ.PROJECTION, null, null, null);
        cursor.moveToFirst();
        User user = new User(cursor);
        cursor.close();
        return user;
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An alert that is dismissed, or was never shown, counts as no message, so an old alert
        // does not satisfy a later wait.
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /**
     * Runs the app's service for the requests the screens started (the device would start it),
     * and waits on the main looper, at most 10 s, until the condition holds.
     */
    private void waitFor(BooleanSupplier condition, String failure) throws InterruptedException {
        // 500 rounds, each moving the looper on by 20 ms (10 s of looper time in all) and sleeping
        // 20 ms of real time for background threads.
        for (int i = 0; i < 500; i++) {
            Intent service;
            // Service intents are drained each round; only the three account ids are run, and
            // other requests the screens start are dropped.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                int id = service.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0);
                if (id == LOGIN || id == SIGN_IN || id == CHECK) {
                    // create and then startCommand run the service as the system would, with start
                    // id 1.
                    Robolectric.buildService(GartaTiaJournalService.class, service).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the condition never held; the test fails with the given reason.
        fail(failure);
    }
}

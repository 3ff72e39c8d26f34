/*
 * Drives the home screen under Robolectric through the catalog, a purchase, downloading and
 * unpacking, the library and opening the reader, and checks what each issue card shows. Each test
 * starts StubServer first, then builds HomeActivity through startHome, which keeps the controller
 * so the after-method can tear the activity down and clear the static user. idle moves things
 * forward: it runs each started GartaTiaJournalService command by hand and advances the main
 * looper. waitFor repeats idle until a condition holds. cards flattens the view tree into
 * "mid:label" strings, so one comparison checks order, labels and visibility together.
 */
package com.gartatia.android.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.evdarix.lib.pdf.library.ui.licence.LicenceInvalidDialog;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderConfig;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.DownloadHost;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract.IssuesTable;
import com.gartatia.android.providers.GartaTiaJournalContract.UserTable;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.PurchaseIssueActivity;
import com.gartatia.android.ui.fragments.CatalogFragment;
import com.gartatia.android.ui.fragments.CatalogFragmentTablet;
import com.gartatia.android.ui.fragments.MaBibliothequeFragment;
import com.gartatia.android.ui.fragments.dialogs.IssueChooserDialog;
import com.gartatia.android.utils.DownloadPrefUtils;
import com.gartatia.android.utils.MediaCache;
import com.gartatia.stubs.billing.PaidStore;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Catalog, buying, downloading, the library and opening an issue, from the home screen against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class IssueJobsTest {

    /**
     * Fetched again before every test; used for the content resolver, download preferences, media
     * paths and the queue of started services.
     */
    private Application app;
    /**
     * Set only by startHome, so it stays null in a test that fails before building the home
     * screen; stopServer checks for that.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Waits for the tasks queued at server start before any screen is built.
        ServiceHost.awaitQueuedTasks();
        app = RuntimeEnvironment.getApplication();
    }

    /** The bus and the user are held in statics: the screens leave them as they found them. */
    @After
    public void stopServer() {
        if (controller != null) {
            // Goes through the lifecycle in order so the activity releases what it registered
            // before the server goes down.
            controller.pause().stop().destroy();
        }
        GartaTiaJournalApplication.setUser(null);
        StubServer.stop();
    }

    @Test
    public void phoneCatalogShowsTheLatestIssueOnTopAndEachCardItsAction() throws Exception {
        CatalogFragment catalog = (CatalogFragment) content(startHome(), CatalogFragment.class);
        // Cards come newest issue first within a title, then the other titles. With the default
        // user only iss-q-1001 offers Télécharger.
        assertEquals("[iss-q-1003:Acheter, iss-q-1002:Acheter, iss-q-1001:Télécharger, iss-e-0042:Acheter, iss-s-0007:Acheter]",
                waitForCards(catalog.getView(), 5).toString());
    }

    @Test
    public void buyOpensThePurchaseScreenAndABoughtIssueDownloadsWithItsAddInAndOpensByTheChooser() throws Exception {
        HomeActivity home = startHome();
        View root = content(home, CatalogFragment.class).getView();
        waitForCards(root, 5);
        card(root, "iss-q-1003").mActionBtn.performClick();
        idle();
        // Pops the start intent, so a later waitForStart sees only activities started after this
        // one.
        Intent purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseIssueActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("iss-q-1003", purchase.getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE"));

        PurchaseIssueActivity screen = Robolectric.buildActivity(PurchaseIssueActivity.class, purchase).setup().get();
        screen.findViewById(R.id.purchase_issue_button).performClick();
        idle();
        // With no receipt set, Store.purchase answers null, so the first card still reads Acheter.
        assertEquals("Acheter", waitForCards(root, 5).get(0).split(":")[1]);

        PaidStore.setReceipt("receipt-1003");
        // The receipt is set only around this click, and finally clears it so later tests are not
        // left paid.
        try {
            screen = Robolectric.buildActivity(PurchaseIssueActivity.class, purchase).setup().get();
            screen.findViewById(R.id.purchase_issue_button).performClick();
        } finally {
            PaidStore.setReceipt(null);
        }
        waitFor(() -> cards(root).get(0).equals("iss-q-1003:Télécharger"));

        // Bought, it downloads with its advertising add-in, and opening asks which of the two.
        card(root, "iss-q-1003").mActionBtn.performClick();
        DownloadPrefUtils prefs = new DownloadPrefUtils(app);
        // The add-in's archive is enqueued too; completePending then has to finish two downloads,
        // the issue's and the add-in's.
        waitFor(() -> prefs.getDownloadEnqueue("add-pub-1003.complete") >= 0);
        assertEquals(2, DownloadHost.completePending(app));
        waitFor(() -> cards(root).get(0).equals("iss-q-1003:Lire")
                && new File(new MediaCache(app).getMediaLocalPath("add-pub-1003.release")).exists());
        card(root, "iss-q-1003").mActionBtn.performClick();
        // A one-element array lets the lambda pass out the fragment it found. The wait also needs
        // getDialog to be non-null, because the dialog exists only after the fragment has been
        // shown.
        DialogFragment[] chooser = new DialogFragment[1];
        waitFor(() -> (chooser[0] = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(IssueChooserDialog.TAG)) != null && chooser[0].getDialog() != null);
        chooser[0].getDialog().findViewById(R.id.btn_addin_open).performClick();
        PdfReaderConfig config = waitForStart(home).getParcelableExtra(PdfReaderConfig.EXTRA_TILED_BUNDLE);
        // Choosing the add-in button makes the reader open the add-in's unpacked release path, not
        // the issue's.
        assertEquals(new MediaCache(app).getMediaLocalPath("add-pub-1003.release"), config.pathSrcFile);
    }

    @Test
    public void downloadUnpacksTheArchiveAndTheCardOpensTheReaderWhoseLicenceRefusesThisApp() throws Exception {
        HomeActivity home = startHome();
        View root = content(home, CatalogFragment.class).getView();
        waitForCards(root, 5);
        GenericIssueView card = card(root, "iss-q-1001");
        DownloadPrefUtils prefs = new DownloadPrefUtils(app);

        card.mActionBtn.performClick();
        waitFor(() -> prefs.getDownloadEnqueue("iss-q-1001.complete") >= 0);
        // Tapping the image while the download is enqueued cancels it: the enqueue entry is
        // removed, nothing is pending, and the card reads Télécharger again.
        card.mImage.performClick();
        assertEquals(DownloadPrefUtils.NOT_FOUND, prefs.getDownloadEnqueue("iss-q-1001.complete"));
        assertEquals(0, DownloadHost.completePending(app));
        assertEquals("iss-q-1001:Télécharger", cards(card).get(0));

        card.mActionBtn.performClick();
        waitFor(() -> prefs.getDownloadEnqueue("iss-q-1001.complete") >= 0);
        // This time exactly one pending download is completed, and the unpacked release directory
        // must contain manifest.xml.
        assertEquals(1, DownloadHost.completePending(app));
        waitFor(() -> cards(card).get(0).equals("iss-q-1001:Lire"));
        assertTrue(new File(new MediaCache(app).getMediaLocalPath("iss-q-1001.release"), "manifest.xml").exists());
        assertEquals(1, downloaded("iss-q-1001"));

        card.mActionBtn.performClick();
        Intent reader = waitForStart(home);
        assertEquals(PdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        // PlugPDF.init throws InvalidLicense for every key, so the reader ends up showing
        // LicenceInvalidDialog.
        PdfReaderActivity pdf = Robolectric.buildActivity(PdfReaderActivity.class, reader).setup().get();
        idle();
        LicenceInvalidDialog licence = null;
        // Keeps the last LicenceInvalidDialog among the fragments. If none is found, licence stays
        // null and the next line throws.
        for (Fragment shown : pdf.getSupportFragmentManager().getFragments()) {
            licence = shown instanceof LicenceInvalidDialog ? (LicenceInvalidDialog) shown : licence;
        }
        assertTrue(licence.getDialog().isShowing());
        ((AlertDialog) licence.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the licence dialog finishes the reader.
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void phoneLibraryListsTheDownloadedIssuesByTitleAndALongPressDeletesOne() throws Exception {
        HomeActivity home = startHome();
        waitForCards(content(home, CatalogFragment.class).getView(), 5);
        // markDownloaded fakes a finished download, so the library test needs no real transfer.
        markDownloaded("iss-q-1002");
        markDownloaded("iss-e-0042");
        home.displayFragment(R.id.id_drawer_library, false);
        MaBibliothequeFragment library = (MaBibliothequeFragment) content(home, MaBibliothequeFragment.class);
        View root = library.getView();
        assertEquals("[iss-q-1002:Lire, iss-e-0042:Lire]", waitForCards(root, 2).toString());

        Spinner titles = (Spinner) root.findViewById(R.id.library_search_criteria);
        // Selects by label. There is no break, so the last matching position wins.
        for (int i = 0; i < titles.getCount(); i++) {
            if ("Enjeux".equals(titles.getItemAtPosition(i).toString())) {
                titles.setSelection(i);
            }
        }
        waitFor(() -> cards(root).toString().equals("[iss-e-0042:Lire]"));

        deleteByLongPress(card(root, "iss-e-0042"));
        waitFor(() -> cards(root).isEmpty());
        // After a delete the flag reads -1, not 0.
        assertEquals(-1, downloaded("iss-e-0042"));
        assertTrue(!new File(new MediaCache(app).getMediaLocalPath("iss-e-0042.release")).exists());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h2000dp")
    public void tabletCatalogShowsTheThreeTitlesAndItsLibraryDeletesAnIssue() throws Exception {
        HomeActivity home = startHome();
        // Selects the catalog entry explicitly before looking for CatalogFragmentTablet under
        // these tablet qualifiers.
        home.displayFragment(R.id.id_drawer_catalog, false);
        View catalog = content(home, CatalogFragmentTablet.class).getView();
        assertEquals("[iss-q-1003:Acheter, iss-q-1002:Acheter, iss-q-1001:Télécharger, iss-e-0042:Acheter, iss-s-0007:Acheter]",
                waitForCards(catalog, 5).toString());

        markDownloaded("iss-q-1001");
        markDownloaded("iss-s-0007");
        home.displayFragment(R.id.id_drawer_library, false);
        View library = content(home, MaBibliothequeFragment.class).getView();
        assertEquals("[iss-q-1001:Lire, iss-s-0007:Lire]", waitForCards(library, 2).toString());
        deleteByLongPress(card(library, "iss-q-1001"));
        waitFor(() -> cards(library).toString().equals("[iss-s-0007:Lire]"));
    }

    @Test
    public void aRefusedTicketLeavesTheCardAsItWasAndADamagedArchiveGivesNoOpen() throws Exception {
        // The trial ends 86400000 ms (24 hours) from now, so it is still running and every card
        // offers Télécharger.
        setUser(User.UserType.TRIAL, System.currentTimeMillis() + 86400000L);
        HomeActivity home = startHome();
        View root = content(home, CatalogFragment.class).getView();
        waitFor(() -> cards(root).toString().equals("[iss-q-1003:Télécharger, iss-q-1002:Télécharger, "
                + "iss-q-1001:Télécharger, iss-e-0042:Télécharger, iss-s-0007:Télécharger]"));
        DownloadPrefUtils prefs = new DownloadPrefUtils(app);

        // The trial is the app's own: the server knows no right for it.
        GenericIssueView refused = card(root, "iss-q-1002");
        refused.mActionBtn.performClick();
        // The button being visible again means the refused request has finished. The label is
        // unchanged and nothing was enqueued.
        waitFor(() -> refused.mActionBtn.getVisibility() == View.VISIBLE);
        assertEquals("iss-q-1002:Télécharger", cards(refused).get(0));
        assertEquals(DownloadPrefUtils.NOT_FOUND, prefs.getDownloadEnqueue("iss-q-1002.complete"));

        GenericIssueView damaged = card(root, "iss-q-1001");
        damaged.mActionBtn.performClick();
        waitFor(() -> prefs.getDownloadEnqueue("iss-q-1001.complete") >= 0);
        // Overwrites the enqueued archive with bytes that are not an archive, then broadcasts
        // completion with that download id.
        File archive = new File(app.getExternalFilesDir(null), "iss-q-1001.complete");
        Files.write(archive.toPath(), "not an archive".getBytes("UTF-8"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, prefs.getDownloadEnqueue("iss-q-1001.complete")));
        // The failed unpack must return the card to Télécharger and remove both the archive and
        // the release directory, and the flag reads -1.
        waitFor(() -> damaged.mActionBtn.getVisibility() == View.VISIBLE);
        assertEquals("iss-q-1001:Télécharger", cards(damaged).get(0));
        assertTrue(!archive.exists());
        assertTrue(!new File(new MediaCache(app).getMediaLocalPath("iss-q-1001.release")).exists());
        assertEquals(-1, downloaded("iss-q-1001"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= makes one matching error line enough, wherever it appears in the log.
            logged |= item.type == Log.ERROR && item.msg.startsWith("failed UNPACKING");
        }
        assertTrue(logged);
    }

    @Test
    public void anEndedTrialIsExpiredAtStartAndItsCardsAskToBuy() throws Exception {
        // The end date lies one day in the past, so the user becomes EXPIRED at start and the
        // cards match the default catalog.
        setUser(User.UserType.TRIAL, System.currentTimeMillis() - 86400000L);
        HomeActivity home = startHome();
        View root = content(home, CatalogFragment.class).getView();
        waitFor(() -> GartaTiaJournalApplication.getUser_2().getType() == User.UserType.EXPIRED);
        waitFor(() -> cards(root).toString().equals("[iss-q-1003:Acheter, iss-q-1002:Acheter, "
                + "iss-q-1001:Télécharger, iss-e-0042:Acheter, iss-s-0007:Acheter]"));
    }

    private HomeActivity startHome() {
        // setup runs create, start and resume, and the controller is kept for teardown.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((GartaTiaJournalApplication) app).getNetworkChangeReceiver().onReceive(app,
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller.get();
    }

    private Fragment content(HomeActivity home, Class<?> type) throws Exception {
        // Tries up to 100 rounds of idle. The fragment must also have a view, since the cards are
        // read from it.
        for (int i = 0; i < 100; i++) {
            idle();
            Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        fail("no " + type.getSimpleName());
        // Not reached, because fail throws; it is there only to satisfy the return type.
        return null;
    }

    /** Runs the operations the screens asked the service for, as the system would start it, and idles until done. */
    private void idle() throws InterruptedException {
        Intent service;
        // Drains every started service intent. Intents for other services are discarded without
        // running.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (GartaTiaJournalService.class.getName().equals(service.getComponent().getClassName())) {
                // Runs the command on a fresh service instance with flags 0 and start id 1.
                Robolectric.buildService(GartaTiaJournalService.class, service).create().startCommand(0, 1);
            }
        }
        // Runs main-looper tasks due within 20 ms. The sleep then gives background threads real
        // time to advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // At 300 rounds of at least 20 ms each, a condition gets six seconds or more before "timed
        // out".
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** The app keeps its user in one row. */
    private void setUser(int type, long endDate) {
        User user = new User();
        user.setMId("trial-1");
        user.setType(type);
        user.setEndDate(endDate);
        user.setGartaTiaAuth(1);
        // A null selection updates every row of the user table, which the app keeps as a single
        // row.
        app.getContentResolver().update(UserTable.CONTENT_URI, user.toContentValues(), null, null);
    }

    /** What a completed download leaves: the unpacked release and the row's flag. */
    private void markDownloaded(String mid) {
        // mkdirs creates the release directory the library expects for a downloaded issue.
        new File(new MediaCache(app).getMediaLocalPath(mid + ".release")).mkdirs();
        ContentValues values = new ContentValues();
        values.put("is_downloaded", 1);
        app.getContentResolver().update(IssuesTable.CONTENT_URI, values, "evdarix_id=?", new String[]{mid});
        // Sends the change notification so observers of the issues table reload their lists.
        app.getContentResolver().notifyChange(IssuesTable.CONTENT_URI, null);
    }

    private void deleteByLongPress(GenericIssueView card) throws Exception {
        // performLongClick must return true, meaning the card handled the press.
        assertTrue(card.mActionBtn.performLongClick());
        idle();
        // Takes the most recent dialog shown as the delete confirmation.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private List<String> waitForCards(View root, int count) throws Exception {
        // Waits until there are at least count cards and none is hidden, so the returned snapshot
        // may hold more than count.
        waitFor(() -> cards(root).size() >= count && !cards(root).toString().contains("hidden"));
        return cards(root);
    }

    /**
     * Depth-first search in child order that returns the first card with that id, or null when
     * there is none.
     */
    private static GenericIssueView card(View view, String mid) {
        if (view instanceof GenericIssueView && mid.equals(((GenericIssueView) view).mIdIssue)) {
            return (GenericIssueView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GenericIssueView found = card(((ViewGroup) view).getChildAt(i), mid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent waitForStart(HomeActivity home) throws Exception {
        Intent[] started = new Intent[1];
        // Consumes the started intent it returns, so each call sees a newer start.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    private int downloaded(String mid) {
        try (Cursor c = app.getContentResolver().query(IssuesTable.CONTENT_URI, new String[]{"is_downloaded"},
                "evdarix_id=?", new String[]{mid}, null)) {
            // Assumes the issue row exists; with no row, getInt on the empty cursor fails. The
            // try-with-resources block closes the cursor.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** "mid:BUTTON" of each issue card under the view, in order. */
    private static List<String> cards(View root) {
        List<String> found = new ArrayList<String>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view instanceof GenericIssueView) {
            GenericIssueView card = (GenericIssueView) view;
            // Any button that is not VISIBLE (INVISIBLE or GONE) gets a suffix, for example
            // "iss-q-1001:Télécharger(hidden)".
            found.add(card.mIdIssue + ":" + card.mActionBtn.getText() + (card.mActionBtn.getVisibility() == View.VISIBLE ? "" : "(hidden)"));
        } else if (view instanceof ViewGroup) {
            // The search does not go into a card's children, so nested cards would not be listed.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}

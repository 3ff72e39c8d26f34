/*
 * Base list item for a journal issue that chooses and drives one action button (buy, download or
 * open) from a cursor row, the files in the media cache and the current user's rights. A subclass
 * supplies the layout, finds its views in bindView and draws the button in setActionButton.
 * setData must run before any click or visibility check, because it creates mPrefUtils and fills
 * the issue fields. Clicks either post buy or open events on BusinessBus, or start a
 * DownloadIssueTask plus add-in downloads; background lookups hand their results back through the
 * main-thread Handler. While the view is attached, an anonymous bus listener keyed by issue id
 * reacts to download status and broadcast events, and the progress bar and the action button are
 * never shown together.
 */
package com.gartatia.android.ui.views;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.models.AddIn;
import com.gartatia.android.models.views.events.IssueBuyClickEvent;
import com.gartatia.android.models.views.events.IssueOpenClickEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.tasks.CheckFileAsyncTask;
import com.gartatia.android.tasks.DownloadIssueTask;
import com.gartatia.android.ui.views.events.BroadcastIssueDownloadEvent;
import com.gartatia.android.ui.views.events.DownloadStatusEvent;
import com.gartatia.android.utils.DownloadPrefUtils;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;
import com.gartatia.android.utils.MediaCache;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public abstract class GenericIssueView extends RelativeLayout implements View.OnClickListener,
        CheckFileAsyncTask.CheckFileListener {

    protected final String TAG = GenericIssueView.class.getSimpleName();

    protected static final boolean DEBUG_MODE = false;

    /**
     * Codes passed to setActionButton and compared with mActionType in onClick to choose the click
     * branch.
     */
    protected static final int ACTION_BUTTON_TYPE_BUY = 0;
    protected static final int ACTION_BUTTON_TYPE_DOWNLOAD = 1;
    protected static final int ACTION_BUTTON_TYPE_OPEN = 2;

    protected TextView mDate;
    protected TextView mTitle;
    protected ImageView mImage;
    protected ImageView mImageAddIn;

    protected String mName;
    protected String mIdIssue;
    protected int mIdDatabase;
    /**
     * -1 matches no button code, so a click on a visible button before a type is set does nothing.
     */
    protected int mActionType = -1;
    protected String mPrice;
    protected String mProductId;
    protected String mIssueDate;
    protected String mButtonText;
    protected Context mContext;
    protected Resources mResources;
    protected ProgressBar mProgressBar;
    protected ProgressBar mProgressDownload;
    protected ArrayList<AddIn> mAddIns;
    protected ArrayList<AddIn> mAddInsPub;
    protected int mButtonDrawable;
    protected Drawable mButtonBackground;
    protected Handler mMainHandler = new Handler();
    protected boolean mDownloading = false;
    protected long mIssueDateLong = 0;
    /**
     * Flags read from the cursor as 0 or 1; if either is 1, setRightActionButtonType offers a
     * download without checking the user.
     */
    protected int mHasRight = 0;
    protected int mIsFree = 0;
    /**
     * Static, so one connectivity flag is shared by every issue view; when it is false,
     * checkVisibilityActionButton hides the button of any issue that has no release file.
     */
    protected static boolean mHasConnectivity = false;
    protected boolean mImagePending = false;
    protected TextView mActionBtn;
    /**
     * Created in setData; the hidden-button branch of onClick and checkVisibilityActionButton both
     * dereference it, so they need setData to have run.
     */
    DownloadPrefUtils mPrefUtils;
    /**
     * Non-null only between an attach that registered it and the next detach; detach uses it to
     * tell whether this view owns the bus registration for mIdIssue.
     */
    private Object busEventListener;

    public GenericIssueView(final Context context) {
        this(context, null);
    }

    public GenericIssueView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericIssueView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Runs inside the superclass constructor, so subclass overrides of getLayoutId and
        // bindView execute before the subclass's own field initializers.
        init(context);
    }

    protected void init(final Context context) {
        // Starts empty rather than null, so the attach check and the equals calls in the bus
        // listener work even before setData.
        mIdIssue = "";
        mResources = getResources();
        mContext = context;
        inflateView(context);
    }

    protected void inflateView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, the layout's children go straight into this RelativeLayout,
        // where bindView can find them.
        inflater.inflate(getLayoutId(), this, true);

        bindView();
    }

    /**
     * Reads fixed column positions, so the cursor must sit on a row in this order: 0 database id,
     * 1 issue id, 2 name, 3 issue date as a long, 5 free flag, 9 right flag, 10 product id, 11
     * price. It neither sets the button nor mIssueDate.
     */
    public void setData(final Cursor cursor) {
        mPrefUtils = new DownloadPrefUtils(mContext);

        mIdIssue = cursor.getString(1);
        mIdDatabase = cursor.getInt(0);
        mIssueDateLong = cursor.getLong(3);
        mName = cursor.getString(2);
        mHasRight = cursor.getInt(9);
        mIsFree = cursor.getInt(5);
        mPrice = cursor.getString(11);
        mProductId = cursor.getString(10);
    }

    protected boolean isReleaseFileExists(final String idIssue) {
        // An id counts as downloaded when "<id>.release" exists at its media cache path; add-ins
        // are checked the same way by passing their add-in id.
        final File file = new File(new MediaCache(mContext).getMediaLocalPath(idIssue + ".release"));

        return file.exists();
    }

    protected abstract void setActionButton(int type);

    /**
     * Checks run in priority order: an existing release file gives open, then the row's right or
     * free flag gives download, then the logged-in user's right for the issue date. With no user,
     * or a user without that right, the result is buy. For example, mHasRight 0, mIsFree 1 and no
     * file give download.
     */
    protected void setRightActionButtonType() {
        if (isReleaseFileExists(mIdIssue)) {
            setActionButton(ACTION_BUTTON_TYPE_OPEN);
        } else if (mHasRight == 1 || mIsFree == 1) {
            setActionButton(ACTION_BUTTON_TYPE_DOWNLOAD);
        } else { // not right
            if (GartaTiaJournalApplication.getUser_2() == null) {
                setActionButton(ACTION_BUTTON_TYPE_BUY);
            } else {
                if (GartaTiaJournalApplication.getUser_2().hasIssueRight(mIssueDateLong)) {
                    setActionButton(ACTION_BUTTON_TYPE_DOWNLOAD);
                } else {
                    setActionButton(ACTION_BUTTON_TYPE_BUY);
                }
            }
        }
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, is turned into GONE.
     */
    protected void setActionButtonVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            mActionBtn.setVisibility(View.VISIBLE);
        } else {
            mActionBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // Button visibility selects the mode: when it is visible the click acts on mActionType;
        // when it is hidden, as while downloading, the click tries to cancel a queued download.
        if (mActionBtn.getVisibility() == View.VISIBLE) {
            final String xitiDate = GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "yyyy-MM-dd");
            if (mActionType == ACTION_BUTTON_TYPE_DOWNLOAD) { // telecharger
                if (!mDownloading) {
                    // A release file may have appeared since the button was set, so the button
                    // switches to open instead of starting a second download.
                    if (isReleaseFileExists(mIdIssue)) {
                        setActionButton(ACTION_BUTTON_TYPE_OPEN);
                    }
                    else {
                        XitiConfig.xitiClick("1", XitiConfig.buildPagePath("telecharger", mName.toLowerCase(Locale.FRENCH), xitiDate), ATParams.clicType.action);

                        // Switching to the downloading state hides the button, so a later click
                        // goes to the cancel branch.
                        setViewDownloading(true);

                        final DownloadIssueTask downloadTask = new DownloadIssueTask(mContext,
                                GartaTiaJournalApplication.getUser_2().getMId(), GartaTiaJournalApplication.DEVICE_ID,
                                mIdIssue, getIssueDownloadTitle(false));
                        downloadTask.execute();

                        // Add-ins are looked up and queued alongside the main issue task.
                        launchAddInDownload(mIdIssue);
                    }
                }
            } else if (mActionType == ACTION_BUTTON_TYPE_OPEN) { // lire

                // If the release file is gone, the button type is worked out again instead of
                // opening.
                if (!isReleaseFileExists(mIdIssue)) {//release file does not exit
                    setRightActionButtonType();
                }
                else {
                    XitiConfig.xitiClick("1", XitiConfig.buildPagePath("lire", mName.toLowerCase(Locale.FRENCH), xitiDate), ATParams.clicType.action);
                    // The add-in query goes through the ContentResolver, so it runs on a worker
                    // thread and the open event is posted back on the main thread through
                    // mMainHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<AddIn> pubAddIn = checkAddInExits(mIdIssue, true);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first advertising add-in is considered, and it is
                                    // attached to the open event only if its own release file
                                    // exists; otherwise the event carries no date and no add-in.
                                    if (pubAddIn.size() > 0 && new File(new MediaCache(mContext).getMediaLocalPath(pubAddIn.get(0).getMIDAddIn() + ".release")).exists()) {
                                        BusinessBus.getInstance().post(new IssueOpenClickEvent(1397218694, mIdIssue, mIssueDate, pubAddIn.get(0)));
                                    }
                                    else {
                                        BusinessBus.getInstance().post(new IssueOpenClickEvent(1397218694, mIdIssue, null, null));
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } else if (mActionType == ACTION_BUTTON_TYPE_BUY) { // acheter
                if (isReleaseFileExists(mIdIssue)) {
                    setActionButton(ACTION_BUTTON_TYPE_OPEN);
                }
                else {
                    XitiConfig.xitiClick("1", XitiConfig.buildPagePath(getXitiTagBuy(), mName.toLowerCase(Locale.FRENCH), xitiDate), ATParams.clicType.action);
                    BusinessBus.getInstance().post(new IssueBuyClickEvent(1397469375, mIdIssue,
                            mIssueDate, mProductId, mPrice));
                }
            }
        } else {
            // The download id is stored under "<id>.complete"; a stored -1 or -2 is skipped, and
            // any other id is removed from DownloadManager, after which its preference entry is
            // cleared and the button is worked out again.
            final long id = mPrefUtils.getDownloadEnqueue(mIdIssue + ".complete");
            if (id != -2 && id != -1) {
                final DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.remove(id);

                mPrefUtils.removeDownloadingIssue(mIdIssue + ".complete");
                setViewDownloading(false);
                setRightActionButtonType();
            }
        }
    }

    protected abstract String getXitiTagBuy();

    @Override
    protected void onAttachedToWindow() {
        // Registers only when BusinessBus.isRegistered does not report this id, then tracks the
        // id, so a view only owns a registration it made itself.
        if (mIdIssue != null && !BusinessBus.isRegistered(mIdIssue)) {
            busEventListener = new Object() {
                @Subscribe
                public void IssueDownloadBroadcastReceived(final BroadcastIssueDownloadEvent evt) {
                    // launchAddInDownload posts these events with add-in ids, so a view whose
                    // mIdIssue equals that add-in id replays a click on its own button.
                    if (mIdIssue.equals(evt.getIdIssue())) {
                        GenericIssueView.this.onClick(mActionBtn);
                    }
                }

                @Subscribe
                public void DownloadComplete(final DownloadStatusEvent event) {
                    if (mIdIssue.equals(event.getId())) {
                        // DOWNLOADING shows the progress bar; any other status ends it, and
                        // getResult picks open on success or download again on failure.
                        if (event.getStatus() == DownloadStatusEvent.DownloadStatus.DOWNLOADING) {
                            GenericIssueView.this.setViewDownloading(true);
                        } else {
                            GenericIssueView.this.setViewDownloading(false);
                            if (event.getResult()) {
                                setActionButton(GenericIssueView.ACTION_BUTTON_TYPE_OPEN);
                            } else {
                                setActionButton(GenericIssueView.ACTION_BUTTON_TYPE_DOWNLOAD);
                            }
                        }
                    }
                }
            };
            BusinessBus.getInstance().register(busEventListener);
            BusinessBus.trackRegistration(mIdIssue);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Exceptions are ignored; a view that skipped registration has no listener and leaves the
        // tracking for its id untouched.
        if (mIdIssue != null && busEventListener != null) {
            try {
                BusinessBus.untrackRegistration(mIdIssue);
                BusinessBus.getInstance().unregister(busEventListener);
            }
            catch (final Exception ioobe) {}
            // Cleared so a second detach without a new attach changes nothing.
            busEventListener = null;
        }
        super.onDetachedFromWindow();
    }

    abstract protected void bindView();

    abstract protected int getLayoutId();

    /**
     * Every add-in of the issue that lacks a release file gets a broadcast, so a view with that id
     * handles it. Each advertising add-in that lacks one also gets its own DownloadIssueTask,
     * titled as a supplement.
     */
    private void launchAddInDownload(final String idIssue) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAddIns = checkAddInExits(idIssue, false);
                mAddInsPub = checkAddInExits(idIssue, true);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mAddIns.size(); i++) {
                            if (!isReleaseFileExists(mAddIns.get(i).getMIDAddIn())) {
                                BusinessBus.getInstance().post(new BroadcastIssueDownloadEvent(mAddIns.get(i).getMIDAddIn()));
                            }
                        }

                        for (int i = 0; i < mAddInsPub.size(); i++) {
                            if (!isReleaseFileExists(mAddInsPub.get(i).getMIDAddIn())) {
                                final DownloadIssueTask downloadTask = new DownloadIssueTask(mContext,
                                        GartaTiaJournalApplication.getUser_2().getMId(), GartaTiaJournalApplication.DEVICE_ID,
                                        mAddInsPub.get(i).getMIDAddIn(), getIssueDownloadTitle(true));
                                downloadTask.execute();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the add-in rows of the issue, limited to mPublicite=1 when publicity is true. The
     * list is empty, never null, when the resolver or the cursor is null or the query has no rows,
     * and the cursor is closed before returning.
     */
    ArrayList<AddIn> checkAddInExits(final String idIssue, final boolean publicity) {
        final ContentResolver resolver = mContext.getContentResolver();
        final ArrayList<AddIn> addIns = new ArrayList<AddIn>();
        if (resolver != null) {
            Cursor result;
            if (publicity) {
                result = resolver.query(GartaTiaJournalContract.AddInTable.CONTENT_URI, GartaTiaJournalContract.AddInTable.PROJ.PROJECTION, "mIdIssue=? and mPublicite=?", new String[] {
                        idIssue, "1" }, null);
            }
            else {
                result = resolver.query(GartaTiaJournalContract.AddInTable.CONTENT_URI, GartaTiaJournalContract.AddInTable.PROJ.PROJECTION, "mIdIssue=?", new String[] {
                    idIssue }, null);
            }
            // The count guard keeps the do-while from building an AddIn from an empty cursor.
            if (result != null && result.getCount() > 0) {
                result.moveToFirst();
                do {
                    addIns.add(new AddIn(result));
                } while (result.moveToNext());
            }

            if (result != null) {
                result.close();
            }

        }
        return addIns;
    }

    @Override
    public void checkEnd(final boolean result, final String mId) {
        mDownloading = false;
        setViewDownloading(false);
        if (result) {
            setActionButton(ACTION_BUTTON_TYPE_OPEN);
        }
    }

    /**
     * Title handed to DownloadIssueTask: a fixed prefix and the issue date as dd/MM/yyyy, with a
     * supplement suffix for advertising add-ins.
     */
    private String getIssueDownloadTitle(final boolean isPub) {
        return isPub ? "Les Echos du " + GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "dd/MM/yyyy") + " supplément"
                : "Les Echos du " + GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "dd/MM/yyyy");
    }

    protected void setViewDownloading(final boolean downloading) {
        if (downloading) {
            // Indeterminate, since no progress value is tracked here.
            mProgressDownload.setIndeterminate(true);
            mProgressDownload.setVisibility(View.VISIBLE);
            setActionButtonVisibility(View.GONE);
        }
        else {
            mProgressDownload.setVisibility(View.GONE);
            setActionButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the right display when a view is bound: a stored enqueue value of -2 means the
     * button is worked out again, while any other value, -1 included, shows the progress bar.
     */
    protected void checkVisibilityActionButton() {
        if (mPrefUtils.getDownloadEnqueue(mIdIssue + ".complete") == -2) {
            setViewDownloading(false);
            if (isReleaseFileExists(mIdIssue)) {
                setActionButton(GenericIssueView.ACTION_BUTTON_TYPE_OPEN);
            }
            else {
                setRightActionButtonType();
                // cache action button
                if (!mHasConnectivity) {
                    setActionButtonVisibility(View.GONE);
                }
            }
        } else {
            setViewDownloading(true);
        }
    }
}

/*
 * Hosts a paged PDF reader. It shows a view pager of page spreads, a horizontal thumbnail strip
 * called the railway that slides in below the action bar, toolbar fragments and article panels.
 * Setup runs only after a security check and a package-name check on the intent extras. It then
 * takes caches, the bitmap source and worker threads from a retained fragment so they survive
 * recreation; when no loaded entry was retained it starts a background load, and setDataCache
 * later hands the result to setData, which builds the pager adapter, toolbar data and railway. The
 * reading position is stored per source file in shared preferences and in instance state. The
 * railway's motion is driven by a ratio where 0 means closed and 1 open, and that ratio moves and
 * fades the pager, the open button, the railway and the toolbar together.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdarix.foundation.Foundation;
import com.evdarix.lib.pdf.core.image.config.ImageConfig;
import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.cache.CacheRetainFragment;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;
import com.evdarix.lib.pdf.library.core.data.BookLoadTask;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.core.image.PdfImageSource;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.image.source.ImageSourceCache;
import com.evdarix.lib.pdf.library.core.image.source.creator.ImageLoadQueue;
import com.evdarix.lib.pdf.library.core.thread.WorkerThread;
import com.evdarix.lib.pdf.library.core.thread.WorkerThreadType;
import com.evdarix.lib.pdf.library.ui.articles.ArticlesFragment;
import com.evdarix.lib.pdf.library.ui.articles.ArticlesNavigator;
import com.evdarix.lib.pdf.library.ui.articles.MarginAnimation;
import com.evdarix.lib.pdf.library.ui.articles.list.ArticleListFragment;
import com.evdarix.lib.pdf.library.ui.display.image.ImageLoader;
import com.evdarix.lib.pdf.library.ui.licence.LicenceInvalidDialog;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderConfig;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderFragment;
import com.evdarix.lib.pdf.library.ui.navigation.railway.PdfRailwayAdapter;
import com.evdarix.lib.pdf.library.ui.navigation.railway.PdfRailwayView;
import com.evdarix.lib.pdf.library.ui.navigation.railway.RailwayImages;
import com.evdarix.lib.pdf.library.ui.navigation.railway.RailwayItemClickListener;
import com.evdarix.lib.pdf.library.ui.navigation.toolbar.PdfToolbarFragment;
import com.evdarix.lib.pdf.library.ui.navigation.utils.PageSpreadLayout;
import com.evdarix.lib.pdf.library.ui.navigation.views.PdfViewContainer;
import com.evdarix.lib.pdf.library.ui.navigation.views.PdfViewPager;
import com.evdarix.lib.pdf.library.ui.navigation.views.RailwayListener;
import com.evdarix.lib.pdf.library.utils.ParcelBooleans;
import com.evdarix.lib.pdf.library.utils.PDFLog;
import com.evdarix.lib.pdf.library.utils.SecurityGuard;
import com.evdarix.lib.pdf.ui.ActivityHelper;
import com.evdarix.lib.systemuihelper.SystemUiHelper;

import java.util.HashSet;

/**
 * Listens for pager changes, clicks, railway item clicks, railway drag and animation callbacks
 * from the view container, and system UI visibility changes.
 */
public final class PdfReaderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RailwayItemClickListener, RailwayListener, SystemUiHelper.OnVisibilityChangeListener {

	public static final String ARTICLES_CONTENT_TAG = "ARTICLES_CONTENT_TAG";
	public static final String ARTICLES_MENU_TAG = "ARTICLES_MENU_TAG";
	/**
	 * Set when onPrepareArticleProgress shows the long-press state, and cleared on a page change
	 * or when a scroll passes DISTANCE_CANCEL.
	 */
	boolean isLongPressDisplayed;

	public final static int ARTICLES_ANIMATION_DURATION = 500;
	private static final String EXTRA_ARTICLES_POSITIONS = "EXTRA_ARTICLES_POSITIONS";
	private static final String EXTRA_POSITION_BASE = "EXTRA_POSITION_BASE";
	private static final String SAMPLE_PACKAGE_NAME = "com.example.reader.sample";

	// RAILWAY CONSTANT
	public final static int RAILWAY_ANIMATION_DURATION = 350;
	/**
	 * Milliseconds passed to uiHelper.delayHide after each system UI visibility change in
	 * immersive mode.
	 */
	private static final long HIDE_DELAY = 3000L;

	private static final float ALPHA_HIDE = 0f;

	/**
	 * First page index of the selected spread; it is the value written to shared preferences.
	 */
	private int currentPagePosition = 0;

	private Handler mHandler;
	private DisplayMetrics metrics;
	String TAG_TOOLBAR = "TAG_TOOLBAR";
	PdfToolbarFragment toolbarFragment;
	PdfToolbarFragment toolbarFragmentInternal;
	// TOOLBAR
	private LinearLayout toolbarContainer;

	// RAILWAY fields
	private RecyclerView mRailwayRecyclerView;
	private PdfRailwayAdapter mRailwayAdapter;

	private Interpolator railWayInterpolator;
	private LinearLayout railwayContainer;

	private View mDividerView;
	private PdfRailwayView mRailwayStickyView;

	private int railWayHeight;
	private int railwayTranslation;
	private int actionBarSize;
	private int railwayAnimationDuration;

	/**
	 * Reader configuration from the intent; the position key, railway colour and immersive flag
	 * all read from it.
	 */
	public PdfReaderConfig tiledBundle;

	private ActivityHelper mActivityHelper;
	private SystemUiHelper uiHelper;

	ReaderPagerAdapter pdfReaderAdapter;
	PdfViewPager mViewPager;

	private ImageView mRailWayOpenButton;
	private LinearLayoutManager mRailwayLayoutManager;
	private PdfViewContainer pdfViewContainer;
	private ViewGroup articleContentContainer;
	private LinearLayout articleListContainer;
	private int articlesMenuWidth;
	/**
	 * Snapshot of only the support-fragment state, taken in initializeCache; onSaveInstanceState
	 * uses it in place of the live superclass state.
	 */
	private Bundle savedBundle;
	/**
	 * True only when there is no saved state; onWindowFocusChanged uses it once to refresh the
	 * first visible page.
	 */
	private boolean firstStart;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor sharedPrefsEditor;
	private boolean isVisible;
	private boolean isToolbarVisible;
	/**
	 * Converts between page indices and pager spread indices, based on orientation and whether the
	 * first page stands alone.
	 */
	private PageSpreadLayout mCountHelper;
	public ResultReceiver shareResult;
	/**
	 * Pager item that setData applies when the adapter is built after onCreate; setData resets it
	 * to 0 afterwards.
	 */
	private int startPositionToSet = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Pdf_Toolbar_Theme);
		super.onCreate(savedInstanceState);

		// When the guard requires it, the security activity is started by class name and this
		// activity finishes; a missing class is only logged, and the activity still finishes.
		if (SecurityGuard.isRequired("security")) {
			try {
				startActivity(new Intent(getApplicationContext(),
						Class.forName("com.evdarix.pdf.core.security.PdfSecurityActivity")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		} else {

			// Read before the package check because getPositionExtraKey, createRailWay and
			// onWindowFocusChanged all use it.
			tiledBundle = (PdfReaderConfig) getIntent().getParcelableExtra("EXTRA_TILED_BUNDLE");
            if (TextUtils.isEmpty("com.example.news.android")) {
                LicenceInvalidDialog.showDialog(this);
            } else {
                String packageName = getIntent().getStringExtra("EXTRA_TILED_PACKAGE_NAME");
                // The rest of setup runs only when the package extra matches one of the two
                // accepted names; otherwise the dialog is shown and most fields stay null, which
                // is why lifecycle methods test mActivityHelper, mViewPager or pdfViewContainer
                // first.
                if (!TextUtils.equals(packageName, "com.example.news.android") && !TextUtils.equals(packageName, SAMPLE_PACKAGE_NAME)) {
                    LicenceInvalidDialog.showDialog(this);
                }
	            else {
                mActivityHelper = new ActivityHelper();
                mActivityHelper.onCreate(this, savedInstanceState);
                ResourceCache.getInstance().setContext(getApplicationContext());
                setContentView(R.layout.pdf_reader_activity);
                mHandler = new Handler();

                isZoomed = false;

                firstStart = savedInstanceState == null;

                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The editor is kept so onPageSelected can commit the position on every page
                // change.
                sharedPrefsEditor = sharedPrefs.edit();

                shareResult = (ResultReceiver) getIntent().getParcelableExtra("EXTRA_TILED_SHARE_RESULT");

                this.checkPermissions();

                getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Must run before the data check below, because it fills dataCache from the
                // retained fragment or starts the load when nothing was retained.
                this.initializeCache();

                ImageLoadQueue.getInstance().init(this);

                railWayHeight = getResources().getDimensionPixelSize(R.dimen.pdf_railway_height);
                articlesMenuWidth = getResources().getDimensionPixelSize(R.dimen.pdf_articles_menu_width);
                railWayInterpolator = new DecelerateInterpolator();
                // Orientation decides how pages pair into spreads and which conversion
                // onSaveInstanceState applies.
                isLandscape = ParcelBooleans.isLandscape(getApplicationContext());
                mCountHelper = new PageSpreadLayout(isLandscape, true);

	            articleListContainer = (LinearLayout) findViewById(R.id.pdf_articles_container_list);
                articleContentContainer = (ViewGroup) findViewById(R.id.pdf_articles_container_main);
                toolbarContainer = (LinearLayout) findViewById(R.id.pdf_tiled_toolbar_container);
                toolbarFragment = new PdfToolbarFragment();
                toolbarFragmentInternal = new PdfToolbarFragment();
                // Posted so the toolbar is attached after onCreate returns; isToolbarVisible stays
                // false until a single tap toggles it.
                mHandler.post(toolbarRunnable);
                isToolbarVisible = false;
                mDividerView = findViewById(R.id.pdf_tiled_toolbar_divider);
                mViewPager = (PdfViewPager) findViewById(R.id.pdf_tiled_viewpager);
                // This limit also bounds the zoom check in onPageSelected.
                mViewPager.setOffscreenPageLimit(2);
                pdfViewContainer = (PdfViewContainer) findViewById(R.id.pdf_tiled_container);
                createViewContainer();
                mRailwayRecyclerView = (RecyclerView) findViewById(R.id.pdf_tiled_railway);
                mRailWayOpenButton = (ImageView) findViewById(R.id.pdf_railway_open_button);
                mRailWayOpenButton.setOnClickListener(this);
                mRailWayOpenButton.setVisibility(View.INVISIBLE);
                createRailWay();

                // Non-null only when the retained fragment kept a loaded entry, as after a
                // rotation; otherwise setData runs later through setDataCache.
                if (dataCache != null) {
                    setData();
                }

                int previousPosition = 0;
                mViewPager.setOnPageChangeListener(this);
                if (savedInstanceState == null) {
                    // A fresh start converts the stored page index to a spread index; the start
                    // position is deferred only when setData has not built the adapter yet.
                    previousPosition = mCountHelper.toSpreadIndex(sharedPrefs.getInt(getPositionExtraKey(), 0));
                    if (pdfReaderAdapter == null) {
                        startPositionToSet = previousPosition;
                    }
                } else {
                    //Get extras extra from fragment state
                    previousPosition = getCurrentPosition(savedInstanceState);
                    if (pdfReaderAdapter == null) {
                        startPositionToSet = previousPosition;
                    }
                }

                // Set the current position and restore article position
                mViewPager.setCurrentItem(previousPosition);

                // -1 means no article panel was open; showing it is posted so it runs after the
                // pager has been set up.
                final int articlePosition = getArticlePosition(savedInstanceState);
                if (articlePosition >= 0) {
                    mHandler.post(new ShowArticlesRunnable(this, articlePosition));
                }
                PDFLog.i("LIFECYCLE_TAG", "activity position restored=" + previousPosition);
            }
		    }
	    }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // In immersive mode, regaining focus while the bars are not visible hides them again.
        if (tiledBundle.isImmersive && hasFocus && !isVisible && uiHelper != null) {
            uiHelper.hide();
        }

        // Runs once per fresh start. Any Throwable from the refresh is swallowed, so a page that
        // is not yet ready cannot crash the activity.
        if (hasFocus && firstStart) {
            firstStart = false;

            try {
                if (pdfReaderAdapter != null) {
                    final PdfReaderFragment currentFragment = pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem());
                    if (currentFragment != null && currentFragment.isVisible()) {
                        currentFragment.refresh();
                    }
                }
            } catch (Throwable ignored) {

            }
        }
    }

    private void createRailWay() {
        mRailwayStickyView = (PdfRailwayView) findViewById(R.id.pdf_railway_item);
        mRailwayStickyView.setHighlighted(true, false);
        mRailwayStickyView.setOnClickListener(this);

        railwayContainer = (LinearLayout) findViewById(R.id.pdf_tiled_railway_container);
        railwayContainer.setBackgroundColor(tiledBundle.railwayColorBackground);

        railwayAnimationDuration = RAILWAY_ANIMATION_DURATION;
        // The railway starts transparent, a quarter of its height above its open position, shifted
        // down by the action bar. For a height of 200 and an action bar of 56, that is -50 + 56 =
        // 6.
        railwayTranslation = railWayHeight / 4;
        actionBarSize = ParcelBooleans.getActionBarSize(this);

        railwayContainer.setTranslationY(-railwayTranslation + actionBarSize);
        railwayContainer.setAlpha(ALPHA_HIDE);

        mRailwayRecyclerView.setHasFixedSize(true);
        mRailwayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRailwayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRailwayRecyclerView.setLayoutManager(mRailwayLayoutManager);

        if (tiledBundle.isImmersive) {
            // The helper's two level arguments depend only on whether the device runs KitKat or
            // higher.
            boolean kitkatOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            final int flag1 = kitkatOrHigher ? 3 : 0;
            final int flag2 = kitkatOrHigher ? 2 : 1;
            uiHelper = new SystemUiHelper(this, flag1,
                    flag2, this);
            uiHelper.hide();
        }
    }

    private void createViewContainer() {
        pdfViewContainer.setDistance(railWayHeight);
    }

    @Override protected void onResume() {
        super.onResume();
        if (mActivityHelper != null) {
            mActivityHelper.onResume(this);
        }
        if (pdfViewContainer != null) {
            // The listener is set only while resumed and cleared in onPause, so railway callbacks
            // do not reach a paused activity.
            pdfViewContainer.setPdfListener(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (mActivityHelper != null) {
            mActivityHelper.onPause(this);
        }
        if (pdfViewContainer != null) {
            pdfViewContainer.setPdfListener(null);
        }
    }

    private Runnable toolbarRunnable = new ToolbarAttachRunnable(this);

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clear the de-queue and de-queue task downloading (the queue is set up with the threads)
        if (workerThreadArray != null) {
            // The queue is cancelled only if initializeCache created or reused the worker threads.
            ImageLoadQueue.getInstance().cancel();
        }
        // Clear the de-queue and release Image in cache

        ResourceCache.getInstance().clear();
        if (mHandler != null) {
            // Drops pending toolbar, long-tap and article runnables so none runs after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mActivityHelper != null) {
            mActivityHelper.onDestroy(this);
        }
        ImageLoader.cancelImageLoads(this);
        cancelReleaseTask();
        // Release pdfViewContainer
        if (pdfViewContainer != null) {
            pdfViewContainer.release();
        }
    }

    // ///////////////////////////////////////////////////////////////////
    //
    // RETAIN FRAGMENTS
    //
    // ///////////////////////////////////////////////////////////////////

    private void initThread(CacheRetainFragment mCacheRetainFragment, WorkerThreadType threadType) {
        // Each thread sits at its type's ordinal, which lets getWorkerThread index the array by
        // type; the slot is mirrored into the retained fragment.
        final int order = threadType.ordinal();
        workerThreadArray[order] = new WorkerThread(threadType.label);
        workerThreadArray[order].startHandler();
        mCacheRetainFragment.threads[order] = workerThreadArray[order];
    }

    private void initThreadsInternal(CacheRetainFragment mCacheRetainFragment, WorkerThreadType[] worktype) {
        // The array is sized to the given types; since initThreads passes values(), every ordinal
        // fits.
        workerThreadArray = new WorkerThread[worktype.length];
        mCacheRetainFragment.threads = workerThreadArray;
        for (WorkerThreadType threadType : worktype) {
            initThread(mCacheRetainFragment, threadType);
        }
    }

    public WorkerThread getWorkerThread(WorkerThreadType threadType) {
        return workerThreadArray[threadType.ordinal()];
    }

    // Reuse the retained worker threads, creating them when none were kept
    private void initThreads(CacheRetainFragment mCacheRetainFragment) {
        // Threads kept by the retained fragment are reused, so a rotation does not start new ones.
        workerThreadArray = mCacheRetainFragment.threads;
        if (workerThreadArray == null) {
            initThreadsInternal(mCacheRetainFragment, WorkerThreadType.values());
        }
    }

    private CacheRetainFragment initializeCache() {
        metrics = getResources().getDisplayMetrics();

        // The retained fragment outlives configuration changes, so each cache below is built only
        // when its slot is still empty.
        CacheRetainFragment mCacheRetainFragment = CacheRetainFragment.getInstance(getSupportFragmentManager());
        saveBundleRetainFragment();

        mPdfBitmapLoader = mCacheRetainFragment.imageManager;
        if (mPdfBitmapLoader == null) {
            mPdfBitmapLoader = new PdfImageSource(this);
            mCacheRetainFragment.imageManager = mPdfBitmapLoader;
        }

        dataCache = mCacheRetainFragment.info;

        if (dataCache == null) {
            // With no retained entry, the background load starts here; its entry comes back
            // through setDataCache.
            executeReleaseTask();
        }

        mMemoryCache = mCacheRetainFragment.imageCache;
        mBitmapTulleSize = mCacheRetainFragment.retainCounter;
        if (mMemoryCache == null) {
            mMemoryCache = new BitmapCache(getApplicationContext());
            // Tile size depends on density and tablet status. The byte size of one tile is side ×
            // side × bytes per pixel; for example, a 256-pixel tile at 4 bytes gives 262144.
            mBitmapTulleSize = PdfImageSource.scaledTileSize(metrics.density, ParcelBooleans.isTablet(getApplicationContext()));

            //the number of bytes required to store an individual pixel
            int pixelSize = ParcelBooleans.getBytesPerPixel(ImageConfig.getBitmapConfig());
            //the size in bytes of the bitmap
            int bitmapSize = (mBitmapTulleSize * mBitmapTulleSize) * pixelSize;
            mMemoryCache.setPixelCount(bitmapSize);
            mCacheRetainFragment.imageCache = mMemoryCache;
            mCacheRetainFragment.retainCounter = mBitmapTulleSize;
        }
        mSourceCache = mCacheRetainFragment.imageSource;
        if (mSourceCache == null) {
            mSourceCache = new ImageSourceCache();
            mCacheRetainFragment.imageSource = mSourceCache;
        }
        initThreads(mCacheRetainFragment);

        return mCacheRetainFragment;
    }

    public void cleanRenderer() {
        //reset Loader stack
        for (WorkerThread t : workerThreadArray) {
            t.removeAllCallbacks();
        }
    }

    // Keep only the saved fragments state
    private void saveBundleRetainFragment() {
        // Collects the superclass state into a scratch bundle and removes every key except the
        // support-fragment state.
        savedBundle = new Bundle();
        super.onSaveInstanceState(savedBundle);
        HashSet<String> keys = new HashSet<>(savedBundle.keySet());
        for (String key : keys) {
            if (!TextUtils.equals("android:support:fragments", key)) {
                savedBundle.remove(key);
            }
        }
    }

	@Override public void onSaveInstanceState(Bundle outState) {
		// Setup did not run (licence refused): only the platform's own state is saved.
		if (mViewPager == null) {
			super.onSaveInstanceState(outState);
			return;
		}
		// The outgoing state is replaced by the creation-time fragment snapshot plus the position
		// and the open article index.
		outState.clear();
		outState.putAll(savedBundle);
		final int position = isLandscape ? getPositionFromLandscape() : getPositionFromPortrait();
		PDFLog.i("LIFECYCLE_TAG", "activity position saved=" + position);
		outState.putInt(getPositionExtraKey(), position);

		final ArticlesFragment articleContentFragment = (ArticlesFragment) getSupportFragmentManager()
				.findFragmentByTag(ARTICLES_CONTENT_TAG);
		if (articleContentFragment != null) {
			outState.putInt(EXTRA_ARTICLES_POSITIONS, articleContentFragment.getCurrentPosition());
		}
	}

    public int getPositionFromPortrait() {
        // Converts a landscape spread to a portrait page for use after rotation. For example, item
        // 5 gives ceil(2.5) = 3.
        return (int)Math.ceil(mViewPager.getCurrentItem() / 2.0);
    }

    public int getPositionFromLandscape() {
        // Converts a portrait page to a landscape spread for use after rotation. For example, item
        // 3 gives 5, and item 0 gives max(0, -1) = 0.
        return Math.max(0, mViewPager.getCurrentItem() * 2 - 1);
    }

	public int getCurrentPosition(final Bundle savedInstanceState) {
		return savedInstanceState != null ? savedInstanceState.getInt(getPositionExtraKey(), 0) : 0;
	}

	public String getPositionExtraKey() {
		// One key per source file, so each document keeps its own position in preferences and in
		// instance state.
		return EXTRA_POSITION_BASE + tiledBundle.pathSrcFile;
	}

	public int getArticlePosition(Bundle savedInstanceState) {
		// Returns -1 when no article panel was saved.
		return savedInstanceState != null ? savedInstanceState.getInt(EXTRA_ARTICLES_POSITIONS, -1) : -1;
	}

    private boolean isZoomed = false;
    private int zoomPosition = 0;

    /**
     * Records the zoom state and the pager item before a railway jump, so onPageSelected can
     * reopen the railway.
     */
    private void updateZoomValue() {
        final PdfReaderFragment currentFragment = getCurrentFragment();
        if(currentFragment != null) {
            isZoomed = currentFragment.isZoomedIn();
            zoomPosition = mViewPager.getCurrentItem();
        }
    }

    @Override public void onRailwayItemClicked(int positionClicked, boolean isDoublePage) {
        if (mViewPager != null) {
            updateZoomValue();
            // In portrait, a double-page railway item selects the second entry of the page
            // indices. Positions are shifted by one because the sticky view stands for index 0, so
            // its -1 maps to page 0.
            int indexPageIdx = (isDoublePage && !isLandscape) ? 1 : 0;
            final int indexClicked = mCountHelper.getPageIndicesIfNotDouble(positionClicked + 1)[indexPageIdx];
            mViewPager.setCurrentItem(indexClicked);
        }
    }

    @Override public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.pdf_railway_item) {
            // The sticky view represents the first page: -1 becomes page 0, and the list scrolls
            // back to its start.
            onRailwayItemClicked(-1, false);
            this.mRailwayRecyclerView.smoothScrollToPosition(0);
        } else if (id == mRailWayOpenButton.getId()) {
            this.pdfViewContainer.updateRailway(true);
        } else {
            // Any other clicked view acts as a back press.
            onBackPressed();
        }
	}

    @Override public void onRailwayScroll(float ratio) {
        setRailWayTranslationY(ratio, true);
    }

    @Override public void onRailwayAnimation(float ratio) {
        setRailWayTranslationY(ratio, false);
    }

    private void updateToolbar() {
        // The top toolbar is removed once the railway is fully opaque, so the two are never shown
        // together.
        if (isToolbarVisible && railwayContainer.getAlpha() == 1f && !toolbarFragment.isDetached()) {
            hideTopToolbar(false);
            isToolbarVisible = false;
        }
    }

    private void hideTopToolbar(boolean hasAnimation) {
        // Detaching keeps the fragment in the manager, so onSingleTap can attach it again.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().detach(toolbarFragment);
        if (hasAnimation) {
            transaction.setCustomAnimations(0, R.anim.pdf_alpha_go_hidden);
        }
        transaction.commit();
    }

    @Override public void onRailwayEnded() {
        // Called when an animation ends. Pager touch comes back, but touch on its children only
        // when the railway ended closed.
        this.pdfViewContainer.railwayAnimating = false;
        this.mViewPager.setTouchEnabled(true);
        this.mViewPager.setTouchOnChildrenEnabled(this.isRailwayClosed());
        updateToolbar();
    }

    private void setViewTranslationY(View v, boolean immediate, float value) {
        if (immediate) {
            // During a drag the view gets a hardware layer and pager touch is turned off until
            // onRailwayEnded; an animated move uses withLayer instead and reports its end through
            // the runnable.
            if (v.getLayerType() == View.LAYER_TYPE_NONE) {
                this.mViewPager.setTouchEnabled(false);
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            v.setTranslationY(value);
        } else {
            v.setLayerType(View.LAYER_TYPE_NONE, null);
            v.animate()
                    .setInterpolator(railWayInterpolator)
                    .setDuration(railwayAnimationDuration)
                    .translationY(value)
                    .withLayer()
                    .withEndAction(new RailwayEndRunnable(this));
        }
    }

    private void updateRailwayPosition(int positionPage) {
        // Page 0 is shown by the sticky view, so the adapter selection is cleared; other pages
        // select the rounded-up spread index, and the list scrolls to the entry before it, never
        // below 0.
        int lastPageClickedIndex = mCountHelper.toSpreadIndexRoundUp(positionPage);
        mRailwayStickyView.setHighlighted(positionPage == 0, true);

        if (positionPage == 0) {
            mRailwayAdapter.setSelectedPosition(-1);
        } else {
            mRailwayAdapter.setSelectedPosition(lastPageClickedIndex);
        }
        mRailwayAdapter.notifyDataSetChanged();
        lastPageClickedIndex = lastPageClickedIndex - 1;
        if (positionPage != 0) {
            mRailwayRecyclerView.smoothScrollToPosition(Math.max(0, lastPageClickedIndex));
        }
    }

    public boolean isRailWayMoving() {
        return !isRailwayClosed() && !isRailwayOpen();
    }

    public boolean isRailwayClosed() {
        // Open and closed are read from the railway's alpha; any value between 0 and 1 counts as
        // moving.
        return this.railwayContainer.getAlpha() == 0f;
    }

    public boolean isRailwayOpen() {
        return this.railwayContainer.getAlpha() == 1f;
    }

    final void setRailWayTranslationY(float ratio, boolean immediate) {
        // The open button accepts clicks only while the ratio is exactly 0.
        if (ratio != 0) {
            mRailWayOpenButton.setOnClickListener(null);
        } else {
            mRailWayOpenButton.setOnClickListener(this);
        }
        // Nothing moves unless the current fragment exists. The pager shifts by (actionBar +
        // railHeight - yStart) × ratio: with 56, 200 and a yStart of 100, that is 156 when open
        // and 78 at 0.5. The railway moves from -railwayTranslation at 0 to actionBarSize at 1.
        if (pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem()) != null) {
            if (mViewPager != null) {
                float yStart = pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem()).getYStart();
                float translation = (actionBarSize + railWayHeight - yStart) * ratio;
                this.setViewTranslationY(mViewPager, immediate, translation);
                this.setViewTranslationY(mRailWayOpenButton, immediate, translation);
                this.setViewAlpha(mRailWayOpenButton, immediate, 1.0f - ratio);

            }

            this.setViewAlpha(railwayContainer, immediate, ratio);
            this.setViewTranslationY(railwayContainer, immediate, (railwayTranslation * (ratio - 1) + (actionBarSize * ratio)));
        }
        if (mDividerView != null) {
            // The divider shows only when the floor of the ratio is non-zero, which means fully
            // open for ratios up to 1.
            int ratioFloor = (int) Math.floor(ratio);
            mDividerView.setVisibility(ratioFloor == 0 ? View.GONE : View.VISIBLE);
        }

        if(toolbarFragmentInternal != null) {
            setToolbarVisibility(toolbarContainer, immediate, ratio);
        }


    }

    private void setToolbarVisibility(View v, boolean immediate, float value) {
        if (immediate) {
            // During a drag, a ratio of 0 hides the container and its toolbar, and a ratio of 1
            // may drop the top toolbar. The alpha is set to 1 - ratio, so a ratio of 0.25 gives
            // 0.75.
            if (value == 0) {
                v.setVisibility(View.GONE);
                this.toolbarFragmentInternal.getToolbar().setVisibility(View.GONE);
            } else if (value == 1) {
                updateToolbar();
            }
        }
        if (value != 0 && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            this.toolbarFragmentInternal.getToolbar().setVisibility(View.VISIBLE);
        }
        setViewAlpha(v, immediate, 1.0f - value);
    }

    private void setViewAlpha(View v, boolean immediate, float alpha) {
        // Same layer handling as setViewTranslationY, but for alpha; its end action uses
        // RailwayEndedRunnable.
        if (immediate) {
            if (v.getLayerType() == View.LAYER_TYPE_NONE) {
                this.mViewPager.setTouchEnabled(false);
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            v.setAlpha(alpha);
        } else {
            v.setLayerType(View.LAYER_TYPE_NONE, null);
            v.animate()
                    .setInterpolator(railWayInterpolator)
                    .setDuration(railwayAnimationDuration)
                    .alpha(alpha)
                    .withLayer()
                    .withEndAction(new RailwayEndedRunnable(this));
        }
    }

    public PdfReaderFragment getCurrentFragment() {
        return pdfReaderAdapter != null ? pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem()) : null;
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

	public void checkYStart() {
		if (isZoomed) {
			isZoomed = false;
			setRailWayTranslationY(1f, false);
		}
	}

	@Override public void onPageSelected(int positionPage) {
		updateRailwayPosition(positionPage);

        // After a railway jump made while zoomed, the railway reopens if the new page lies within
        // the offscreen limit of the zoomed one. For example, with a zoom position of 4 and a
        // limit of 2, page 6 reopens it and page 7 does not.
        if(isZoomed && Math.abs(zoomPosition - positionPage) <= mViewPager.getOffscreenPageLimit()) {
            isZoomed = false;
            setRailWayTranslationY(1f, false);
        }

        isTileMoving = false;
        isLongPressDisplayed = false;
        onPrepareSingleTap();
        // The first page of the selected spread is stored and committed at once, so the position
        // persists even if the process dies.
        final int[] pageIndices = mCountHelper.getPageIndicesIfDouble(positionPage);
        currentPagePosition = pageIndices[0];
        this.sharedPrefsEditor.putInt(getPositionExtraKey(), currentPagePosition).commit();
	}

	public int getCurrentPagePosition() {
		return currentPagePosition;
	}

	@Override public void onPageScrollStateChanged(int stateScroll) {
		// isViewPagerMoving stops onTileMoving from marking a swipe as tile movement.
		final boolean canScroll = stateScroll != PdfViewPager.SCROLL_STATE_IDLE;
        pdfViewContainer.setViewPagerIdle(!canScroll);
        isViewPagerMoving = canScroll;
    }

    private static final double DISTANCE_CANCEL = 30.0;

    float lastXLongTap;
    float lastYLongTap;
    private static final long DELAY_LONG_TAP = 300;
    private Runnable longTapRunnable = new LongPressRunnable(this);

    private boolean isViewPagerMoving;
    private boolean canDispatchSingleTap;
    private boolean isImpair;
    private boolean isTileMoving;
    private boolean isLandscape;
    public ImageSourceCache mSourceCache;
    public BitmapCache mMemoryCache;
    public PdfImageSource mPdfBitmapLoader;

    public CacheEntry dataCache;
    public WorkerThread[] workerThreadArray;
    public int mBitmapTulleSize;
    public BookLoadTask releaseTask;

    @Override public void onScroll(double distance) {
        // A long-press preview is cancelled only after a scroll longer than 30.
        if (isLongPressDisplayed && distance > DISTANCE_CANCEL) {
            isLongPressDisplayed = false;
            PdfReaderFragment pdfReaderFragment = pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (pdfReaderFragment != null && pdfReaderFragment.isVisible()) {
                pdfReaderFragment.applyViewState(false, true);
            }
        }
    }
    private void checkPermissions() {
        // Check external storage permission
        ParcelBooleans.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ParcelBooleans.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override public void onVisibilityChange(boolean visible) {
        isVisible = visible;
        // Each visibility change restarts the delayed hide.
        uiHelper.delayHide(HIDE_DELAY);
    }
    private void executeReleaseTask() {
        releaseTask = new BookLoadTask(this);
        CacheEntry fileCach = new CacheEntry();
        fileCach.basePath = tiledBundle.pathSrcFile;
        String filename = tiledBundle.app;
        // When the config lacks a file name or cache directory, Foundation derives one from a
        // random number string.
        fileCach.fileName = filename != null ? filename : Foundation.toApp(Math.random() + "");
        fileCach.cacheDir = tiledBundle.usr != null ? tiledBundle.usr : Foundation.toUsr(Math.random() + "");
            releaseTask.execute(fileCach);
    }

    private void cancelReleaseTask() {
        // Only a task that has not finished is cancelled, with interruption allowed.
        if (releaseTask != null && releaseTask.getStatus() != AsyncTask.Status.FINISHED) {
            releaseTask.cancel(true);
        }
    }

    public void onTiledPreviewAvailable() {
        // The open button starts invisible in onCreate and appears the first time a preview is
        // reported.
        if (mRailWayOpenButton.getVisibility() == View.INVISIBLE) {
            mRailWayOpenButton.setVisibility(View.VISIBLE);
        }
    }

    public void setData() {
        // An odd page count tells the spread helper that the first page stands alone.
        isImpair = dataCache.pageCount % 2 != 0;
        mCountHelper.setTotalPages(dataCache.material.getAllPages().length);
        mCountHelper.setSingleFirstPage(isImpair);
        setDataToolbar();
        setDataContent();
        setDataRailway();
        // Applies a start position deferred from onCreate, then resets it so later calls start at
        // 0.
        mViewPager.setCurrentItem(startPositionToSet);
        startPositionToSet = 0;
    }

    private void setDataToolbar() {
        toolbarFragment.setPageData(dataCache);
        toolbarFragmentInternal.setPageData(dataCache);
    }

    public void setDataCache(CacheEntry entry) {
        CacheRetainFragment mCacheRetainFragment = CacheRetainFragment.getInstance(getSupportFragmentManager());
        // Storing the entry in the retained fragment lets a recreated activity skip the load and
        // call setData directly.
        mCacheRetainFragment.info = entry;
        dataCache = entry;
        setData();

    }

    public void setDataContent() {
        pdfReaderAdapter = new ReaderPagerAdapter(getSupportFragmentManager(), dataCache, isLandscape, isImpair);
        mViewPager.setAdapter(pdfReaderAdapter);
        pdfViewContainer.setLoading(false);
    }

    private void setDataRailway() {
        Page page = dataCache.material.getPage(0);
        if (page != null) {
            mRailwayAdapter = new PdfRailwayAdapter(dataCache, page, mCountHelper);
            mRailwayAdapter.setListener(this);
            mRailwayRecyclerView.setAdapter(mRailwayAdapter);
            // The sticky view takes page 0's width-to-height ratio and loads that page's
            // thumbnail.
            double ratio = page.getWidth() / page.getHeight();
            mRailwayStickyView.setRatio(ratio);
            RailwayImages.load(this, mRailwayStickyView, dataCache, new int[] { 0 });
        }
    }

    public boolean hasArticleListContainer() {
        return articleListContainer != null;
    }

    /**
     * Checks the spread's pages in order and opens the first article found; page numbers passed to
     * the summary are one-based.
     */
    private boolean showArticlesInternal(int positionPage) {
        boolean hasArticle = false;

        final int[] pageNumbers = mCountHelper.getPageIndicesIfDouble(positionPage);
        for (int pageIndex : pageNumbers) {
            final Integer articleIndex = dataCache.summary.getArticleIndexForPage(pageIndex + 1);
            if (articleIndex != null) {
                showArticles(articleIndex, true);

                hasArticle = true;
                break;
            }
        }
        return hasArticle;
    }

    public void showArticles() {
        // Searches forward from the current spread to the last one, then backward to the first;
        // when nothing is found, the current spread is checked twice.
        boolean hasArticle = false;
        //Try to open fragment for next page
        for (int positionPage = mViewPager.getCurrentItem(); positionPage < pdfReaderAdapter.getCount(); positionPage++) {
            hasArticle = showArticlesInternal(positionPage);
            if (hasArticle) {
                break;
            }
        }

        //Try to open fragment for previous page
        for (int positionPage = mViewPager.getCurrentItem(); positionPage >= 0 && !hasArticle; positionPage--) {
            hasArticle = showArticlesInternal(positionPage);
        }
    }

    public boolean showArticles(int i) {
        // The argument indexes the pages of the current spread, with 0 as its first page; the
        // method returns false when that page has no article.
        final Integer articleIndex = getArticleIndex(i);
        if (articleIndex != null) {
            showArticles(articleIndex, true);
            return true;
        } else {
            return false;
        }
    }


	public void showArticles(int articleIndex, boolean resize) {
		// Hide Top Toolbar
		hideTopToolbar(false);

		ArticlesNavigator.showArticlesContent(this, articleIndex, resize);
        if (hasArticleListContainer()) {
            ArticlesNavigator.showArticlesMenu(this, true, articleIndex, resize);
        }
	}

    @Override protected void onStop() {
        super.onStop();
        if (mActivityHelper != null) {
            mActivityHelper.onStop(this);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        if (mActivityHelper != null) {
            mActivityHelper.onStart(this);
        }
    }

    /**
     * Animates the content container's left margin to the given width; the listener receives the
     * animation events.
     */
    private void resizeArticleMenu(int width) {
        MarginAnimation animation = new MarginAnimation(articleContentContainer, width);
        animation.setDuration(ARTICLES_ANIMATION_DURATION);
        animation.setAnimationListener(new ArticleAnimationListener(this));
        articleContentContainer.startAnimation(animation);
	}

    /**
     * Sets the margin to the menu width with no animation.
     */
    private void resetArticleContentMarginLeft() {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) articleContentContainer.getLayoutParams();
        p.leftMargin = articlesMenuWidth;
    }

    final int getArticleContentMarginLeft() {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) articleContentContainer.getLayoutParams();
        return p.leftMargin;
    }

    public void onArticleListItemSelected(int index) {
        ArticlesFragment articleFragment = (ArticlesFragment) getSupportFragmentManager()
                .findFragmentByTag(ARTICLES_CONTENT_TAG);
        if (articleFragment != null) {
            articleFragment.setCurrentPosition(index);
        }
    }

	public void onArticleItemSelected(int position) {
		PDFLog.e("DEBUG", "#8 // 2 getArticleIndex=" + dataCache.summary.getStartPage(position));
        // The article's start page is converted to a spread index, and the pager moves only when
        // that index differs from the current item.
        final int articlePage = mCountHelper.toSpreadIndex(dataCache.summary.getStartPage(position));
        if (articlePage != mViewPager.getCurrentItem()) {
            PDFLog.e("DEBUG", "#8 // 3 articlePage=" + articlePage + " currItem=" + mViewPager.getCurrentItem());
            mViewPager.setCurrentItem(articlePage);
        }

        if (hasArticleListContainer()) {
            ArticleListFragment listFragment = (ArticleListFragment) this.getSupportFragmentManager()
                    .findFragmentByTag(ARTICLES_MENU_TAG);
            if (listFragment != null) {
                listFragment.selectPosition(position);
            }
        }
    }

    public void toogleMenuState() {
        // A positive margin means the menu is showing, so it collapses to 0; otherwise it expands
        // to the menu width.
        if (getArticleContentMarginLeft() > 0) {
            resizeArticleMenu(0);
        } else {
            resizeArticleMenu(articlesMenuWidth);
        }
    }

    public void onSingleTap() {
        // The toolbar is toggled only when the railway is closed and no tile movement preceded the
        // tap.
        if (isRailwayClosed() && canDispatchSingleTap) {
            if (isToolbarVisible) {
                hideTopToolbar(true);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.pdf_alpha_go_visible, 0)
                        .attach(toolbarFragment)
                        .commit();
            }
            isToolbarVisible = !isToolbarVisible;
        }
    }

    public void onTileMoving(boolean moving) {
        // Ignored while the pager is swiping.
        if (!isViewPagerMoving) {
            isTileMoving = moving;
        }
    }

    public void onTileScaling() {
        if (isToolbarVisible) {
            hideTopToolbar(true);
            isToolbarVisible = false;
        }
    }



    @Override public void onBackPressed() {
        // Back is handled in this order: a menu fragment shown without a list container, then the
        // article panels, then the railway, then finishing the activity.
        if (!hasArticleListContainer()) {
            Fragment articleListFragment = getSupportFragmentManager().findFragmentByTag(ARTICLES_MENU_TAG);
            if (articleListFragment != null) {
                ArticlesNavigator.removeFragmentWithAnimation(this, articleListFragment, true);
                return;
            }
        }
        Fragment articlesFragment = getSupportFragmentManager().findFragmentByTag(ARTICLES_CONTENT_TAG);
        if (articlesFragment != null) {
            ArticlesNavigator.removeFragment(this, articlesFragment);
            if (hasArticleListContainer()) {
                Fragment articleListFragment = getSupportFragmentManager().findFragmentByTag(ARTICLES_MENU_TAG);
                // A positive margin means the menu is visible, so its removal is animated;
                // otherwise the margin is reset to the menu width without animation.
                boolean animate = getArticleContentMarginLeft() > 0;
                ArticlesNavigator.removeFragmentWithAnimation(this, articleListFragment, animate);
                if (!animate) {
                    resetArticleContentMarginLeft();
                }
            }
        } else {
            // The activity finishes only when the railway is fully closed; otherwise the railway
            // is animated closed.
            if (!isRailwayOpen() && !isRailWayMoving()) {
                super.onBackPressed();
            } else {
                setRailWayTranslationY(0f, false);
            }
        }
    }

    public Integer getArticleIndex(int i) {
        final int pageIndex = mCountHelper.getPageIndicesIfDouble(mViewPager.getCurrentItem())[i];
        return dataCache.summary.getArticleIndexForPage(pageIndex + 1);
    }

	public void onPrepareArticleProgress(MotionEvent event) {
		if (mViewPager != null) {
			PdfReaderFragment currentFragment = pdfReaderAdapter != null
					? pdfReaderAdapter.getFragmentAt(mViewPager.getCurrentItem()) : null;
			if (currentFragment != null
					&& currentFragment.isVisible()
					&& !isRailwayOpen()
					&& event != null) {
				// The page under the first pointer decides the view state: the second argument is
				// true when that page has no article.
				int pageIndex = currentFragment.getPageIndexAt(MotionEventCompat.getX(event, 0));
				currentFragment.onMotionEvent(event);
				currentFragment.applyViewState(true, getArticleIndex(pageIndex) == null);
				isLongPressDisplayed = true;
			}
		}
	}

    public void onPrepareSingleTap() {
        // A tap counts as a single tap only when no tile movement was recorded.
        canDispatchSingleTap = !isTileMoving;
    }

	public void onLongTap(MotionEvent event) {
		if (mViewPager != null && pdfReaderAdapter != null) {
			lastXLongTap = MotionEventCompat.getX(event, 0);
			lastYLongTap = MotionEventCompat.getY(event, 0);
			// The long-press action runs 300 ms later from the stored coordinates; onDestroy
			// removes it if it is still pending.
			mHandler.postDelayed(longTapRunnable, DELAY_LONG_TAP);
		}
	}

	public void onDownEvent() {
		onPrepareSingleTap();
	}

	public void onUpTap(MotionEvent event) {
		if (mViewPager != null && pdfReaderAdapter != null) {
			PdfReaderFragment currentFragment = pdfReaderAdapter
					.getFragmentAt(mViewPager.getCurrentItem());
			if (currentFragment != null && currentFragment.isVisible()) {
				// Releasing the touch resets the current page's view state.
				currentFragment.applyViewState(false, false);
			}
		}
	}

}

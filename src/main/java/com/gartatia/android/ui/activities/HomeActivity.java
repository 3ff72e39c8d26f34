/*
 * Runs the main screen: a navigation drawer whose entries swap content fragments into one
 * container, plus the app's login, subscription, search, purchase and push-registration entry
 * points. Drawer clicks, bus events and deep-link URIs all go through displayFragment or
 * displayCategory into launchFragment, which share mDisplayedFragment as the fragment being shown.
 * Cursor loaders feed the current user, the drawer's category rows and the issue lists used to
 * open a purchase screen. Bus handlers only run between onStart and onStop. The launch intent is
 * re-read on every onResume, and download completions come back through CheckFileAsyncTask into
 * checkEnd.
 */
package com.gartatia.android.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.ParameterMap;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.UrlSchemeUriMatcher;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.adapters.MenuDrawerAdapter;
import com.gartatia.android.adapters.MergeAdapter;
import com.gartatia.android.models.Category;
import com.gartatia.android.models.User;
import com.gartatia.android.models.UserExpiredData;
import com.gartatia.android.models.operation.events.DataReadyEvent;
import com.gartatia.android.models.views.events.FeedArticleClickEvent;
import com.gartatia.android.models.views.events.IssueBuyClickEvent;
import com.gartatia.android.models.views.events.IssueOpenClickEvent;
import com.gartatia.android.models.views.events.MenuCategorySwitchChangedEvent;
import com.gartatia.android.models.views.events.PubAddInDownloadedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.push.GCMPreferencesHelper;
import com.gartatia.android.push.PushGCMUtils;
import com.gartatia.android.push.ServerUtils;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.tasks.CheckFileAsyncTask;
import com.gartatia.android.tasks.SetUserAsExpiredTask;
import com.gartatia.android.tasks.UnzipCompletedDownloadTask;
import com.gartatia.android.ui.adapters.DrawerCategoryAdapter;
import com.gartatia.android.ui.fragments.CatalogFragment;
import com.gartatia.android.ui.fragments.CatalogFragmentTablet;
import com.gartatia.android.ui.fragments.JournalFragment;
import com.gartatia.android.ui.fragments.GartaTia360Fragment;
import com.gartatia.android.ui.fragments.MaBibliothequeFragment;
import com.gartatia.android.ui.fragments.MostReadFragment;
import com.gartatia.android.ui.fragments.MostSharedFragment;
import com.gartatia.android.ui.fragments.RubriqueFragment;
import com.gartatia.android.ui.fragments.SearchFragment;
import com.gartatia.android.ui.fragments.TopVideoFragment;
import com.gartatia.android.ui.fragments.dialogs.CustomDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.IssueChooserDialog;
import com.gartatia.android.ui.fragments.dialogs.LoginDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.PushNotificationDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.SignInDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.SubscribeDialogFragment;
import com.gartatia.android.ui.views.BannerPromoView;
import com.gartatia.android.ui.views.events.AccountClickEvent;
import com.gartatia.android.ui.views.events.CancelSubscriptionEvent;
import com.gartatia.android.ui.views.events.DownloadStatusEvent;
import com.gartatia.android.ui.views.events.DrawerItemClickEvent;
import com.gartatia.android.ui.views.events.SearchEvent;
import com.gartatia.android.utils.DataTimeUtils;
import com.gartatia.android.utils.DownloadPrefUtils;
import com.gartatia.android.utils.IntentUtils;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;
import com.gartatia.android.utils.MediaCache;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderConfig;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfShareResultListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends GenericActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ListView.OnItemClickListener,
		View.OnClickListener,
        LoginDialogFragment.LoginClickedListener,
		SearchView.OnQueryTextListener,
		MenuItemCompat.OnActionExpandListener,
		SearchFragment.SearchQueryListener,
        CheckFileAsyncTask.CheckFileListener,
        PdfShareResultListener {

	/**
	 * Used as the log tag when the device cannot run Play Services.
	 */
	private static final String TAG = HomeActivity.class.getName();

	/**
	 * Result extras read in onActivityResult for article and purchase results; when several are
	 * present only the first in this order is acted on.
	 */
	public static final String EXTRA_EVENT_TYPE = "com.gartatia.android.ui.EXTRA_EVENT_TYPE";
	public static final String EXTRA_SEARCH_QUERY = "com.gartatia.android.ui.EXTRA_SEARCH_QUERY";
	public static final String EXTRA_WEBVIEW = "com.gartatia.android.ui.EXTRA_WEBVIEW";
	/**
	 * Launch extras read by initArgsWithStartIntent; when EXTRA_DOWNLOAD_COMPLETED is true the
	 * notification and URL-scheme extras are not looked at.
	 */
	public static final String EXTRA_DOWNLOAD_COMPLETED = "com.gartatia.live.ui.EXTRA_DOWNLOAD_COMPLETED";
	public static final String EXTRA_DOWNLOAD_MID = "com.gartatia.live.ui.EXTRA_DOWNLOAD_MID";
	public static final String EXTRA_IS_FROM_NOTIFICATION = "com.gartatia.live.ui.EXTRA_IS_FROM_NOTIFICATION";
	public static final String EXTRA_TITLE_NOTIFICATION = "com.gartatia.live.ui.EXTRA_TITLE_NOTIFICATION";
	/**
	 * Combined as "id_" + drawer label and resolved as an "id" resource, so a string entry maps to
	 * the R.id.id_... value stored in mLastIdSelected.
	 */
	private static final String ID_PREFIX = "id_";
	private static final String ID = "id";
	public static final boolean DEBUG_MODE = false;

	/**
	 * The three LoginActivity launches all use LOGIN_REQUEST_CODE, so a RESULT_OK from login,
	 * sign-in or subscribe mode shows the same connected dialog.
	 */
	public static final int LOGIN_REQUEST_CODE = 1;
	public static final int SIGN_IN_REQUEST_CODE = 2;
	public static final int SUBSCRIBE_REQUEST_CODE = 3;
	public static final int ARTICLE_FRAGMENT_REQUEST_CODE = 4;
	public static final int BUY_REQUEST_CODE = 5;

	/**
	 * Extra key that tells LoginActivity its mode: 1 for login, 2 for sign-in, 3 for subscribe.
	 */
	public final static String DIALOG_TAG = "dialog-tag";
	public static final String MENU_DRAWER_POSITION = "com.gartatia.android.ui.activities.HomeActivity.MENU_DRAWER_POSITION";

	/**
	 * Loader ids dispatched in onCreateLoader and onLoadFinished; the focus loaders are started
	 * only from handleUrlScheme.
	 */
	private static final int LOADER_ID_SELECTED_LIST = 1398859473;
	private static final int LOADER_ID_SELECTION_LIST = 1398706008;
	public static final int LOADER_ID_USER_LOGGING = 1405121436;
	public static final int LOADER_ID_FOCUS_ALL = 1411051643;
	public static final int LOADER_ID_FOCUS_LES_ECHOS = 1411051644;
	public static final int LOADER_ID_FOCUS_SERIE_LIMITE = 1411051645;
	public static final int LOADER_ID_FOCUS_ENJEUX = 1411051646;

	/**
	 * Ids compared against getIdApi() on incoming bus events so each handler acts only on its own
	 * events.
	 */
	public static final int ID_API_DRAWER_CLICK = 1402394661;
	public static final int ID_API_BUY_ISSUE = 1397469375;
	public static final int ID_API_SWITCH_CHANGED = 1398862128;

	/**
	 * Dialog management
	 */
	private static boolean mIsPopupDisplayed = false;
	/**
	 * Created in initMenuDrawer; onPostCreate, onConfigurationChanged and onOptionsItemSelected
	 * use it without a null check, so initMenuDrawer must run in onCreate.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set by setTitle and re-applied when the drawer opens or closes.
	 */
	private CharSequence mTitle;

	/**
	 * Drawer management
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Its adapter mixes String menu labels with Cursor rows for categories, so item handling
	 * checks the item type before reading it.
	 */
	private ListView mDrawerList;
	private LinearLayout mDrawerBackground;
	/**
	 * Only created when isTablet() is true; it stays null on phones.
	 */
	private DrawerCategoryAdapter mCategoryAdapter;
	/**
	 * Resource id of the selected drawer entry, -1 before initialisation; saved and restored under
	 * MENU_DRAWER_POSITION.
	 */
	private int mLastIdSelected = -1;
	private Resources mResources;
	private View mFooter;
	/**
	 * True while the drawer lists every visible category with switches (selection list); false
	 * while it lists only selected categories. Loader results for the inactive mode are ignored.
	 */
	private boolean mIsCategoryEdited = false;
	/**
	 * Set when a deep link opens the catalog so the next selected-list load skips re-checking the
	 * drawer item; that load clears it.
	 */
	private boolean mDisplayUrlSchemePopup = false;

	/**
	 * banner management
	 */
	private BannerPromoView mBannerPromoView;

    /**
     * The activity itself, used from the background thread in onLoadFinished and from the category
     * switch handler.
     */
    private Context mContext;
	/**
	 * Fragment management
	 */
	private Fragment mDisplayedFragment;
	/**
	 * Makes the first user-loader result after onStart send one navigation tracking hit, then is
	 * cleared.
	 */
	private boolean comesFromOnStart;
	/**
	 * Set by displayFragment for the account item; launchFragment reads it to open login instead
	 * of a fragment.
	 */
	private boolean mAccountClicked;

	/**
	 * Search management
	 */
	private SearchView mSearchView;
	/**
	 * When true, launchFragment leaves the drawer open once and resets the flag.
	 */
	private boolean mExitMenuSelection;

	//Download completed management
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener;


	//Google Cloud Message
	protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Obtained lazily in registerToPushNotification or in the background task, whichever runs
	 * first.
	 */
	GoogleCloudMessaging mGCM;
	/**
	 * Filled by isRegisteredGCM and then by registerInBackground on success.
	 */
	String mRegId;

	//url scheme
	private int mFocusRank = 0;

	/**
	 * Order matters: the layout must be set before views are looked up, and mResources before
	 * initMenuDrawer reads string arrays. initMenuDrawer shows the first fragment before the saved
	 * drawer id is restored, so the restored id only affects later drawer highlighting.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
        mContext = this;

		mResources = getResources();

		// The service answers through the bus with the same API id that onUserExpired filters on.
		checkUserSubscription();

		initCustomActionBar();

		initMenuDrawer();

		if (savedInstanceState != null) {
			// The id restored here replaces the journal id that initMenuDrawer set on phones.
			mLastIdSelected = savedInstanceState.getInt(MENU_DRAWER_POSITION);
		} else if (mLastIdSelected == -1) {
			mLastIdSelected = R.id.id_drawer_home;
		}

        registerToPushNotification();

        // mIsPopupDisplayed is static, so the sign-in dialog shows at most once per process even
        // if the activity is recreated. It only shows while the use count is 3 or less.
        if (getApplicationUseCount() <= 3 && !mIsPopupDisplayed) {
			showSignInDialog();
			mIsPopupDisplayed = true;
		}

		LoaderManager loaderManager = getSupportLoaderManager();
		if (loaderManager != null) {
			// Restarted on every create; each result sets the app-wide user, then refreshes the
			// options menu and the promo banner.
			loaderManager.restartLoader(LOADER_ID_USER_LOGGING, null, this);
		}
		// Selected categories are only loaded on tablets, the only layout where mCategoryAdapter
		// exists; in edit mode the selection loader is used instead.
		if(isTablet() && loaderManager != null && !mIsCategoryEdited) {
			loaderManager.restartLoader(LOADER_ID_SELECTED_LIST, null, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keeps every @Subscribe handler inactive
		// while the activity is stopped.
		BusinessBus.getInstance().register(this);
		comesFromOnStart = true;

		if (isTablet()) {
			// On tablets a refresh is requested each time the activity starts, subject to the
			// time-out check in refreshData.
			refreshData();
		}

		if (mPrefsListener == null) {
			// Reacts to download-progress keys: -2 is the default for a missing key, and -1 marks
			// a finished download. The ".complete" suffix is stripped to get the media id, e.g.
			// key "123.complete" set to -1 checks "123". The check result comes back through
			// checkEnd.
			mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					long completed = sharedPreferences.getLong(key, -2);
					if (completed == -1) {
						CheckFileAsyncTask checkFile = new CheckFileAsyncTask(HomeActivity.this,
								key.replace(".complete", ""),HomeActivity.this);
						checkFile.execute();
					}
				}
			};

			// The listener is kept in mPrefsListener so onStop can unregister the same instance;
			// onStop nulls it, so each onStart registers a new one.
			DownloadPrefUtils prefsUtils = new DownloadPrefUtils(this);
			prefsUtils.registerListener(mPrefsListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume re-reads the current intent, including one set by onNewIntent.
		Intent currentIntent = getIntent();
        initArgsWithStartIntent(currentIntent);
        // Clearing the URI and the notification flag stops a later resume from replaying the deep
        // link or the notification dialog.
        currentIntent.setData(null);
        currentIntent.putExtra(EXTRA_IS_FROM_NOTIFICATION, false);
        setIntent(currentIntent);
		// A new unzip pass starts only if none is already running, so resuming quickly does not
		// start a second one.
		if (!UnzipCompletedDownloadTask.isRunning()) {
			UnzipCompletedDownloadTask unzipTask = new UnzipCompletedDownloadTask(this);
			unzipTask.execute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BusinessBus.getInstance().unregister(this);

		DownloadPrefUtils prefsUtils = new DownloadPrefUtils(this);
		// Must unregister the same instance that onStart registered, so the field is nulled only
		// afterwards.
		prefsUtils.unregisterListener(mPrefsListener);
		mPrefsListener = null;
	}

	@Override
	protected void onDestroy() {
		// Destroys the loaders by id before the super call; destroying an id that was never
		// started does nothing.
		LoaderManager loaderManager = getSupportLoaderManager();
		loaderManager.destroyLoader(LOADER_ID_SELECTED_LIST);
		loaderManager.destroyLoader(LOADER_ID_SELECTION_LIST);
		loaderManager.destroyLoader(LOADER_ID_USER_LOGGING);
		loaderManager.destroyLoader(LOADER_ID_FOCUS_ALL);
		loaderManager.destroyLoader(LOADER_ID_FOCUS_LES_ECHOS);
		loaderManager.destroyLoader(LOADER_ID_FOCUS_ENJEUX);
		super.onDestroy();
	}
    /**
     * Keeps the new intent for the next onResume.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        // The new intent replaces the current one so the following onResume handles it.
        setIntent(newIntent);
    }

    private void checkUserSubscription() {
		// Uses the same API id that onUserExpired waits for on the bus.
		Intent intent = new Intent(this.getApplicationContext(), GartaTiaJournalService.class);
		intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 406141656);
		startService(intent);
	}

	/**
	 * method to initialize the custom actionBar
	 */
	private void initCustomActionBar() {
		// Inflates the custom title layout holding the simple_news_title TextView and title_image
		// ImageView that changeTitle updates.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_custom_action_bar, (ViewGroup) getSupportActionBar().getCustomView());
		getSupportActionBar().setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Method to change title in action bar
	 */
	public void changeTitle(String text, int idResource) {
		// A null or empty text hides the TextView and an idResource of 0 hides the image, so both
		// can be hidden at once.
		View view = getSupportActionBar().getCustomView();
		TextView t = (TextView) view.findViewById(R.id.simple_news_title);
		ImageView i = (ImageView) view.findViewById(R.id.title_image);

		if (text != null && !text.isEmpty()) {
			t.setVisibility(View.VISIBLE);
			t.setText(text);
		} else {
			t.setVisibility(View.GONE);
		}
		if (idResource == 0) {
			i.setVisibility(View.GONE);
		} else {
			i.setVisibility(View.VISIBLE);
			i.setImageResource(idResource);
		}
	}

	/*** method to initialize the menu drawer ***/
	private void initMenuDrawer() {
		String[] menuItem = mResources.getStringArray(R.array.nav_items);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer shadow is attached to the END edge.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
		mDrawerLayout.setScrimColor(mResources.getColor(R.color.article_white_background));

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerBackground = (LinearLayout) findViewById(R.id.drawer_background);

		// Shows or hides the promo banner by user state at creation; the user loader refreshes it
		// later.
		mBannerPromoView = (BannerPromoView) findViewById(R.id.drawer_promo);
		refreshPromoBanner();

		MenuDrawerAdapter menuDrawerAdapter = new MenuDrawerAdapter(this, menuItem);

		LayoutInflater inflater = getLayoutInflater();

		MergeAdapter ma = new MergeAdapter();

		// On tablets the drawer lists header labels first, then category rows, then the main menu
		// labels, so positions depend on the category count and are always looked up by id.
		if(isTablet()){
			String [] menuHeaderItem = mResources.getStringArray(R.array.nav_header_items);
			MenuDrawerAdapter menuDrawerHeaderAdapter = new MenuDrawerAdapter(this, menuHeaderItem);
			mCategoryAdapter = new DrawerCategoryAdapter(this);
			mCategoryAdapter.switchesVisibility(View.GONE);

			ma.addAdapter(menuDrawerHeaderAdapter);
			ma.addAdapter(mCategoryAdapter);
		}

        // The footer has its own click listener, which sends its clicks to onClick rather than
        // onItemClick. It is added before setAdapter.
        mFooter = inflater.inflate(R.layout.view_footer_drawer, mDrawerList, false);
		mFooter.setOnClickListener(this);
		mDrawerList.addFooterView(mFooter);
		ma.addAdapter(menuDrawerAdapter);
		mDrawerList.setAdapter(ma);
		mDrawerList.setOnItemClickListener(this);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			// While the drawer is closed the shown fragment contributes its own menu items; while
			// it is open they are removed so only the activity's items remain.
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);

				// Fragment is back-displayed and menu returns its own optionsMenu
				if(mDisplayedFragment != null) {
					mDisplayedFragment.setHasOptionsMenu(true);
				}
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);

				// Fragment is un-displayed and menu returns the supporter options
				if(mDisplayedFragment != null) {
					mDisplayedFragment.setHasOptionsMenu(false);
				}
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Phones always start on the journal id; displayFragment has no case for it, so the
		// default branch shows a CatalogFragment there.
		if(!isTablet()) {
			mLastIdSelected = R.id.id_drawer_journal;
		}
		// After recreation the fragment manager has already restored the content fragment, so it
		// is reused instead of adding a second one.
		Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
		if (restoredFragment != null) {
			mDisplayedFragment = restoredFragment;
		} else {
			displayFragment(mLastIdSelected, false);
		}
	}

	/**
	 * Only acts when the id changes; an id with no drawer position gives -1, which
	 * activateDrawerItemView ignores, while mLastIdSelected is still updated.
	 */
	public void setDrawerItemSelected(int id) {
		if (mLastIdSelected != id) {
			activateDrawerItemView(getDrawerPositionFromId(id));
			mLastIdSelected = id;
		}
	}

	/**
	 * With no user the banner is shown with sign-in wording for use counts below 4 and subscribe
	 * wording from 4 on. User types 0 and 3 show it, types 1 and 2 hide it, and any other type
	 * leaves its visibility as it was.
	 */
	private void refreshPromoBanner() {
		if (getCurrentUser() == null) {
			mBannerPromoView.setVisibility(View.VISIBLE);
			if (getApplicationUseCount() < 4) {
				mBannerPromoView.setData(BannerPromoView.BannerType.SIGN_IN,
                        "Je_mabonne_Home_Abo",
                        BannerPromoView.BannerOrigin.FROM_DRAWER);
			} else {
				mBannerPromoView.setData(BannerPromoView.BannerType.SUBSCRIBE,
                        "Je_mabonne_Home_Abo",
                        BannerPromoView.BannerOrigin.FROM_DRAWER);
			}
		} else {
			switch (getCurrentUser().getType()) {
				case 0:
					mBannerPromoView.setVisibility(View.VISIBLE);
					if (getApplicationUseCount() < 4) {
						mBannerPromoView.setData(BannerPromoView.BannerType.SIGN_IN,
                                "inscrivez_vous_menu",
                                BannerPromoView.BannerOrigin.FROM_DRAWER);
					} else {
						mBannerPromoView.setData(BannerPromoView.BannerType.SUBSCRIBE,
								"abonnez_vous_menu",
                                BannerPromoView.BannerOrigin.FROM_DRAWER);
					}
					break;
				case 3:
					mBannerPromoView.setVisibility(View.VISIBLE);
					mBannerPromoView.setData(BannerPromoView.BannerType.SUBSCRIBE,
							"abonnez_vous_menu",
                            BannerPromoView.BannerOrigin.FROM_DRAWER);
					break;
				case 1:
				case 2:
					mBannerPromoView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Defaults to 1 when the preference was never written; this class only reads it. With a count
	 * of 3 the sign-in popup and sign-in banner show; with 4 neither the popup nor the sign-in
	 * banner does.
	 */
	private int getApplicationUseCount() {
		SharedPreferences prefs = getSharedPreferences(
				"application-use-count", 0);
		int useCount = prefs.getInt("application-use-count", 1);
		return useCount;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_my_account, menu);

		// search menu option only for tablet version
		if (isTablet()) {
			final MenuItem searchItem = menu.findItem(R.id.search);

			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			mSearchView.setQueryHint(getResources().getString(android.R.string.search_go));
			mSearchView.setIconifiedByDefault(true);

			MenuItemCompat.setOnActionExpandListener(searchItem, this);

			mSearchView.setOnQueryTextListener(this);
		}
		return true;
	}

    /**
     * UpdateQueryValue
     *
     * @param value : query data value
     */
	@Override
	public void updateQueryValue(String value) {
		// Called by the search fragment to mirror its query in the action bar without submitting
		// it again.
		if (mSearchView != null) {
			mSearchView.setQuery(value, false);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; only a submitted query opens the search fragment.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		displaySearchFragment(query);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {

		// When a search fragment is attached, collapsing the search view returns to the journal
		// (tablet) or catalog (phone), reusing an instance found by tag. launchFragment first pops
		// the back-stack entry that the search fragment added.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag(SearchFragment.TAG);

		if (f != null && !f.isDetached()) {
			String tag;
			if(isTablet()){
				tag = JournalFragment.TAG;

				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = JournalFragment.newInstance();
				}
			}
			else{
				tag = CatalogFragment.TAG;

				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = CatalogFragment.newInstance();
				}
			}
			launchFragment(tag, false);
		}
		mSearchView.setIconified(true);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Expanding the search view closes the drawer so the search box is not covered.
		mDrawerLayout.closeDrawer(mDrawerBackground);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icon shows the logged-in state only for a member user; onLoadFinished calls
		// invalidateOptionsMenu so this runs again after each user load.
		final MenuItem mMenuMyAccount = menu.findItem(R.id.account);

		if (getCurrentUser() != null && getCurrentUser().isMember()) {
			mMenuMyAccount.setIcon(R.drawable.ic_menu_account_logged);
		} else {
			mMenuMyAccount.setIcon(R.drawable.ic_menu_account);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the drawer indicator match whether the drawer was left open.
		mDrawerToggle.syncState();
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Activate the navigation drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			XitiConfig.xitiClick("1", "menu", ATParams.clicType.action);
		}
		else {

			switch (item.getItemId()) {
				case R.id.account:
					displayFragment(item.getItemId(), false);
					mDrawerLayout.closeDrawer(mDrawerBackground);
					break;
				case R.id.search:
					displayFragment(item.getItemId(), true);
					mDrawerLayout.closeDrawer(mDrawerBackground);
					break;
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title is ignored, so mTitle keeps its last value.
		if (title != null) {
			mTitle = title;
			getSupportActionBar().setTitle(mTitle);
		}
	}

	/**
	 * Takes a drawer resource id, not a list position; any other id leaves the intent null and
	 * nothing starts.
	 */
	private void openOtherApp(int position) {
		Intent i = null;
		switch (position) {
			case R.id.id_drawer_bourse:
				i = IntentUtils.createIntentToLaunchBourse(this);
				break;
			case R.id.id_drawer_live:
				i = IntentUtils.createIntentToLaunchLive(this);
				break;
			case R.id.id_drawer_radio:
				i = IntentUtils.createIntentToLaunchRadio(this);
				break;
		}
		if (i != null) {
			startActivity(i);
		}
	}

	private int getDrawerPositionFromId(int id) {

		// Scans the adapter linearly. Cursor rows match when the category id, parsed as an int,
		// equals the given id; label rows match when "id_" + label resolves to it. Returns -1 when
		// nothing matches.
		for(int i =0; i < mDrawerList.getAdapter().getCount(); i++ ) {
			if (mDrawerList.getAdapter().getItem(i) instanceof CursorWrapper){
				Cursor c = (Cursor)mDrawerList.getAdapter().getItem(i);
				Category category = new Category(c);
				if (id == Integer.parseInt(category.getId())) {
					return i;
				}
			} else {
				if (id == getResources().getIdentifier(ID_PREFIX + mDrawerList.getAdapter().getItem(i), ID, getPackageName())) {
					return i;
				}

			}
		}
		return -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the selected drawer id, not a list position, because positions shift as
		// categories load.
		outState.putInt(MENU_DRAWER_POSITION, mLastIdSelected);
	}

	public void displayFragment(int positionId, boolean backStacked) {

		// mAccountClicked must be reset here because launchFragment checks it on every call.
		mAccountClicked = false;
        // Keeps the fragment on screen so it can be restored when the id selects no new fragment,
        // e.g. account or search.
        Fragment shownFragment = mDisplayedFragment;
        mDisplayedFragment = null;

		String tag = null;
		switch (positionId) {
			case R.id.id_drawer_home:

					// Every branch that has a tag reuses a fragment already in the manager under
					// that tag, so state is kept when switching back.
					tag = JournalFragment.TAG;

					mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
					if (mDisplayedFragment == null) {
						mDisplayedFragment = JournalFragment.newInstance();
					}

				break;
			case R.id.id_drawer_most_read:
				tag = MostReadFragment.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = MostReadFragment.newInstance();
				}
				break;
			case R.id.id_drawer_most_shared:
				tag = MostSharedFragment.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = MostSharedFragment.newInstance();
				}
				break;
			case R.id.id_drawer_videos:
				tag = TopVideoFragment.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = TopVideoFragment.newInstance();
				}
				break;
			case R.id.id_drawer_catalog:
				tag = CatalogFragmentTablet.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = CatalogFragmentTablet.newInstance();
				}
				break;
			case R.id.id_drawer_library:
				tag = MaBibliothequeFragment.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = MaBibliothequeFragment.newInstance();
				}
				break;
			case R.id.id_drawer_360:
				tag = GartaTia360Fragment.TAG;
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = GartaTia360Fragment.newInstance();
				}
				break;
			case R.id.account:
				mAccountClicked = true;
				break;
			case R.id.search:
				break;
            default:
				// Any id without a case, including the journal id, ends here: a new fragment with
				// a null tag, JournalFragment on tablets and CatalogFragment on phones.
				if(isTablet()) {
					mDisplayedFragment = JournalFragment.newInstance();
				}
				else {
					mDisplayedFragment = CatalogFragment.newInstance();
				}
				break;
		}

		launchFragment(tag,backStacked);
		// Keeps mDisplayedFragment pointing at the visible fragment when no new one was chosen.
		if (mDisplayedFragment == null) {
			mDisplayedFragment = shownFragment;
		}
	}

	private void displaySearchFragment(final String query) {
		String tag = SearchFragment.TAG;
		// An existing search fragment gets the new query through setSearchKeys instead of a new
		// transaction, so repeated searches do not stack. A new one is added to the back stack;
		// both start at page 1.
		mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (mDisplayedFragment == null) {
			mDisplayedFragment = SearchFragment.newInstance(query, 1);
			launchFragment(tag, true);
		} else {
			((SearchFragment)mDisplayedFragment).setSearchKeys(query, 1);
		}
	}

	@Subscribe
	public void onSearchEvent(SearchEvent evt) {
		// Empty or null queries from the bus are ignored.
		if (!TextUtils.isEmpty(evt.getQuery())) {
			displaySearchFragment(evt.getQuery());
		}
	}

	/**
	 * Any back-stack entry is popped immediately before the new transaction, so at most one
	 * back-stacked fragment (such as search) sits on the stack. A non-back-stacked tag whose
	 * fragment already exists triggers no transaction. With no fragment chosen, an account
	 * selection opens login: a dialog on tablets, LoginActivity on phones.
	 */
	private void launchFragment(String fragmentTag, boolean backStacked) {

		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (mDisplayedFragment != null) {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
			}
			if (backStacked) {
				fragmentManager.beginTransaction()
						.replace(R.id.drawer_content, mDisplayedFragment, fragmentTag)
						.addToBackStack(null)
						.commit();
			} else {
				final Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
				if (f == null) {
				fragmentManager.beginTransaction()
						.replace(R.id.drawer_content, mDisplayedFragment, fragmentTag)
						.commit();
				}
			}

		} else if (mAccountClicked) {
			XitiConfig.xitiClick("1", "identification", ATParams.clicType.action);
			if (isTablet()) {
				showLoginDialog();
			} else {
				showLoginActivity();
			}
		}
		// The drawer closes after every selection unless mExitMenuSelection asked to keep it open
		// once.
		if (!mExitMenuSelection) {
			mDrawerLayout.closeDrawer(mDrawerBackground);
		} else {
			mExitMenuSelection = false;
		}
	}

	public void displayCategory(String id, String titreParam, String title, String xitiId) {
		// The tag includes the category id, so each category keeps its own fragment and a category
		// shown before is found again by tag.
		String tag = RubriqueFragment.TAG + id;
		mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (mDisplayedFragment == null) {
			mDisplayedFragment = RubriqueFragment.newInstance(id, titreParam, title, xitiId);
		}
		launchFragment(tag, false);
	}

    @Subscribe
    public void onIssueOpenItemClickEvent(IssueOpenClickEvent evt) {
        switch (evt.getIdApi()) {
            // Only this API id is handled. Without an add-in the issue opens in the PDF reader at
            // the ".release" file next to its ".complete" cache path, e.g. ".../42.complete"
            // becomes ".../42.release"; the regex only replaces the suffix. With an add-in a
            // chooser dialog lets the user pick.
            case 1397218694:
                if (evt.getAddIn() == null) {
                    final String fullPath = new MediaCache(this).getMediaLocalPath(evt
                            .getIdIssue() + ".complete");
                    final String releasePath = new File(fullPath).getAbsolutePath().replaceAll(
                            "\\.complete$",
                            ".release");
                    PdfReaderConfig readerConfig = new PdfReaderConfig(getResources(),
                            releasePath);
                    readerConfig.progressColorMain = Color.RED;
                    readerConfig.railwayColorText = Color.BLACK;
                    readerConfig.railwayColorBackground = Color.WHITE;
                    readerConfig.railwayColorSelected = Color.RED;

                    final Intent intent = readerConfig.getIntent(
                            this.getApplicationContext(), this);
                    startActivity(intent);
                } else {
                    IssueChooserDialog.showDialog(this,
                            evt.getIdIssue(),
                            evt.getIssueDate(),
                            evt.getAddIn().getMIDAddIn());
                }
                break;
        }
    }

	@Subscribe
	public void onUserExpired(DataReadyEvent evt) {
		// The bus carries data events for other API ids as well, so the id filter must come before
		// the cast to UserExpiredData.
		if (evt != null && evt.getIdApi() == 406141656) {
			UserExpiredData result = (UserExpiredData) evt.getData();
			if (result.isExpired()) {
				CustomDialogFragment.show(getSupportFragmentManager(), getResources().getString(R.string.label_info), getResources().getString(R.string.expired_value));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against positions past the adapter's count. Category rows open their rubrique,
		// and labels are matched against their string resources; none of these branches change
		// mLastIdSelected.
		if (position < parent.getCount()) {
			Object itemClicked = parent.getItemAtPosition(position);
			if (itemClicked instanceof CursorWrapper) {
				Cursor c = (Cursor) itemClicked;
				Category category = new Category(c);
				displayCategory(category.getId(), category.getTitreParam(), category.getLabel(), category.getXitiId());
			} else if (itemClicked.equals(getString(R.string.drawer_home))) {
				displayFragment(R.id.id_drawer_home, false);
			} else if (itemClicked.equals(getString(R.string.drawer_selection))) {
                // Toggles edit mode: entering shows the switches and loads every visible category;
                // leaving hides them and reloads only selected ones, which brings in the changes
                // made through onCategorySwitchChangedEvent.
                LoaderManager loaderManager = getSupportLoaderManager();
                if(mIsCategoryEdited){
                    mCategoryAdapter.switchesVisibility(View.GONE);
                    loaderManager.restartLoader(LOADER_ID_SELECTED_LIST, null, this);
                    mIsCategoryEdited = false;
                }
                else {
                    XitiConfig.xitiClick("1", "reglages",ATParams.clicType.action);
                    mCategoryAdapter.switchesVisibility(View.VISIBLE);
                    loaderManager.restartLoader(LOADER_ID_SELECTION_LIST, null, this);
                    mIsCategoryEdited = true;
                }
			} else if (itemClicked.equals(getString(R.string.drawer_more))) {

			} else if (itemClicked.equals(getString(R.string.drawer_journal))) {
				XitiConfig.xitiClick("1", "le_journal_menu", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_journal, false);
			} else if (itemClicked.equals(getString(R.string.drawer_catalog))) {
				XitiConfig.xitiClick("1", "le_catalogue_menu", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_catalog, false);
			} else if (itemClicked.equals(getString(R.string.drawer_library))) {
				XitiConfig.xitiClick("1", "bibliotheque_menu", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_library, false);
			}else if (itemClicked.equals(getString(R.string.drawer_most_read))) {
				XitiConfig.xitiClick("1", "les_plus_lus", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_most_read, false);
			}else if (itemClicked.equals(getString(R.string.drawer_most_shared))) {
				XitiConfig.xitiClick("1", "les_plus_partages", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_most_shared, false);
			}else if (itemClicked.equals(getString(R.string.drawer_videos))) {
				XitiConfig.xitiClick("1", "videos_a_la_une", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_videos, false);
			}
			else if(itemClicked.equals(getString(R.string.drawer_360))){
				XitiConfig.xitiClick("1", "les_echos_360_menu", ATParams.clicType.action);
				displayFragment(R.id.id_drawer_360, false);
			} else if (itemClicked.equals(getString(R.string.drawer_live))) {
				XitiConfig.xitiClick("1", "les_echos_live_menu", ATParams.clicType.action);
				openOtherApp(R.id.id_drawer_live);
				// Opening another app still lets the list check the clicked row, so the check is
				// moved back to the entry for mLastIdSelected.
				mDrawerList.setItemChecked(getDrawerPositionFromId(mLastIdSelected), true);
			} else if (itemClicked.equals(getString(R.string.drawer_bourse))) {
				XitiConfig.xitiClick("1", "les_echos_bourse", ATParams.clicType.action);
				openOtherApp(R.id.id_drawer_bourse);
				mDrawerList.setItemChecked(getDrawerPositionFromId(mLastIdSelected), true);
			} else if (itemClicked.equals(getString(R.string.drawer_radio))) {
				openOtherApp(R.id.id_drawer_radio);
				mDrawerList.setItemChecked(getDrawerPositionFromId(mLastIdSelected), true);
			}
		}
	}

	private void activateDrawerItemView(int position) {
		// A -1 from getDrawerPositionFromId leaves the checked item unchanged.
		if (position >= 0) {
			mDrawerList.setItemChecked(position, true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mFooter) {
			startActivity(new Intent(this, AboutActivity.class));
			// Puts the check back on the selected entry after the About screen opens.
			mDrawerList.setItemChecked(getDrawerPositionFromId(mLastIdSelected), true);
		}
	}

	@Subscribe
	public void onCategorySwitchChangedEvent(MenuCategorySwitchChangedEvent evt) {
		switch (evt.getIdApi()) {
			case ID_API_SWITCH_CHANGED:
				// Stores 1 or 0 for the one category whose id matches; the drawer only shows the
				// change once the selected-list loader reloads.
				ContentValues updateValues = new ContentValues();
				updateValues.put("is_selected", evt.isSelected() ? 1 : 0);
				String[] selectionArgs = {evt.getIdCategory()};
				mContext.getContentResolver().update(GartaTiaJournalContract.CategoryTable.CONTENT_URI, updateValues, "id= ?", selectionArgs);
				break;
		}
	}

	@Subscribe
	public void onCancelSubscription(CancelSubscriptionEvent evt) {
		// Asks the service to run the subscription cancellation under its own API id.
		Intent intent = new Intent(this, GartaTiaJournalService.class);
		intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 406141623);
		startService(intent);
	}

	@Subscribe
	public void onArticleClickEventReceive(final FeedArticleClickEvent evt) {
		switch (evt.getIdApi()) {
			// Opens the articles pager at the tapped cursor position for that category and feed;
			// what it sends back is handled in onActivityResult under
			// ARTICLE_FRAGMENT_REQUEST_CODE.
			case 1400856213:
				Intent intent = new Intent(this, ArticlesActivity.class);
				intent.putExtra("com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_START_POSITION", evt.getCursorPosition());
				intent.putExtra("com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_CATEGORY", evt.getCategoryId());
				intent.putExtra("com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_TITRE_PARAM", evt.getTitreParam());
				intent.putExtra("com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_FEED_TYPE", evt.getFeedType());
				startActivityForResult(intent, ARTICLE_FRAGMENT_REQUEST_CODE);
				break;
		}
	}

	@Subscribe
	public void onSignInClicked(AccountClickEvent event) {
		// Each request type opens a dialog on tablets and the matching LoginActivity mode on
		// phones; onActivityResult also calls this with an event rebuilt from a result extra.
		if (event.getType() == AccountClickEvent.EventType.SIGN_IN) {
			if (isTablet()) {
				showSignInDialog();
			} else {
				showSignInActivity();
			}
		} else if (event.getType() == AccountClickEvent.EventType.SUBSCRIBE) {
			if (isTablet()) {
				showSubscribeDialog(event.isFromApp(), event.isSubscriptionExpired(), null);
			} else {
				showSubscribeActivity(event.isFromApp(), event.isSubscriptionExpired(), null);
			}
		} else if (event.getType() == AccountClickEvent.EventType.LOGIN) {
			if (isTablet()) {
				showLoginDialog();
			} else {
				showLoginActivity();
			}
		}
	}

	@Subscribe
	public void onDrawerItemClicked(DrawerItemClickEvent evt) {
		if (evt.getIdApi() == ID_API_DRAWER_CLICK) {
			// A back-stacked request pushes the tablet catalog and records it as selected.
			// Otherwise the click on the found position is replayed through the list, which routes
			// it to onItemClick.
			int position = getDrawerPositionFromId(evt.getIdItem());

			if (evt.isBackStacked()) {
				mDisplayedFragment = getSupportFragmentManager().findFragmentByTag(CatalogFragmentTablet.TAG);
				if (mDisplayedFragment == null) {
					mDisplayedFragment = CatalogFragmentTablet.newInstance();
				}
				launchFragment(CatalogFragmentTablet.TAG, true);
				mDrawerList.setItemChecked(position, true);
				mLastIdSelected = R.id.id_drawer_catalog;
			} else {
				mDrawerList.performItemClick(mDrawerList.getChildAt(position), position, position);
			}

		}
	}

	private void showSubscribeActivity(boolean fromApp, boolean expired, String delayLabel) {
		// Mode 3 with the delay label, display mode and expired flag, which handleUrlScheme varies
		// by deep link.
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra(DIALOG_TAG, 3);
        i.putExtra("delay_label", delayLabel);
		i.putExtra("display_mode", fromApp);
		i.putExtra("expired_tag", expired);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	private void showLoginActivity() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra(DIALOG_TAG, 1);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	private void showSignInActivity() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra(DIALOG_TAG, 2);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null for an unknown id. The issue loaders sort newest first, so mFocusRank 0
		// means the latest issue matching the name filter.
		CursorLoader loader = null;
		switch (id) {
			case LOADER_ID_SELECTED_LIST:
				loader = new CursorLoader(this,
						GartaTiaJournalContract.CategoryTable.buildCategoryUriList(),
						GartaTiaJournalContract.CategoryTable.PROJ.PROJECTION, "is_selected = 1 AND status = 'visible'", null, null);

				break;
			case LOADER_ID_SELECTION_LIST:
				loader = new CursorLoader(this,
						GartaTiaJournalContract.CategoryTable.buildCategoryUriList(),
						GartaTiaJournalContract.CategoryTable.PROJ.PROJECTION, "status = 'visible'", null, null);
				break;
			case LOADER_ID_USER_LOGGING:
				loader = new CursorLoader(this,
						GartaTiaJournalContract.UserTable.CONTENT_URI,
						GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null, null, null);
				break;
			case LOADER_ID_FOCUS_ALL:
				loader = new CursorLoader(this, GartaTiaJournalContract.IssuesTable.CONTENT_URI,
						GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, "name NOT NULL", null,
						"issues.date DESC");
				break;
			case LOADER_ID_FOCUS_LES_ECHOS:
				loader = new CursorLoader(this, GartaTiaJournalContract.IssuesTable.CONTENT_URI,
						GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, "name = 'Les Echos'", null,
						"issues.date DESC");
				break;
			case LOADER_ID_FOCUS_SERIE_LIMITE:
				loader = new CursorLoader(this, GartaTiaJournalContract.IssuesTable.CONTENT_URI,
						GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, "name = 'S\u00e9rie Limit\u00e9e'", null,
						"issues.date DESC");
				break;
			case LOADER_ID_FOCUS_ENJEUX:
				loader = new CursorLoader(this, GartaTiaJournalContract.IssuesTable.CONTENT_URI,
						GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, "name = 'Enjeux'", null,
						"issues.date DESC");
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		final int id = loader.getId();
		switch (id) {
			case LOADER_ID_SELECTED_LIST:
				// Selected-list results are ignored while editing so they cannot replace the full
				// selection list.
				if (!mIsCategoryEdited) {
					mCategoryAdapter.swapCursor(cursor);
					if (mLastIdSelected >= 0) {
						// Posted so the check runs after the list has the new rows. It is skipped
						// while a search fragment exists and once after a deep-link catalog,
						// consuming mDisplayUrlSchemePopup; an id with no row unchecks the current
						// item.
						mDrawerList.post(new Runnable() {
							@Override
							public void run() {
								Fragment sf = getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
								if( sf == null && !mDisplayUrlSchemePopup) {
									int position = getDrawerPositionFromId(mLastIdSelected);
									if (position >= 0) {
										activateDrawerItemView(getDrawerPositionFromId(mLastIdSelected));
									} else {
										mDrawerList.setItemChecked(mDrawerList.getCheckedItemPosition(), false);
									}
								}else if (mDisplayUrlSchemePopup){
									mDisplayUrlSchemePopup = false;
								}
							}
						});
					}
				}
				break;
			case LOADER_ID_SELECTION_LIST:
				if(mIsCategoryEdited){
					mCategoryAdapter.swapCursor(cursor);
				}
				break;
			case LOADER_ID_USER_LOGGING:
				// The first row becomes the app-wide user; an empty or null cursor clears it. An
				// ended trial starts SetUserAsExpiredTask.
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					GartaTiaJournalApplication application = (GartaTiaJournalApplication) getApplication();
					GartaTiaJournalApplication.setUser(new User(cursor));
					if (getCurrentUser().isTrialEnded()) {
						SetUserAsExpiredTask resetUserTask = new SetUserAsExpiredTask(this);
						resetUserTask.execute();
					}

					// Runs once per user of type 1. After the request, gartaTiaAuth is set to 1
					// and written back. Any reload of this loader from that update then skips the
					// request.
					if(getCurrentUser().getType() == 1 && getCurrentUser().getGartaTiaAuth() == 0 && getConnectivityState()){
						new Thread(new Runnable() {
							@Override
							public void run() {
								ParameterMap pm = new ParameterMap();
								pm.add("nom", getCurrentUser().getLastName());
								pm.add("prenom", getCurrentUser().getName());
								pm.add("email", getCurrentUser().getMail());
								pm.add("origine", "android");
								GenericHttpClient mGartaTiaHttpClient = new GenericHttpClient(mContext.getString(R.string.signin_url));
								mGartaTiaHttpClient.get("", pm, mContext);

								getCurrentUser().setGartaTiaAuth(1);
								ContentResolver cr = getContentResolver();
								cr.update(GartaTiaJournalContract.UserTable.CONTENT_URI,
										getCurrentUser().toContentValues(),
										null, null);
							}
						}).start();
					}
				} else {
					GartaTiaJournalApplication application = (GartaTiaJournalApplication) getApplication();
					GartaTiaJournalApplication.setUser(null);
				}

				// The navigation hit is sent only for the first user result after onStart; the
				// page differs between tablet and phone.
				if (comesFromOnStart) {
					if (isTablet()) {
						XitiConfig.xitiNavigation(XitiConfig.buildPagePath("News", "News_Abo", null), "36");
					} else {
						XitiConfig.xitiNavigation(XitiConfig.buildPagePath("home", "accueil", null), "1");

					}
					comesFromOnStart = false;
				}
				// Every user load refreshes the account icon and the promo banner.
				invalidateOptionsMenu();
				refreshPromoBanner();
				break;
			case LOADER_ID_FOCUS_ALL:
			case LOADER_ID_FOCUS_LES_ECHOS:
			case LOADER_ID_FOCUS_SERIE_LIMITE:
			case LOADER_ID_FOCUS_ENJEUX:
				// A rank past the last row does nothing and keeps the loader. Otherwise the
				// purchase screen opens for that row and the loader is destroyed so later data
				// changes do not reopen it. With rank 2 and five issues, the third newest is used.
				if (cursor != null && mFocusRank < cursor.getCount()) {
					showFocusDialog(cursor);
					getSupportLoaderManager().destroyLoader(id);
				}
				break;
		}
	}

	private void showFocusDialog(Cursor cursor) {
		// The column indexes depend on the order of IssuesTable.PROJ.PROJECTION: 1 is the issue
		// id, 10 the product id and 11 the price.
		cursor.moveToPosition(mFocusRank);

		Intent intent = new Intent(this, PurchaseIssueActivity.class);

		// column 2: issue name, column 3: issue date
		String name = cursor.getString(2);
		String issueDate;
		long dateLong = cursor.getLong(3);
		// The pattern quotes the bold tags as literal text; issues named "Enjeux" show only the
		// month in bold, all others the weekday plus a bold day and month.
		if (name.equalsIgnoreCase("Enjeux")) {
			issueDate = GartaTiaJournalTimeUtil.formatDate(dateLong, "'<b>'MMMM'</b>'");
		} else {
			issueDate = GartaTiaJournalTimeUtil.formatDate(dateLong, "EEEE '<b>'dd MMMM'</b>'");
		}

		intent.putExtra("com.gartatia.android.EXTRA_ID_ISSUE", cursor.getString(1));
		intent.putExtra("com.gartatia.android.EXTRA_DATE_ISSUE", issueDate);
        intent.putExtra("com.gartatia.android.EXTRA_PRODUCT_ID", cursor.getString(10));
		intent.putExtra("com.gartatia.android.EXTRA_PRICE", cursor.getString(11));

		String buyerId;
		// Members buy under their member id with mode 1; everyone else uses the device id with
		// mode 0, the same rule as onIssueBuyItemClickEvent.
		if(getCurrentUser() != null && getCurrentUser().isMember()) {
			buyerId = getCurrentUser().getMId();
			intent.putExtra("com.gartatia.android.EXTRA_BUY_MODE", 1);
		} else {
			buyerId = GartaTiaJournalApplication.DEVICE_ID;
			intent.putExtra("com.gartatia.android.EXTRA_BUY_MODE", 0);
		}
		intent.putExtra("com.gartatia.android.EXTRA_ID_BUYER", buyerId);
		startActivityForResult(intent, BUY_REQUEST_CODE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		switch (id) {
			case LOADER_ID_SELECTED_LIST:
				// Only clears the adapter when the reset loader belongs to the mode currently
				// shown.
				if (!mIsCategoryEdited) {
					mCategoryAdapter.swapCursor(null);
				}
				break;
			case LOADER_ID_SELECTION_LIST:
				if (mIsCategoryEdited) {
					mCategoryAdapter.swapCursor(null);
				}
				break;
		}
	}

	protected boolean refreshData() {
		boolean isRefreshStarted = false;
		// Starts a refresh only when connected and the time-out for that key has passed; the
		// return value reports whether the service was started.
		if (getConnectivityState() && DataTimeUtils.isTimeOutRefresh(this, "1398694634")) {
			Intent intent = new Intent(this, GartaTiaJournalService.class);
			intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1398694634);
			startService(intent);
			isRefreshStarted = true;
		}
		return isRefreshStarted;
	}

    @Override
    public void forgotPasswordClicked() {
        // Login dialog callback: opens the forgotten-password page in the in-app web view.
        Intent forgotPasswordIntent = new Intent(getApplicationContext(), WebViewActivity.class);
        forgotPasswordIntent.putExtra("webview-url", getString(R.string.les_echos_forgotten_password_url));
        startActivity(forgotPasswordIntent);
    }

    @Override
    public void isConnected() {
        // Login dialog callback after a successful login.
        showConnectedDialog();
    }

    @Override
    public void showLogin() {
        showLoginDialog();
    }

    @Override
    public void showSubscribe() {
        // Opens the subscribe dialog as from the app, not expired, and with no delay label.
        showSubscribeDialog(true, false, null);
    }

    @Override
    public void showSubscribeWebview() {
        final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("webview-url", getString(R.string.les_echos_subscribe_url));
        startActivity(intent);
    }

    protected void showConnectedDialog() {
        CustomDialogFragment.show(getSupportFragmentManager(),
                getResources().getString(R.string.login_connected_title),
                getResources().getString(R.string.login_connected));
    }

    protected void showSubscribeDialog(boolean fromApp, boolean expired, String delayLabel) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up an existing dialog by tag so repeated calls do not stack dialogs; an open one
        // keeps its original arguments.
        SubscribeDialogFragment subscribeDialog = (SubscribeDialogFragment) fragmentManager.findFragmentByTag(SubscribeDialogFragment.TAG);
        if (subscribeDialog == null) {
            subscribeDialog = SubscribeDialogFragment.newInstance(fromApp, expired, delayLabel);
            subscribeDialog.show(fragmentManager, SubscribeDialogFragment.TAG);
        }
    }

    protected void showLoginDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginDialogFragment loginDialog = (LoginDialogFragment) fragmentManager.findFragmentByTag(LoginDialogFragment.TAG);
        if (loginDialog == null) {
            loginDialog = LoginDialogFragment.newInstance();
            loginDialog.show(fragmentManager, LoginDialogFragment.TAG);
        }
    }

    protected void showSignInDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignInDialogFragment signInDialog = (SignInDialogFragment) fragmentManager.findFragmentByTag(SignInDialogFragment.TAG);
        if (signInDialog == null) {
            signInDialog = SignInDialogFragment.newInstance();
            signInDialog.show(fragmentManager, SignInDialogFragment.TAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A login result shows the connected dialog. Article or
        // purchase results act on one extra, in this order: event type, search query, web view
        // news id; e.g. a returned search query opens the search fragment.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case LOGIN_REQUEST_CODE:
                        showConnectedDialog();
                        break;
                    case ARTICLE_FRAGMENT_REQUEST_CODE:
                    case BUY_REQUEST_CODE:
                        if (data != null && data.getExtras() != null) {
                            if (data.getExtras().containsKey(EXTRA_EVENT_TYPE)) {
                                AccountClickEvent.EventType type = (AccountClickEvent.EventType) data.getExtras().get(EXTRA_EVENT_TYPE);
                                onSignInClicked(new AccountClickEvent(type));
                            } else if (data.getExtras().containsKey(EXTRA_SEARCH_QUERY)) {
                                displaySearchFragment(data.getExtras().getString(EXTRA_SEARCH_QUERY));
                            } else if (data.getExtras().containsKey(EXTRA_WEBVIEW)) {
                                String newsId = data.getExtras().getString(EXTRA_WEBVIEW);
                                Intent i = new Intent(this, WebViewActivity.class);
                                // The returned news id is formatted into the web-service URL
                                // string resource.
                                i.putExtra("webview-url", getResources().getString(R.string.les_echos_webservice_simple_news, newsId));
                                startActivity(i);
                            }
                        }
                        break;
                }
                break;
        }
    }

	//Google Cloud Messaging setup
	private void registerToPushNotification() {
		// Registers only when Play Services is usable and no registration id is stored yet, so
		// normal launches skip the network call.
		if (checkPlayServices() && !isRegisteredGCM()) {
			mGCM = GoogleCloudMessaging.getInstance(this);
			registerInBackground();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A recoverable problem shows the Play Services dialog; anything else finishes the
			// activity. Both cases return false, so no registration is attempted.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Check the device to make sure there is already a gcm registration id
	 */
	private boolean isRegisteredGCM() {
		// Also fills mRegId as a side effect; an empty stored id counts as not registered.
		mRegId = PushGCMUtils.getRegistrationId(this);

		return !TextUtils.isEmpty(mRegId);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Sends the registration ID to the app server and stores it.
	 */
	private void registerInBackground() {
		// The blocking register call runs off the main thread. The id is sent to the app server
		// and only then stored; on IOException nothing is stored, so the next create tries again.
		// The returned message is unused because onPostExecute is empty.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					if (mGCM == null) {
						mGCM = GoogleCloudMessaging.getInstance(HomeActivity.this);
					}
					mRegId = mGCM.register(getResources().getString(R.string.sender_id));
					msg = "Device registered, registration ID=" + mRegId;

					//Send registration id to the app server
					ServerUtils.register(HomeActivity.this, mRegId);

					// save gcm register id
					GCMPreferencesHelper.setLastGCMIdRegistered(HomeActivity.this, mRegId);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

    /**
     * Init args with start intent
     *
     * @param launchIntent The intent used to start the Activity
     */
    private void initArgsWithStartIntent(Intent launchIntent) {
        if (launchIntent != null) {

			boolean mDownloadCompleted = launchIntent.getBooleanExtra(EXTRA_DOWNLOAD_COMPLETED, false);

			// A finished download only triggers the file check; notification and deep-link
			// handling wait for a later intent.
			if (mDownloadCompleted) {
				String mId = launchIntent.getStringExtra(EXTRA_DOWNLOAD_MID);
				CheckFileAsyncTask checkFile = new CheckFileAsyncTask(this,mId,this);
				checkFile.execute();
			} else {
				Boolean isFromNotification = launchIntent.getBooleanExtra(EXTRA_IS_FROM_NOTIFICATION, false);
				if (isFromNotification) {
					String title = launchIntent.getStringExtra(EXTRA_TITLE_NOTIFICATION);
					PushNotificationDialogFragment.showDialog(this, title);
					// The notification flag is cleared on the intent itself; onResume also sets it
					// to false before storing the intent.
					launchIntent.putExtra(EXTRA_IS_FROM_NOTIFICATION, false);
				}

				Uri launchUri = launchIntent.getData();
				// Only URIs with the "les-echos" scheme are treated as deep links.
				if (launchUri != null && launchUri.getScheme() != null && launchUri.getScheme().equals("les-echos")) {
					handleUrlScheme(launchUri);
				}
			}
		}
    }

	/**
	 * Url scheme management
	 *
     * @param launchUri The uri used to launch the Activity
     */
	private void handleUrlScheme(Uri launchUri) {
		LoaderManager loaderManager = getSupportLoaderManager();
		UrlSchemeUriMatcher uriMatcher = new UrlSchemeUriMatcher();

        final String authority = launchUri.getAuthority();
		final String path = launchUri.getPath();
		// A URI with an authority and no path is dispatched on the authority name; every other URI
		// goes through UrlSchemeUriMatcher codes. The catalog opens only on tablets.
		if (!TextUtils.isEmpty(authority) && TextUtils.isEmpty(path)) {
			if (authority.equals("catalogue") && isTablet()) {
				mDisplayUrlSchemePopup = true;
				displayFragment(R.id.id_drawer_catalog, false);
			} else if (authority.equals("abonnement")) {
                String delayLabel = getString(R.string.sub_delay_best_info);
				if (isTablet()) {
					showSubscribeDialog(false, false, delayLabel);
				} else {
					showSubscribeActivity(false, false, delayLabel);
				}
			} else if (authority.equals("inscription")) {
				if (isTablet()) {
					showSignInDialog();
				} else {
					showSignInActivity();
				}
			} else if (authority.equals("focus")) {
				mFocusRank = 0;
				// initLoader reuses a live loader with this id, and the focus loaders are
				// destroyed once they open a purchase screen, so a later deep link starts a new
				// load.
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_LES_ECHOS, null, this);
				}
			}
		} else {
		int res = uriMatcher.match(launchUri);
		switch (res) {
			case 400:
			case 401:
				if (isTablet()) {
					mDisplayUrlSchemePopup = true;
					displayFragment(R.id.id_drawer_catalog, false);
				}
				break;
			case 300:
				mFocusRank = 0;
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_LES_ECHOS, null, this);
				}
				break;
			case 301:
				// The last path segment is parsed as the rank; a non-numeric segment throws
				// NumberFormatException.
				mFocusRank = Integer.parseInt(launchUri.getLastPathSegment());
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_LES_ECHOS, null, this);
				}
				break;
			case 500:
				mFocusRank = 0;
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_ENJEUX, null, this);
				}
				break;
			case 501:
				mFocusRank = Integer.parseInt(launchUri.getLastPathSegment());
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_ENJEUX, null, this);
				}
				break;
			case 600:
				mFocusRank = 0;
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_ALL, null, this);
				}
				break;
			case 601:
				mFocusRank = Integer.parseInt(launchUri.getLastPathSegment());
				if (loaderManager != null) {
					loaderManager.initLoader(LOADER_ID_FOCUS_ALL, null, this);
				}
				break;
			case 700:
                // The three subscribe codes differ only in the delay label, and 702 also passes
                // expired as true.
                String delayLabel = getString(R.string.sub_delay_last_day);
				if (isTablet()) {
					showSubscribeDialog(false, false, delayLabel);
				} else {
					showSubscribeActivity(false, false, delayLabel);
				}
				break;
			case 701:
                String delayLabel7 = getString(R.string.sub_delay_7days);
				if (isTablet()) {
					showSubscribeDialog(false, false, delayLabel7);
				} else {
					showSubscribeActivity(false, false, delayLabel7);
				}
				break;
			case 702:
                String delayLabelMieuxInfo = getString(R.string.sub_delay_best_info);
				if (isTablet()) {
					showSubscribeDialog(false, true, delayLabelMieuxInfo );
				} else {
					showSubscribeActivity(false, true, delayLabelMieuxInfo);
				}
				break;
		}
	}
	}

	@Subscribe
	public void onIssueBuyItemClickEvent(IssueBuyClickEvent evt) {
		switch (evt.getIdApi()) {
			case ID_API_BUY_ISSUE:
				Intent intent = new Intent(this, PurchaseIssueActivity.class);

				intent.putExtra("com.gartatia.android.EXTRA_ID_ISSUE", evt.getIdIssue());
				intent.putExtra("com.gartatia.android.EXTRA_DATE_ISSUE", evt.getDateIssue());
				intent.putExtra("com.gartatia.android.EXTRA_PRODUCT_ID", evt.getProductId());
				intent.putExtra("com.gartatia.android.EXTRA_PRICE", evt.getPrice());

				String buyerId;
				// Same buyer rule as showFocusDialog: member id with mode 1 for members, device id
				// with mode 0 otherwise.
				if(getCurrentUser() != null && getCurrentUser().isMember()) {
					buyerId = getCurrentUser().getMId();
					intent.putExtra("com.gartatia.android.EXTRA_BUY_MODE", 1);
				} else {
					buyerId = GartaTiaJournalApplication.DEVICE_ID;
					intent.putExtra("com.gartatia.android.EXTRA_BUY_MODE", 0);
				}
				intent.putExtra("com.gartatia.android.EXTRA_ID_BUYER", buyerId);
				startActivityForResult(intent, BUY_REQUEST_CODE);
				break;
		}
	}

	@Subscribe
	public void onPubAddInDownloaded (PubAddInDownloadedEvent event) {
		// Runs the same file check used for finished downloads; the result comes back through
		// checkEnd.
		CheckFileAsyncTask checkFile = new CheckFileAsyncTask(this,event.mId,this);
		checkFile.execute();
	}

    /**
     * CheckFileAsyncTask callback for checks started from the preference listener, the launch
     * intent and add-in downloads; listeners on the bus receive the status.
     */
    @Override
    public void checkEnd(boolean result, String mId) {
        // A failed check is posted too, so the card leaves its progress for the download button.
        BusinessBus.getInstance().post(new DownloadStatusEvent(mId, DownloadStatusEvent.DownloadStatus.COMPLETED, result));
    }

	private User getCurrentUser() {
		// Returns the app-wide user set in onLoadFinished; it is null until the user loader
		// delivers a row, so callers check for null first.
		GartaTiaJournalApplication application = (GartaTiaJournalApplication) getApplication();
		return application.getUser_2();
	}

	@Override
	public void onConnectivityLost() {

	}

	@Override
	public void onConnectivityRestored() {
		// When connectivity comes back, a refresh is requested, still subject to the time-out in
		// refreshData.
		refreshData();
	}

    @Override
	public void onShareArticle(final Article article) {
		// ACTION_SENDTO with a mailto URI targets mail apps; the subject and the HTML body are
		// filled from string resources with the article's title and abbrev.
		Intent sharingMailIntent = new Intent(Intent.ACTION_SENDTO);
		sharingMailIntent.setType("text/html");
		sharingMailIntent.setData(Uri.parse("mailto:"));
		sharingMailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shares_mail_title, article.getTitle()));
		sharingMailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(getString(R.string.shares_mail_content, getString(R.string.url_package, getPackageName()), article.getTitle(), article.getAbbrev())));
		startActivity(Intent.createChooser(sharingMailIntent, getResources().getString(R.string.shares_chooser_title)));
	}

}

/*
 * Pages through articles in a ViewPager, with one ArticleFragment for each row of a cursor that a
 * CursorLoader reads from the feeds content provider. The start position, category, title
 * parameter and feed type come from the launching intent, or from saved state after recreation,
 * and the feed type chooses which query the loader runs. Each page change updates the current
 * position and posts a paywall event on the business bus. The ArticleFragmentListener methods
 * check readability, close this screen with a result that carries an event type or a search query,
 * or open an article in WebViewActivity.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.adapters.FragmentStatePagerCursorAdapter;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.fragments.ArticleFragment;
import com.gartatia.android.ui.views.events.AccountClickEvent;
import com.gartatia.android.ui.views.events.ShowPaywallViewEvent;

public class ArticlesActivity extends GenericActivity implements LoaderManager.LoaderCallbacks<Cursor>, ArticleFragment.ArticleFragmentListener {

    /**
     * Intent extra keys, read only on a fresh start; a missing start position or feed type
     * defaults to 0.
     */
    public static final String EXTRA_FEED_TYPE = "com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_FEED_TYPE";
    public static final String EXTRA_TITRE_PARAM = "com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_TITRE_PARAM";
    public static final String EXTRA_START_POSITION = "com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_START_POSITION";
    public static final String EXTRA_CATEGORY = "com.gartatia.android.ui.activities.ArticlesActivity.EXTRA_CATEGORY";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate, so the page, the
     * query inputs and the feed type survive recreation.
     */
    private static final String BUNDLE_CURSOR_POSITION = "com.gartatia.android.ui.activities.ArticlesActivity.BUNDLE_CURSOR_POSITION";
    private static final String BUNDLE_CATEGORY = "com.gartatia.android.ui.activities.ArticlesActivity.BUNDLE_CATEGORY";
    private static final String BUNDLE_TITRE_PARAM = "com.gartatia.android.ui.activities.ArticlesActivity.BUNDLE_TITRE_PARAM";
    private static final String BUNDLE_FEED_TYPE = "com.gartatia.android.ui.activities.ArticlesActivity.BUNDLE_FEED_TYPE";


    private ViewPager mPager;
    private MyAdapter mAdapter;
    /**
     * Last cursor delivered by the loader. MyAdapter shares it to build pages and resolve
     * positions, and it is null before the first load and after a reset.
     */
    private Cursor mCursor;
    /**
     * Index of the page shown. onCreate overwrites the -1, and onPageSelected, nextItem and
     * previousItem keep it in step with the pager.
     */
    private int mCursorPosition = -1;
    private String mCategoryId;
    private String mTitreParam;
    /**
     * Chooses the loader query: 0 gives category or front-page rows, 1 gives rows with read_index
     * above -1, and 2 gives rows with share_index above -1. Any other value makes onCreateLoader
     * return null.
     */
    private int mFeedType;
    private static final int LOADER_ID_ARTICLE = 1401270217;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        // A saved bundle takes precedence over the intent, so after a rotation the page the user
        // swiped to comes back instead of the original start position.
        if (savedInstanceState != null) {
            mCursorPosition = savedInstanceState.getInt(BUNDLE_CURSOR_POSITION);
            mCategoryId = savedInstanceState.getString(BUNDLE_CATEGORY);
            mTitreParam= savedInstanceState.getString(BUNDLE_TITRE_PARAM);
            mFeedType = savedInstanceState.getInt(BUNDLE_FEED_TYPE);
        } else {
            mCursorPosition = getIntent().getIntExtra(EXTRA_START_POSITION, 0);
            mCategoryId = getIntent().getStringExtra(EXTRA_CATEGORY);
            mTitreParam= getIntent().getStringExtra(EXTRA_TITRE_PARAM);
            mFeedType = getIntent().getIntExtra(EXTRA_FEED_TYPE, 0);
        }

        mAdapter = new MyAdapter(null, getSupportFragmentManager(), null);
        mPager = (ViewPager) findViewById(R.id.articles_pager);
        mPager.setAdapter(mAdapter);
        // Turns off the pager's own state saving and leaves page restore to mCursorPosition.
        mPager.setSaveFromParentEnabled(false);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing to do
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to do
            }

            @Override
            public void onPageSelected(int position) {
                mCursorPosition = position;
                // Passes true when the article cannot be read, together with the selected
                // position, so subscribers can show or hide the paywall for that page.
                BusinessBus.getInstance().post(new ShowPaywallViewEvent(!checkArticleReadability(), mCursorPosition));
            }
        });

        // The adapter has no items yet at this point, so onLoadFinished sets the page again once
        // the cursor arrives.
        if(mCursorPosition > -1){
            mPager.setCurrentItem(mCursorPosition);
        }

        getSupportLoaderManager().initLoader(LOADER_ID_ARTICLE, null, this);

    }

    /**
     * Test if article is readable or not
     * @return True if article is readable, otherwise false.
     */
    private boolean checkArticleReadability() {
        // Asks the application object, so the answer does not depend on which article is selected.
        GartaTiaJournalApplication app = (GartaTiaJournalApplication) getApplication();
        return app.canReadArticle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_CURSOR_POSITION, mCursorPosition);
        outState.putString(BUNDLE_CATEGORY, mCategoryId);
        outState.putString(BUNDLE_TITRE_PARAM, mTitreParam);
        outState.putInt(BUNDLE_FEED_TYPE, mFeedType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_ARTICLE:
                switch (mFeedType) {
                    case 0:
                        // Articles of a category, or the front page ("une") articles
                        if (!TextUtils.isEmpty(mTitreParam) && !mTitreParam.equals("une") &&
                                mCategoryId != null) {
                            // Uses the category query only when the title parameter is non-empty,
                            // is not "une", and a category id is present. For example, mTitreParam
                            // "une" with category "12" falls through to the une_index query.
                            loader = new CursorLoader(this,
                                    GartaTiaJournalContract.FeedsTable.buildFeedsWithCategoryUriListNoNotif(),
                                    GartaTiaJournalContract.FeedsTable.PROJ_WITH_CATEGORY.PROJECTION,
                                    "category_fk_id=?",
                                    new String[] {mCategoryId},
                                    "feeds.position ASC");
                        } else {
                            loader = new CursorLoader(this,
                                    GartaTiaJournalContract.FeedsTable.buildFeedsWithCategoryUriListNoNotif(),
                                    GartaTiaJournalContract.FeedsTable.PROJ_WITH_CATEGORY.PROJECTION,
                                    "une_index>-1",
                                    null,
                                    "feeds.une_index ASC");
                        }
                        break;
                    case 1:
                        // Cases 1 and 2 follow the same pattern on their own index column: rows
                        // where it is above -1, sorted by it.
                        loader = new CursorLoader(this,
                                GartaTiaJournalContract.FeedsTable.buildFeedsWithCategoryUriListNoNotif(),
                                GartaTiaJournalContract.FeedsTable.PROJ_WITH_CATEGORY.PROJECTION,
                                "read_index>-1",
                                null,
                                "feeds.read_index ASC");
                        break;

                    case 2:
                        loader = new CursorLoader(this,
                                GartaTiaJournalContract.FeedsTable.buildFeedsWithCategoryUriListNoNotif(),
                                GartaTiaJournalContract.FeedsTable.PROJ_WITH_CATEGORY.PROJECTION,
                                "share_index>-1",
                                null,
                                "feeds.share_index ASC");
                        break;

                    default:
                        break;
                }
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_ARTICLE:
                // Stores the cursor before swapping it in, because MyAdapter.getItem reads mCursor
                // and not a cursor held by the adapter.
                mCursor = cursor;
                mAdapter.swapCursor(cursor);
                // Applies the remembered page again now that the adapter has rows to show.
                mPager.setCurrentItem(mCursorPosition);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_ARTICLE:
                // Clears both references so that the adapter and nextItem stop using a cursor the
                // loader is releasing.
                mCursor = null;
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed to the business bus only between onStart and onStop.
        BusinessBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusinessBus.getInstance().unregister(this);

    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(LOADER_ID_ARTICLE);
        mAdapter.swapCursor(null);
        mPager = null;
        super.onDestroy();
    }

    public class MyAdapter extends FragmentStatePagerCursorAdapter {
        public MyAdapter(Cursor c, FragmentManager fm, Bundle b) {
            super(c, fm, b);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the shared cursor and its row index.
            return ArticleFragment.newInstance(mCursor, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Moves the shared cursor from the first row and returns the index of the first row
            // whose column 1 string equals the object. If nothing matches, or there is no cursor,
            // POSITION_NONE tells the pager to drop that page. A failed search leaves the cursor
            // after its last row.
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    if (mCursor.getString(1)
                            .equals(object)) {
                        return mCursor.getPosition();
                    }
                    mCursor.moveToNext();
                }
            }
            return PagerAdapter.POSITION_NONE;
        }
    }




    public void nextItem() {
        // Moves forward only while a later row exists. With 5 rows, positions 0 to 3 advance and
        // position 4 stays where it is. The pre-increment updates mCursorPosition before the pager
        // is told.
        if (mPager != null && mCursor != null && mCursorPosition < mCursor.getCount() - 1){
            mPager.setCurrentItem(++mCursorPosition);
        }
    }

    public void previousItem() {
        // Steps back only from position 1 or higher, so position 0 stays put.
        if (mPager != null && mCursorPosition > 0) {
            mPager.setCurrentItem(--mCursorPosition);
        }
    }

    @Override
    public boolean canReadArticle() {
        return checkArticleReadability();
    }

    @Override
    public void redirectUserWithEvent(AccountClickEvent.EventType eventType){
        // Returns RESULT_OK with the event type in the result intent and closes this screen,
        // leaving the caller to act on it; openSearchView does the same with a search query.
        Intent intent = new Intent();
        intent.putExtra("com.gartatia.android.ui.EXTRA_EVENT_TYPE", eventType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void openSearchView(String uriString) {
        Intent intent = new Intent();
        intent.putExtra("com.gartatia.android.ui.EXTRA_SEARCH_QUERY", uriString);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void openWebView(String urlArticleId) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The article id is formatted into the web service string resource to build the address
        // that WebViewActivity loads.
        intent.putExtra("webview-url", getResources().getString(R.string.les_echos_webservice_simple_news,
                urlArticleId));
        startActivity(intent);
    }

    @Override
    public void onConnectivityRestored() {
        // Nothing to do
    }

    @Override
    public void onConnectivityLost() {
        // Nothing to do
    }
}

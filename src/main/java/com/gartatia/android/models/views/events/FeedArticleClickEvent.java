/*
 * Records a click on a feed item: every value is set once in the constructor and read back through
 * plain getters, and the feed type is expected to be one of the FeedType codes.
 */
package com.gartatia.android.models.views.events;

/**
 * The event indicating a user click on a feed item
 */
public class FeedArticleClickEvent {

    /**
     * Codes for which feed the click came from; the constructor accepts any int and does not check
     * it against these values.
     */
    public static class FeedType {
        public static final int ARTICLE = 0;
        public static final int MOST_READ = 1;
        public static final int MOST_SHARE = 2;
    }

    private final int mIdApi;
    private final String mIdItem;
    private final int mCursorPosition;
    private final String mCategoryId;
    private final String mTitreParam;
    private final int mFeedType;

    /**
     * Arguments are stored exactly as given, including nulls and out-of-range numbers, with no
     * validation.
     */
    public FeedArticleClickEvent(int idapi, String idItem, int cursorPosition, String categorieId,String titreParam,int feedType) {
        mIdApi = idapi;
        mIdItem = idItem;
        mCursorPosition = cursorPosition;
        mCategoryId = categorieId;
        mTitreParam = titreParam;
        mFeedType = feedType;
    }

    public int getIdApi() {
        return mIdApi;
    }

    public String getIdItem() {
        return mIdItem;
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * @return the mTitreParam
     */
    public String getTitreParam() {
        return mTitreParam;
    }

    public int getFeedType() {
        return mFeedType;
    }
}

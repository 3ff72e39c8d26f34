package com.gartatia.android.io;

import com.gartatia.android.models.Feed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a most-shared entry to a TopSharedArticles Feed. The tags below hide the parent's fields
 * with identical strings: this class reads its own copies and the parent helpers read theirs, so
 * editing one side alone splits them.
 */
public class JsonHandlerApplyMostShare extends JsonHandlerApplySimpleNews {

    /**
     * The JSON tag that contains the datetime TimeDate
     */
    protected static final String TAG_DATE_TIME = "DateTime";

    /**
     * The JSON tag that contains the updatetime TimeDate
     */
    protected static final String TAG_UPDATE_TIME = "UpdateDateTime";

    /**
     * The JSON tag that contains the content string
     */
    protected static final String TAG_CONTENT = "Content";

    /**
     * The JSON tag that contains the header string
     */
    protected static final String TAG_HEADER = "Header";

    /**
     * The JSON tag that contains the category Category
     */
    protected static final String TAG_CATEGORY = "Category";

    /**
     * The JSON tag that contains the array of authors Author
     */
    protected static final String TAG_AUTHORS = "Authors";

    /**
     * The JSON tag that contains the array of images Image
     */
    protected static final String TAG_IMAGE = "Image";

    @Override
    protected Feed createSimpleNewsObject(JSONObject entry) {

        Feed feed = new Feed();

        feed.setTypeFeed(Feed.TypeFeed.TopSharedArticles);

        feed.setIdGartaTia(entry.optString(TAG_ID));
        feed.setTitle(entry.optString(TAG_TITLE));
        // Rank fills the share index. No read count is set for shared entries.
        feed.setShareIndex(entry.optInt(TAG_RANK));
        feed.setDateCreation(entry.optLong(TAG_DATE_TIME));
        feed.setDateUpdate(entry.optLong(TAG_UPDATE_TIME));
        feed.setContent(entry.optString(TAG_CONTENT));
        feed.setSubtitle(entry.optString(TAG_HEADER));

        if (entry.has(TAG_CATEGORY)) {
            try {
                final JSONObject category = entry.getJSONObject(TAG_CATEGORY);
                parseCategory(category, feed);
            } catch (JSONException e) {
            }
        }

        if (entry.has(TAG_AUTHORS)) {
            try {
                if (entry.get(TAG_AUTHORS) instanceof JSONObject) {
                    // Authors may be a single object or an array; any other type leaves the
                    // authors unset.
                    final JSONObject authorItem = entry.getJSONObject(TAG_AUTHORS);
                    parseAuthor(authorItem, feed);
                } else if (entry.get(TAG_AUTHORS) instanceof JSONArray) {
                    final JSONArray authors = entry.getJSONArray(TAG_AUTHORS);
                    parseAuthors(authors, feed);
                }
            } catch (JSONException e) {
            }
        }

        if (entry.has(TAG_IMAGE)) {
            try {
                if (entry.get(TAG_IMAGE) instanceof JSONObject) {
                    final JSONObject image = entry.getJSONObject(TAG_IMAGE);
                    parseMedia(image, feed);
                } else if (entry.get(TAG_IMAGE) instanceof JSONArray) {
                    JSONArray imageArray = entry.getJSONArray(TAG_IMAGE);
                    // Only the first image of an array is used. An empty array throws
                    // JSONException, which is caught and leaves the media unset.
                    final JSONObject image = (JSONObject) imageArray.get(0);
                    parseMedia(image, feed);
                }
            } catch (JSONException e) {
            }
        }

        return feed;
    }
}

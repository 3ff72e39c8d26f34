/*
 * Builds a Feed of the top-read type from one news entry, using the tag names inherited from
 * JsonHandlerApplySimpleNews, whose parseItem then stores it.
 */
package com.gartatia.android.io;

import com.gartatia.android.models.Feed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerApplyMostRead extends JsonHandlerApplySimpleNews {

    /**
     * Scalar fields use opt getters, so a missing key yields an empty string or 0 instead of an
     * error. Rank becomes the read index and Hits the read count.
     */
    @Override
    protected Feed createSimpleNewsObject(JSONObject entry) {

        Feed feed = new Feed();

        feed.setTypeFeed(Feed.TypeFeed.TopReadArticles);

        feed.setIdGartaTia(entry.optString(TAG_ID));
        feed.setTitle(entry.optString(TAG_TITLE));
        feed.setReadIndex(entry.optInt(TAG_RANK));
        feed.setReadCount(entry.optInt(TAG_HITS));
        feed.setDateCreation(entry.optLong(TAG_DATE_TIME));
        feed.setDateUpdate(entry.optLong(TAG_UPDATE_TIME));
        feed.setContent(entry.optString(TAG_CONTENT));
        feed.setSubtitle(entry.optString(TAG_HEADER));

        // A malformed nested value only skips that part: its JSONException is swallowed and the
        // matching Feed fields stay unset.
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
                    final JSONObject authorItem = entry.getJSONObject(TAG_AUTHORS);
                    parseAuthor(authorItem, feed);
                } else if (entry.get(TAG_AUTHORS) instanceof JSONArray) {
                    final JSONArray authors = entry.getJSONArray(TAG_AUTHORS);
                    parseAuthors(authors, feed);
                }
            } catch (JSONException e) {
            }
        }

        // For an image array only the first element is used; an empty array throws inside the try
        // and leaves no media set.
        if (entry.has(TAG_IMAGE)) {
            try {
                if (entry.get(TAG_IMAGE) instanceof JSONObject) {
                    final JSONObject image = entry.getJSONObject(TAG_IMAGE);
                    parseMedia(image, feed);
                } else if (entry.get(TAG_IMAGE) instanceof JSONArray) {
                    JSONArray imageArray = entry.getJSONArray(TAG_IMAGE);
                    final JSONObject image = (JSONObject) imageArray.get(0);
                    parseMedia(image, feed);
                }
            } catch (JSONException e) {
            }
        }

        return feed;
    }
}

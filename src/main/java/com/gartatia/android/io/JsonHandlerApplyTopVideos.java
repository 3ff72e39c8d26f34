/*
 * Turns a JSON top-video answer into insert operations on the top_video table. parseItem walks the
 * Video array and builds one TopVideo per element through createTopVideoObject. Each insert goes
 * into the shared mBatch inherited from JsonHandlerApply with the flag false, and one final
 * applyBatch call with true follows the loop. Only object answers are handled; parseList writes
 * nothing.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.TopVideo;
import com.gartatia.android.providers.GartaTiaJournalContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the top videos, {"Video":[{"Id", "Title", "Theme", "Position", "DateTime",
 * "UpdateDateTime", "Thumbnail", "MediaLink"}]} (dates in seconds), into top_video.
 */
public class JsonHandlerApplyTopVideos extends JsonHandlerApply {

	protected static final String TAG_VIDEOS = "Video";
	protected static final String TAG_ID = "Id";
	protected static final String TAG_TITLE = "Title";
	protected static final String TAG_THEME = "Theme";
	protected static final String TAG_POSITION = "Position";
	protected static final String TAG_DATE_TIME = "DateTime";
	protected static final String TAG_UPDATE_TIME = "UpdateDateTime";
	protected static final String TAG_THUMBNAIL = "Thumbnail";
	protected static final String TAG_MEDIA_LINK = "MediaLink";

	public JsonHandlerApplyTopVideos() {
		// The batches below are applied through mAuthority; this authority string should name the
		// provider that owns the top_video table.
		super("com.gartatia.android.provider");
	}

	@Override
	public boolean parseList(final JSONArray elements,
			final ContentResolver resolver) throws JSONException {
		// A top-level array is not parsed: nothing is written and false is returned.
		return false;
	}

	@Override
	public boolean parseItem(final JSONObject elements,
			final ContentResolver resolver) throws JSONException {
		// A missing "Video" array or video "Id" throws, so nothing is written.
		final JSONArray videos = elements.getJSONArray(TAG_VIDEOS);
		for (int i = 0; i < videos.length(); i++) {
			// The loop index is passed as the fallback position, so the third element of the array
			// without a Position is stored with position 2.
			final TopVideo video = createTopVideoObject(videos.getJSONObject(i), i);
			final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(GartaTiaJournalContract.TopVideoTable.CONTENT_URI);
			builder.withValues(video.toContentValues());
			ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder.build());
		}
		// The table's unique id replaces a video already stored.
		return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
	}

	/**
	 * getString makes Id mandatory, while the opt getters never throw: a missing text field
	 * becomes an empty string and a missing date becomes 0 seconds.
	 */
	protected TopVideo createTopVideoObject(final JSONObject jsObj, final int index) throws JSONException {
		final TopVideo video = new TopVideo();
		video.setIdGartaTia(jsObj.getString(TAG_ID));
		video.setTitle(jsObj.optString(TAG_TITLE));
		video.setTheme(jsObj.optString(TAG_THEME));
		// Without a position the order of the array is kept.
		video.setPosition(jsObj.optInt(TAG_POSITION, index));
		video.setDateCreation(jsObj.optLong(TAG_DATE_TIME));
		video.setDateUpdate(jsObj.optLong(TAG_UPDATE_TIME));
		video.setMediaThumbnailLink(jsObj.optString(TAG_THUMBNAIL));
		video.setMediaLink(jsObj.optString(TAG_MEDIA_LINK));
		return video;
	}
}

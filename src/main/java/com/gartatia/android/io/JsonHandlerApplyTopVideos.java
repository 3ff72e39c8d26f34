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
 * Parses the top videos, {"videos":[{"id", "title", "theme", "position", "date_creation",
 * "date_update", "media_thumbnail_link", "media_link"}]} (dates in seconds), into top_video.
 */
public class JsonHandlerApplyTopVideos extends JsonHandlerApply {

	protected static final String TAG_VIDEOS = "videos";
	protected static final String TAG_ID = "id";
	protected static final String TAG_TITLE = "title";
	protected static final String TAG_THEME = "theme";
	protected static final String TAG_POSITION = "position";
	protected static final String TAG_DATE_CREATION = "date_creation";
	protected static final String TAG_DATE_UPDATE = "date_update";
	protected static final String TAG_THUMBNAIL = "media_thumbnail_link";
	protected static final String TAG_MEDIA_LINK = "media_link";

	public JsonHandlerApplyTopVideos() {
		super("com.gartatia.android.provider");
	}

	@Override
	public boolean parseList(final JSONArray elements,
			final ContentResolver resolver) throws JSONException {
		// A top-level array is not handled by this parser.
		return false;
	}

	@Override
	public boolean parseItem(final JSONObject elements,
			final ContentResolver resolver) throws JSONException {
		// A missing "videos" array or video id throws, so nothing is written.
		final JSONArray videos = elements.getJSONArray(TAG_VIDEOS);
		for (int i = 0; i < videos.length(); i++) {
			final TopVideo video = createTopVideoObject(videos.getJSONObject(i), i);
			final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(GartaTiaJournalContract.TopVideoTable.CONTENT_URI);
			builder.withValues(video.toContentValues());
			ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder.build());
		}
		// The table's unique id replaces a video already stored.
		return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
	}

	protected TopVideo createTopVideoObject(final JSONObject jsObj, final int index) throws JSONException {
		final TopVideo video = new TopVideo();
		video.setIdGartaTia(jsObj.getString(TAG_ID));
		video.setTitle(jsObj.optString(TAG_TITLE));
		video.setTheme(jsObj.optString(TAG_THEME));
		// Without a position the order of the array is kept.
		video.setPosition(jsObj.optInt(TAG_POSITION, index));
		video.setDateCreation(jsObj.optLong(TAG_DATE_CREATION));
		video.setDateUpdate(jsObj.optLong(TAG_DATE_UPDATE));
		video.setMediaThumbnailLink(jsObj.optString(TAG_THUMBNAIL));
		video.setMediaLink(jsObj.optString(TAG_MEDIA_LINK));
		return video;
	}
}

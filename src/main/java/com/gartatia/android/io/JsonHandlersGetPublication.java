/*
 * Turns a JSON catalogue answer into Publication objects for the feed parsing framework, which
 * hands the whole answer object to parseItem. Each entry of result.value yields one Publication,
 * built from that entry's versions array.
 */
package com.gartatia.android.io;

import com.cyvivik.feedget.parsing.io.JsonHandlerGet;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.Publication;
import com.gartatia.android.models.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a catalogue response, {"result":{"value":[{"mid", "versions":[{"mid", "name"}]}]}},
 * into one Publication per entry, holding its versions in order.
 */
public class JsonHandlersGetPublication extends JsonHandlerGet<BusinessData> {

    protected static final String TAG_RESULT = "result";
    protected static final String TAG_VALUE = "value";
    protected static final String TAG_VERSIONS = "versions";
    protected static final String TAG_MID = "mid";
    protected static final String TAG_NAME = "name";

    @Override
    public List<BusinessData> parseList(JSONArray results) throws JSONException {
        return null;
    }

    /**
     * A missing "result", "value" or "versions", or a version without "mid", throws.
     */
    @Override
    public List<BusinessData> parseItem(JSONObject results) throws JSONException {
        final JSONArray value = results.getJSONObject(TAG_RESULT).getJSONArray(TAG_VALUE);
        final List<BusinessData> publications = new ArrayList<BusinessData>();
        // Publications keep the order of the value array. An empty array gives an empty list, not
        // null.
        for (int i = 0; i < value.length(); i++) {
            // Only the entry's versions are read; the entry's own "mid" is not stored on the
            // Publication.
            final JSONArray versions = value.getJSONObject(i).getJSONArray(TAG_VERSIONS);
            final Publication publication = new Publication();
            for (int j = 0; j < versions.length(); j++) {
                final JSONObject version = versions.getJSONObject(j);
                // optString turns a missing name into an empty string, and versions are added in
                // array order. An entry with an empty versions array still yields a Publication
                // with no versions.
                publication.addVersion(new Version(version.getString(TAG_MID), version.optString(TAG_NAME)));
            }
            publications.add(publication);
        }
        return publications;
    }
}

package com.cyvivik.feedget.parsing.io;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON answer into a list of objects, without touching the provider.
 */
public abstract class JsonHandlerGet<T> {

    public abstract List<T> parseList(JSONArray array) throws JSONException;

    public abstract List<T> parseItem(JSONObject object) throws JSONException;
}

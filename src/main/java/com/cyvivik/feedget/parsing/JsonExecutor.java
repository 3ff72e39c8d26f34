package com.cyvivik.feedget.parsing;

import android.content.ContentResolver;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.cyvivik.feedget.parsing.io.JsonHandlerGet;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Hands a JSON text to a handler: a top-level array to parseList, an object to parseItem. Any
 * parsing failure, the handler's included, comes out as a JsonHandlerException.
 */
public class JsonExecutor {

    private final ContentResolver mResolver;

    public JsonExecutor() {
        this(null);
    }

    public JsonExecutor(ContentResolver resolver) {
        mResolver = resolver;
    }

    public boolean executeAndInsert(String json, JsonHandlerApply handler) throws JsonHandlerException {
        try {
            final Object value = nextValue(json);
            if ( value instanceof JSONArray ) {
                return handler.parseList((JSONArray) value, mResolver);
            }
            return handler.parseItem((JSONObject) value, mResolver);
        } catch (JSONException e) {
            throw new JsonHandlerException("JSON not parsed", e);
        } catch (RuntimeException e) {
            throw new JsonHandlerException("JSON not parsed", e);
        }
    }

    /**
     * Returns null when the handler gives no element.
     */
    public <T> List<T> executeAndGet(String json, JsonHandlerGet<T> handler) throws JsonHandlerException {
        final List<T> result;
        try {
            final Object value = nextValue(json);
            if ( value instanceof JSONArray ) {
                result = handler.parseList((JSONArray) value);
            } else {
                result = handler.parseItem((JSONObject) value);
            }
        } catch (JSONException e) {
            throw new JsonHandlerException("JSON not parsed", e);
        } catch (RuntimeException e) {
            throw new JsonHandlerException("JSON not parsed", e);
        }
        return result == null || result.isEmpty() ? null : result;
    }

    private static Object nextValue(String json) throws JSONException {
        if ( json == null ) {
            throw new JSONException("No JSON");
        }
        final Object value = new JSONTokener(json).nextValue();
        if ( !(value instanceof JSONObject) && !(value instanceof JSONArray) ) {
            throw new JSONException("Neither a JSON object nor an array");
        }
        return value;
    }
}

/*
 * Reads the single ticket object at result.value of a JSON answer and wraps it in a one-element
 * list, the shape the parsing framework expects back from parseItem.
 */
package com.gartatia.android.io;

import com.cyvivik.feedget.parsing.io.JsonHandlerGet;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a ticket response, {"result":{"value":{"mid", "issue", "format", "lifetime",
 * "message"}}}, into a single Ticket. An {"error":...} response, or a ticket without "mid", throws.
 */
public class JsonHandlersGetTicket extends JsonHandlerGet<BusinessData> {

    protected static final String TAG_RESULT = "result";
    protected static final String TAG_VALUE = "value";
    protected static final String TAG_MID = "mid";
    protected static final String TAG_ISSUE = "issue";
    protected static final String TAG_FORMAT = "format";
    protected static final String TAG_LIFETIME = "lifetime";
    protected static final String TAG_MESSAGE = "message";

    @Override
    public List<BusinessData> parseList(JSONArray results) throws JSONException {
        return null;
    }

    @Override
    public List<BusinessData> parseItem(JSONObject results) throws JSONException {
        // value must be a JSON object here, not an array; getJSONObject throws for any other type.
        final JSONObject value = results.getJSONObject(TAG_RESULT).getJSONObject(TAG_VALUE);
        final Ticket ticket = new Ticket();
        // Only mid is required. The opt calls give an empty string for a missing issue, format or
        // message, and 0 for a missing lifetime or one that cannot be read as a number.
        ticket.setMId(value.getString(TAG_MID));
        ticket.setIssueMId(value.optString(TAG_ISSUE));
        ticket.setFormat(value.optString(TAG_FORMAT));
        ticket.setLifetime(value.optInt(TAG_LIFETIME));
        ticket.setMessage(value.optString(TAG_MESSAGE));
        // When parsing succeeds, the list always holds exactly one ticket.
        final List<BusinessData> tickets = new ArrayList<BusinessData>();
        tickets.add(ticket);
        return tickets;
    }
}

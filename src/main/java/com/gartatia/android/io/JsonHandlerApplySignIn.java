/*
 * Handles a sign-in response. When result.value is true it writes a user with the given name, last
 * name and mail, type 1, the paywall unlocked and an access window running from now to 15 days
 * later. The first stored user row is updated with these fields if one exists; otherwise a new row
 * is inserted. The single operation is applied through the inherited batch.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.evdarix.foundation.Foundation;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerApplySignIn extends JsonHandlerApply {

    /**
     * The JSON tag that contains the result
     */
    protected static final String TAG_RESULT = "result";

    /**
     * The JSON tag that contains the valeur
     */
    protected static final String TAG_VALUE = "value";
    /**
     * Supplied by the caller and copied onto the stored user; they are never read from the JSON.
     */
    private final String mName, mLastName, mMail;



    public JsonHandlerApplySignIn(final String name,
                                  final String lastName, final String mail) {
        super("com.gartatia.android.provider");

        this.mName = name;
        this.mLastName = lastName;
        this.mMail = mail;
    }

    /**
     * Array responses are ignored: nothing is written and false is returned.
     */
    @Override
    public boolean parseList(JSONArray results, ContentResolver resolver) throws JSONException {
        return false;

    }

    @Override
    public boolean parseItem(JSONObject results, ContentResolver resolver) throws JSONException {

        final User user = new User();
        final JSONObject event = results.getJSONObject(TAG_RESULT);
        // A false value aborts before the user table is queried and surfaces as a JSONException
        // with the coupon message.
        if (!parseResult(event)) {
            throw new JSONException("Coupon already used");
        }
        user.setName(mName);
        user.setLastName(mLastName);
        user.setMail(mMail);
        // Both hashes come from this fresh User's MId, and the update branch reuses that MId
        // rather than the stored user's.
        user.setAppHash(Foundation.toApp(user.getMId()));
        user.setUsrHash(Foundation.toUsr(user.getMId()));
        user.setType(1);

        final Date now = new Date();
        // Making the date
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // add 15 days
        calendar.add(Calendar.DATE, 15);
        final Date twoWeeksAfter = calendar.getTime();

        user.setStartDate(now.getTime());
        user.setEndDate(twoWeeksAfter.getTime());
        user.setPaywallUnlocked(1);
        user.setGartaTiaAuth(0);

        //we save the user and open the paywall
        final ContentProviderOperation.Builder userBuilder;
        //Is there a user Id ?
        final Cursor userCursor = resolver.query(GartaTiaJournalContract.UserTable.CONTENT_URI,
                GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null, null, null);
        // A null cursor is treated like an empty table, so it also leads to the insert branch.
        final boolean noUser = userCursor == null || userCursor.getCount() == 0;

        /*If we have no user id, we should create a new one*/
        if (noUser) {
            userBuilder = ContentProviderOperation.newInsert(GartaTiaJournalContract.UserTable.CONTENT_URI);
            userBuilder.withValues(user.toContentValues());

            if (userCursor != null) {
                userCursor.close();
            }
        }
        /* If we do have a user Id, we need to update it */
        else {
            // Starts from the first row's values and overwrites only the sign-in fields.
            userCursor.moveToFirst();
            final User oldUser = new User(userCursor);
            oldUser.setName(mName);
            oldUser.setLastName(mLastName);
            oldUser.setMail(mMail);
            oldUser.setAppHash(Foundation.toApp(user.getMId()));
            oldUser.setUsrHash(Foundation.toUsr(user.getMId()));
            oldUser.setType(1);
            oldUser.setPaywallUnlocked(1);

            oldUser.setStartDate(now.getTime());
            oldUser.setEndDate(twoWeeksAfter.getTime());

            oldUser.setGartaTiaAuth(0);
            // The update targets the whole user table URI with no selection.
            userBuilder = ContentProviderOperation.newUpdate(GartaTiaJournalContract.UserTable.CONTENT_URI);
            userBuilder.withValues(oldUser.toContentValues());

            userCursor.close();
        }
        return ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, true, userBuilder.build());
    }

    /**
     * getBoolean throws JSONException when value is missing or not a boolean.
     */
    private boolean parseResult(JSONObject event) throws JSONException {
        return event.getBoolean(TAG_VALUE);
    }

}

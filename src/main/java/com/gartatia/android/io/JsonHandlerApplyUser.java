package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.AESEncrypter;
import com.evdarix.foundation.Foundation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a member login response, {"result":{"value":{"mid":...}}}. It writes the user row as a
 * member with the paywall unlocked, the login and the password encrypted for the subscription
 * check. An {"error":...} response has no "result" and throws, so nothing is written.
 */
public class JsonHandlerApplyUser extends JsonHandlerApply {

    protected static final String TAG_RESULT = "result";
    protected static final String TAG_VALUE = "value";
    protected static final String TAG_MID = "mid";

    /**
     * The key CheckSubscriptionOperation decrypts the stored password with.
     */
    private static final String PASSWORD_KEY = "Y26oHo8cgVjzitcvXbsrr47nK6nvxe3w";

    private final String mLogin, mPassword;

    public JsonHandlerApplyUser(final String login, final String password) {
        super("com.gartatia.android.provider");

        this.mLogin = login;
        this.mPassword = password;
    }

    @Override
    public boolean parseList(JSONArray results, ContentResolver resolver) throws JSONException {
        return false;
    }

    @Override
    public boolean parseItem(JSONObject results, ContentResolver resolver) throws JSONException {
        final String mid = results.getJSONObject(TAG_RESULT).getJSONObject(TAG_VALUE).getString(TAG_MID);

        final ContentProviderOperation.Builder userBuilder;
        final Cursor userCursor = resolver.query(GartaTiaJournalContract.UserTable.CONTENT_URI,
                GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null, null, null);
        final User user;
        if (userCursor == null || userCursor.getCount() == 0) {
            user = new User();
            userBuilder = ContentProviderOperation.newInsert(GartaTiaJournalContract.UserTable.CONTENT_URI);
        } else {
            // As in JsonHandlerApplySignIn, the first row is read and every user row updated.
            userCursor.moveToFirst();
            user = new User(userCursor);
            userBuilder = ContentProviderOperation.newUpdate(GartaTiaJournalContract.UserTable.CONTENT_URI);
        }
        if (userCursor != null) {
            userCursor.close();
        }

        user.setMId(mid);
        user.setLogin(mLogin);
        user.setPassword(new AESEncrypter().encrypt(mPassword, PASSWORD_KEY));
        user.setAppHash(Foundation.toApp(mid));
        user.setUsrHash(Foundation.toUsr(mid));
        user.setType(User.UserType.MEMBER);
        user.setPaywallUnlocked(1);
        userBuilder.withValues(user.toContentValues());

        return ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, true, userBuilder.build());
    }

}

/*
 * Downgrades the stored member account on the device without any network call. It reads the first
 * row of the user table and acts only when that user is a member. In that case it resets the
 * article-reading counters in the ARTICLE_PREFS preferences, sets the user type to 3 and locks the
 * paywall flag. It then writes the user back through the content resolver. OK is returned only
 * when that update changes exactly one row; every other path returns ERROR.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;

import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract;

/**
 * CancelSubscriptionOperation,
 *
 * Mise a jour du user en mode Tablette
 * Sans calls API
 *
 */
public class CancelSubscriptionOperation extends BusinessOperation {

    public static final String TAG = CancelSubscriptionOperation.class.getSimpleName();

    /**
     * Only id handled by doInBackground; the default branch returns ERROR.
     */
    public final static int API_CANCEL_SUBSCRIPTION = 406141623;

    protected Resources mResources;

    public CancelSubscriptionOperation(int startForegroundId, ServiceAPIListener listener, int idAPI, Context context) {
        super(startForegroundId, listener, idAPI, context);

        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    protected Object doInBackground() {
        switch (mIdAPI) {
            case API_CANCEL_SUBSCRIPTION:
                if (mContext != null) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    if(contentResolver != null) {
                        Cursor cursor =
                                contentResolver.query(GartaTiaJournalContract.UserTable.CONTENT_URI,
                                        GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            // User reads from the current row, so the cursor must be on the first
                            // row first; it is closed as soon as the User is built.
                            cursor.moveToFirst();
                            User aUser = new User(cursor);
                            cursor.close();

                            // A user who is not a member falls through to the ERROR response at
                            // the end of this case.
                            if (aUser.isMember()) {

                                // Mode 0 is MODE_PRIVATE; apply() writes the new values
                                // asynchronously, so the update below does not wait for them.
                                SharedPreferences prefs = mContext.getSharedPreferences("ARTICLE_PREFS", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                // Update le nb d'article lus pour mettre à jour la limite
                                editor.putInt("ARTICLE_MAX_READ", 5);
                                editor.putInt("ARTICLE_USER_READ", 0);
                                editor.apply();

                                // Update le type de l'utilisateur
                                aUser.setType(3);
                                // The user row is rewritten from the whole modified User, not only
                                // from the two changed fields.
                                aUser.setPaywallUnlocked(0);
                                ContentValues cv = aUser.toContentValues();

                                // Update la table user
                                int nbUpdateRow = contentResolver.update(
                                        GartaTiaJournalContract.UserTable.CONTENT_URI,
                                        cv,
                                        null,
                                        null );

                                // With no selection, a count other than one means the table did
                                // not hold exactly one user row, and the result is ERROR.
                                if (nbUpdateRow == 1)
                                    return new BusinessResponse(BusinessResponse.Status.OK);
                            }

                        } else if (cursor != null) {
                            // An empty cursor is still closed here before falling through to
                            // ERROR.
                            cursor.close();
                        }
                    }
                }
                return new BusinessResponse(BusinessResponse.Status.ERROR);

            default:
                return new BusinessResponse(BusinessResponse.Status.ERROR);
        }
    }
}

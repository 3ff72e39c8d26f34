/*
 * Checks with the member API whether the stored member account is still accepted, and downgrades
 * it locally when it is not. doInBackground reads the first user row. For a member it decrypts the
 * stored password and posts the login through getConnexionId. On rejection it resets the
 * ARTICLE_PREFS counters and sets the user to type 3 with the paywall locked. It then writes the
 * row back and returns OK carrying UserExpiredData(true) when exactly one row changed. Non-members
 * get a plain OK; other paths return ERROR.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvivik.feedget.networkclient.Response;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponseWithData;
import com.gartatia.android.models.User;
import com.gartatia.android.models.UserExpiredData;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.AESEncrypter;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CheckSubscriptionOperation,
 *
 * Verifie si l'abonnement est toujours valide aupres de l'API
 *
 */
public class CheckSubscriptionOperation extends BusinessOperation {

    public static final String TAG = CheckSubscriptionOperation.class.getSimpleName();

    public final static int API_CHECK_SUBSCRIPTION = 406141656;

    /**
     * Key whose presence in the JSON reply marks the login as rejected.
     */
    private final static String TAG_ERROR = "error";

    public CheckSubscriptionOperation(int startForegroundId, ServiceAPIListener listener, int idAPI, Context context) {
        super(startForegroundId, listener, idAPI, context);

        mContext = context;
    }

    @Override
    protected Object doInBackground() {
        switch (mIdAPI) {
            case API_CHECK_SUBSCRIPTION:
                if (mContext != null) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    if(contentResolver != null) {
                        Cursor cursor =
                                contentResolver.query(GartaTiaJournalContract.UserTable.CONTENT_URI,
                                        GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            // User reads the current row, so the cursor is moved first and closed
                            // right after the User is built.
                            cursor.moveToFirst();
                            User aUser = new User(cursor);
                            cursor.close();

                            // Verif seulement si le user est membre
                            if (aUser.isMember()) {

                                AESEncrypter encrypt = new AESEncrypter();

                                // Doit chercher l'id de la connexion
                                boolean isValid = getConnexionId(aUser.getLogin(),
                                        encrypt.decrypt(aUser.getPassword(), "Y20sFf9ltYevaksjPnfxb83dY1hwdk4m"));
                                // Only a rejected login changes anything; a member whose login is
                                // still accepted skips this block and ends at the ERROR response
                                // below.
                                if (!isValid) {

                                    SharedPreferences prefs = mContext.getSharedPreferences("ARTICLE_PREFS", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Update le nb d'article lus pour mettre à jour la limite
                                    editor.putInt("ARTICLE_MAX_READ", 5);
                                    editor.putInt("ARTICLE_USER_READ", 0);
                                    editor.apply();

                                    // Update le type de l'utilisateur
                                    aUser.setType(3);
                                    aUser.setPaywallUnlocked(0);
                                    ContentValues cv = aUser.toContentValues();

                                    // Update la table user
                                    int nbUpdateRow = contentResolver.update(
                                            GartaTiaJournalContract.UserTable.CONTENT_URI,
                                            cv,
                                            null,
                                            null );

                                    if (nbUpdateRow == 1)
                                        return new BusinessResponseWithData(BusinessResponse.Status.OK, new UserExpiredData(true));
                                }

                            } else {
                                return new BusinessResponse(BusinessResponse.Status.OK);
                            }
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return new BusinessResponse(BusinessResponse.Status.ERROR);

            default:
                return new BusinessResponse(BusinessResponse.Status.ERROR);
        }
    }

    /**
     * Returns false only when the reply body is a JSON object with an "error" key, or is not valid
     * JSON. A failed encoding, no response, an HTTP error, a null body or an empty body all count
     * as valid. For example, {"error":"x"} gives false and {"id":1} gives true.
     */
    protected boolean getConnexionId(String mLogin, String mPass) {

        // Construction du Json
        JSONObject dataJSON = JSONBuilderUtils.writeJSONForConnexion(mLogin, mPass);
        String jsonString =  dataJSON.toString();
        byte[] data;
        try {
            data = jsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return true;
        }

        // Uses the client built by the base constructor and the member endpoint from the app
        // config.
        Response response = mHttpClient.post(appConfig.getWSMember(), CONTENT_TYPE_POST, data, mContext);

        boolean isValid = true;
        if (response != null && !response.isError()) {

            if (response.getBody() != null) {

                try {
                    String jsonResponseString = response.getBodyAsString();

                    // Voir si il y a un champ error dans le resultat
                    if (!TextUtils.isEmpty(jsonResponseString)) {
                        JSONObject jsonObject;
                        jsonObject  = new JSONObject(jsonResponseString);
                        if (jsonObject.has(TAG_ERROR)) {
                            isValid = false;
                        }
                    }
                } catch (JSONException jsonException) {
                    isValid = false;
                }
            } else
                isValid = true;
        } else
            isValid = true;

        return isValid;
    }
}

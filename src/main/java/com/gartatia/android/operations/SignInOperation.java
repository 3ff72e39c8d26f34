/*
 * Signs a user in through two remote calls and records the result locally. doInBackground first
 * calls getSignInResponseFromEvdarix, which needs a registered device id. It posts a JSON to the
 * coupon endpoint, inserts the parsed reply with the name, last name and mail from the bundle, and
 * sets a use-count preference. Only when that step succeeds does it send the same user data as a
 * GET to a second sign-in URL and set lesechosauth to 1 in the user table. The name fields are
 * shared between the two steps.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.ParameterMap;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplySignIn;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SignInOperation extends BusinessOperation {
	public static final String TAG = SignInOperation.class.getSimpleName();

	/**
	 * API keys
	 */

	public static final int API_SIGN_IN = 1420051719;
	

	/**
	 * Parameters needed to perform operation
	 */

	public static final String NAME_TAG = "name";
	public static final String LAST_NAME_TAG = "lastname";
	public static final String MAIL_TAG = "mail";
	
	String name;
	String lastName;
	String mail;

	public SignInOperation(final int startId,
			ServiceAPIListener listener, final int idAPI,
			final Context pContext, final Bundle params) {
		super(startId, listener, idAPI, pContext, params);

	}

	@Override
	protected Object doInBackground() {
		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);
		
		switch (mIdAPI) {
		case API_SIGN_IN:
			// The second request and the user-table flag run only when the first step saved data.
			// The second request's outcome is not checked, so OK depends only on the first step.
			boolean otherSideSaved = getSignInResponseFromEvdarix();
			if( otherSideSaved ){
				getSignInResponseFromGartatia();
				ContentResolver contentResolver = mContext.getContentResolver();
				if (contentResolver != null) {
					ContentValues newValues = new ContentValues();
					newValues.put("lesechosauth", 1);
					// The null selection updates every row of the user table.
					contentResolver.update(GartaTiaJournalContract.UserTable.CONTENT_URI, newValues, null, null);
				}
				
				businessResponse.setStatus(BusinessResponse.Status.OK);
			}			
			break;

		default:
			break;
		}
		return businessResponse;
	}

	protected boolean getSignInResponseFromEvdarix() {
		boolean saved = false;
		// These fields are reused by getSignInResponseFromGartatia, so this method must run first.
		name = mParams.getString(NAME_TAG);
		lastName = mParams.getString(LAST_NAME_TAG);
		mail = mParams.getString(MAIL_TAG);
		// on a l'id du device registré
		if (!TextUtils.isEmpty(GartaTiaJournalApplication.DEVICE_ID)) {
			byte[] bytes = null;
			JSONObject dataJSON = JSONBuilderUtils
					.writeJSONForSignin(GartaTiaJournalApplication.DEVICE_ID);
			String jsonString = dataJSON.toString();
			try {
				bytes = jsonString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return saved;
			}
			Response response = mHttpClient.post(appConfig.getWSCoupon(),
					"application/json-rpc; charset=utf8", bytes, mContext);

			// Si on a reçu une réponse HTTP 200
			if (response != null && !response.isError()
					&& response.getBody() != null) {
				try {
					String jsonString2 = response.getBodyAsString();
					JsonExecutor jsonExecutor = new JsonExecutor(
							mContext.getContentResolver());
					jsonExecutor.executeAndInsert(
							jsonString2,
							new JsonHandlerApplySignIn(name,
									lastName, mail));
		
					// Preferences are written only after the insert succeeds. A
					// JsonHandlerException skips both this call and saved = true, and it is
					// otherwise ignored.
					updateSharedPrefs();
					saved = true;
				} catch (JsonHandlerException e) {
				}
			}
		}

		
		return saved;

	}

	/**
	 * Maps lastName to "nom" and name to "prenom", adds the mail and a fixed "android" origin.
	 * These are sent as GET parameters, with an empty path, on a client built from the signin_url
	 * resource. The response is discarded.
	 */
	protected void getSignInResponseFromGartatia(){
		ParameterMap pm = new ParameterMap();
		pm.add("nom", lastName);
		pm.add("prenom", name);
		pm.add("email", mail);
		pm.add("origine", "android");
		GenericHttpClient mGartaTiaHttpClient = new GenericHttpClient(mContext.getString(R.string.signin_url));
		mGartaTiaHttpClient.get("", pm, mContext);
		
	}
	
	/**
	 * Overwrites the application-use-count key in the private preference file of the same name
	 * with a fixed 5. apply writes asynchronously, so the value may not yet be on disk when
	 * sign-in finishes.
	 */
	private void updateSharedPrefs(){
		SharedPreferences settings = mContext.getSharedPreferences("application-use-count", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("application-use-count", 5);
		editor.apply();
	}
}

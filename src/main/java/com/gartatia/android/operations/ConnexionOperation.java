/*
 * Logs a member in against the member API with the login and password found in the params Bundle.
 * getConnexionId builds a JSON body from them and POSTs it to the member endpoint. It parses the
 * reply with JsonHandlerApplyUser, which also receives the credentials, and inserts the result
 * through the content resolver. After a successful insert it sets the application-use-count
 * preference to 5. Any failure along the way returns ERROR.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.io.JsonHandlerApplyUser;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * ConnexionOperation
 * 
 * Connexion pour un membre a l'API EvdaRix
 * 
 * 
 */
public class ConnexionOperation extends BusinessOperation {

	protected final static String TAG = ConnexionOperation.class
			.getSimpleName();

	public final static int API_CONNEXION = 1402251041;

	/**
	 * Bundle keys for the credentials; this operation needs a non-null Bundle holding both of
	 * them.
	 */
	public static final String LOGIN_TAG = "login";
	public static final String PASSWORD_TAG = "password";

	public ConnexionOperation(int startForegroundId,
			ServiceAPIListener listener, int idAPI, Context context,
			Bundle params) {
		super(startForegroundId, listener, idAPI, context, params);
	}

	@Override
	protected Object doInBackground() {

		BusinessResponse result = new BusinessResponse(
				BusinessResponse.Status.ERROR);
		// An id other than API_CONNEXION matches no case and keeps the ERROR default.
		switch (mIdAPI) {
		case API_CONNEXION:
			result = getConnexionId();
			break;
		}
		return result;
	}

	protected BusinessResponse getConnexionId() {

		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);

		// Construction du Json
		JSONObject dataJSON = JSONBuilderUtils.writeJSONForConnexion(mParams.getString(LOGIN_TAG), mParams.getString(PASSWORD_TAG));
		String jsonString =  dataJSON.toString();
		byte[] data;
		try {
			data = jsonString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return businessResponse;
		}

		// The UTF-8 bytes are posted with the JSON-RPC content type defined in BusinessOperation.
		Response response = mHttpClient.post(appConfig.getWSMember(), CONTENT_TYPE_POST, data, mContext);

		if (response == null || response.isError()
				|| response.getBody() == null)
			return businessResponse;

		try {
			String jsonResponseString = response.getBodyAsString();
			JsonExecutor jsonExecutor = new JsonExecutor(mContext.getContentResolver());
			// The handler gets the login and password along with the reply, so the stored user can
			// be built from both.
			jsonExecutor.executeAndInsert(jsonResponseString, new JsonHandlerApplyUser(mParams.getString(LOGIN_TAG), mParams.getString(PASSWORD_TAG)));
			// Runs only after a successful insert; a JsonHandlerException skips it and returns
			// ERROR.
			updateSharedPrefs();
		} catch (JsonHandlerException e) {
			return businessResponse;
		}
		businessResponse.setStatus(BusinessResponse.Status.OK);

		return businessResponse;
	}

	private void updateSharedPrefs() {
		// Update le compteur d'utilisation dans les sharedPrefs
		SharedPreferences prefs = mContext.getSharedPreferences("application-use-count", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("application-use-count", 5);
		editor.apply();
	}
}

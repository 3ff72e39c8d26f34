package com.gartatia.android.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permet de creer et d'ecriture les JSONObject utiles à la communication avec le serveur.
 */
public class JSONBuilderUtils {
    protected static final boolean DEBUG_MODE = false;

    public static final int DEVICE_ID = 0;
    public static final int MEMBER_ID = 1;

    /**
     * Shared JSON-RPC 2.0 envelope with a fixed id "0"; it returns null if any put fails.
     */
    private static JSONObject writeBasicJSONForEvdarix(String method) {
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", method); // "authenticate", "use" ou "retrieve"

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");

            JSONObject auth = new JSONObject();
            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        }

        return root;
    }

    /**
     * Creates a JSONObject to be send to evdarix to get kind of a catalog of the pubs
     */
    public static JSONObject writeJSONForCatalog() {
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "retrieve");

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");
            // latest_product_status: show latest issues bought or not
            // version: show latest version of each issue
            // all: show all versions of each issue
            params.put("depth", "version");

            JSONArray acceptFormatsArray = new JSONArray();
            // Only the x-ml-pdf format is accepted, the same as in the issue and purchase
            // requests.
            acceptFormatsArray.put("x-ml-pdf");
            params.put("accept_formats", acceptFormatsArray);

            JSONObject auth = new JSONObject();
            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);

        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        }

        return root;
    }

    /**
     * Creates a JSONObject to get the issues available for the device (or user if logged)
     */
    public static JSONObject writeJSONForIssue(String versionEvdarixId, String memberId, String deviceId) {
        JSONObject root;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "retrieve");

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");

            JSONArray acceptFormatsArray = new JSONArray();
            acceptFormatsArray.put("x-ml-pdf");
            params.put("accept_formats", acceptFormatsArray);

            JSONArray filtersArray = new JSONArray();
            filtersArray.put("google-play");
            params.put("with_product_ids", filtersArray);
            // with_price: return the issue price and all associated products prices
            params.put("with_price", true);

            // version: MIL version to retrieve
            params.put("version", versionEvdarixId);

            // max_issues: the items list will be split over several pages
            params.put("max_issues", 20);

            JSONObject auth = new JSONObject();
            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);

            // IdEvdarix inscrit, il va appeller avec son membreID sinon avec le deviceID
            JSONArray memberArray = new JSONArray();
            // The member id takes precedence; the device id is sent only when no member id is
            // given. When both are empty, neither field is sent.
            if (!TextUtils.isEmpty(memberId)) {
                JSONObject member = new JSONObject();
                // Members here are objects holding "mid"; the ticket request sends members as
                // plain strings.
                member.put("mid", memberId);
                memberArray.put(member);
                params.put("members", memberArray);
            } else if (!TextUtils.isEmpty(deviceId)) {
                params.put("device_id", deviceId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }

    /**
     * Creates a JSONObject to get the issues available without the user (useful when you modify something with the user object)
     */
    public static JSONObject writeJSONForIssueWithoutMember(String versionEvdarixId) {
        JSONObject root;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "retrieve");

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");

            JSONArray acceptFormatsArray = new JSONArray();
            acceptFormatsArray.put("x-ml-pdf");
            params.put("accept_formats", acceptFormatsArray);

            JSONArray filtersArray = new JSONArray();
            filtersArray.put("google-play");
            params.put("with_product_ids", filtersArray);
            // with_price: return the issue price and all associated products prices
            params.put("with_price", true);

            // version: MIL version to retrieve
            params.put("version", versionEvdarixId);

            // max_issues: the items list will be split over several pages
            params.put("max_issues", 20);

            JSONObject auth = new JSONObject();

            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }

    /**
     * Creates a JSONObject to get the issues available for the device (or user if logged),
     * or updates the version of the given one
     */
    public static JSONObject createOrUpdateJSONForIssue(JSONObject ref, String versionEvdarixId, String memberId, String deviceId) {
        JSONObject root;
        try {
            // With no reference object, a new request is built, including the member and device
            // choice.
            if (ref == null)
                root = writeJSONForIssue(versionEvdarixId, memberId, deviceId);
            else {
                // The given object is changed in place: only params.version is replaced, and
                // member and device stay as they were.
                root = ref;
                // Throws if the reference has no "params" object, and then null is returned.
                JSONObject params = root.getJSONObject("params");
                params.put("version", versionEvdarixId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }

    /**
     * Creates a JSONObject to get the ticket of a certain issue for the device
     */
    public static JSONObject writeJSONForTicket(String mIdIssue, String mIdUser, String mDeviceId) {
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "create");

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");

            params.put("format", "x-ml-pdf");
            params.put("issue", mIdIssue);

            JSONObject auth = new JSONObject();

            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);
            // IdEvdarix inscrit, il va appeller avec son membreID sinon avec le deviceID

            if (!TextUtils.isEmpty(mIdUser)) {
                JSONArray array = new JSONArray();
                array.put(mIdUser);
                params.put("members", array);
            } else {
                params.put("device_id", mDeviceId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        }

        return root;
    }

    /**
     * Creates a JSONObject to authenticate a member with his login and password
     */
    public static JSONObject writeJSONForConnexion(String email, String password) {
        JSONObject root;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "authenticate");

            JSONObject params = new JSONObject();
            root.put("params", params);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");
            // The database field appears only in authentication requests.
            params.put("database", "YOUR_DATABASE_ID");

            JSONObject auth = new JSONObject();
            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);

            JSONObject sync = new JSONObject();
            params.put("sync", sync);

            JSONObject paramsForSync = new JSONObject();
            paramsForSync.put("login", email);
            paramsForSync.put("password", password);
            // Login and password are nested under params.sync.params, not directly under params.
            sync.put("params", paramsForSync);

            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a JSONObject to initialize the app (for devices)
     */
    public static JSONObject writeJSONForSignin(String deviceID) {
        JSONObject root = null;
        // Reuses the shared envelope with method "use".
        root = writeBasicJSONForEvdarix("use");

        try {
            JSONObject params = root.getJSONObject("params");
            params.put("device_id", deviceID);

            // The name is fixed to "WELCOME" for every device.
            params.put("name", "WELCOME");

        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
        }

        return root;
    }

    /**
     * JSOn envoye afin d'indiquer le nouvel achat à evdarix
     */
    public static JSONObject writeJSONForPurchase(int typeId, String mUserId, String productSKU, String signature, String diPageId, String price) {
        JSONObject root;
        try {
            root = new JSONObject();
            root.put("jsonrpc", "2.0");
            root.put("id", "0");
            root.put("method", "purchase_issue");

            JSONObject params = new JSONObject();

            JSONObject auth = new JSONObject();
            auth.put("basic_auth", "YOUR_BASIC_AUTH");
            auth.put("business", "YOUR_POINT_OF_SALE_ID");
            params.put("auth", auth);

            params.put("_debug", DEBUG_MODE);
            params.put("point_of_sale", "YOUR_POINT_OF_SALE_ID");

            params.put("product_id", productSKU);
            params.put("payment_service_provider", "google-play");
            params.put("receipt", signature);

            // Mettre le diPageIssue ici
            params.put("issue", diPageId);

            // The price is sent as the string it was given, with no numeric conversion.
            params.put("price", price);

            // Only DEVICE_ID or MEMBER_ID is valid; any other type returns null with no request.
            // The key is "member" in the singular here, unlike "members" elsewhere.
            if (typeId == DEVICE_ID)
                params.put("device_id", mUserId);
            else if (typeId == MEMBER_ID)
                params.put("member", mUserId);
            else
                return null;

            JSONArray acceptFormatsArray = new JSONArray();
            acceptFormatsArray.put("x-ml-pdf");
            params.put("accept_formats", acceptFormatsArray);
            // params is attached last, after every field is set.
            root.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return root;
    }
}

/*
 * Supplies fixed request values, JSON key names and web-service names for a JSON-RPC API, and
 * builds the thumbnail, content and base URLs it uses. Each URL builder passes its fixed base
 * through server(), which swaps in the gartatia.server system property when it is set, so one
 * property sends every built URL to another host. Thumbnail URLs are base plus issue id plus a
 * file suffix, and content URLs are base plus ticket id plus an optional file name.
 */
package com.gartatia.android;

import android.text.TextUtils;

/**
 * Holds the keys and fixed values for the evdaRix JSON-RPC requests, and builds thumbnail and
 * content URLs. Everything is static, but the getters are instance methods, so callers need an
 * instance to use them.
 */
public class EvdaRixAccessConfig
{
    /**
     * Access config constants 	
     */
    public static final String AES_KEY = "YOUR_AES_KEY";
    public static final String EVDARIX_BASIC_AUTH_VALUE = "YOUR_BASIC_AUTH_VALUE";
    public static final String EVDARIX_DATABASE_VALUE = "YOUR_DATABASE_ID";

    public static final String EVDARIX_BUSINESS_VALUE				= "YOUR_BUSINESS_ID";
    public static final String EVDARIX_POINT_OF_SALE_VALUE 		= "YOUR_BUSINESS_ID";
    public static final String EVDARIX_PAYMENT_PROVIDER			= "google-play";
    public static final String EVDARIX_FORMAT_ANDROID		= "x-ml-pdf";

    /**
     * Paramètres Json
     */
    /// Tags généraux
    public static final String EVDARIX_JSON_TAG_JSONRPC			= "jsonrpc";
    public static final String EVDARIX_JSON_TAG_METHOD				= "method";
    public static final String EVDARIX_JSON_TAG_PARAMS				= "params";
    public static final String EVDARIX_JSON_TAG_VERSION			= "version";
    public static final String EVDARIX_JSON_TAG_ID				= "id";
    public static final String EVDARIX_JSON_TAG_MID				= "mid";

    /// Tags 'params'
    public static final String EVDARIX_JSON_TAG_LOGIN				= "login";
    public static final String EVDARIX_JSON_TAG_PASSWORD			= "password";
    public static final String EVDARIX_JSON_TAG_DEVICE_ID			= "device_id";
    public static final String EVDARIX_JSON_TAG_BUSINESS			= "business";
    public static final String EVDARIX_JSON_TAG_DATABASE			= "database";
    public static final String EVDARIX_JSON_TAG_MEMBER			= "member";
    public static final String EVDARIX_JSON_TAG_MAX_ISSUES		= "max_issues";
    public static final String EVDARIX_JSON_TAG_DEPTH				= "depth";
    public static final String EVDARIX_JSON_TAG_AUTH				= "auth";
    public static final String EVDARIX_JSON_TAG_BASIC_AUTH		= "basic_auth";
    public static final String EVDARIX_JSON_TAG_PAYMENT_SERVICE_PROVIDER	= "payment_service_provider";
    public static final String EVDARIX_JSON_TAG_POINT_OF_SALE		= "point_of_sale";
    public static final String EVDARIX_JSON_TAG_RECEIPT			= "receipt";
    public static final String EVDARIX_JSON_TAG_PRODUCT_ID		= "product_id";
    public static final String EVDARIX_JSON_TAG_WITH_PRODUCT_IDS	= "with_product_ids";
    public static final String EVDARIX_JSON_TAG_WITH_PRICE		= "with_price";
    public static final String EVDARIX_JSON_TAG_ACCEPT_FORMATS	= "accept_formats";
    public static final String EVDARIX_JSON_TAG_MEMBERS			= "members";
    public static final String EVDARIX_JSON_TAG_NAME				= "name";
    public static final String EVDARIX_JSON_TAG_PRICE				= "price";
    public static final String EVDARIX_JSON_TAG_ISSUE				= "issue";
    public static final String EVDARIX_JSON_TAG_FORMAT			= "format";

    public static final String EVDARIX_JSON_TAG_DEBUG				= "_debug";
    public static final String EVDARIX_JSON_TAG_SYNC = "sync";

    /**
     * URLs
     */
    private static final String EVDARIX_BASE_URL = "https://api.evdarix.com/4.0/";
    /**
     * The thumbnail base ends in a slash and each of the three suffixes below starts with one, so
     * an issue id fits between them with no separator of its own.
     */
    private static final String EVDARIX_URL_THUMBNAIL_BASE				= "http://static.evdarix.com/thumbnail/issue/";
    private static final String EVDARIX_URL_THUMBNAIL_MINI				= "/front/catalog-cover-icon.png";
    private static final String EVDARIX_URL_THUMBNAIL					= "/front/catalog-cover.png";
    private static final String EVDARIX_URL_THUMBNAIL_LARGE				= "/front/catalog-cover-large.png";
    /**
     * This base also ends in a slash, and getUrlContent appends the ticket id right after it.
     */
    private static final String EVDARIX_URL_CONTENT_BASE					= "http://content.evdarix.com/access/";


    /**
     * When the system property gartatia.server is set (e.g. http://127.0.0.1:18080), it takes the
     * place of the host named in the URL, followed by the given path.
     */
    private static String server(String url, String path) {
        // The property is read on every call rather than cached, so setting or clearing it changes
        // the next URL built. Only null falls back to url; an empty property still replaces the
        // host and leaves just the path.
        String server = System.getProperty("gartatia.server");
        // When the property is used, url is dropped entirely, so path must repeat the path part of
        // url, starting with a slash. A trailing slash on the property would therefore produce a
        // double slash.
        return server == null ? url : server + path;
    }

    /**
     * Name of web services
     */
    private static final String EVDARIX_WS_CATALOG			= "catalog";
    private static final String EVDARIX_WS_ISSUE			= "issue";
    private static final String EVDARIX_WS_TICKET			= "ticket";
    private static final String EVDARIX_WS_MEMBER			= "member";
    private static final String EVDARIX_WS_COUPON			= "coupon";
    private static final String EVDARIX_WS_PURCHASE		= "purchase";

    /**
     * The id is appended as given, with no encoding, and a null id appears as the text null.
     * Example: with the property set to S and id 42, the result is
     * S/thumbnail/issue/42/front/catalog-cover.png.
     */
    public String getUrlThumbnail(String mIdIssue) {
        StringBuilder sb = new StringBuilder();
        sb.append(server(EVDARIX_URL_THUMBNAIL_BASE, "/thumbnail/issue/")).append(mIdIssue).append(EVDARIX_URL_THUMBNAIL);
        return sb.toString();
    }
    
    /**
     * This has the same shape as getUrlThumbnail but uses the icon-sized cover suffix.
     */
    public String getUrlThumbnailMini(String mIdIssue) {
    	StringBuilder sb = new StringBuilder();
        sb.append(server(EVDARIX_URL_THUMBNAIL_BASE, "/thumbnail/issue/")).append(mIdIssue).append(EVDARIX_URL_THUMBNAIL_MINI);
        return sb.toString();
    }
    
    public String getUrlThumbnailLarge(String mIdIssue) {
    	StringBuilder sb = new StringBuilder();
        sb.append(server(EVDARIX_URL_THUMBNAIL_BASE, "/thumbnail/issue/")).append(mIdIssue).append(EVDARIX_URL_THUMBNAIL_LARGE);
        return sb.toString();
    }


    /**
     * The ticket id always follows the base, and fileName adds a second segment only when it is
     * neither null nor empty. Example: ticket t1 with a.pdf gives base plus t1/a.pdf, while t1
     * with null gives base plus t1 with no trailing slash.
     */
    public String getUrlContent(String mIdTicket, String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(server(EVDARIX_URL_CONTENT_BASE, "/access/")).append(mIdTicket);

        if(!TextUtils.isEmpty(fileName)) {
            sb.append("/").append(fileName);
        }

        return sb.toString();
    }

    /**
     * With the property set to S this returns S/api/4.0/, so the result ends in a slash whether or
     * not the property is set.
     */
    public String getBaseURL() {
        return server(EVDARIX_BASE_URL, "/api/4.0/");
    }

    public String getWSCatalog() {
        return EVDARIX_WS_CATALOG;
    }

    public String getWSIssue() {
        return EVDARIX_WS_ISSUE;
    }

    public String getWSTicket() {
        return EVDARIX_WS_TICKET;
    }

    public String getWSMember() {
        return EVDARIX_WS_MEMBER;
    }

    public String getWSCoupon() {
        return EVDARIX_WS_COUPON;
    }

    public String getWSPurchase() {
        return EVDARIX_WS_PURCHASE;
    }



}

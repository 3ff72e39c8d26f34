/*
 * Wraps the outcome of one HTTP call, from either an HttpURLConnection or an Apache HttpResponse,
 * into a status, URL, headers, declared content length and either an in-memory body or a disk
 * path. Each source has a base constructor that fills the shared fields. Its body and path
 * variants delegate to it and then set one of the two. Static builders create responses for
 * failures with no HTTP reply, marked by sentinel status codes that isError recognises.
 */
package com.cyvivik.feedget.networkclient;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class Response {

    /**
     * These sentinel statuses sit far above the HTTP range of 100 to 599, so they never clash with
     * a real response code.
     */
    public static final int STATUS_CALLING_EXCEPTION = 120629203;
    public static final int STATUS_NO_CONNECTIVITY = 120629201;
    private static final String HTTP_HEADER_CONTENT_SIZE = "content-length";
    private static final String TAG = Response.class.getSimpleName();
    /**
     * Read once when the class is initialised; it only decides how much detail the number-format
     * warning logs.
     */
    private static boolean DEBUG_MODE = GenericHttpClient.DEBUG_MODE;
    public static final int STATUS_NETWORK_EXCEPTION = 120629202;
    private int mStatus;
    private Map<String, List<String>> mHeaders;
    private byte[] mBody;
    private String mDiskPath;
    private Exception mException;
    private String mUrl;
    /**
     * Stays 0 when the content-length header is missing or cannot be parsed.
     */
    private long mFileSize;



    /**
     * Constructor to be used only for static methods.
     */
    private Response() {

    }

    /**
     * If getResponseCode throws, the status stays 0 and the URL stays null, because both
     * assignments are skipped; the headers are still read after the catch.
     */
    public Response(HttpURLConnection connection) {

        try {
            mStatus = connection.getResponseCode();
            mUrl = connection.getURL().toString();


            String headerContentSize = connection.getHeaderField(HTTP_HEADER_CONTENT_SIZE);

            // Skips a missing header; a non-numeric value such as "12a" reaches the
            // NumberFormatException handler instead and leaves the size at 0.
            if ( !TextUtils.isEmpty(headerContentSize) ) {
                mFileSize = Long.parseLong(headerContentSize);
            }

        } catch (IOException e) {
            Log.e(TAG,"Impossible to getResponseCode "+e.getMessage(),e);
        } catch (NumberFormatException e) {
            if ( DEBUG_MODE ) {
                Log.e(TAG,"Impossible to get size of file in Long value: "+connection.getHeaderField(HTTP_HEADER_CONTENT_SIZE),e);
            } else {
                Log.w(TAG,"Impossible to get size of file in Long value");
            }
        }
        // Read outside the try so the headers are kept even when reading the status or size
        // failed.
        mHeaders = connection.getHeaderFields();
        mBody = null;
        mDiskPath = null;
    }

    public Response(HttpURLConnection connection, byte[] body) {
        // The base constructor sets mBody to null, so the body must be assigned after it runs.
        this(connection);
        mBody = body;
    }

    public Response(HttpURLConnection connection, String diskPath) {
        this(connection);
        mDiskPath = diskPath;
    }

    /**
     * Unlike the connection path, the URL comes from the caller, and the Apache headers are
     * converted into a name-to-values map.
     */
    public Response(HttpResponse httpResponse,String url) {

        mStatus = httpResponse.getStatusLine().getStatusCode();
        mUrl = url;
        Header[] header = httpResponse.getAllHeaders();
        mHeaders = NetworkClientUtils.transformHeaderToMap(header);
        mBody = null;
        mDiskPath = null;

        try {
            Header headerContentSize = httpResponse.getFirstHeader(HTTP_HEADER_CONTENT_SIZE);
            // getFirstHeader returns null when the header is absent, which leaves the size at 0.
            if ( headerContentSize != null ) {
                mFileSize = Long.parseLong(headerContentSize.getValue());
            }

        } catch (NumberFormatException e) {
            Log.e(TAG,"Impossible to get size of file in Long value",e);
        }

    }

    public Response(HttpResponse httpResponse, byte[] body, String url) {
        this(httpResponse,url);
        mBody = body;
    }

    public Response(HttpResponse httpResponse, String diskPath, String url) {
        this(httpResponse,url);
        mDiskPath = diskPath;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    public String getDiskPath() {
        return mDiskPath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Decodes with the platform default charset and returns null when there is no body or when
     * building the String runs out of memory.
     */
    public String getBodyAsString() {
        String result = null;
        if ( mBody != null ) {
            try {
                result = new String(mBody);
            } catch (OutOfMemoryError e) {
                // do nothing
            }
        }
        return result;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * Only the status is set; the URL, headers, body and exception all stay null.
     */
    public static Response buildNoConnectivity() {
        Response response = new Response();
        response.mStatus = STATUS_NO_CONNECTIVITY;
        return response;
    }

    public static Response buildNetworkException(Exception e, String url) {
        Response response = new Response();
        response.mStatus = STATUS_NETWORK_EXCEPTION;
        response.mException = e;
        response.mUrl = url;
        return response;
    }

    public static Response buildCallingException(Exception e, String url) {
        Response response = new Response();
        response.mStatus = STATUS_CALLING_EXCEPTION;
        response.mException = e;
        response.mUrl = url;
        return response;
    }

    /**
     * Keeps the real HTTP status, so isError reports this case only through the stored exception.
     */
    public static Response buildReadingStreamException(Exception e, int statusCode, String url) {
        Response response = new Response();
        response.mStatus = statusCode;
        response.mException = e;
        response.mUrl = url;
        return response;
    }

    /**
     * A plain HTTP error status such as 404 with no exception gives false; callers must check
     * getStatus for that.
     */
    public boolean isError() {
        return mStatus == STATUS_CALLING_EXCEPTION ||
        mStatus == STATUS_NETWORK_EXCEPTION ||
        mStatus == STATUS_NO_CONNECTIVITY ||
        mException != null;
    }
}

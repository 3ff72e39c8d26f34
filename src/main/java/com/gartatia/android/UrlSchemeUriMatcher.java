/*
 * Maps incoming URIs to integer codes by authority and path, using an Android UriMatcher filled
 * once in the constructor. The focus authority accepts four section names, each either alone (300,
 * 400, 500, 600) or followed by exactly one item segment (the next code up). The abonnement
 * authority accepts three fixed paths, coded 700 to 702. Any other URI gets UriMatcher.NO_MATCH
 * (-1), including those under the catalogue and inscription authorities, which have no paths
 * registered here.
 */
package com.gartatia.android;

import android.content.UriMatcher;
import android.net.Uri;

public class UrlSchemeUriMatcher {

	/**
	 * It is filled only in the constructor, and match only reads it.
	 */
	private final UriMatcher mUriMatcher;
	
	private static final String SLASH = "/";
    private static final String STAR = "*";
    
    public static final String FOCUS_AUTHORITY = "focus";
    public static final String ABONNEMENT_AUTHORITY = "abonnement";
    public static final String CATALOGUE_AUTHORITY = "catalogue";
    public static final String INSCRIPTION_AUTHORITY = "inscription";
	
    private static final String GARTATIA = "gartatia";
    private static final String SERIELIMITEE = "serielimitee";
    private static final String ENJEUX = "enjeux";
    private static final String ALL = "all";
    
    private static final String _7JOURS = "7jours";
    private static final String DERNIERJOUR = "dernierjour";
    private static final String MIEUX_INFORME = "mieuxinformes";

    public static final int FOCUS_GARTATIA = 300;
    public static final int FOCUS_GARTATIA_ITEM = 301;
    public static final int FOCUS_SERIELIMITEE = 400;
    public static final int FOCUS_SERIELIMITEE_ITEM = 401;
    public static final int FOCUS_ENJEUX = 500;
    public static final int FOCUS_ENJEUX_ITEM = 501;
    public static final int FOCUS_ALL = 600;
    public static final int FOCUS_ALL_ITEM = 601;
    
    public static final int ABONNEMENT_DERNIERJOUR = 700;
    public static final int ABONNEMENT_7JOURS = 701;
    public static final int ABONNEMENT_MIEUX_INFORMES = 702;
    
    public UrlSchemeUriMatcher() {
		// The root code NO_MATCH is what match returns for any URI whose authority or path is not
		// registered below.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    	mUriMatcher.addURI(FOCUS_AUTHORITY, GARTATIA, FOCUS_GARTATIA);
    	// STAR matches one path segment only. "gartatia/x" gives FOCUS_GARTATIA_ITEM, but
    	// "gartatia/x/y" matches nothing.
    	mUriMatcher.addURI(FOCUS_AUTHORITY, GARTATIA + SLASH + STAR, FOCUS_GARTATIA_ITEM);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, SERIELIMITEE, FOCUS_SERIELIMITEE);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, SERIELIMITEE + SLASH + STAR, FOCUS_SERIELIMITEE_ITEM);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, ENJEUX, FOCUS_ENJEUX);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, ENJEUX + SLASH + STAR, FOCUS_ENJEUX_ITEM);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, ALL, FOCUS_ALL);
    	mUriMatcher.addURI(FOCUS_AUTHORITY, ALL + SLASH + STAR, FOCUS_ALL_ITEM);

    	// These three paths take no item segment, so any extra segment after one of them gives
    	// NO_MATCH.
    	mUriMatcher.addURI(ABONNEMENT_AUTHORITY, DERNIERJOUR, ABONNEMENT_DERNIERJOUR);
    	mUriMatcher.addURI(ABONNEMENT_AUTHORITY, _7JOURS, ABONNEMENT_7JOURS);
    	mUriMatcher.addURI(ABONNEMENT_AUTHORITY, MIEUX_INFORME, ABONNEMENT_MIEUX_INFORMES);
    }

    /**
     * Example: a URI with authority focus and path enjeux/12 gives FOCUS_ENJEUX_ITEM (501), while
     * the path enjeux alone gives 500. The scheme plays no part in the match.
     */
    public int match(Uri uri) {
    	return mUriMatcher.match(uri);
    }

}

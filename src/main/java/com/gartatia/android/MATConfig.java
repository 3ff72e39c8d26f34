/*
 * Holds the keys passed to MobileAppTracker.init and the action names given to measureAction;
 * OPENING is measured at application start. CREATE_FREE_ACCOUNT and BUY_ISSUE share their strings
 * with CapptainConfig event constants.
 */
package com.gartatia.android;

/**
 * Utilities class to track mobile app tracker events & actions
 *
 */
public class MATConfig {

	// Events & action
	public static final String CONVERSION_KEY = "YOUR_MAT_CONVERSION_KEY";
	public static final String ADVERTISING_ID = "YOUR_MAT_ADVERTISER_ID";
	
	public static final String OPENING = "ouverture";
	public static final String OPEN_LIVE = "ouvrir_echos_live";
	public static final String OPEN_BOURSE = "ouvrir_bourse";
	public static final String CREATE_FREE_ACCOUNT = "intention_tester_15j_offerts";
	public static final String ABO = "intention_abonnement_webviewandroid";
	public static final String BUY_ISSUE = "intention_acheter";
	public static final String BUY_CONFIRMATION = "confirmer_achat_popup";
	
}

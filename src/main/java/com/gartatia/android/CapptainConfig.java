/*
 * Holds the event, activity and user-tag names sent to the Capptain agent. Thin static wrappers
 * look up the agent for the given context on every call and forward each request unchanged.
 */
package com.gartatia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ubikod.capptain.android.sdk.CapptainAgent;

/**
 * Utility class to easily capptain events.
 *
 */
public class CapptainConfig {

    // Events
    public static final String EVENT_ABONNEMENT_OK = "intention_abonnement_ok";
    /**
     * The string values, not the constant names, are what reach the agent, so editing a value
     * changes the reported event name.
     */
    public static final String EVENT_ABONNEMENT_QUITTE = "intention_abonnement_nok";
    public static final String EVENT_ABONNEMENT_PROFITE = "intention_abonnement_jen_profite";
    public static final String EVENT_ABONNEMENT = "intention_abonnement";
    public static final String EVENT_JEN_PROFITE_8ARTICLES = "intention_prolonger_experience";
    public static final String EVENT_JEN_PROFITE_15J = "intention_tester_15j_offerts";
    public static final String EVENT_JEN_PROFITE_QUITTE = "intention_inscription_nok";
    public static final String EVENT_PAYWALL_OK = "paywall_abo_ok";
    public static final String EVENT_PAYWALL_NOK = "paywall_abo_nok";
    public static final String EVENT_LIRE = "intention_lire";
    public static final String EVENT_ACHETER = "intention_acheter";
    /**
     * The accented letters are written as Unicode escapes, so the accented name is sent whatever
     * the source file encoding.
     */
    public static final String EVENT_TELECHARGER = "intention_t\u00e9l\u00e9charger";
    public static final String EVENT_LIVE = "redirection_echos_live";
    public static final String EVENT_BANNIERE_PUB = "click_banner";
    public static final String EVENT_SUPPRIMER_EDITION = "supprimer_edition";
    public static final String EVENT_CONFIRMATION_ACHAT  = "confirmer_achat _popup";
    public static final String EVENT_JOURNAL = "le_journal_en_pdf";

    // Activities
    public static final String ACTIVITY_360 = "les_echos_360";
    /**
     * Activity identifiers meant for capptainStartActivity.
     */
    public static final String ACTIVITY_BIBLIOTHEQUE = "bibliotheque";

    // Tracker
    public static final String USER_ID = "userID";
    /**
     * User status values, ranging from unregistered to free registration to subscriber.
     */
    public static final String NON_INSCRIT = "non_inscrit";
    public static final String INSCRIT = "inscrit_gratuit";
    public static final String ABONNE = "abonne";

    // USER
    public static final String STATUT = "statut";
    /**
     * Key names for tags describing the user.
     */
    public static final String DATE_INSCIPTION = "date_inscription";

    private static final String TAG = CapptainConfig.class.getSimpleName();



    /**
     * The param bundle is passed through as is, together with the event name.
     */
    public static void capptainEvent(Context context, String event, Bundle param){

        CapptainAgent.getInstance(context).sendEvent(event, param);
    }

    /**
     * Start an Activity
     * @param identifier
     * @param parameters
     */
    public static void capptainStartActivity(Activity activity, String identifier, Bundle parameters) {
        // Pair each call with capptainEndActivity, which takes no identifier.
        CapptainAgent.getInstance(activity).startActivity(activity, identifier, parameters);
    }

    /**
     * End an Activity
     */
    public static void capptainEndActivity(Activity activity) {
        CapptainAgent.getInstance(activity).endActivity();
    }

    /**
     * Allow insert tag on user
     * @param context
     * @param param Bundle
     */
    public static void capptainAppInfo(Context context, Bundle param){

        // Sends the bundle as tags on the current user, for example a bundle with STATUT set to
        // ABONNE.
        CapptainAgent.getInstance(context).sendAppInfo(param);
    }

}

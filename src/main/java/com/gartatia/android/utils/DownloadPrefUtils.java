/*
 * Persists the enqueue value of each running download, keyed by issue id, in a private preferences
 * file. The whole map is exposed, and change listeners can be registered so that other components
 * react when entries are added or removed.
 */
package com.gartatia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Permet de récuperer, enregistrer la liste des enqueue en cours
 */
public class DownloadPrefUtils {

    public static final int COMPLETE = -1;
    /**
     * NOT_FOUND is the default that getDownloadEnqueue returns for an id with no entry.
     */
    public static final int NOT_FOUND = -2;
    private static final String DOWNLOAD_PREFS = "download_prefs";
    SharedPreferences mPrefs;

    public DownloadPrefUtils(Context c) {
        mPrefs = c.getSharedPreferences(DOWNLOAD_PREFS, Context.MODE_PRIVATE);
    }

    /***
     * Sauvegarde le Download Enqueue de l'issue id
     */
    public void setDownloadingIssue(String idIssueMID, long enqueue) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(idIssueMID, enqueue);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // registered listeners are notified.
        editor.apply();
    }

    /***
     * Enleve l'Id
     */
    public void removeDownloadingIssue(String idIssueMID) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(idIssueMID);
        editor.apply();
    }


    public long getDownloadEnqueue(String idIssueMID) {
        return mPrefs.getLong(idIssueMID, NOT_FOUND);
    }

    /**
     * Renvoi la liste des issues sauvegardées
     */
    public Map<String, ?> getAllIssuesToUnzip() {
        // Keys are issue ids and values are whatever setDownloadingIssue stored for them.
        return mPrefs.getAll();
    }

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep its own reference or the
     * callbacks can stop arriving.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

}

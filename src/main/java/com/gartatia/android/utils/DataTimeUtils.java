package com.gartatia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class DataTimeUtils {
    private static final String SHARE_PREFS_TIME = "DataTime";

    /**
     * Sauvegarde la valeur du temps
     */
    public static void setTime(Context context, String idApi) {
        // Uses an empty prefix, so the key is "<idApi>_", the same key the prefix-less
        // isTimeOutRefresh reads.
        setTime(context, idApi, "");
    }

    /**
     * Sauvegarde la valeur du temps
     *
     * @param prefix : permet d'ajouter un prefixe dans le cas où on a besoin de retrouver le type de l'api
     */
    public static void setTime(Context context, String idApi, String prefix) {
        SharedPreferences f = context.getSharedPreferences(SHARE_PREFS_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = f.edit();
        // The key must match the one built in isTimeOutRefresh: idApi "12" with prefix "matin"
        // gives "12_matin".
        editor.putLong(idApi + "_" + prefix, new Date().getTime());
        editor.apply();
    }

    /**
     * La dernière date de sauvegarde est + vieille de 5 minutes
     *
     * @param idApi contient l'id de l'Api a vérifier
     */
    public static boolean isTimeOutRefresh(Context context, String idApi) {
        return isTimeOutRefresh(context, idApi, Calendar.MINUTE, 5, "");
    }

    /**
     * La dernière date de sauvegarde est + vieille de 5 minutes
     *
     * @param idApi contient l'id de l'Api a vérifier
     * @param prefix contient le prefixe à ajouter a l'idApi.
     *               Par Exemple: utilisé pour l'affichae des infos publi du matin et du soir.
     */
    public static boolean isTimeOutRefresh(Context context, String idApi, String prefix) {
        return isTimeOutRefresh(context, idApi, Calendar.MINUTE, 5, prefix);
    }

    /**
     * Permet de travailler avec une date de sauvegarde qui est + vieille de fieldTime et valueTime
     */
    public static boolean isTimeOutRefresh(Context context, String idApi, int fieldTime, int valueTime, String prefix) {
        // With no saved time for this key, a refresh is always due.
        boolean res = true;
        SharedPreferences f = context.getSharedPreferences(SHARE_PREFS_TIME, Context.MODE_PRIVATE);

        if (f.contains(idApi + "_" + prefix)) {
            Calendar lastCalendar = Calendar.getInstance();

            Date lastSavedDate = new Date(f.getLong(idApi + "_" + prefix, 0));
            lastCalendar.setTime(lastSavedDate);

            // Example: saved at 10:00 with MINUTE and 5 gives 10:05; after that, the refresh is
            // due.
            lastCalendar.add(fieldTime, valueTime);

            lastSavedDate = lastCalendar.getTime();


            // The comparison is strict, so exactly at the deadline the result is still false.
            res = lastSavedDate.before(new Date());
        }
        return res;
    }

    /***
     * Efface tous les timers
     */
    public static void clear(Context context) {
        SharedPreferences f = context.getSharedPreferences(SHARE_PREFS_TIME, Context.MODE_PRIVATE);
        // Removes every key in this file, so the next check for any id returns true.
        f.edit().clear().apply();
    }

}

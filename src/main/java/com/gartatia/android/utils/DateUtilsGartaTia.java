/*
 * Stateless date helpers. One parses a pattern-formatted string into epoch millis, another turns a
 * seconds timestamp into a French relative-age label, and a third formats a seconds timestamp with
 * a pattern read from string resources. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls.
 */
package com.gartatia.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.gartatia.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilsGartaTia {
    private static final String TAG = DateUtilsGartaTia.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    public static final String DATE_SEARCH_FORMAT_INPUT = "yyyy-MM-dd";


    /**
     * Convertit une date en millisecondes (date courante si non parsable)
     */
    public static long formatInMillis(String dateFormat, String date) {
        // Locale.US makes month and day names parse the same way whatever the device locale is.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat(dateFormat, Locale.US);
        // Current time is the fallback: a ParseException leaves this value untouched, so an
        // unparsable string yields "now" rather than an error.
        Date convertDate = new Date();
        try {
            convertDate = dateFormatInput.parse(date);
        } catch (ParseException e) {
        }
        return convertDate.getTime();

    }

    /**
     * @param timesStampInSeconds long en secondes depuis le 1janvier 1970.
     * @return String contenant le temp avant.
     */
    public static String getTimeLabel(long timesStampInSeconds) {
        // Elapsed seconds between now and the timestamp; a future timestamp gives a negative value
        // and falls into the first branch.
        long timePassedSinceActivtyCreation = java.lang.System.currentTimeMillis() / 1000L - timesStampInSeconds;
        // Thresholds in seconds are 60, 120, 3600 and 86400. Example: 7200 elapsed gives "Il y a 2
        // heures", and 90000 gives "Il y a 1 jours" because integer division truncates and the
        // plural is fixed.
        String timePassed = (timePassedSinceActivtyCreation < 60) ? "A l'instant" :
                (timePassedSinceActivtyCreation < 120) ? "Il y a une minute" :
                        (timePassedSinceActivtyCreation < 60 * 60) ?
                                "Il y a " + (timePassedSinceActivtyCreation / 60) + " minutes" :
                                (timePassedSinceActivtyCreation < 24 * 60 * 60) ?
                                        "Il y a " + (timePassedSinceActivtyCreation / 3600) + " heures" :
                                        "Il y a " + (timePassedSinceActivtyCreation / 86400) + " jours";

        return timePassed;
    }

    public static String formatCategoryDate(long dateCategoryInSecond, Context context) {
        Resources res = context.getResources();
        String format = res.getString(R.string.format_date_category);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.FRANCE);
        // Seconds are multiplied by 1000 to get the millis the formatter expects, for example 1000
        // becomes 1000000.
        return sdf.format(dateCategoryInSecond * 1000);
    }
}

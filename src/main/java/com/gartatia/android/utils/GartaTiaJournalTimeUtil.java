/*
 * Output patterns for dates, plus two helpers: one converts a yyyy-MM-dd string to epoch millis,
 * the other formats millis with any pattern. Both use the device's default locale and time zone.
 */
package com.gartatia.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Permet de gerer le format des dates des Echos
 */
public class GartaTiaJournalTimeUtil {
    /**
     * Quoted text passes through literally, so these patterns wrap date parts in HTML bold tags
     * for rendering as markup.
     */
    public static final String DATE_BOURSE_HEADER_FORMAT = "'Le' dd/MM | '<b>'HH'H'mm'</b>'";
    public static final String DATE_NEWS_TITLE_FORMAT_OUTPUT = "'<b>'EEEE dd MMMM'</b>'";
    public static final String DATE_NEWS_MONTH_FORMAT_OUTPUT = "'<b>'MMMM'</b>'";
    public static final String DATE_NEWS_FORMAT_OUTPUT = "EEEE '<b>'dd MMMM'</b>'";
    public static final String DATE_NEWS_XITI_FORMAT = "yyyy-MM-dd";
    public static final String NOTIF_DATE_NEWS_FORMAT_OUTPUT = "dd/MM/yyyy";

    /**
     * Converti une date yyyy-MM-dd en millis
     */
    public static long dateToMillis(final String dateString) {
        // Stays 0 when parsing fails, so an unparsable date maps to the epoch instead of throwing.
        long myTime = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date mDate = null;
        try {
            mDate = sdf.parse(dateString);
            myTime = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myTime;
    }

    public static String formatDate(long dateInMillis, String formatDateOutput) {
        Date convertDate = new Date(dateInMillis);
        // The default locale sets the language of day and month names produced by the EEEE and
        // MMMM patterns.
        SimpleDateFormat dateFormatOutput = new SimpleDateFormat(formatDateOutput, Locale.getDefault());
        return dateFormatOutput.format(convertDate);
    }
}

/*
 * Picks a SimpleDateFormat pattern for dates and times from the app's language, which it reads
 * through AppUtils.getAppLocale. Each getter compares the locale's toString() with fixed locales,
 * so matches are exact. Locale.ENGLISH is "en" and Locale.GERMANY is "de_DE", so "en_US" or plain
 * "de" fall to the default pattern, while any tag containing "zh" takes the Chinese branch. Each
 * call builds a new formatter; all getters except getDateTimeFormat also store it in a static
 * field that the next call overwrites, so callers should use the returned object. Twelve-hour
 * patterns follow TimeFormatUtil.is24HourFormat.
 */
package com.velrevio.babykicks.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {
    /**
     * Holds the formatter built by the most recent getTimeFormat call.
     */
    static SimpleDateFormat timeFormat;
    /**
     * Shared by every date getter except getDateTimeFormat; it holds only the latest result.
     */
    static SimpleDateFormat longDateFormat;

    /**
     * Every branch uses two-digit years. The order is year/month/day for Chinese and "ja_JP",
     * month/day/year for plain "en", day.month-name year for "de_DE" and "ru", and day/month/year
     * for everything else.
     */
    public static SimpleDateFormat getShortDate(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        // indexOf("zh") matches tags such as "zh_TW" as well as "zh_CN". Locale.JAPAN is "ja_JP",
        // so plain "ja" falls through to the later tests.
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1 || lang.equals(Locale.JAPAN.toString()))
            longDateFormat = new SimpleDateFormat("yy/MM/dd", locale);
        else if (lang.equals(Locale.ENGLISH.toString()))
            longDateFormat = new SimpleDateFormat("MM/dd/yy", locale);
        else if (lang.equals(Locale.GERMANY.toString()) || lang.equals(new Locale("ru").toString()))
            longDateFormat = new SimpleDateFormat("dd.MMM yy", locale);
        else
            longDateFormat = new SimpleDateFormat("dd/MM/yy", locale);
        return longDateFormat;
    }

    /**
     * Same branches and order as getShortDate, but with four-digit years.
     */
    public static SimpleDateFormat getLongNumericDate(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1 || lang.equals(Locale.JAPAN.toString()))
            longDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        else if (lang.equals(Locale.ENGLISH.toString()))
            longDateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
        else if (lang.equals(Locale.GERMANY.toString()) || lang.equals(new Locale("ru").toString()))
            longDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
        else
            longDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);

        return longDateFormat;
    }

    /**
     * Example at 14:05:09: the 24-hour pattern gives "14:05:09". The 12-hour pattern in "en" gives
     * "02:05:09 PM", while Chinese and "ja_JP" put the AM/PM marker in front with no space.
     */
    public static SimpleDateFormat getTimeFormat(Context context) {

        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1 || lang.equals(Locale.JAPAN.toString())) {
            // The 24-hour patterns are built with the default locale rather than the app locale;
            // they contain no names and no AM/PM marker.
            if (TimeFormatUtil.is24HourFormat(context))
                timeFormat = new SimpleDateFormat("HH:mm:ss");
            else {
                // aa prints the locale's AM/PM text, so the app locale is passed here to get that
                // text in the app language.
                timeFormat = new SimpleDateFormat("aahh:mm:ss", AppUtils.getAppLocale(context));
            }
        } else {
            if (TimeFormatUtil.is24HourFormat(context))
                timeFormat = new SimpleDateFormat("HH:mm:ss");
            else {
                timeFormat = new SimpleDateFormat("hh:mm:ss aa", AppUtils.getAppLocale(context));
            }
        }

        return timeFormat;
    }

    /**
     * Every pattern is built with the app locale, so the weekday name is in the app language.
     */
    public static SimpleDateFormat getWeekdayDate(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        // Chinese is tested first and gets a pattern with literal year, month and day characters.
        // "ja_JP" keeps numeric yyyy/MM/dd after the weekday. French, Turkish, Italian, Spanish
        // and Russian all get "dd MMM yyyy"; German differs only by the dot after the day.
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1)
            longDateFormat = new SimpleDateFormat("EEEE, yyyy年M月d日", locale);
        else if (lang.equals(Locale.JAPAN.toString()))
            longDateFormat = new SimpleDateFormat("EEEE, yyyy/MM/dd", locale);
        else if (lang.equals(Locale.FRANCE.toString()) || lang.equals(new Locale("tr").toString()))
            longDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        else if (lang.equals(Locale.GERMANY.toString()))
            longDateFormat = new SimpleDateFormat("EEEE, dd.MMM yyyy", locale);
        else if (lang.equals(Locale.ITALY.toString()) || lang.equals(new Locale("es").toString()))
            longDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        else if (lang.equals(new Locale("pt").toString()))
            longDateFormat = new SimpleDateFormat("EEEE, dd/MM/yyyy", locale);
        else if (lang.equals(new Locale("ru").toString()))
            longDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        else
            longDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", locale);
        return longDateFormat;
    }

    /**
     * Same branches as getWeekdayDate without the weekday. With the default "MMM dd, yyyy", an
     * "en_US" locale shows a short month name, a two-digit day and a four-digit year.
     */
    public static SimpleDateFormat getMediumDate(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1)
            longDateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        else if (lang.equals(Locale.JAPAN.toString()))
            longDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        else if (lang.equals(Locale.FRANCE.toString()) || lang.equals(new Locale("tr").toString()))
            longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        else if (lang.equals(Locale.GERMANY.toString()))
            longDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
        else if (lang.equals(Locale.ITALY.toString()) || lang.equals(new Locale("es").toString()))
            longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        else if (lang.equals(new Locale("pt").toString()))
            longDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        else if (lang.equals(new Locale("ru").toString()))
            longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        else
            longDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
        return longDateFormat;
    }

    /**
     * The 24-hour setting is read in every branch, but it changes only the Chinese case, where the
     * 24-hour pattern is built without the app locale; the pattern text is the same either way.
     * The results match getMediumDate, except that Russian adds the literal 'r.' after the year.
     */
    public static SimpleDateFormat getLocalizedDate(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            else
                longDateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        } else if (lang.equals(Locale.JAPAN.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
            else
                longDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        } else if (lang.equals(Locale.FRANCE.toString()) || lang.equals(new Locale("tr").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        } else if (lang.equals(Locale.GERMANY.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
            else
                longDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
        } else if (lang.equals(Locale.ITALY.toString()) || lang.equals(new Locale("es").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        } else if (lang.equals(new Locale("pt").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
            else
                longDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        } else if (lang.equals(new Locale("ru").toString())) {
            // yyy has three letters, and SimpleDateFormat shortens the year only when the count is
            // exactly 2, so the full year is printed before the quoted literal.
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyy 'r.'", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyy 'r.'", locale);
        } else {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
            else
                longDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
        }
        return longDateFormat;
    }

    /**
     * Combines a date with a time of day, in 24- or 12-hour form according to the device setting.
     * With "en" and the 12-hour setting, 14:05:09 ends in ", 02:05:09 PM". Unlike the other
     * getters, it keeps its result in a local variable and leaves the static fields unchanged.
     */
    public static SimpleDateFormat getDateTimeFormat(Context context) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat();
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1) {
            // The 24-hour Chinese pattern leaves out the app locale; the 12-hour one needs it for
            // the aa marker placed before the hour.
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            else
                dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日aahh:mm:ss", locale);
        } else if (lang.equals(Locale.JAPAN.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd, aa hh:mm:ss", locale);
        } else if (lang.equals(Locale.FRANCE.toString()) || lang.equals(new Locale("tr").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(Locale.GERMANY.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("dd.MMM yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("dd.MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(Locale.ITALY.toString()) || lang.equals(new Locale("es").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(new Locale("pt").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(new Locale("ru").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else {
            if (TimeFormatUtil.is24HourFormat(context))
                dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", locale);
            else
                dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa", locale);
        }

        return dateTimeFormat;
    }

    /**
     * Builds the same patterns as getDateTimeFormat but also stores the result in the shared
     * longDateFormat field.
     */
    public static SimpleDateFormat getFullDateTimeFormat(Context context) {
        Locale locale = AppUtils.getAppLocale(context);
        String lang = AppUtils.getAppLocale(context).toString();
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.indexOf("zh") != -1) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            else
                longDateFormat = new SimpleDateFormat("yyyy年MM月dd日aahh:mm:ss", locale);
        } else if (lang.equals(Locale.JAPAN.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("yyyy/MM/dd, aa hh:mm:ss", locale);
        } else if (lang.equals(Locale.FRANCE.toString()) || lang.equals(new Locale("tr").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(Locale.GERMANY.toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd.MMM yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("dd.MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(Locale.ITALY.toString()) || lang.equals(new Locale("es").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(new Locale("pt").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss aa", locale);
        } else if (lang.equals(new Locale("ru").toString())) {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
        } else {
            if (TimeFormatUtil.is24HourFormat(context))
                longDateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", locale);
            else
                longDateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa", locale);
        }
        return longDateFormat;
    }


}

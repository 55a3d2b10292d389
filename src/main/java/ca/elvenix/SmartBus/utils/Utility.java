package ca.elvenix.SmartBus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the forms the server takes: boarding time, boarding date and a birth date's year.
 */
public class Utility {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getshortCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The year of a "yyyy-MM-dd" date; a date that does not parse gives "0".
     */
    public static String getYearfromDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return String.valueOf(calendar.get(Calendar.YEAR));
        } catch (ParseException e) {
            return "0";
        }
    }
}

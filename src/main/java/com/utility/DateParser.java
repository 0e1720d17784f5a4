/*
 * Static helpers that convert date and time text between forms. convertToDate parses text with a
 * caller-chosen format and returns null on failure. parseDate splits a timestamp into a
 * slash-separated date and a time, and reverseDate builds that timestamp shape back from text in
 * "date time" form. getDayOfWeek gives the weekday name for yyyy/MM/dd text.
 */
package com.utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateParser {

    /**
     * These shared SimpleDateFormat instances hold internal parse state, so each must be used by
     * only one thread at a time. format2 and format3 use the device's default locale, and format1
     * uses English month names.
     */
    static DateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    static DateFormat format2 = new SimpleDateFormat("dd/MM/yyyy, hh a");
    static DateFormat format3 = new SimpleDateFormat("yyyy HH:mm:ss zzz");
    static DateFormat format4 = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Returns null when the text does not match the format or is null, so callers must check the
     * result before using it.
     */
    public static Date convertToDate(DateFormat dateFormat, String dateString){

        Date d = null;

        try {
            d = dateFormat.parse(dateString);
        } catch (ParseException | NullPointerException e){
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Converts 24-hour text to 12-hour text, for example "09:30:00" becomes "9:30 AM" and
     * "12:15:00" becomes "12:15 PM". It returns an empty string if parsing fails.
     */
    public static String convertToTime(String timeString){
        Date d;
        String convertTime = "";

        DateFormat input = new SimpleDateFormat("HH:mm:ss");
        DateFormat output = new SimpleDateFormat("h:mm a");

        try {
            d = input.parse(timeString);
            convertTime = output.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertTime;
    }

    /**
     * Text shaped like yyyy-MM-ddTHH:mm:ss.SSSZ becomes {yyyy/MM/dd, HH:mm:ss}: hyphens in the
     * date become slashes, and the time is cut at its first dot. Text with no "T", or with no dot
     * after it, throws.
     */
    public static String[] parseDate(String dateString) {
        String finalDate, time, finalTime;

        finalDate = dateString.split("T")[0].replace("-", "/");

        time = dateString.split("T")[1];
        finalTime = time.substring(0, time.indexOf("."));

        return new String[]{finalDate, finalTime};
    }

    public static String reverseDate(String dateTime) {

        // Every space becomes "T" and ".000Z" is appended, so "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy-MM-ddTHH:mm:ss.000Z".
        return dateTime.replace(" ", "T") + ".000Z";
    }

    public static String getDayOfWeek(String date) {
        // Expects the slash form that parseDate produces; hyphen-separated dates fail to parse
        // here.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        try {
            Date parsedDate = format.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return "Sunday";

                case Calendar.MONDAY:
                    return "Monday";

                case Calendar.TUESDAY:
                    return "Tuesday";

                case Calendar.WEDNESDAY:
                    return "Wednesday";

                case Calendar.THURSDAY:
                    return "Thursday";

                case Calendar.FRIDAY:
                    return "Friday";

                case Calendar.SATURDAY:
                    return "Saturday";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when parsing fails, because the switch covers all seven days, so unreadable
        // input yields "Sunday".
        return "Sunday";
    }
}

/*
 * Checks that DateParser splits a stored timestamp into date and time parts, and turns 24-hour
 * times into 12-hour text. The default locale is set to US for each test and restored after, so
 * the AM and PM markers compare as written.
 */
package com.utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class DateParserTest {

    private Locale locale;

    @Before
    public void english() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void aStoredTimeShowsAsTwelveHourTime() {
        String[] parts = DateParser.parseDate("2016-08-21T12:15:00.000");
        assertEquals("2016/08/21", parts[0]);
        assertEquals("12:15 PM", DateParser.convertToTime(parts[1]));
        assertEquals("9:30 AM", DateParser.convertToTime("09:30:00"));
        // Hour 00 shows as 12 AM and hour 23 as 11 PM. Text that is not a time gives an empty
        // string.
        assertEquals("12:05 AM", DateParser.convertToTime("00:05:00"));
        assertEquals("11:45 PM", DateParser.convertToTime("23:45:00"));
        assertEquals("", DateParser.convertToTime("noon"));
    }
}

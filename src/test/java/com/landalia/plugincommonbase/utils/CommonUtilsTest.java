/*
 * Checks the two day-comparison helpers with strings in the formats the app writes: "yyyy-MM-dd
 * HH:mm:ss" timestamps for isNewDay and plain dates for isDateOneBigger. Each case pins whether
 * the first argument falls on a later calendar day than the second. The cases span times within
 * one day, a month end, a leap day and a year change, and an empty stored value gives false.
 */
package com.landalia.plugincommonbase.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtilsTest {

    /** MainTabsActivity passes (now, stored last_modify), both as getCurrentTime writes them. */
    @Test
    public void isNewDayComparesDaysNotTimes() {
        // Locale.US keeps the formatted digits ASCII, as the parser expects.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        assertTrue(CommonUtils.isNewDay(CommonUtils.getCurrentTime(), yesterday));
        assertFalse(CommonUtils.isNewDay(CommonUtils.getCurrentTime(), CommonUtils.getCurrentTime()));
        // Same date at different times gives false, so only the date part counts.
        assertFalse(CommonUtils.isNewDay("2024-03-05 23:59:59", "2024-03-05 00:00:00"));
        assertTrue(CommonUtils.isNewDay("2024-03-06 00:00:01", "2024-03-05 23:59:59"));
        // 2024 is a leap year, so 29 February to 1 March is one day on.
        assertTrue(CommonUtils.isNewDay("2024-03-01 08:00:00", "2024-02-29 20:00:00"));
        assertTrue(CommonUtils.isNewDay("2025-01-01 00:00:00", "2024-12-31 23:59:59"));
        // An earlier first argument never counts as a new day.
        assertFalse(CommonUtils.isNewDay("2024-12-31 23:59:59", "2025-01-01 00:00:00"));
        assertFalse(CommonUtils.isNewDay(CommonUtils.getCurrentTime(), ""));
    }

    /** LoveQRH5TypeSelectActivity passes (getCurrentDate(), stored date); empty is fetched apart. */
    @Test
    public void isDateOneBiggerForDailyRefetch() {
        assertFalse(CommonUtils.isDateOneBigger(CommonUtils.getCurrentDate(), CommonUtils.getCurrentDate()));
        assertTrue(CommonUtils.isDateOneBigger("2024-01-01", "2023-12-31"));
        // 31 January to 1 February crosses a month boundary.
        assertTrue(CommonUtils.isDateOneBigger("2024-02-01", "2024-01-31"));
        assertFalse(CommonUtils.isDateOneBigger("2023-12-31", "2024-01-01"));
        assertFalse(CommonUtils.isDateOneBigger(CommonUtils.getCurrentDate(), ""));
    }
}

package com.garvanex.mobitrader.helper;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DateDiffTest {

    private static String age(long seconds) {
        return new DateDiff().printDifference(new Date(0), new Date(seconds * 1000));
    }

    @Test
    public void theLargestWholeUnitIsTold() {
        assertEquals("Just now", age(59));
        assertEquals("1 minute ago", age(60));
        assertEquals("59 minutes ago", age(59 * 60 + 59));
        assertEquals("1 hour ago", age(3600));
        assertEquals("23 hours ago", age(24 * 3600 - 1));
        assertEquals("1 day ago", age(26 * 3600));
        assertEquals("8 days ago", age(8 * 24 * 3600));
    }
}

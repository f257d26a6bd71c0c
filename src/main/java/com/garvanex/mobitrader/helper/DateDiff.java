package com.garvanex.mobitrader.helper;

import java.util.Date;

/** Tells the age of an ad or an offer in words. */
public class DateDiff {

    /** For example, 26 hours between the dates gives "1 day ago". */
    public String printDifference(Date startDate, Date endDate) {
        long minutes = (endDate.getTime() - startDate.getTime()) / (1000 * 60);
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return inWords(days, "day");
        } else if (hours > 0) {
            return inWords(hours, "hour");
        } else if (minutes > 0) {
            return inWords(minutes, "minute");
        }
        return "Just now";
    }

    private String inWords(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}

/*
 * Plain holder of one offer's name, price and age text, filled through its setters and read by the
 * bids adapter.
 */
package com.garvanex.mobitrader.helper;

/** One offer made on an ad. */
public class SearchBid {
    /**
     * All three stay null until they are set.
     */
    private String name, price, date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

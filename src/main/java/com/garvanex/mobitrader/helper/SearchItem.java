/*
 * Mutable holder for the fields of one ad in the grid, all kept as strings; the grid adapter reads
 * each getter to fill a cell.
 */
package com.garvanex.mobitrader.helper;

/** One ad in the search grid. */
public class SearchItem {
    /**
     * Price and date hold display text, not numbers or dates. The thumbnail URL goes to the image
     * loader as it is.
     */
    private String postid, title, price, thumbnailUrl, date;

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

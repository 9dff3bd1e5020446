package com.galvabex.work.model;

/**
 * One photo of a post, with the size of the original image in pixels.
 */
public class Photo {
    private String url;
    /**
     * 0 when absent; check before dividing one by the other.
     */
    private int domwidth;
    private int domheight;

    public String getUrl() {
        return url;
    }

    public int getDomwidth() {
        return domwidth;
    }

    public int getDomheight() {
        return domheight;
    }
}

package com.galvabex.work.model;

/**
 * One photo of a company's album.
 */
public class CompanyPhoto {
    /**
     * Only a getter exists, so url is set by reflection, as Gson does.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}

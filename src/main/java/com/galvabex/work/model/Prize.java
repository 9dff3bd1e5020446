package com.galvabex.work.model;

/**
 * A prize of the user; status "1" received, "2" sent, otherwise still to claim.
 */
public class Prize {
    private String prizeid;
    private String prizeIntro;
    private String ctimestr;
    /**
     * Compared as a string; an unknown or null status counts as still to claim.
     */
    private String status;

    public String getPrizeid() {
        return prizeid;
    }

    public String getPrizeIntro() {
        return prizeIntro;
    }

    public String getCtimestr() {
        return ctimestr;
    }

    public String getStatus() {
        return status;
    }
}

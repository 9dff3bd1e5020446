package com.galvabex.work.model;

/**
 * One gold record; goldnum is a signed number kept as a string.
 */
public class CofferRecord {
    private String ctimestr;
    /**
     * Shown as given; nothing here does arithmetic on it.
     */
    private String goldnum;
    private String content;

    public String getCtimestr() {
        return ctimestr;
    }

    public String getGoldnum() {
        return goldnum;
    }

    public String getContent() {
        return content;
    }
}

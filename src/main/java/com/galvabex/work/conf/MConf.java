package com.galvabex.work.conf;

/**
 * Web pages on the app's server that are shared or shown as links.
 */
public class MConf {

    /**
     * Built from ApiConf.DOMAIN, so every share page follows the server setting.
     */
    public static final String SHARE_INDEX = ApiConf.DOMAIN + "/share/index";
    /** Callers append "?inviteruid=". */
    public static final String REG_INVITE = ApiConf.DOMAIN + "/share/reg_invite";
    public static final String SHARE_COMPANY = ApiConf.DOMAIN + "/share/company";
    public static final String SHARE_POST = ApiConf.DOMAIN + "/share/post";
}

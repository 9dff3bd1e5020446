/*
 * Holds the server base address and every API path. Request URLs are built by joining the base, a
 * path and a query string in api(). The IM and static bases are built the same way from DOMAIN.
 * Changing DOMAIN retargets every URL built here, including INVITE_QRCODE, because each one starts
 * with it.
 */
package com.galvabex.work.conf;

/**
 * The server's address and its endpoints: each endpoint is a path made from its name.
 */
public class ApiConf {

    /** The setting that points the app at its server. */
    public static final String DOMAIN = "http://127.0.0.1:8086";

    /**
     * Each path starts with "/api/" and has no query string, because api() adds the "?" itself.
     */
    public static final String ACTIVITY_BANNER_DELETE = "/api/activity_banner_delete";
    public static final String ACTIVITY_LIKE = "/api/activity_like";
    public static final String AGENT_LIST = "/api/agent_list";
    public static final String CHANNEL_LIST = "/api/channel_list";
    public static final String CITY_ONLINE = "/api/city_online";
    public static final String COFFER_INDEX = "/api/coffer_index";
    public static final String COFFER_LOTTERY = "/api/coffer_lottery";
    public static final String COFFER_RANK = "/api/coffer_rank";
    public static final String COFFER_RECORD = "/api/coffer_record";
    public static final String COFFER_TASK = "/api/coffer_task";
    public static final String COMMENT = "/api/comment";
    public static final String COMMENT_DELETE = "/api/comment_delete";
    public static final String COMPANY_DETAIL = "/api/company_detail";
    public static final String DEL_FRIEND = "/api/del_friend";
    public static final String DISTRICT_LIST = "/api/district_list";
    public static final String FEEDBACK = "/api/feedback";
    public static final String FELLOW_LIST = "/api/fellow_list";
    public static final String FORUM_CHANNEL_DETAIL = "/api/forum_channel_detail";
    public static final String FORUM_COMMENT = "/api/forum_comment";
    public static final String FORUM_DELETE = "/api/forum_delete";
    public static final String FORUM_DETAIL = "/api/forum_detail";
    public static final String FORUM_FRIEND = "/api/forum_friend";
    public static final String FORUM_GOOD = "/api/forum_good";
    public static final String FORUM_IMG_UPLOAD = "/api/forum_img_upload";
    public static final String FORUM_NEARBY = "/api/forum_nearby";
    public static final String FORUM_NOTICE_LIST = "/api/forum_notice_list";
    public static final String FORUM_PUBLISH = "/api/forum_publish";
    public static final String FORUM_REPORT = "/api/forum_report";
    public static final String FRIEND_ACCEPT = "/api/friend_accept";
    public static final String FRIEND_LIST = "/api/friend_list";
    public static final String FRIEND_REQUEST = "/api/friend_request";
    public static final String FRIEND_REQUEST_LIST = "/api/friend_request_list";
    public static final String IM_LOGIN = "/api/im_login";
    public static final String IM_LOGOUT = "/api/im_logout";
    public static final String INDEX_MAIN = "/api/index_main";
    public static final String INVITEE_LIST = "/api/invitee_list";
    public static final String JOB_COLLECT = "/api/job_collect";
    public static final String JOB_DELIVER = "/api/job_deliver";
    public static final String JOB_DETAIL = "/api/job_detail";
    public static final String JOB_LIST = "/api/job_list";
    public static final String JOB_NEARBY = "/api/job_nearby";
    public static final String JOB_NOTICE_LIST = "/api/job_notice_list";
    public static final String JOB_UNCOLLECT = "/api/job_uncollect";
    public static final String LIKE = "/api/like";
    public static final String LIKE_LIST = "/api/like_list";
    public static final String LOGIN = "/api/login";
    public static final String LOGIN_CODE = "/api/login_code";
    public static final String LOGIN_PASS_MOD = "/api/login_pass_mod";
    public static final String LOGIN_PASS_RESET = "/api/login_pass_reset";
    public static final String LOTTERY = "/api/lottery";
    public static final String MESSAGE_DIALOGUE = "/api/message_dialogue";
    public static final String MESSAGE_DIALOGUE_CLOSE = "/api/message_dialogue_close";
    public static final String MESSAGE_INBOX = "/api/message_inbox";
    public static final String MESSAGE_SEND = "/api/message_send";
    public static final String MY_INDEX = "/api/my_index";
    public static final String NOTE_UPDATE = "/api/note_update";
    public static final String PRIZE_LIST = "/api/prize_list";
    public static final String PRIZE_RANK_LIST = "/api/prize_rank_list";
    public static final String PRIZE_RECEIVE = "/api/prize_receive";
    public static final String PROFILE = "/api/profile";
    public static final String PROVINCE_LIST = "/api/province_list";
    public static final String RED_PACKET = "/api/red_packet";
    public static final String REG = "/api/reg";
    public static final String REG_CODE = "/api/reg_code";
    public static final String SEARCH_JOB_SUGGEST = "/api/search_job_suggest";
    public static final String SIGN = "/api/sign";
    public static final String SIGN_PRIZE_RECEIVE = "/api/sign_prize_receive";
    public static final String SIGN_RANK_LIST = "/api/sign_rank_list";
    public static final String SYSTEM_NOTICE_LIST = "/api/system_notice_list";
    public static final String TODAY_RED_PACKET = "/api/today_red_packet";
    public static final String UNLIKE = "/api/unlike";
    public static final String USER_ICON_EDIT = "/api/user_icon_edit";
    public static final String USER_INFO = "/api/user_info";
    public static final String USER_INFO_UPDATE = "/api/user_info_update";
    public static final String USER_JOB_COLLECT = "/api/user_job_collect";
    public static final String USER_JOB_DELIVERY = "/api/user_job_delivery";
    public static final String USER_POST_PUBLISH = "/api/user_post_publish";
    public static final String USER_REPORT = "/api/user_report";
    public static final String VERSION_ANDROID = "/api/version_android";
    public static final String VISITOR_LIST = "/api/visitor_list";

    /** An image URL, used as it is (QrcodeActivity adds "?uid="). */
    public static final String INVITE_QRCODE = DOMAIN + "/api/invite_qrcode";

    /**
     * Plain concatenation with no encoding. For example, api(USER_INFO_UPDATE, "field=gender")
     * gives DOMAIN + "/api/user_info_update?field=gender". args is used as it is, so callers pass
     * ready-made "key=value" pairs joined by "&". Values holding "&", "=" or spaces must be
     * encoded by the caller. An empty args still leaves a trailing "?", and a null args becomes
     * the text "null".
     */
    public static String api(String endpoint, String args) {
        return DOMAIN + endpoint + "?" + args;
    }

    /**
     * A method rather than a constant, so the value is rebuilt on each call; it returns DOMAIN +
     * "/im".
     */
    public static String IM_DOMAIN() {
        return DOMAIN + "/im";
    }

    /**
     * Returns DOMAIN + "/static" for static files, built fresh on each call.
     */
    public static String STATIC_DOMAIN() {
        return DOMAIN + "/static";
    }
}

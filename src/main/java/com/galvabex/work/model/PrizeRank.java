package com.galvabex.work.model;

import org.json.JSONObject;

/**
 * One prize won by a user, built by Gson (prize rank list) or by parse (coffer index prizeList).
 */
public class PrizeRank implements IKey {
    private String prizeIntro;
    private String ctimestr;
    private User userInfo;

    /**
     * Always sets userInfo, so getKey works on parsed items; User.parse gets null when userInfo is
     * missing.
     */
    public void parse(JSONObject json) {
        prizeIntro = json.optString("prizeIntro");
        ctimestr = json.optString("ctimestr");
        userInfo = new User();
        userInfo.parse(json.optJSONObject("userInfo"));
    }

    public String getPrizeIntro() {
        return prizeIntro;
    }

    public String getCtimestr() {
        return ctimestr;
    }

    public User getUserInfo() {
        return userInfo;
    }

    @Override
    public String getKey() {
        // Needs userInfo set; an item built by Gson without it throws here.
        return userInfo.getUid() + ctimestr + prizeIntro;
    }
}

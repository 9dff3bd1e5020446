package com.galvabex.work.model;

import org.json.JSONObject;

/**
 * A forum channel. Built by Gson or by parse from the same keys; num is the feed count, a string.
 */
public class Channel implements IKey {
    private String channelid;
    private String name;
    private String icon;
    private String intro;
    private String num;

    /**
     * Missing keys become "" here, while Gson leaves them null.
     */
    public void parse(JSONObject json) {
        channelid = json.optString("channelid");
        name = json.optString("name");
        icon = json.optString("icon");
        intro = json.optString("intro");
        num = json.optString("num");
    }

    public String getChannelid() {
        return channelid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }

    public String getNum() {
        return num;
    }

    @Override
    public String getKey() {
        // Every field is in the key, so any change, such as a new count, makes a new key; a null
        // part reads "null".
        return channelid + name + icon + intro + num;
    }
}

package com.galvabex.work.model;

import org.json.JSONObject;

/**
 * A province; type goes to CityActivity as the "type" extra.
 */
public class Province {
    private String name;
    private String type;

    /**
     * optString gives "" for a missing name or type, never null.
     */
    public void parse(JSONObject json) {
        name = json.optString("name");
        type = json.optString("type");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}

/*
 * Formats underscore-separated place codes as short display text.
 */
package com.galvabex.work.util;

import android.text.TextUtils;

public class StrUtil {

    /**
     * Six parts give parts 3 and 5, e.g. "a_b_c_d_e_f" gives "d f"; five parts with a non-empty
     * first give parts 0 and 3; anything else returns def.
     */
    public static String getPlaceStr (String place, String def) {
        String[] parts = place.split("_");
        String placeStr;
        if (parts.length == 6) {
            String city = parts[3];
            String district = parts[5];
            placeStr = city + " " + district;
        } else if (parts.length == 5 && !TextUtils.isEmpty(parts[0])) {
            String province = parts[0];
            String city = parts[3];
            placeStr = province + " " + city;
        } else {
            placeStr = def;
        }
        return placeStr;
    }
}

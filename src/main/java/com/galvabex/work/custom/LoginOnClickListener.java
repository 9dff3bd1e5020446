/*
 * A click listener that requires login. When the stored uid in the user preferences is null or
 * empty, it opens the login screen. Otherwise it calls click, which subclasses override; the base
 * click does nothing.
 */
package com.galvabex.work.custom;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.util.SharePreferenceUtil;

public class LoginOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        String uid = SharePreferenceUtil.getInstance(v.getContext(), "user").getUid();
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent(v.getContext(), LoginActivity.class);
            v.getContext().startActivity(intent);
        } else {
            click(v);
        }
    }

    public void click(View v) {

    }

}

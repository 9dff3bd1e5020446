/*
 * Base support fragment that does for fragments what the base activities do. On each resume it
 * starts MyService through the host activity when the running check says it is absent. Its
 * startActivity sends a user with no stored uid to LoginActivity for any target
 * LgmodeConf.isPubActivity rejects, and sends a ProfileActivity request for the stored uid to
 * UserInfoActivity.
 */
package com.galvabex.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.conf.LgmodeConf;
import com.galvabex.work.service.MyService;
import com.galvabex.work.util.ServiceUtil;
import com.galvabex.work.util.SharePreferenceUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the default, so a subclass that shows a view overrides this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 启动service
        boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), "com.galvabex.work.service.MyService");
        if (!isServiceRunning) {
            getActivity().startService(new Intent(getContext(), MyService.class));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Only explicit intents are rewritten, and the login check runs before the profile check,
        // so the profile rule sees the already replaced intent.
        if (intent.getComponent() != null) {
            // 检查是否登陆
            String uid = SharePreferenceUtil.getInstance(getActivity(), "user").getUid();
            if (TextUtils.isEmpty(uid) && !LgmodeConf.isPubActivity(intent.getComponent().getClassName())) {
                intent = new Intent(getActivity(), LoginActivity.class);
            }

            if (intent.getComponent().getClassName().equals(ProfileActivity.class.getName())) {
                String intent_uid = intent.getExtras().getString("uid", "");
                if (intent_uid.equals(uid)) {
                    intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("uid", uid);
                }
            }
        }

        super.startActivity(intent);
    }
}

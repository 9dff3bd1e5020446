/*
 * Base activity that makes the status bar translucent from KitKat on, starts MyService on resume
 * when the running check says it is absent, and rewrites explicit intents before launch. Without a
 * stored uid, targets that LgmodeConf.isPubActivity rejects become LoginActivity, and a
 * ProfileActivity request for the stored uid becomes UserInfoActivity. showLoadingView swaps the
 * view with id body for a loading layout in the same parent slot, and hideLoadingView undoes that
 * swap.
 */
package com.galvabex.work.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.conf.LgmodeConf;
import com.galvabex.work.service.MyService;
import com.galvabex.work.util.ServiceUtil;
import com.galvabex.work.util.SharePreferenceUtil;

public class BaseActivity extends Activity {

    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older devices keep the opaque status
        // bar; passing the flag as both value and mask changes only that bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 启动service
        boolean isServiceRunning = ServiceUtil.isServiceRunning(this, "com.galvabex.work.service.MyService");
        // Checked on every resume rather than once, so the service is started again if it stopped
        // while the activity was in the background.
        if (!isServiceRunning) {
            startService(new Intent(this, MyService.class));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Implicit intents, which have no component, go out unchanged. The login check runs first,
        // so a logged-out request for a non-public ProfileActivity becomes a LoginActivity intent
        // and the profile rule then no longer matches.
        if (intent.getComponent() != null) {
            // 检查是否登陆
            String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
            if (TextUtils.isEmpty(uid) && !LgmodeConf.isPubActivity(intent.getComponent().getClassName())) {
                intent = new Intent(this, LoginActivity.class);
            }

            // Example: stored uid 42 and a ProfileActivity intent with uid 42 give a fresh
            // UserInfoActivity intent with uid 42. Other extras and flags of the original intent
            // are not carried over.
            if (intent.getComponent().getClassName().equals(ProfileActivity.class.getName())) {
                String intent_uid = intent.getExtras().getString("uid", "");
                if (intent_uid.equals(uid)) {
                    intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("uid", uid);
                }
            }
        }

        super.startActivity(intent);
    }

    public void showLoadingView() {
        View body_view = findViewById(R.id.body);
        if (body_view != null) {
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.loading, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLoadingView.setLayoutParams(layoutParams);

            // Adding the loading view at the body's index puts it in the body's slot, and GONE
            // frees the body's space so the loading view takes its place.
            ViewGroup container = (ViewGroup) body_view.getParent();
            int index = container.indexOfChild(body_view);
            container.addView(mLoadingView, index);
            body_view.setVisibility(View.GONE);
        }
    }

    public void hideLoadingView() {
        View body_view = findViewById(R.id.body);
        // Does nothing when the loading view is not shown (ProfileActivity reloads on NOTE_UPDATE).
        if (body_view != null && mLoadingView.getParent() != null) {
            ViewGroup container = (ViewGroup) mLoadingView.getParent();
            container.removeView(mLoadingView);
            body_view.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * An overlay layout that plays a one-time coin reward effect. showGoldFlowView centres an amount
 * view. goldFlow writes the amount into it and runs a translate animation with a sound. The
 * animation's end hides and detaches the view again. The inflated view is kept in mView and reused
 * on later calls, so a new call should come only after the previous animation has ended and
 * removed it, because a view can have only one parent. A flag of 1 also finishes the hosting
 * Activity when the animation ends.
 */
package com.galvabex.work.custom;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvabex.work.R;

/**
 * 金币飘出动画层
 */
public class GoldFlowView extends RelativeLayout {
    /**
     * Kept from the constructor for inflating the view, loading the animation and sound, and
     * finishing the Activity.
     */
    private Context mContext;
    private View mView;
    private MediaPlayer mPlayer;

    public GoldFlowView(Context context) {
        super(context);
        mContext = context;
    }

    public GoldFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoldFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void showGoldFlowView(String goldnum, final int flag) {
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.flow_gold, null);
        }
        // New centred params are made on each call, since the view is attached afresh every time.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mView.setLayoutParams(params);
        addView(mView);
        goldFlow(goldnum, flag);
    }

    private void goldFlow(String goldnum, final int flag) {
        mView.setVisibility(VISIBLE);
        TextView tvGoldNum = (TextView) mView.findViewById(R.id.tv_num_gold);
        tvGoldNum.setText(goldnum);
        // Passing true makes the set's own interpolator apply to the animations it contains.
        AnimationSet animationSet = new AnimationSet(true);
        Animation animationTranslate = AnimationUtils.loadAnimation(mContext, R.anim.translate);
        animationSet.addAnimation(animationTranslate);
        mView.setAnimation(animationSet);
        animationSet.startNow();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A new player is created on each run and replaces the previous reference; the
                // sound starts together with the animation and the player is released when it ends.
                mPlayer = MediaPlayer.create(mContext, R.raw.coffer);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mPlayer.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden before it is removed. A flag of 1 then closes a host that is
                // an Activity, so callers passing 1 should expect the screen to go away.
                mView.setVisibility(GONE);
                if (flag == 1 && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                hideGoldFlowView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mPlayer.stop();
            }
        });
    }

    public void hideGoldFlowView() {
        if (mView != null) {
            removeView(mView);
        }
    }


}

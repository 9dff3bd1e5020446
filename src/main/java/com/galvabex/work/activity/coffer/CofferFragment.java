/*
 * Shows the coffer tab: the user's avatar and gold figures from the "user" preferences, a sliding
 * list of recent prize winners, and tiles that open the related coffer screens. Each onCreateView
 * first draws the logged-in or logged-out state from whether a uid is stored. It then registers a
 * local broadcast receiver and requests the coffer index. The reply comes back through MyHandler
 * with code 0; initComplete parses it, saves the figures and redraws. The red packet tile opens a
 * dialog whose confirm sends a request with code 1; redPacketComplete handles the reply, updates
 * the preferences and todayRedpacket, and broadcasts RED_PACKET_COMPLETE, which this fragment's
 * own receiver picks up to refresh its figures.
 */
package com.galvabex.work.activity.coffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.RedPacketDialog;
import com.galvabex.work.custom.SlidingTextView;
import com.galvabex.work.model.PrizeRank;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CofferFragment extends Fragment {
    /**
     * Root view kept for the fragment's life, so the listeners are bound only on the first
     * inflation. onDestroyView detaches it from its parent so a later onCreateView can return the
     * same view again.
     */
    private View mFragmentView;

    /**
     * Assigned in initComplete and when a kept view is reused; it is not assigned on the first
     * inflation until the index reply arrives.
     */
    private SlidingTextView sc;

    /**
     * Styled prize lines given to the sliding text view; rebuilt from scratch on every index
     * reply.
     */
    private List<SpannableString> mPrizeList = new ArrayList<>();

    /**
     * Set from the index reply and set to 1 after a successful draw; 0 and 1 are the only values
     * that pick a label in drawLoginView or a route on the red packet tile.
     */
    int todayRedpacket = 0;

    /**
     * Handles local broadcasts so this screen refreshes after login, logout, a lottery, a red
     * packet or a task.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreateView lists exactly these five actions.
            switch (intent.getAction()) {
                case "LOGIN":
                    onLogin();
                    break;
                case "LOGOUT":
                    onLogout();
                    break;
                // The lottery and red packet cases only rewrite figure texts from the stored
                // preferences; they make no network request.
                case "LOTTERY_COMPLETE":
                    onLotteryComplete();
                    break;
                case "RED_PACKET_COMPLETE":
                    onRedPacketComplete();
                    break;
                case "TASK_COMPLETE":
                    onTaskComplete();
                    break;
            }
        }
    };

    /**
     * Holds the fragment only weakly, so a queued reply does not keep the fragment reachable.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first inflation only, the view is built and its click listeners are bound;
        // afterwards the same view is reused with its listeners still attached.
        if (mFragmentView == null) {
            // Inflated without a parent; the fragment manager attaches the returned view.
            mFragmentView = inflater.inflate(R.layout.fragment_coffer, null);

            // One listener serves the user icon, the detail text and each coffer tile; the red
            // packet tile is the only one whose target depends on state.
            View.OnClickListener clickListener = new LoginOnClickListener() {
                @Override
                public void click(View v) {
                    switch (v.getId()) {
                        case R.id.layout_usericon:
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.tv_coffer_detail:
                            intent = new Intent(getActivity(), CofferIntroActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_coffer_rank:
                            intent = new Intent(getActivity(), CofferRankActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_coffer_lottery:
                            intent = new Intent(getActivity(), LotteryActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_red_packet:
                            // If today's red packet is already drawn, the result screen opens
                            // directly. Otherwise the draw dialog is shown.
                            if(todayRedpacket == 1) {
                                intent = new Intent(getActivity(), RedPacketActivity.class);
                                startActivity(intent);
                            }else {
                                redPacket();
                            }
                            break;
                        case R.id.layout_coffer_task:
                            intent = new Intent(getActivity(), TaskActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_coffer_detail:
                            intent = new Intent(getActivity(), RecordActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_sign_obtain_fee:
                            intent = new Intent(getActivity(), SignActivity.class);
                            startActivity(intent);
                            break;

                        default:
                            break;
                    }
                }
            };

            // The two chart tiles use a plain View.OnClickListener rather than the
            // LoginOnClickListener used by the other tiles.
            View.OnClickListener chartClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_week_lucky_chart:
                            Intent intent = new Intent(getActivity(), PrizeRankActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.layout_sign_masters:
                            intent = new Intent(getActivity(), SignRankActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            };

            TextView regLogin = (TextView) mFragmentView.findViewById(R.id.login_reg);
            regLogin.setOnClickListener(clickListener);

            RelativeLayout layoutUserIcon = (RelativeLayout) mFragmentView.findViewById(R.id.layout_usericon);
            layoutUserIcon.setOnClickListener(clickListener);

            RelativeLayout layoutCofferRank = (RelativeLayout) mFragmentView.findViewById(R.id.layout_coffer_rank);
            layoutCofferRank.setOnClickListener(clickListener);

            RelativeLayout layoutLottery = (RelativeLayout) mFragmentView.findViewById(R.id.layout_coffer_lottery);
            layoutLottery.setOnClickListener(clickListener);

            RelativeLayout layoutRedPacket = (RelativeLayout) mFragmentView.findViewById(R.id.layout_red_packet);
            layoutRedPacket.setOnClickListener(clickListener);

            RelativeLayout layoutCofferTask = (RelativeLayout) mFragmentView.findViewById(R.id.layout_coffer_task);
            layoutCofferTask.setOnClickListener(clickListener);

            RelativeLayout layoutCofferDetail = (RelativeLayout) mFragmentView.findViewById(R.id.layout_coffer_detail);
            layoutCofferDetail.setOnClickListener(clickListener);

            TextView tvCofferDetail = (TextView) mFragmentView.findViewById(R.id.tv_coffer_detail);
            tvCofferDetail.setOnClickListener(clickListener);

            RelativeLayout layoutSignFee = (RelativeLayout) mFragmentView.findViewById(R.id.layout_sign_obtain_fee);
            layoutSignFee.setOnClickListener(clickListener);

            RelativeLayout layoutLuckyStar = (RelativeLayout) mFragmentView.findViewById(R.id.layout_week_lucky_chart);
            layoutLuckyStar.setOnClickListener(chartClickListener);

            RelativeLayout layoutSignMaster = (RelativeLayout) mFragmentView.findViewById(R.id.layout_sign_masters);
            layoutSignMaster.setOnClickListener(chartClickListener);
        }else {
            // When the kept view is reused, the sliding text's appear runnable is posted again
            // with a one second delay on a Handler for the calling thread's looper.
            Handler handler = new Handler();
            sc =  (SlidingTextView) mFragmentView.findViewById(R.id.sliding_textview);
            handler.postDelayed(sc.appear,1000);
        }

        // Drawing from the stored values first fills the screen at once; initComplete redraws once
        // the index reply arrives. A null or empty uid gives the logged-out view.
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
        String uid = sharePreferenceUtil.getUid();
        if (TextUtils.isEmpty(uid)) {
            drawLogoutView();
        } else {
            drawLoginView();
        }

        // Registered on each view creation and unregistered in onDestroyView, so the receiver is
        // active only while the view exists.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");
        intentFilter.addAction("LOGOUT");
        intentFilter.addAction("LOTTERY_COMPLETE");
        intentFilter.addAction("RED_PACKET_COMPLETE");
        intentFilter.addAction("TASK_COMPLETE");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        // Runs on every view creation, so each return to this tab fetches the index again.
        init();
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration made in onCreateView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mReceiver);

        // A view that still has a parent cannot be added to another one, so the kept root is
        // removed here before onCreateView returns it again.
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    /**
     * GET request for the coffer index tagged with code 0; MyHandler routes that code to
     * initComplete.
     */
    private void init() {
        ActivityApiRequest.getInstance(getContext())
                .addGetRequestQueue(ApiConf.api(ApiConf.COFFER_INDEX, ""), 0, mHandler);
    }

    /**
     * Any missing key or malformed JSON jumps to the catch block, which only prints the stack
     * trace. todayRedpacket is assigned before the prize list is read, so a later failure keeps
     * the new value, while the preferences are left unwritten and the view is not redrawn.
     */
    private void initComplete(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int accgold = object.getInt("accgold");
            int nowgold = object.getInt("nowgold");
            int rank = object.getInt("rank");
            todayRedpacket = object.getInt("todayRedpacket");

            JSONArray prizeList = object.getJSONArray("prizeList");
            // Each index reply replaces the entries shown before.
            mPrizeList.clear();
            for(int i=0; i<prizeList.length(); i++){
                PrizeRank prizeRank = new PrizeRank();
                prizeRank.parse(prizeList.getJSONObject(i));
                // Built as congratulate, nick, chou_success and prize intro, joined by single
                // spaces.
                String str = getString(R.string.congratulate)+" "+prizeRank.getUserInfo().getNick()+" "+ getString(R.string.chou_success) + " " + prizeRank.getPrizeIntro();
                SpannableString spannable = new SpannableString(str);
                // The style starts after the three leading parts and their three spaces, so only
                // the prize intro is styled. For example, with lengths 4, 3 and 6, the span starts
                // at 4+3+6+3 = 16, the first intro character, and runs to the end of the string.
                spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.item_prize), getString(R.string.congratulate).length() + prizeRank.getUserInfo().getNick().length() + getString(R.string.chou_success).length() + 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrizeList.add(spannable);
            }
            // Looked up here because sc is only assigned in the reuse branch of onCreateView.
            sc =  (SlidingTextView) mFragmentView.findViewById(R.id.sliding_textview);
            sc.setShowText(mPrizeList);

            // Stored so that the broadcast handlers and drawLoginView, which read only the
            // preferences, show these values.
            SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
            sharePreferenceUtil.setAccgold(accgold);
            sharePreferenceUtil.setNowgold(nowgold);
            sharePreferenceUtil.setRank(rank);

            // Redrawn here so the new figures and the todayRedpacket label appear without waiting
            // for a broadcast.
            String uid = sharePreferenceUtil.getUid();
            if (TextUtils.isEmpty(uid)) {
                drawLogoutView();
            } else {
                drawLoginView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onLogin() {
        drawLoginView();
    }

    public void onLogout() {
        drawLogoutView();
    }

    /**
     * Shows whatever accgold, nowgold and rank are stored when the broadcast arrives.
     */
    private void onLotteryComplete() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
        int accgold = sharePreferenceUtil.getAccgold();
        TextView tvAccgold = (TextView) mFragmentView.findViewById(R.id.tv_accgold);
        tvAccgold.setText(String.format("%d", accgold));

        int nowgold = sharePreferenceUtil.getNowgold();
        TextView tvNowgold = (TextView) mFragmentView.findViewById(R.id.tv_nowgold);
        tvNowgold.setText(String.format("%d", nowgold));

        int rank = sharePreferenceUtil.getRank();
        TextView tvRank = (TextView) mFragmentView.findViewById(R.id.tv_rank);
        tvRank.setText(String.format("%d", rank));
    }

    /**
     * Same refresh as after a lottery, and it also sets the label to received whatever the current
     * value of todayRedpacket is.
     */
    private void onRedPacketComplete() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
        int accgold = sharePreferenceUtil.getAccgold();
        TextView tvAccgold = (TextView) mFragmentView.findViewById(R.id.tv_accgold);
        tvAccgold.setText(String.format("%d", accgold));

        int nowgold = sharePreferenceUtil.getNowgold();
        TextView tvNowgold = (TextView) mFragmentView.findViewById(R.id.tv_nowgold);
        tvNowgold.setText(String.format("%d", nowgold));

        int rank = sharePreferenceUtil.getRank();
        TextView tvRank = (TextView) mFragmentView.findViewById(R.id.tv_rank);
        tvRank.setText(String.format("%d", rank));

        TextView tvTodayRedPacket = (TextView) mFragmentView.findViewById(R.id.tv_today_redpacket);
        tvTodayRedPacket.setText(getString(R.string.day_red_packet_received));
    }

    /**
     * Redraws the whole logged-in state from the preferences, including the avatar and the red
     * packet label.
     */
    private void onTaskComplete() {
        drawLoginView();
    }

    /**
     * The avatar gets an empty URL, with user_default set as both the default and the error image.
     */
    private void drawLogoutView() {
        ImageLoader imageLoader = MyImageLoader.getInstance(getActivity()).getImageLoader();
        CircleImageView ivUserIcon = (CircleImageView) mFragmentView.findViewById(R.id.iv_usericon);
        ivUserIcon.setDefaultImageResId(R.drawable.user_default);
        ivUserIcon.setErrorImageResId(R.drawable.user_default);
        ivUserIcon.setImageUrl("", imageLoader);

        TextView loginReg = (TextView) mFragmentView.findViewById(R.id.login_reg);
        loginReg.setVisibility(View.VISIBLE);

        LinearLayout layoutAboutMe = (LinearLayout) mFragmentView.findViewById(R.id.layout_about_me);
        layoutAboutMe.setVisibility(View.GONE);
    }

    private void drawLoginView() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");

        ImageLoader imageLoader = MyImageLoader.getInstance(getActivity()).getImageLoader();
        CircleImageView ivUserIcon = (CircleImageView) mFragmentView.findViewById(R.id.iv_usericon);
        ivUserIcon.setDefaultImageResId(R.drawable.user_default);
        ivUserIcon.setErrorImageResId(R.drawable.user_default);
        String icon = sharePreferenceUtil.getIcon();
        String iconurl = sharePreferenceUtil.getIconurl();
        // When the stored icon flag is "0", the stored URL is replaced with an empty one.
        if (icon.equals("0"))
            iconurl = "";
        ivUserIcon.setImageUrl(iconurl, imageLoader);

        TextView loginReg = (TextView) mFragmentView.findViewById(R.id.login_reg);
        loginReg.setVisibility(View.GONE);

        LinearLayout layoutAboutMe = (LinearLayout) mFragmentView.findViewById(R.id.layout_about_me);
        layoutAboutMe.setVisibility(View.VISIBLE);

        int accgold = sharePreferenceUtil.getAccgold();
        TextView tvAccgold = (TextView) mFragmentView.findViewById(R.id.tv_accgold);
        tvAccgold.setText(String.format("%d", accgold));

        int nowgold = sharePreferenceUtil.getNowgold();
        TextView tvNowgold = (TextView) mFragmentView.findViewById(R.id.tv_nowgold);
        tvNowgold.setText(String.format("%d", nowgold));

        int rank = sharePreferenceUtil.getRank();
        TextView tvRank = (TextView) mFragmentView.findViewById(R.id.tv_rank);
        tvRank.setText(String.format("%d", rank));

        TextView tvTodayRedPacket = (TextView) mFragmentView.findViewById(R.id.tv_today_redpacket);
        // Values other than 0 and 1 leave the label text as it is.
        if(todayRedpacket == 0) {
            tvTodayRedPacket.setText(getString(R.string.day_red_packet_noreceive));
        }else if(todayRedpacket == 1) {
            tvTodayRedPacket.setText(getString(R.string.day_red_packet_received));
        }
    }

    /**
     * Builds the draw dialog from the stored nick and avatar URL; the avatar URL is emptied when
     * the icon flag is "0", as in drawLoginView.
     */
    private void redPacket(){
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_red_packet,null);
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
        String icon = sharePreferenceUtil.getIcon();
        String iconurl = sharePreferenceUtil.getIconurl();
        String username = sharePreferenceUtil.getNick();

        if (icon.equals("0"))
            iconurl = "";
        final RedPacketDialog dialog = new RedPacketDialog(getActivity(),contentView,iconurl,username,R.style.dialog);
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagged with code 1 so MyHandler routes the reply to redPacketComplete. The
                // dialog is dismissed at once, without waiting for the reply.
                ActivityApiRequest.getInstance(getContext())
                        .addGetRequestQueue(ApiConf.api(ApiConf.RED_PACKET, ""), 1, mHandler);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * ret 0 is the failure branch: only the errorcode "has draw redpacket" shows a toast, and any
     * other error is silent. Any other ret reads goldnum and rank; a missing key ends in the catch
     * block before any broadcast is sent.
     */
    private void redPacketComplete(String data){
        try {
            JSONObject object = new JSONObject(data);
            int ret = object.getInt("ret");
            if (ret == 0) {
                String errorcode = object.getString("errorcode");
                if (errorcode.equals("has draw redpacket")) {
                    Toast.makeText(getActivity(), getString(R.string.coffer_red_packet_drawed), Toast.LENGTH_SHORT).show();
                }
            } else {
                int earnGold = object.getInt("goldnum");
                SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(), "user");
                // Passes goldnum to earnGold and then stores the rank, so the broadcast handler
                // reads the updated values.
                sharePreferenceUtil.earnGold(earnGold);
                int rank = object.getInt("rank");
                sharePreferenceUtil.setRank(rank);
                // Later taps on the red packet tile now open RedPacketActivity directly.
                todayRedpacket = 1;

                // Received by this fragment's own receiver, which rewrites the figure texts and
                // the label.
                Intent intent = new Intent();
                intent.setAction("RED_PACKET_COMPLETE");

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                localBroadcastManager.sendBroadcast(intent);

                Intent redPacketIntent = new Intent(getActivity(),RedPacketActivity.class);
                startActivity(redPacketIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A static nested class, so it holds no implicit reference to the fragment; the only link is
     * the weak reference.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<CofferFragment> mFragment;

        public MyHandler(CofferFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment has been collected are dropped.
            if (this.mFragment.get() != null) {
                switch (msg.what) {
                    // Code 0 is the index reply and code 1 is the red packet reply; any other code
                    // is ignored.
                    case 0:
                        mFragment.get().initComplete((String) msg.obj);
                        break;
                    case 1:
                        mFragment.get().redPacketComplete((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

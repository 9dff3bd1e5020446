/*
 * Shows one job's details in a two-tab screen and lets the user collect the job, deliver a resume
 * or message the agent. onCreate reads the job id and company name from the intent, builds the
 * header, tabs and bottom bar, then queues a GET for the job detail. MyHandler sends the reply to
 * initComplete, which fills the shared fields, sets the bottom bar and broadcasts
 * JOB_DATA_COMPLETE. The bottom-bar taps do nothing until mJob is set. Collect, uncollect and
 * deliver each queue a POST whose reply comes back under message code 1.
 */
package com.galvabex.work.activity.job;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragmentActivity;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.activity.user.ResumeInfoActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.DeliverDialog;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.HintDialog;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.model.Agency;
import com.galvabex.work.model.Company;
import com.galvabex.work.model.CompanyPhoto;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.JobDetailRet;
import com.galvabex.work.model.User;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 职位详情
 */
public class JobDetailActivity extends BaseFragmentActivity {

    /**
     * Tab labels from R.array.tabhost_job. Each label is also used as the tab tag, so the array
     * needs at least as many entries as mFragmentArray.
     */
    private String[] mTextviewArray;
    /**
     * Fragment classes in tab order. Index i pairs with mTextviewArray[i].
     */
    private Class[] mFragmentArray = {TabJobDetailFragment.class, TabCompanyDetailFragment.class};
    private FragmentTabHost mTabHost;
    /**
     * Receives the network replies. It is created with the field initializer, so it exists before
     * init queues the first request.
     */
    private MyHandler mHandler = new MyHandler(this);
    private String mJobid;
    /**
     * Holds "collected" when the job is collected; setCollectState stores "collect" otherwise. The
     * collect tap checks this value to choose between toggling on and toggling off.
     */
    private String mCollect;
    /**
     * Compared with "deliveried" in setBottom to show the delivered state.
     */
    private String mDeliver;
    private String mCompanyname;
    private SharePopup mSharePopup;
    private User mAgent;
    public MediaPlayer mPlayer;
    /**
     * The public fields below are assigned only in initComplete and stay null until the detail
     * reply is parsed.
     */
    public Job mJob;
    public List<User> mDeliveryUser;
    public Company mCompanyInfo;
    public List<CompanyPhoto> mCompanyPhotoList;
    public Agency mAgency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The job id and company name are read before initHead and init. The title and the request
        // URL depend on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        showLoadingView();
        Intent intent = getIntent();
        mJobid = intent.getStringExtra("jobid");
        mCompanyname = intent.getStringExtra("companyname");
        initHead();
        initBody();
        initBottom();
        // The request is queued last, after every view and listener exists, so the reply can
        // update the bottom bar at once.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open share popup so it does not outlive the activity's window.
        if (mSharePopup != null) {
            mSharePopup.dismiss();
            mSharePopup = null;
        }
    }

    //初始化头部
    private void initHead() {
        TextView title = (TextView) findViewById(R.id.tv_activity_job_detail_title);
        title.setText(mCompanyname);
        TextView shareIcon = (TextView) findViewById(R.id.tv_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCompanyInfo is null until the detail reply is parsed, so a tap before then does
                // nothing.
                if (mCompanyInfo == null) {
                    return;
                }
                // Each tap builds a new popup and replaces the reference, so onDestroy only
                // dismisses the most recent one.
                mSharePopup = new SharePopup(JobDetailActivity.this, findViewById(R.id.tv_share),
                        mCompanyname, mCompanyInfo.getIntro(), mCompanyInfo.getIconurl(), MConf.SHARE_COMPANY);
            }
        });
    }

    //初始化中间部分
    private void initBody() {
        mTextviewArray = getResources().getStringArray(R.array.tabhost_job);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments are placed into the activity_index_tabcontent container through the support
        // fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.activity_index_tabcontent);
        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        // 去除分隔线
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Recolors every tab label on each change: green for the current tab and gray for the
        // rest. For example, switching to tab 1 makes label 1 green and label 0 gray.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    View view = tabWidget.getChildAt(i);
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if (i == mTabHost.getCurrentTab()) {
                        label.setTextColor(ContextCompat.getColor(JobDetailActivity.this, R.color.green));
                    } else {
                        label.setTextColor(ContextCompat.getColor(JobDetailActivity.this, R.color.gray_999));
                    }
                }

            }
        });
    }

    //初始化Tab按钮视图
    private View getTabItemView(int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabhost_item_job,
                null);
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setText(mTextviewArray[i]);
        // The first tab starts green here because the change listener does not run for the initial
        // selection.
        if (i == 0) {
            label.setTextColor(ContextCompat.getColor(this, R.color.green));
        }
        return view;
    }

    //初始化底部
    private void initBottom() {
        LoginOnClickListener clickListener = new LoginOnClickListener() {
            @Override
            public void click(View v) {
                // mCollect, mAgent and mCompanyInfo are set only once the detail reply arrives, so
                // a tap before then does nothing.
                if (mJob == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.layout_collect:
                        // The UI is toggled right away without waiting for the server reply.
                        // Because setCollectState also rewrites mCollect, the next tap goes the
                        // other way.
                        if (mCollect.equals("collected")) {
                            uncollect();
                            setCollectState(0);
                        } else {
                            collect();
                            setCollectState(1);
                        }
                        break;
                    case R.id.bt_enroll:
                        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(JobDetailActivity.this, "user");
                        String name = sharePreferenceUtil.getName();
                        String gender = sharePreferenceUtil.getGender();
                        // The resume is treated as incomplete when the stored name is empty or the
                        // gender is "0". The dialog then offers a way to ResumeInfoActivity.
                        // gender must be non-null for equals to run.
                        if (TextUtils.isEmpty(name) || gender.equals("0")) {
                            showDeliverInfoDialog();
                        } else if (!TextUtils.isEmpty(mAgent.getMobile())) {
                            deliver();
                            setDeliveryState(1);
                            showDeliverSuccessDialog();
                        }
                        break;
                    case R.id.bt_agent:
                        Intent intent = new Intent(JobDetailActivity.this, DialogueActivity.class);
                        // Passes the company's agent value and the agent's uid to the chat screen.
                        intent.putExtra("agent", mCompanyInfo.getAgent());
                        intent.putExtra("uid", mAgent.getUid());
                        startActivity(intent);
                        break;
                }
            }
        };
        LinearLayout layoutCollect = (LinearLayout) findViewById(R.id.layout_collect);
        layoutCollect.setOnClickListener(clickListener);
        Button btEnroll = (Button) findViewById(R.id.bt_enroll);
        btEnroll.setOnClickListener(clickListener);
        Button btAgent = (Button) findViewById(R.id.bt_agent);
        btAgent.setOnClickListener(clickListener);
    }

    //请求职位详情数据
    private void init() {
        // Message code 0 routes the reply to initComplete through MyHandler.
        ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.JOB_DETAIL, "jobid=" + mJobid), 0, mHandler);
    }

    //初始化数据完成
    private void initComplete(String jsonData) {
        // The reply is parsed with Gson into JobDetailRet. A missing section leaves the matching
        // field null.
        hideLoadingView();
        Gson gson = new Gson();
        JobDetailRet jobDetailRet = gson.fromJson(jsonData, JobDetailRet.class);
        mJob = jobDetailRet.getJobInfo();
        mDeliveryUser = jobDetailRet.getDeliveryUserList();
        mCompanyInfo = jobDetailRet.getCompanyInfo();
        mCompanyPhotoList = jobDetailRet.getPhotoList();
        mCollect = jobDetailRet.getCollect();
        mDeliver = jobDetailRet.getDeliver();
        mAgent = jobDetailRet.getAgentInfo();
        // setBottom needs mCollect, mJob and mDeliver, so it runs only after all fields are
        // assigned.
        setBottom();
        Intent intent = new Intent();
        // The broadcast is sent after the fields are filled, so any local receiver that reads them
        // sees the parsed values.
        intent.setAction("JOB_DATA_COMPLETE");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    //设置底部
    private void setBottom() {
        if (mCollect.equals("collected")) {
            setCollectState(1);
        } else {
            setCollectState(0);
        }
        // A stop flag of 1 wins over the delivered flag, so a stopped job always shows "stop
        // recruit". The stop value must be an integer string, or parseInt throws. If neither case
        // matches, the button keeps its layout state.
        if (Integer.parseInt(mJob.getStop()) == 1) {
            setDeliveryState(2);
        } else if (mDeliver.equals("deliveried")) {
            setDeliveryState(1);
        }
    }

    //收藏
    private void collect() {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "user");
        String uid = util.getUid();
        Map<String, String> param = new HashMap<>();
        param.put("jobid", mJobid);
        param.put("uid", uid);
        // Uses message code 1, the same code deliver uses, so this reply is also handled by
        // deliverComplete.
        ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.JOB_COLLECT, ""), 1, mHandler, param);
    }

    //取消收藏
    private void uncollect() {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "user");
        String uid = util.getUid();
        Map<String, String> param = new HashMap<>();
        param.put("jobid", mJobid);
        param.put("uid", uid);
        // The unset-collect endpoint takes the same jobid and uid parameters as collect.
        ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.JOB_UNCOLLECT, ""), 1, mHandler, param);
    }

    //投递简历
    private void deliver() {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "user");
        String uid = util.getUid();
        Map<String, String> param = new HashMap<>();
        param.put("jobid", mJobid);
        param.put("uid", uid);
        // The uid comes from the "user" preferences. The reply goes to deliverComplete through
        // code 1.
        ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.JOB_DELIVER, ""), 1, mHandler, param);
    }

    //投递简历完成
    private void deliverComplete(String obj) {
        // Any parse error or missing key is caught and printed, so the screen stays as it was.
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String reason = jsonObject.getString("reason");
            int taskret = jsonObject.getInt("taskret");
            // Only a reply with reason "success" and taskret 1 counts as an earned task. Other
            // replies fall through silently.
            if (reason.equals("success") && taskret == 1) {//成功
                //发送广播通知任务数据刷新
                Intent intent = new Intent();
                intent.setAction("TASK_COMPLETE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.sendBroadcast(intent);
                //显示获得金币数
                int taskgoldnum = jsonObject.getInt("taskgoldnum");
                SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
                sharePreferenceUtil.earnGold(taskgoldnum);
                String str = getString(R.string.obtain_gold);
                str = str.replace("{goldnum}", String.valueOf(taskgoldnum));
                // The root view layout_job_detail is cast to GoldFlowView, so the layout must use
                // that view as the container.
                GoldFlowView goldFlowView = (GoldFlowView) findViewById(R.id.layout_job_detail);
                goldFlowView.showGoldFlowView(str, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //设置是否收藏
    private void setCollectState(int state) {
        TextView tvCollect = (TextView) findViewById(R.id.tv_collect);
        TextView collectIcon = (TextView) findViewById(R.id.iv_collect_icon);
        // Only states 0 (not collected) and 1 (collected) change anything. Both keep the same gray
        // text color and differ in label, icon and the stored mCollect.
        if (state == 0) {
            tvCollect.setText(getString(R.string.collect));
            tvCollect.setTextColor(ContextCompat.getColor(this, R.color.gray_666));
            collectIcon.setText(R.string.ico_collect);
            mCollect = "collect";
        } else if (state == 1) {
            tvCollect.setText(getString(R.string.collected));
            tvCollect.setTextColor(ContextCompat.getColor(this, R.color.gray_666));
            collectIcon.setText(R.string.ico_collect_selected);
            mCollect = "collected";
        }
    }

    //设置是否投递
    private void setDeliveryState(int state) {
        Button btEnroll = (Button) findViewById(R.id.bt_enroll);
        // States: 0 is enabled and ready to deliver, 1 is delivered and disabled, and 2 is stopped
        // recruiting and disabled. Any other value leaves the button unchanged.
        if (state == 0) {
            btEnroll.setText(getString(R.string.job_deliver));
            btEnroll.setBackgroundResource(R.drawable.button_shape);
            btEnroll.setTextColor(ContextCompat.getColor(this, R.color.white));
            btEnroll.setEnabled(true);
        } else if (state == 1) {
            btEnroll.setText(getString(R.string.job_delivered));
            btEnroll.setBackgroundResource(R.drawable.button_unable);
            btEnroll.setTextColor(ContextCompat.getColor(this, R.color.white));
            btEnroll.setEnabled(false);
        } else if (state == 2) {
            btEnroll.setText(getString(R.string.job_stop_recruit));
            btEnroll.setBackgroundResource(R.drawable.button_unable);
            btEnroll.setTextColor(ContextCompat.getColor(this, R.color.white));
            btEnroll.setEnabled(false);
        }
    }

    //投递成功对话框
    private void showDeliverSuccessDialog() {
        // Shows the agent's mobile number. The positive button only closes the dialog.
        final DeliverDialog dialog = new DeliverDialog(this, mAgent.getMobile());
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //投递信息不全对话框
    private void showDeliverInfoDialog() {
        String originalContent = getString(R.string.deliver_info);
        String rightContent = getString(R.string.known);
        final HintDialog dialog = new HintDialog(this, originalContent, rightContent);
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the resume editor before closing the hint, so the user can fill in name
                // and gender, then return and tap again.
                Intent intent = new Intent(JobDetailActivity.this, ResumeInfoActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //处理网络请求结果
    private static class MyHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending request does not keep a finished activity in
         * memory. Replies that arrive after the activity has been collected are dropped.
         */
        private final WeakReference<JobDetailActivity> mActivity;

        public MyHandler(JobDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Code 0 carries the job-detail JSON. Code 1 carries the reply to any of the three
                // POST requests. Both payloads are cast to String.
                switch (msg.what) {
                    case 0:
                        mActivity.get().initComplete((String) msg.obj);
                        break;
                    case 1:
                        mActivity.get().deliverComplete((String) msg.obj);
                        break;
                }
            }
        }
    }
}

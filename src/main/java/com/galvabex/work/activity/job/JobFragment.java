/*
 * Shows the job tab: a header that fades in as the page scrolls, a city picker, a search entry,
 * four navigation tiles, a filter bar and a list of job cards. The job list and district list come
 * from ActivityApiRequest, which replies through MyHandler with code 0 for job JSON and 1 for
 * districts. Filter picks from JobSelectorView and CITY_SELECT local broadcasts both start a
 * reload. Each reload first calls showLoadingView, and initComplete then removes the spinner and
 * rebuilds the cards. The root view is inflated once and kept, so onDestroyView detaches it from
 * its parent for reuse.
 */
package com.galvabex.work.activity.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragment;
import com.galvabex.work.activity.MyApplication;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.JobSelectorView;
import com.galvabex.work.custom.MultipleTextViewGroup;
import com.galvabex.work.custom.MyScrollView;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.custom.TouchLayout;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.JobListRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// handler 方式更新UI（update job list）
public class JobFragment extends BaseFragment {

    /**
     * Root view, inflated once and kept for the fragment's lifetime; onCreateView returns this
     * same instance every time after the first call.
     */
    private View mFragmentView;
    /**
     * Jobs behind the cards now shown. Card click listeners index into it by position, so it is
     * refilled only in initComplete, just before the cards are rebuilt.
     */
    private List<Job> mJobList = new ArrayList<Job>();
    /**
     * Set in showLoadingView rather than at inflation, so hideLoadingView and initComplete rely on
     * a load having started first; init and select both call showLoadingView before sending a
     * request.
     */
    private LinearLayout mJobListView;
    /**
     * Spinner view, inflated on the first load and reused; each load adds it to the layout and
     * hideLoadingView removes it.
     */
    private View mLoadingview;
    private JobSelectorView mJobSelect;
    /**
     * Set only when the invite tile is tapped, so onDestroyView can dismiss it; each tap replaces
     * the reference.
     */
    private SharePopup mSharePopup;
    /**
     * Created with the fragment and holding it weakly, so it can be passed to every request this
     * fragment sends.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Handler that hands network results back to the fragment. It holds the fragment only weakly,
     * so a pending request does not keep a destroyed fragment alive. Messages are dropped once the
     * fragment has been collected or has left its activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<JobFragment> mFragment;

        public MyHandler(JobFragment fragment) {
            mFragment = new WeakReference<JobFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both checks are needed because initComplete calls getString and getResources, which
            // need the fragment to be attached to an activity.
            if (mFragment.get() == null || mFragment.get().getActivity() == null) {
                return;
            }
            // The codes match those passed to addGetRequestQueue: 0 comes from init and select, 1
            // from citySelect.
            switch (msg.what) {
                case 0:
                    mFragment.get().initComplete((String)msg.obj);
                    break;
                case 1:
                    // The raw district response string is handed to the filter bar, which parses
                    // it itself.
                    mFragment.get().mJobSelect.setDistList((String)msg.obj);
                    break;
            }
        }
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it only reacts while a
     * view exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "CITY_SELECT":
                    onCitySelect();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call. initJobSelecter must come before anything that
        // touches mJobSelect synchronously. The requests started by initCitySelecter and
        // initJobList reply later through the handler on the main thread, after this method has
        // returned.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_job,null);

            initHead();
            initCitySelecter();
            initSearcher();
            initJobNav();
            initJobSelecter();
            initJobList();
            initJobMore();
        }

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration here pairs with the unregister in onDestroyView, and that pairing holds
        // even when the view is recreated.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CITY_SELECT");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any open filter popup so it does not stay on screen while another page is shown.
        mJobSelect.wipePopup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mReceiver);

        if (mSharePopup != null) {
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        // The JobSelectorView survives with the kept root view, so its filter state is reset here.
        // Otherwise the next view would show stale selections.
        mJobSelect.initData();
        mJobSelect.wipePopup();

        // A view can have only one parent. The kept root must leave its old container, or
        // returning it from the next onCreateView would fail when it is added again.
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    private void initHead() {
        MyScrollView scrollView = (MyScrollView)mFragmentView.findViewById(R.id.sv_job);
        // Starts at the top so the header alpha below begins at zero.
        scrollView.smoothScrollTo(0,0);

        final RelativeLayout layoutHead = (RelativeLayout)mFragmentView.findViewById(R.id.layout_seacher);
        // mutate gives this background its own state, so changing its alpha does not change other
        // views that share the same drawable resource.
        layoutHead.getBackground().mutate().setAlpha(0);

        scrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy) {
                // The offset is clamped to 0..400 px and mapped linearly to alpha 0..220. For
                // example, y = 200 gives 200 * 220 / 400 = 110. Any y of 400 or more caps at 220,
                // so the header never becomes fully opaque.
                int changeHeight = 400;
                if (y < 0) {
                    y = 0;
                } else if (y > changeHeight) {
                    y = changeHeight;
                }
                int alpha = y * 220 / changeHeight;
                layoutHead.getBackground().setAlpha(alpha);

                // Any scroll closes the filter popup, so it cannot float detached from the filter
                // bar.
                mJobSelect.wipePopup();
            }
        });
    }

    private void initCitySelecter() {
        // Fills the city label and requests this city's districts before the picker can be opened.
        citySelect();

        LinearLayout cityChoice = (LinearLayout)mFragmentView.findViewById(R.id.city_selecter);
        cityChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobCityActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles a city change in order: refresh the label and district list, reset the filters, then
     * reload the jobs for the new city id.
     */
    public void onCitySelect() {
        citySelect();
        mJobSelect.initData();
        init();
    }

    private void citySelect() {
        // The shown name comes from the "user" store, with a default when it is empty. The
        // district request uses the city id from the separate "job" store.
        String cityName = SharePreferenceUtil.getInstance(getActivity(),"user").getCityName();
        if (TextUtils.isEmpty(cityName)) {
            cityName = getString(R.string.default_city_name);
        }
        TextView tvCity = (TextView)mFragmentView.findViewById(R.id.current_city);
        tvCity.setText(cityName);

        String cityid = SharePreferenceUtil.getInstance(getContext(), "job").getCityid();
        // The reply arrives on mHandler with code 1 and goes to mJobSelect.setDistList.
        String url = ApiConf.api(ApiConf.DISTRICT_LIST, "cityid=" + cityid);
        ActivityApiRequest
            .getInstance(getContext())
            .addGetRequestQueue(url, 1, mHandler);
    }

    private void initSearcher() {
        LinearLayout seacher = (LinearLayout)mFragmentView.findViewById(R.id.item_seacher_seacher);
        seacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JobSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initJobNav() {
        String[] jobNavTextList = getResources().getStringArray(R.array.nav_job);
        // The label, color and icon arrays are parallel and indexed by tile position. The click
        // switch below relies on the same order: today, nearby, invite, agent.
        int[] jobNavIconColorList = {R.color.green, R.color.orange, R.color.blue_job, R.color.yellow};
        int[] jobNavIconList = {
                R.string.ico_job_today,
                R.string.ico_job_nearby,
                R.string.ico_job_invite,
                R.string.ico_job_message
        };

        GridView gridView = (GridView)mFragmentView.findViewById(R.id.gv_fragment_job);
        JobNavAdapter jobNavAdapter = new JobNavAdapter(R.layout.item_job_fragment, jobNavIconList, jobNavIconColorList, jobNavTextList, getActivity());
        gridView.setAdapter(jobNavAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(),JobTodayActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(getActivity(),JobNearbyActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        String uid = SharePreferenceUtil.getInstance(getActivity(),"user").getUid();
                        String url;
                        // Without a logged-in uid the general share page is used. Otherwise the
                        // invite registration link carries the uid as inviteruid.
                        if (TextUtils.isEmpty(uid)) {
                            url = MConf.SHARE_INDEX;
                        } else {
                            url = MConf.REG_INVITE + "?inviteruid=" + uid;
                        }
                        String imgUrl = ApiConf.STATIC_DOMAIN() + "/imgm/app_logo.png";
                        // Anchored to the navigation grid and kept in mSharePopup so onDestroyView
                        // can dismiss it.
                        mSharePopup = new SharePopup(
                                getActivity(),
                                mFragmentView.findViewById(R.id.gv_fragment_job),
                                getString(R.string.share_app_title),
                                getString(R.string.share_app_summary),
                                imgUrl,
                                url
                        );
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(),AgentActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });
    }

    private void initJobSelecter() {
        mJobSelect = (JobSelectorView)mFragmentView.findViewById(R.id.job_select);
        mJobSelect.setOnSelectListener(new JobSelectorView.OnSelectListener() {
            @Override
            public void onSelect(String args) {
                // The filter bar's argument string becomes the query of a new job list request.
                select(args);
            }
        });
        mJobSelect.setOnPopupShowListener(new JobSelectorView.OnPopupShowListener() {
            @Override
            public void onPopupShow() {
                // While a filter popup is open, a mask covers the page and the list container is
                // put into intercept mode, so touches on the list are handled here.
                mFragmentView.findViewById(R.id.mask).setVisibility(View.VISIBLE);


                TouchLayout touchLayout = (TouchLayout)mFragmentView.findViewById(R.id.joblist_container);

                touchLayout.setIsIntercept(true);

                touchLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        MyScrollView scrollView = (MyScrollView)mFragmentView.findViewById(R.id.sv_job);
                        // Stops the scroll view from taking over the gesture while the popup is
                        // open.
                        scrollView.requestDisallowInterceptTouchEvent(true);

                        // Lifting a finger anywhere on the list closes the popup, which in turn
                        // runs the dismiss listener below.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mJobSelect.wipePopup();
                        }
                        // Returning false leaves the event unconsumed by this listener.
                        return false;
                    }
                });
            }
        });

        mJobSelect.setOnPopupDismissListener(new JobSelectorView.OnPopupDismissListener() {
            @Override
            public void onPopupDismiss() {
                // Undoes everything the show listener did, including clearing the touch listener
                // so list taps work normally again.
                mFragmentView.findViewById(R.id.mask).setVisibility(View.GONE);


                TouchLayout touchLayout = (TouchLayout)mFragmentView.findViewById(R.id.joblist_container);

                touchLayout.setIsIntercept(false);

                touchLayout.setOnTouchListener(null);
            }
        });
    }

    private void initJobList() {
        init();
    }

    /**
     * Unfiltered load for the current city. The city id from the "job" store is appended as an
     * extra & parameter, and the reply comes back as code 0.
     */
    private void init() {
        showLoadingView();

        String url = ApiConf.api(ApiConf.JOB_LIST, "");
        String cityid = SharePreferenceUtil.getInstance(getContext(),"job").getCityid();
        url += "&cityid="+cityid;

        ActivityApiRequest
                .getInstance(getActivity())
                .addGetRequestQueue(url, 0, mHandler);
    }

    private void initComplete(String jsonData) {

        // Parses the response into JobListRet and copies its jobs into mJobList, replacing the
        // previous contents.
        Gson gson = new Gson();
        JobListRet jobListRet = gson.fromJson(jsonData, JobListRet.class);

        mJobList.clear();
        for (int i = 0; i < jobListRet.getJobList().size(); i++) {
            mJobList.add(jobListRet.getJobList().get(i));
        }

        // Brings back the list, split line and "more" link that showLoadingView hid.
        hideLoadingView();

        mJobListView.removeAllViews();
        // An empty result shows a placeholder 240 dp tall, for example 480 px at density 2.0. It
        // then hides the split line and "more" link again, right after hideLoadingView showed
        // them.
        if (mJobList.size() == 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.empty, null);
            TextView empty = (TextView) view.findViewById(R.id.list_empty);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float scale = dm.density;
            int height  = (int)(240.0F * scale);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            view.setLayoutParams(layoutParams);

            empty.setText(getString(R.string.job_list_empty));
            mJobListView.addView(view);


            View split = mFragmentView.findViewById(R.id.job_split);
            split.setVisibility(View.GONE);
            TextView tvmore = (TextView) mFragmentView.findViewById(R.id.job_more);
            tvmore.setVisibility(View.GONE);
        }

        // One card per job. position is captured as final so the click listener can look up its
        // job later.
        for (int i = 0; i < mJobList.size(); i++) {
            final int position  = i;

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_job,null);


            NetworkImageView logo = (NetworkImageView)view.findViewById(R.id.item_job_logo);
            TextView company = (TextView)view.findViewById(R.id.item_job_company);
            TextView delivery = (TextView)view.findViewById(R.id.item_job_delivery);
            TextView jobcate = (TextView)view.findViewById(R.id.item_job_cate);
            TextView salary = (TextView)view.findViewById(R.id.item_job_salary);
            TextView city = (TextView)view.findViewById(R.id.city);
            TextView dist = (TextView)view.findViewById(R.id.dist);
            MultipleTextViewGroup tags = (MultipleTextViewGroup) view.findViewById(R.id.tvg_jobtag);

            // Company name rule: the job's own company field if it is non-empty, else the company
            // short name, else the full name. The click listener repeats the same rule for the
            // detail extra.
            if (mJobList.get(i).getCompany().equals("")) {
                if (!mJobList.get(i).getCompanyinfo().getShortname().equals("")) {
                    company.setText(mJobList.get(i).getCompanyinfo().getShortname());
                } else {
                    company.setText(mJobList.get(i).getCompanyinfo().getName());
                }
            } else {
                company.setText(mJobList.get(i).getCompany());
            }

            logo.setDefaultImageResId(R.drawable.company_default);
            logo.setErrorImageResId(R.drawable.company_default);
            ImageLoader imageLoader = MyImageLoader.getInstance(getContext()).getImageLoader();
            // An empty URL makes NetworkImageView show its default image. That happens when
            // companyid is "0" or when the icon field, parsed as an integer, is 0 or less;
            // otherwise the icon URL is loaded.
            if (mJobList.get(i).getCompanyid().equals("0") || Integer.parseInt(mJobList.get(i).getCompanyinfo().getIcon()) <= 0) {
                logo.setImageUrl("", imageLoader);
            } else {
                logo.setImageUrl(mJobList.get(i).getCompanyinfo().getIconurl(),imageLoader);
            }
            jobcate.setText(mJobList.get(i).getJobcateinfo().getName());
            // An empty pay shows the "negotiable" text; otherwise the pay value is followed by the
            // currency suffix.
            if (mJobList.get(i).getPay().equals("")) {
                salary.setText(getString(R.string.salary_negotiable));
            } else {
                String salaryStr = mJobList.get(i).getPay() + getString(R.string.money);
                salary.setText(salaryStr);
            }
            String deliveryStr = mJobList.get(i).getDeliverynum() + getString(R.string.deliver);
            delivery.setText(deliveryStr);

            // A null tag list gives an empty tag row instead of being skipped.
            List<String> tagList = new ArrayList<>();
            if (mJobList.get(i).getJobtagList() != null) {
                for (int j = 0; j < mJobList.get(i).getJobtagList().size(); j++) {
                    tagList.add(mJobList.get(i).getJobtagList().get(j).getName());
                }
            }
            tags.removeAllViews();
            tags.setTextViews(tagList);

            city.setText(mJobList.get(i).getCitystr());
            dist.setText(mJobList.get(i).getDiststr());



            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),JobDetailActivity.class);
                    // Extras are read from mJobList when the card is tapped, at the captured
                    // position, so they reflect the list that built this card.
                    intent.putExtra("jobid",mJobList.get(position).getJobid());
                    intent.putExtra("companyid",mJobList.get(position).getCompanyid());
                    if (mJobList.get(position).getCompany().equals("")) {
                        if (!mJobList.get(position).getCompanyinfo().getShortname().equals("")) {
                            intent.putExtra("companyname",mJobList.get(position).getCompanyinfo().getShortname());
                        } else {
                            intent.putExtra("companyname",mJobList.get(position).getCompanyinfo().getName());
                        }
                    } else {
                        intent.putExtra("companyname",mJobList.get(position).getCompany());
                    }
                    v.getContext().startActivity(intent);
                }
            });


            mJobListView.addView(view);
        }

        // The listener removes itself on the first layout pass and does nothing else.
        // removeOnGlobalLayoutListener exists only above API 15, so older devices use the
        // deprecated name.
        mJobListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mJobListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mJobListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void select(String args) {

        // Shows the spinner before sending, so the reply, code 0, goes through initComplete just
        // like init.
        showLoadingView();

        // The filter arguments form the whole query; unlike init, no cityid is appended here.
        String url = ApiConf.api(ApiConf.JOB_LIST, args);

        ActivityApiRequest
                .getInstance(getActivity())
                .addGetRequestQueue(url, 0, mHandler);
    }

    private void initJobMore() {
        // job list more
        TextView more = (TextView)mFragmentView.findViewById(R.id.job_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),JobActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the list area with a spinner and hides the split line and "more" link until
     * initComplete runs.
     */
    private void showLoadingView() {

        if (mLoadingview == null){
            // Inflated with the application context and no parent, so it can be moved in and out
            // of the layout freely.
            mLoadingview = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.loading,null,false);

            ImageView loading = (ImageView)mLoadingview.findViewById(R.id.loading);
            final AnimationDrawable drawable = (AnimationDrawable)loading.getBackground();
            // Starting the animation is posted to the view's message queue rather than run inline,
            // so it runs after the current setup work finishes.
            loading.post(new Runnable() {
                @Override
                public void run() {
                    drawable.start();
                }
            });
        }

        mJobListView = (LinearLayout)mFragmentView.findViewById(R.id.rv_joblist);
        // The spinner is inserted into the grandparent at the index of the list's parent, so it
        // appears just above the list area, unless a load still pending has it there already. It
        // is removed again in hideLoadingView.
        ViewGroup vg = (ViewGroup) mJobListView.getParent().getParent();
        int index =  vg.indexOfChild((View) mJobListView.getParent());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;
        // 240 dp converted to pixels; for example, density 3.0 gives 720 px.
        int height  = (int)(240.0F * scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );

        mLoadingview.setLayoutParams(params);
        // A load still pending has already added the spinner, and adding it again would fail
        // because it already has a parent.
        if (mLoadingview.getParent() == null) {
            vg.addView(mLoadingview,index);
        }

        // The list stays hidden until initComplete calls hideLoadingView.
        mJobListView.setVisibility(View.GONE);

        View split = mFragmentView.findViewById(R.id.job_split);
        split.setVisibility(View.GONE);
        TextView tvmore = (TextView) mFragmentView.findViewById(R.id.job_more);
        tvmore.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        ViewGroup vg = (ViewGroup) mJobListView.getParent().getParent();
        // Removing a view that is not a child of this group does nothing, so this is harmless if
        // the spinner was already removed.
        vg.removeView(mLoadingview);
        mJobListView.setVisibility(View.VISIBLE);

        View split = mFragmentView.findViewById(R.id.job_split);
        split.setVisibility(View.VISIBLE);
        TextView tvmore = (TextView) mFragmentView.findViewById(R.id.job_more);
        tvmore.setVisibility(View.VISIBLE);
    }
}

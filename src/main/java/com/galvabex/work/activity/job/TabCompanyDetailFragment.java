/*
 * Shows the company tab of the job detail screen: a photo pager that advances every five seconds
 * with dot indicators, the company's logo and details, and a list of the company's jobs. All data
 * is read from fields of the hosting JobDetailActivity, either just after the first inflation or
 * when a local "JOB_DATA_COMPLETE" broadcast arrives. Nothing is drawn until both the photo list
 * and the company info are set. A background thread bumps a shared counter and posts to a handler,
 * which turns the pager on the thread that created the fragment. onDestroy unregisters the
 * receiver, stops that thread and cancels the shared request queues.
 */
package com.galvabex.work.activity.job;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragment;
import com.galvabex.work.model.Company;
import com.galvabex.work.model.CompanyPhoto;
import com.galvabex.work.model.Job;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabCompanyDetailFragment extends BaseFragment {
    private ViewPager pager;
    private ImageView[] mIndicatorImgs;
    private View mFragmentView;
    /**
     * Page views for the photo pager. The adapter holds this same list instance, and the handler
     * uses its size as the modulus for the auto-scroll position, so it must never be empty while
     * the scroll thread runs.
     */
    private List<View> mViewList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Ticks since the scroll thread started; it is never reset. The scroll thread writes it and
     * the handler reads it.
     */
    private int count = 0;
    /**
     * At most one auto-scroll thread is kept. Each new thread replaces the previous one only after
     * that one has been interrupted.
     */
    private Thread mScrollThread;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment view is recreated. The receiver
        // is registered and the view filled only on the first inflation; the receiver stays until
        // onDestroy, so data that arrives while the view is away fills the cached view.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_company_detail, null);
            // Kept so that setCompanyPhoto, which may run later from the broadcast, can inflate
            // the page items.
            mLayoutInflater = inflater;
            initBroadcastReceiver();
            setView();
        }

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached view is detached here; otherwise the next
        // onCreateView could not return it to a new container.
        if (mFragmentView != null)
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // This pairs with the registration in onCreateView.
        lbm.unregisterReceiver(mReceiver);
        // Pending API requests and image loads for the shared singletons are dropped with the
        // screen, so callbacks do not target views that are going away. A tab switch only destroys
        // this view, and the activity's own requests (the detail, collect, deliver) go on.
        ActivityApiRequest.getInstance(getActivity()).cancelAll();
        MyImageLoader.getInstance(getActivity()).cancelAll();
        if (mScrollThread != null) {
            mScrollThread.interrupt();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "JOB_DATA_COMPLETE" is registered, so other actions fall through without
            // effect.
            switch (intent.getAction()) {
                case "JOB_DATA_COMPLETE":
                    onJobDataComplete();
                    break;
            }
        }
    };

    private void initBroadcastReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("JOB_DATA_COMPLETE");
        lbm.registerReceiver(mReceiver, filter);
    }

    private void onJobDataComplete() {
        setView();
    }

    private void setView() {
        JobDetailActivity activity = (JobDetailActivity) getActivity();
        // Both fields must be non-null. If the activity has not loaded them yet, nothing is drawn
        // and the later broadcast retries.
        if (activity.mCompanyPhotoList != null && activity.mCompanyInfo != null) {
            setCompanyPhoto(activity.mCompanyPhotoList);
            setCompanyInfo(activity.mCompanyInfo);
            setCompanyJob(activity.mCompanyInfo);
        }
    }

    /**
     * Rebuilds the photo pager on every call: a new adapter, one more page-change listener and,
     * for a non-empty list, a new auto-scroll thread in place of the last one.
     */
    private void setCompanyPhoto(List<CompanyPhoto> companyPhotoList) {
        ImageLoader imageLoader = MyImageLoader.getInstance(getActivity()).getImageLoader();
        pager = (ViewPager) mFragmentView.findViewById(R.id.viewPager_pic);
        // The adapter is built around mViewList before that list is cleared and refilled below.
        // The new pages appear only after the notifyDataSetChanged call that follows the refill.
        CompanyPhotoAdapter headAdapter = new CompanyPhotoAdapter(mViewList);
        pager.setAdapter(headAdapter);
        pager.addOnPageChangeListener(new MyListener());

        mViewList.clear();
        if (companyPhotoList.size() == 0) {
            View item = mLayoutInflater.inflate(R.layout.item_company_detail_head, null);
            NetworkImageView img = (NetworkImageView) item.findViewById(R.id.item_company_detail_head_pic);
            img.setDefaultImageResId(R.drawable.company_photo_default);
            img.setErrorImageResId(R.drawable.company_photo_default);
            // The empty URL makes the NetworkImageView fall back to the default image, so an empty
            // photo list still shows a single placeholder page, with no dots and no auto-scroll.
            img.setImageUrl("", imageLoader);
            mViewList.add(item);
            headAdapter.notifyDataSetChanged();

        } else {
            for (int i = 0; i < companyPhotoList.size(); i++) {
                View item = mLayoutInflater.inflate(R.layout.item_company_detail_head, null);
                NetworkImageView img = (NetworkImageView) item.findViewById(R.id.item_company_detail_head_pic);
                img.setDefaultImageResId(R.drawable.company_photo_default);
                img.setErrorImageResId(R.drawable.company_photo_default);
                img.setImageUrl(companyPhotoList.get(i).getUrl(), imageLoader);
                mViewList.add(item);
            }
            // One dot per page. For example, 3 photos give 3 dots.
            mIndicatorImgs = new ImageView[mViewList.size()];
            initIndicator(mFragmentView);
            headAdapter.notifyDataSetChanged();

            //每5秒钟改变一下显示
            if (mScrollThread != null) {
                mScrollThread.interrupt();
            }
            mScrollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop runs until the thread is interrupted, by the next setCompanyPhoto
                    // or by onDestroy.
                    while (true) {
                        try {
                            Thread.sleep(5000);
                            // The increment runs on the background thread. The handler turns the
                            // new value into a page index with a modulus.
                            count++;
                            Message message = new Message();
                            // The message carries no data. It only prompts the handler to read
                            // count on its own thread.
                            mHandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            mScrollThread.start();
        }
    }


    private void initIndicator(View view) {
        LinearLayout v = (LinearLayout) view.findViewById(R.id.indicator_pic);
        v.removeAllViews();
        for (int i = 0; i < mIndicatorImgs.length; i++) {
            ImageView imgView = new ImageView(getActivity());
            // The sizes and margins are raw pixels, so the dots look smaller on denser screens.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            mIndicatorImgs[i] = imgView;
            // The first dot starts green to match page 0, which the new adapter shows first.
            if (i == 0) {
                mIndicatorImgs[i]
                        .setBackgroundResource(R.drawable.dotgreen);
            } else {
                mIndicatorImgs[i]
                        .setBackgroundResource(R.drawable.dotwhite);
            }
            v.addView(mIndicatorImgs[i]);
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset to white before the selected one is marked green, so exactly one
            // dot is green after each page change.
            for (int i = 0; i < mIndicatorImgs.length; i++) {
                mIndicatorImgs[i]
                        .setBackgroundResource(R.drawable.dotwhite);
            }
            mIndicatorImgs[position].setBackgroundResource(R.drawable.dotgreen);

        }

    }

    /**
     * Holds the fragment only weakly, so queued scroll messages do not keep a destroyed fragment
     * alive. If the fragment has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TabCompanyDetailFragment> mFragment;

        public MyHandler(TabCompanyDetailFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.get() != null) {
                // Wraps the counter around the page count. For example, with 3 pages and count 4,
                // 4 % 3 = 1 selects the second page. After 5 s count is 1 and the pager moves from
                // page 0 to 1.
                mFragment.get().pager.setCurrentItem(mFragment.get().count % mFragment.get().mViewList.size());
            }
        }
    }

    private MyHandler mHandler = new MyHandler(this);


    // company info part
    private void setCompanyInfo(Company company) {
        NetworkImageView logo = (NetworkImageView) mFragmentView.findViewById(R.id.iv_fragment_company_detail_logo);
        logo.setDefaultImageResId(R.drawable.company_default);
        logo.setErrorImageResId(R.drawable.company_default);
        ImageLoader imageLoader = MyImageLoader.getInstance(getActivity()).getImageLoader();
        // The icon field is parsed as a decimal integer; a non-numeric value throws
        // NumberFormatException. A value of 0 uses the empty URL, which leaves the default logo
        // showing.
        if (Integer.parseInt(company.getIcon()) == 0) {
            logo.setImageUrl("", imageLoader);
        } else {
            logo.setImageUrl(company.getIconurl(), imageLoader);
        }

        TextView tvName = (TextView) mFragmentView.findViewById(R.id.tv_fragment_company_detail_name);
        TextView tvIndustry = (TextView) mFragmentView.findViewById(R.id.tv_fragment_company_detail_industry);
        TextView tvScale = (TextView) mFragmentView.findViewById(R.id.tv_fragment_company_detail_scale);
        TextView tvAddress = (TextView) mFragmentView.findViewById(R.id.tv_fragment_company_detail_address);
        TextView tvMap = (TextView) mFragmentView.findViewById(R.id.tv_map);
        TextView tvIntro = (TextView) mFragmentView.findViewById(R.id.tv_fragment_company_detail_intro);

        // The listener captures this company, so the map opens for the company shown when the view
        // was last filled.
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentToMap = new Intent(getActivity(), CompanyMapActivity.class);
                intentToMap.putExtra("companyid", company.getCompanyid());
                startActivity(intentToMap);
            }
        });
        tvName.setText(company.getName());
        tvIndustry.setText(company.getIndustryname());
        tvScale.setText(company.getScalename());
        tvAddress.setText(company.getAddress());
        tvIntro.setText(company.getIntro());


    }


    /**
     * Rebuilds the job rows from scratch on each call. removeAllViews below keeps a second
     * broadcast from duplicating the list.
     */
    private void setCompanyJob(Company company) {
        LinearLayout joblistView = (LinearLayout) mFragmentView.findViewById(R.id.rv_fragment_company_detail_joblist);

        final List<Job> joblist = company.getJobList();
        joblistView.removeAllViews();
        for (int i = 0; i < joblist.size(); i++) {
            // Each row's click listener needs its own final copy of the index.
            final int position=i;
            final View view = LayoutInflater.from(getContext()).
                    inflate(R.layout.item_company_job_list, null, false);
            TextView time = (TextView) view.findViewById(R.id.item_company_job_list_time);
            TextView jobcate = (TextView) view.findViewById(R.id.item_company_job_list_jobcate);
            TextView salary = (TextView) view.findViewById(R.id.item_company_job_list_salary);
            TextView delivery = (TextView) view.findViewById(R.id.item_company_job_list_delivery);
            jobcate.setText(joblist.get(i).getJobcateinfo().getName());
            String timeStr = getString(R.string.update) + joblist.get(i).getMtimestr();
            time.setText(timeStr);
            // An empty pay string is shown as negotiable. Otherwise the currency suffix is
            // appended, e.g. "3000" plus the money string.
            if (joblist.get(i).getPay().equals("")) {
                salary.setText(getString(R.string.salary_negotiable));
            } else {
                String salaryStr = joblist.get(i).getPay() + getString(R.string.money);
                salary.setText(salaryStr);
            }
            String deliveryStr = joblist.get(i).getDeliverynum() + getString(R.string.deliver);
            delivery.setText(deliveryStr);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens another job detail screen for the tapped job. The company name is
                    // copied from the current activity's intent, because this code has no other
                    // source for it.
                    Intent intentToJobDetail = new Intent(view.getContext(), JobDetailActivity.class);
                    intentToJobDetail.putExtra("jobid", joblist.get(position).getJobid());
                    // The start happens only when the row's context is an Activity. Any other
                    // context silently ignores the tap.
                    if (view.getContext() instanceof Activity) {
                        Activity activity = (Activity) view.getContext();

                        intentToJobDetail.putExtra("companyname", activity.getIntent().getStringExtra("companyname"));
                        activity.startActivity(intentToJobDetail);
                    }
                }
            });
            joblistView.addView(view);
        }

    }
}

/*
 * Shows the job tab of the job detail screen: the auto-scrolling company photo pager, the job's
 * category, pay, address and tags, a horizontal strip of users who delivered to the job, and the
 * job's longer descriptions. It reads four fields of the hosting JobDetailActivity — the job,
 * company info, delivery users and photo list. The view is filled only when all four are set:
 * first after inflation, and again on each local "JOB_DATA_COMPLETE" broadcast. A background
 * thread ticks mCount every five seconds and posts to a weakly referencing handler, which moves
 * the pager.
 */
package com.galvabex.work.activity.job;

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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragment;
import com.galvabex.work.custom.MultipleTextViewGroup;
import com.galvabex.work.model.Company;
import com.galvabex.work.model.CompanyPhoto;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabJobDetailFragment extends BaseFragment {
    private ViewPager mPager;
    private ImageView[] mIndicatorImgs;
    private View mFragmentView;
    /**
     * Page views shared with the pager's adapter. Their count is the modulus the handler uses to
     * turn mCount into a page index, so the list must not be empty while the scroll thread runs.
     */
    private List<View> mViewList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Ticks since the scroll thread started; it is never reset. It is incremented on the scroll
     * thread and read in the handler.
     */
    private int mCount = 0;
    private Thread mScrollThread;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment view is recreated. The receiver
        // is registered and the view filled only on the first inflation; the receiver stays until
        // onDestroy, so data that arrives while the view is away fills the cached view.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_job_detail, null);
            // Kept for inflating the photo pages, which can happen later, when the broadcast
            // arrives.
            mLayoutInflater = inflater;
            initBroadcastReceiver();
            setView();
        }

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared API and image requests are not cancelled here.
        // The cached view is detached from its old parent so the next onCreateView can return it.
        if (mFragmentView != null)
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // This pairs with the registration in onCreateView.
        lbm.unregisterReceiver(mReceiver);
        if (mScrollThread != null) {
            mScrollThread.interrupt();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the one registered action is handled; anything else is ignored.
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
        // All four activity fields must be loaded. If any is missing, the view stays unfilled
        // until the next "JOB_DATA_COMPLETE" broadcast.
        if (activity.mJob != null && activity.mCompanyInfo != null && activity.mDeliveryUser != null && activity.mCompanyPhotoList != null) {
            setCompanyPhoto(activity.mCompanyPhotoList);
            setJobBasicInfo(activity.mJob, activity.mCompanyInfo);
            setDeliveryUser(activity.mDeliveryUser);
            setJobExtraInfo(activity.mJob);
        }
    }

    /**
     * Rebuilds the photo pager on every call: a new adapter, one more listener and, for a
     * non-empty list, a new auto-scroll thread in place of the last one.
     */
    public void setCompanyPhoto(List<CompanyPhoto> companyPhotoList) {
        ImageLoader imageLoader = MyImageLoader.getInstance(getActivity()).getImageLoader();
        mPager = (ViewPager) mFragmentView.findViewById(R.id.viewPager_pic);
        // The adapter wraps the same mViewList that is cleared and refilled below. The pages
        // appear only once notifyDataSetChanged runs after the refill.
        CompanyPhotoAdapter headAdapter = new CompanyPhotoAdapter(mViewList);
        mPager.setAdapter(headAdapter);
        mPager.addOnPageChangeListener(new MyListener());

        mViewList.clear();
        if (companyPhotoList.size() == 0) {
            View item = mLayoutInflater.inflate(R.layout.item_company_detail_head, null);
            NetworkImageView img = (NetworkImageView) item.findViewById(R.id.item_company_detail_head_pic);
            img.setDefaultImageResId(R.drawable.company_photo_default);
            img.setErrorImageResId(R.drawable.company_photo_default);
            // With no photos, the empty URL lets the image fall back to its default. The result is
            // one placeholder page with no dots and no scroll thread.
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
            // One indicator dot per photo page, built fresh by initIndicator.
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
                            // Runs every 5000 ms. After 10 s mCount is 2, and with 2 pages the
                            // handler shows page 2 % 2 = 0.
                            mCount++;
                            Message message = new Message();
                            // An empty message. The handler only needs the signal to read mCount
                            // on its own thread.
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
            // Dot size and margins are raw pixels, not density-scaled.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            mIndicatorImgs[i] = imgView;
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
            // Whitening every dot first leaves only the selected page's dot green.
            for (int i = 0; i < mIndicatorImgs.length; i++) {
                mIndicatorImgs[i]
                        .setBackgroundResource(R.drawable.dotwhite);
            }
            mIndicatorImgs[position].setBackgroundResource(R.drawable.dotgreen);

        }
    }

    /**
     * The weak reference lets the fragment be collected while messages are still queued. Messages
     * that arrive after that are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TabJobDetailFragment> mFragment;

        public MyHandler(TabJobDetailFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.get() != null) {
                // For example, with 4 pages and mCount 6, 6 % 4 = 2 shows the third page.
                mFragment.get().mPager.setCurrentItem(mFragment.get().mCount % mFragment.get().mViewList.size());
            }
        }
    }

    private MyHandler mHandler = new MyHandler(this);

    private void setJobBasicInfo(Job job, final Company company) {
        //数据初始化
        TextView tvJobcatename = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_jobcatename);
        TextView tvEnroll = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_enrollnum);
        TextView tvTime = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_time);
        TextView tvSalary = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_salary);
        TextView tvAddress = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_address);
        TextView tvMap = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_map);

        // Category name, delivery count, update time and pay are built the same way as the rows of
        // the company tab's job list.
        tvJobcatename.setText(job.getJobcateinfo().getName());
        String enrollStr = job.getDeliverynum() + getString(R.string.deliver);
        tvEnroll.setText(enrollStr);
        String timeStr = getString(R.string.update) + job.getMtimestr();
        tvTime.setText(timeStr);
        String salaryStr;
        if (job.getPay().equals("")) {
            salaryStr = getString(R.string.salary_negotiable);
            tvSalary.setText(salaryStr);
        } else {
            salaryStr = job.getPay() + getString(R.string.money);
            tvSalary.setText(salaryStr);
        }
        // The job address shown is the company's address, prefixed by a label.
        String addressStr = getString(R.string.job_address) + company.getAddress();
        tvAddress.setText(addressStr);

        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentToMap = new Intent(getActivity(), CompanyMapActivity.class);
                intentToMap.putExtra("companyid", company.getCompanyid());
                startActivity(intentToMap);
            }
        });

        List<String> tagList = new ArrayList<>();
        // A null tag list yields an empty tag group rather than an error.
        if (job.getJobtagList() != null) {
            for (int j = 0; j < job.getJobtagList().size(); j++) {
                tagList.add(job.getJobtagList().get(j).getName());
            }
        }
        MultipleTextViewGroup tvTags = (MultipleTextViewGroup) mFragmentView.findViewById(R.id.tvg_fragment_job_detail_jobtag);
        tvTags.setTextViews(tagList);
    }

    /**
     * Builds a single-row, horizontally sized grid of delivery users. The section is hidden when
     * nobody has delivered.
     */
    private void setDeliveryUser(List<User> deliveryUser) {
        //设置投递人数据
        List<User> deliveryList = new ArrayList<>();
        final GridView deliveryIconView = (GridView) mFragmentView.findViewById(R.id.gv_fragment_job_detail);
        // The adapter starts on an empty list that is filled below, then refreshed with
        // notifyDataSetChanged.
        JobUserAdapter deliveryIconAdapter = new JobUserAdapter(getActivity(), R.layout.item_delivery_icon, deliveryList);
        deliveryIconView.setAdapter(deliveryIconAdapter);
        deliveryIconView.setFocusable(false);
        deliveryIconView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        LinearLayout followLayout = (LinearLayout) mFragmentView.findViewById(R.id.layout_fragment_job_detail_fansIcon);
        // An empty user list hides the whole section, and the grid keeps its empty adapter.
        if (deliveryUser.isEmpty()) {
            followLayout.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.VISIBLE);
            TextView followlist = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_follow_people);
            // The header shows the label followed by the count in parentheses, e.g. "(3)" for
            // three users.
            String followStr = getString(R.string.deliver_user) + "(" + deliveryUser.size() + ")";
            followlist.setText(followStr);

            for (int i = 0; i < deliveryUser.size(); i++) {
                deliveryList.add(deliveryUser.get(i));
            }
            // Each column is 50 dp wide. Four extra dp per column leave room for spacing in the
            // grid's total width.
            int size = deliveryList.size();
            int length = 50;

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;

            // Converts to pixels with the screen density. For example, 3 users at density 2.0 give
            // a grid 3 × 54 × 2 = 324 px wide and columns 50 × 2 = 100 px wide.
            int gridviewWidth = (int) (size * (length + 4) * density);
            int itemWidth = (int) (length * density);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            deliveryIconView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
            deliveryIconView.setColumnWidth(itemWidth); // 设置列表项宽
            deliveryIconView.setHorizontalSpacing(5); // 设置列表项水平间距
            deliveryIconView.setStretchMode(GridView.NO_STRETCH);
            // One column per user keeps all avatars on a single row, so the grid grows sideways
            // instead of wrapping.
            deliveryIconView.setNumColumns(size); // 设置列数量=列表集合数
            deliveryIconAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the five description strings of the job straight into their text views, with no
     * fallback text for empty values.
     */
    private void setJobExtraInfo(Job job) {
        //薪资待遇
        TextView tvPay = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_paydesc);
        tvPay.setText(job.getPaydesc());
        //工作详情
        TextView tvIntro = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_intro);
        tvIntro.setText(job.getJobdesc());
        //住宿情况
        TextView tvRoom = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_room);
        tvRoom.setText(job.getRoomdesc());
        //福利待遇
        TextView tvWelfare = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_welfare);
        tvWelfare.setText(job.getWelfaredesc());
        //用人需求
        TextView tvHiredesc = (TextView) mFragmentView.findViewById(R.id.tv_fragment_job_detail_hiredesc);
        tvHiredesc.setText(job.getHiredesc());
    }
}

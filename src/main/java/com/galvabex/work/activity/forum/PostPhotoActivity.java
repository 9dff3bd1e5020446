/*
 * Shows the image URLs from the "imgList" extra full screen in a pager, opening at the "position"
 * extra, and closes the screen on a tap on any image. Each page is a network image view made when
 * the pager asks for it and removed from the container when the pager drops it. A counter text
 * shows the one-based page over the total, set once at start and again on every page change.
 */
package com.galvabex.work.activity.forum;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.util.MyImageLoader;

import java.util.ArrayList;

/**
 * 帖子图片全屏浏览，点击关闭
 */
public class PostPhotoActivity extends BaseActivity {

    private ArrayList<String> mImgList;
    private TextView mTvPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_photo);

        // The page count and the counter total both read this list when they run.
        mImgList = getIntent().getStringArrayListExtra("imgList");
        mTvPosition = (TextView) findViewById(R.id.tv_position);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_photo);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImgList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                NetworkImageView imageView = new NetworkImageView(PostPhotoActivity.this);
                // A grey colour shows while the image loads and when loading fails.
                imageView.setDefaultImageResId(R.color.gray_eee);
                imageView.setErrorImageResId(R.color.gray_eee);
                imageView.setImageUrl(mImgList.get(position),
                        MyImageLoader.getInstance(PostPhotoActivity.this).getImageLoader());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // A missing extra opens the first image. For position 0 the pager is already on that page
        // and fires no change, so the counter is set here directly.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        showPosition(position);
    }

    private void showPosition(int position) {
        // E.g. position 2 of a five-image list shows "3/5".
        mTvPosition.setText((position + 1) + "/" + mImgList.size());
    }
}

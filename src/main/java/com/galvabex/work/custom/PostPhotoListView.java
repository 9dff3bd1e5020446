/*
 * Lays out up to nine post photos as a collage inside a RelativeLayout, sizing each tile from the
 * screen width and placing it by left and top margins from the layout's top-left corner.
 * setPhotoList stores the list and rebuilds at once. addPhoto picks a fixed pattern for the photo
 * count and fills per-index width, height and margin arrays. It then replaces all children with
 * one inflated tile per photo. Each tile loads its URL through a Volley ImageLoader and, when
 * tapped, opens PostPhotoActivity with every URL and the tapped index.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.forum.PostPhotoActivity;
import com.galvabex.work.model.Photo;
import com.galvabex.work.util.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostPhotoListView extends RelativeLayout {

    /**
     * Starts empty so the view holds a list before setPhotoList is called. That method replaces it
     * with the caller's list object itself.
     */
    private List<Photo> mPhotoList = new ArrayList<Photo>();

    public PostPhotoListView(Context context) {
        super(context);
    }

    public PostPhotoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostPhotoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPhotoList(List<Photo> photoList) {
        // Each call rebuilds every tile at once, so the list should already hold its final photos.
        this.mPhotoList = photoList;
        addPhoto();
    }

    private void addPhoto() {

        int photoNum = mPhotoList.size();

        // All sizes are pixels derived from the display width, not this view's measured width, so
        // the collage spans the full screen width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float density = dm.density;

        // Ten slots indexed by photo position. Slot 0 keeps zero margins in every pattern, so the
        // first photo always sits at the top-left corner.
        int[] width = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] height = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int[] topMargin = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] leftMargin = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // Gap between tiles is two density-independent pixels, for example 6 px at density 3.
        int space = (int) (2.0F * density);

        int photoWidth;
        int photoHeight;
        int metricHeight;
        int maxHeight;

        // The worked numbers below assume a 1080 px wide screen at density 3, so space is 6.
        switch (photoNum) {

            case 1:
                width[0] = screenWidth;

                photoWidth = mPhotoList.get(0).getDomwidth();
                photoHeight = mPhotoList.get(0).getDomheight();

                // Keeps the photo's aspect ratio at full width in integer pixels. For example, an
                // 800 by 600 photo gives 1080 * 600 / 800 = 810. A single photo is capped at a
                // square, 1080.
                metricHeight = screenWidth * photoHeight / photoWidth;

                if (metricHeight > screenWidth) {
                    height[0] = screenWidth;
                } else {
                    height[0] = metricHeight;
                }

                break;

            case 2:
                // Both photos span the full width, stacked one below the other. Each is capped at
                // two thirds of the width, 1080 / 1.5 = 720.
                for (int i = 0; i < photoNum; i++) {

                    width[i] = screenWidth;

                    photoWidth = mPhotoList.get(i).getDomwidth();
                    photoHeight = mPhotoList.get(i).getDomheight();

                    metricHeight = screenWidth * photoHeight / photoWidth;

                    maxHeight = (int) (screenWidth / 1.5);

                    if (metricHeight > maxHeight) {
                        height[i] = maxHeight;
                    } else {
                        height[i] = metricHeight;
                    }
                }

                // The second photo starts one gap below the first.
                topMargin[1] = height[0] + space;
                leftMargin[1] = 0;

                break;

            case 3:

                // Three photos: a full-width banner with the capped aspect height, then two
                // squares side by side below it.
                width[0] = screenWidth;

                photoWidth = mPhotoList.get(0).getDomwidth();
                photoHeight = mPhotoList.get(0).getDomheight();

                metricHeight = screenWidth * photoHeight / photoWidth;

                maxHeight = (int) (screenWidth / 1.5);

                if (metricHeight > maxHeight) {
                    height[0] = maxHeight;
                } else {
                    height[0] = metricHeight;
                }

                // Two squares share the width minus one gap: (1080 - 6) / 2 = 537, so the right
                // square starts at 537 + 6 = 543.
                width[1] = (screenWidth - space) / 2;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                topMargin[1] = height[0] + space;
                leftMargin[1] = 0;

                topMargin[2] = height[0] + space;
                leftMargin[2] = width[1] + space;

                break;

            case 4:

                width[0] = screenWidth;

                photoWidth = mPhotoList.get(0).getDomwidth();
                photoHeight = mPhotoList.get(0).getDomheight();

                metricHeight = screenWidth * photoHeight / photoWidth;

                maxHeight = (int) (screenWidth / 1.5);

                if (metricHeight > maxHeight) {
                    height[0] = maxHeight;
                } else {
                    height[0] = metricHeight;
                }

                // Three squares share the width minus two gaps: (1080 - 12) / 3 = 356. They are
                // placed at left margins 0, 362 and 724 below the banner.
                width[1] = (screenWidth - space * 2) / 3;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                width[3] = width[1];
                height[3] = height[1];

                topMargin[1] = height[0] + space;
                leftMargin[1] = 0;

                topMargin[2] = height[0] + space;
                leftMargin[2] = width[1] + space;

                topMargin[3] = height[0] + space;
                leftMargin[3] = (width[1] + space) * 2;

                break;

            case 5:

                // Five photos start with a big square on the left, as wide as two small squares
                // plus the gap between them: 356 * 2 + 6 = 718. Two small 356 squares are stacked
                // to its right at left margin 724.
                width[0] = (screenWidth - space * 2) / 3 * 2 + space;
                height[0] = width[0];

                width[1] = (screenWidth - space * 2) / 3;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                // The last two photos form a row of two 537 squares below the big square, at top
                // margin 718 + 6 = 724.
                width[3] = (screenWidth - space) / 2;
                height[3] = width[3];

                width[4] = width[3];
                height[4] = height[3];

                topMargin[1] = 0;
                leftMargin[1] = width[0] + space;

                // The second small square sits one small square plus a gap down, 356 + 6 = 362, so
                // the right column ends level with the 718 big square.
                topMargin[2] = height[1] + space;
                leftMargin[2] = width[0] + space;

                topMargin[3] = height[0] + space;
                leftMargin[3] = 0;

                topMargin[4] = height[0] + space;
                leftMargin[4] = width[3] + space;

                break;

            case 6:

                // Six photos use the same big square and two small squares on its right as five
                // photos, then a row of three small squares below.
                width[0] = (screenWidth - space * 2) / 3 * 2 + space;
                height[0] = width[0];

                width[1] = (screenWidth - space * 2) / 3;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                width[3] = (screenWidth - space * 2) / 3;
                height[3] = width[3];

                width[4] = width[3];
                height[4] = height[3];

                width[5] = width[3];
                height[5] = height[3];

                topMargin[1] = 0;
                leftMargin[1] = width[0] + space;

                topMargin[2] = height[1] + space;
                leftMargin[2] = width[0] + space;

                topMargin[3] = height[0] + space;
                leftMargin[3] = 0;

                topMargin[4] = height[0] + space;
                leftMargin[4] = width[3] + space;

                topMargin[5] = height[0] + space;
                leftMargin[5] = (width[3] + space) * 2;

                break;

            case 7:

                // Seven photos: a full-width banner, then two rows of three 356 squares.
                width[0] = screenWidth;

                photoWidth = mPhotoList.get(0).getDomwidth();
                photoHeight = mPhotoList.get(0).getDomheight();

                metricHeight = screenWidth * photoHeight / photoWidth;

                maxHeight = (int) (screenWidth / 1.5);

                if (metricHeight > maxHeight) {
                    height[0] = maxHeight;
                } else {
                    height[0] = metricHeight;
                }

                width[1] = (screenWidth - space * 2) / 3;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                width[3] = width[1];
                height[3] = height[1];

                width[4] = width[1];
                height[4] = height[1];

                width[5] = width[1];
                height[5] = height[1];

                width[6] = width[1];
                height[6] = height[1];

                topMargin[1] = height[0] + space;
                leftMargin[1] = 0;

                topMargin[2] = height[0] + space;
                leftMargin[2] = width[1] + space;

                topMargin[3] = height[0] + space;
                leftMargin[3] = (width[1] + space) * 2;

                // The second row starts below the banner, one square and two gaps further down.
                topMargin[4] = height[0] + space + height[1] + space;
                leftMargin[4] = 0;

                topMargin[5] = height[0] + space + height[1] + space;
                leftMargin[5] = width[4] + space;

                topMargin[6] = height[0] + space + height[1] + space;
                leftMargin[6] = (width[4] + space) * 2;

                break;

            case 8:

                // Eight photos: two 537 squares across the top, then two rows of three 356 squares
                // starting at 543 and 905.
                width[0] = (screenWidth - space) / 2;
                height[0] = width[0];

                width[1] = width[0];
                height[1] = height[0];

                width[2] = (screenWidth - space * 2) / 3;
                height[2] = width[2];

                width[3] = width[2];
                height[3] = height[2];

                width[4] = width[2];
                height[4] = height[2];

                width[5] = width[2];
                height[5] = height[2];

                width[6] = width[2];
                height[6] = height[2];

                width[7] = width[2];
                height[7] = height[2];


                topMargin[1] = 0;
                leftMargin[1] = width[0] + space;

                topMargin[2] = height[0] + space;
                leftMargin[2] = 0;

                topMargin[3] = height[0] + space;
                leftMargin[3] = width[2] + space;

                topMargin[4] = height[0] + space;
                leftMargin[4] = (width[2] + space) * 2;

                topMargin[5] = height[0] + space + height[2] + space;
                leftMargin[5] = 0;

                topMargin[6] = height[0] + space + height[2] + space;
                leftMargin[6] = width[2] + space;

                topMargin[7] = height[0] + space + height[2] + space;
                leftMargin[7] = (width[2] + space) * 2;

                break;

            case 9:

                // Nine photos: a full-width banner, then two rows of four squares.
                width[0] = screenWidth;

                photoWidth = mPhotoList.get(0).getDomwidth();
                photoHeight = mPhotoList.get(0).getDomheight();

                metricHeight = screenWidth * photoHeight / photoWidth;

                maxHeight = (int) (screenWidth / 1.5);

                if (metricHeight > maxHeight) {
                    height[0] = maxHeight;
                } else {
                    height[0] = metricHeight;
                }

                // Four squares share the width minus three gaps: (1080 - 18) / 4 = 265 after
                // integer division. They are placed at left margins 0, 271, 542 and 813.
                width[1] = (screenWidth - space * 3) / 4;
                height[1] = width[1];

                width[2] = width[1];
                height[2] = height[1];

                width[3] = width[1];
                height[3] = height[1];

                width[4] = width[1];
                height[4] = height[1];

                width[5] = width[1];
                height[5] = height[1];

                width[6] = width[1];
                height[6] = height[1];

                width[7] = width[1];
                height[7] = height[1];

                width[8] = width[1];
                height[8] = height[1];

                topMargin[1] = height[0] + space;
                leftMargin[1] = 0;

                topMargin[2] = height[0] + space;
                leftMargin[2] = width[1] + space;

                topMargin[3] = height[0] + space;
                leftMargin[3] = (width[1] + space) * 2;

                topMargin[4] = height[0] + space;
                leftMargin[4] = (width[1] + space) * 3;

                topMargin[5] = height[0] + space + height[1] + space;
                leftMargin[5] = 0;

                topMargin[6] = height[0] + space + height[1] + space;
                leftMargin[6] = width[1] + space;

                topMargin[7] = height[0] + space + height[1] + space;
                leftMargin[7] = (width[1] + space) * 2;

                topMargin[8] = height[0] + space + height[1] + space;
                leftMargin[8] = (width[1] + space) * 3;

                break;

            default:
                // Any other count, including zero, leaves every size and margin at zero.
                break;
        }

        // Clears the tiles from any earlier call, so a new list does not add on top of them.
        removeAllViews();

        // One list is shared by every tile's click listener. The loop fills it with all URLs
        // before any tap can arrive.
        final List<String> imageList = new ArrayList<String>();

        for (int i = 0 ; i < mPhotoList.size() ; i++) {

            // Copied to a final local so each listener keeps its own index rather than the loop
            // variable.
            final int pos = i;

            imageList.add(mPhotoList.get(i).getUrl());

            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_post_photo, null);
            view.measure(0, 0);

            // RelativeLayout params with margins measured from the parent's top-left give each
            // tile its absolute spot in the collage.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width[i], height[i]);
            lp.leftMargin = leftMargin[i];
            lp.topMargin = topMargin[i];

            view.setLayoutParams(lp);

            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.post_photo_show);
            // A plain grey colour shows while the image loads and again if the download fails.
            imageView.setDefaultImageResId(R.color.gray_eee);
            imageView.setErrorImageResId(R.color.gray_eee);

            ImageLoader imageLoader = MyImageLoader.getInstance(getContext()).getImageLoader();
            imageView.setImageUrl(mPhotoList.get(i).getUrl(), imageLoader);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PostPhotoActivity.class);
                    // The cast holds because the list was created as an ArrayList above. The
                    // viewer gets every URL plus the index of the tapped photo.
                    intent.putStringArrayListExtra("imgList", (ArrayList<String>) imageList);
                    intent.putExtra("position", pos);

                    getContext().startActivity(intent);
                }
            });

            addView(view);
        }

    }
}

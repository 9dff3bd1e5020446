/*
 * Shows forum posts as tiles that are half as tall as the screen is wide, each with its first
 * photo and its like and comment counts, and opens the post detail screen when a tile or its
 * comment area is tapped. Like, unlike, delete and report each queue a POST request through
 * ActivityApiRequest with a numeric code (0 like, 3 unlike, 2 delete, 4 report) and this adapter's
 * MyHandler. The handler uses that code to route the reply string back to the matching Complete
 * method. Like and unlike change the Post and the row at once, before the server answers; the
 * reply only adds an error toast or a gold reward. Delete leaves the list as it is: a successful
 * reply is only broadcast as POST_DELETE with the stored position.
 */
package com.galvabex.work.activity.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.PostEchoDialog;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.model.Post;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list passed in is used directly, so the caller and this adapter's like and unlike counts act
 * on the same Post objects.
 */
public class PostGoodAdapter extends RecyclerView.Adapter<PostGoodAdapter.ViewHolder> {
    private List<Post> mPostList;
    private Context mContext;
    /**
     * Passed to every request so that replies arrive through handleMessage on the thread that
     * built the adapter.
     */
    private MyHandler mHandler = new MyHandler(this);
    private View mParent;
    /**
     * Index of the post whose delete was last requested. It is set before the request and read
     * when the reply comes, so a second delete before the first reply replaces it.
     */
    private int mDeletePosition;
    /**
     * Root view that holds the layout_prize reward banner. Only the three-argument constructor
     * sets it, and alphaTranslate needs it.
     */
    private View mView;

    /**
     * Holds the tile's views, looked up once for each inflated item and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView img;
        public LinearLayout comment;
        public TextView commentNum;
        public LinearLayout like;
        public TextView likeIcon;
        public TextView likeNum;
        public ImageView gradient;

        public ViewHolder(View view) {
            super(view);
            img = (NetworkImageView) view.findViewById(R.id.post_img);

            comment = (LinearLayout) view.findViewById(R.id.comment);
            commentNum = (TextView) view.findViewById(R.id.comment_num);

            like = (LinearLayout) view.findViewById(R.id.like);
            likeIcon = (TextView) view.findViewById(R.id.like_icon);
            likeNum = (TextView) view.findViewById(R.id.like_num);

            gradient = (ImageView) view.findViewById(R.id.iv_gradient);
        }
    }

    public PostGoodAdapter(Context context, List<Post> list) {
        mPostList = list;
        mContext = context;
    }

    public PostGoodAdapter(Context context, List<Post> list, View view) {
        mPostList = list;
        mContext = context;
        mView = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_good, parent, false);

        mParent = parent;

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mPostList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Post post = mPostList.get(position);
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();

        // The gray colour shows while an image loads and when it fails. With no photos, an empty
        // URL makes Volley's NetworkImageView cancel any pending load and show that default, so a
        // recycled tile drops the image of the post it showed before.
        holder.img.setDefaultImageResId(R.color.gray_eee);
        holder.img.setErrorImageResId(R.color.gray_eee);
        if (post.getPhotoList().size() > 0) {
            holder.img.setImageUrl(post.getPhotoList().get(0).getUrl(), imageLoader);
        } else {
            holder.img.setImageUrl("", imageLoader);
        }

        // Counts arrive as strings, and parseInt throws NumberFormatException on a non-numeric
        // value. A zero count is hidden with INVISIBLE rather than GONE, so the row keeps its
        // layout.
        holder.likeNum.setText(post.getLikenum());
        if (Integer.parseInt(post.getLikenum()) > 0) {
            holder.likeNum.setVisibility(View.VISIBLE);
        } else {
            holder.likeNum.setVisibility(View.INVISIBLE);
        }

        holder.commentNum.setText(post.getCommentnum());
        if (Integer.parseInt(post.getCommentnum()) > 0) {
            holder.commentNum.setVisibility(View.VISIBLE);
        } else {
            holder.commentNum.setVisibility(View.INVISIBLE);
        }

        // Unlike the plain tile click below, this passes isCommentClick=true along with postid.
        holder.comment.setOnClickListener(new LoginOnClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("postid", mPostList.get(position).getPostid());
                intent.putExtra("isCommentClick", true);
                mContext.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Post post = mPostList.get(position);
                Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                intent.putExtra("postid", post.getPostid());
                v.getContext().startActivity(intent);
            }
        });

        // Only the height changes: it is half the screen width in pixels, so a 1080 px wide screen
        // gives 540 px tall tiles.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = screenWidth / 2;
        holder.itemView.setLayoutParams(lp);
        holder.gradient.setImageResource(R.drawable.gradient);
    }

    /**
     * Sends the like with code 0, then marks the post liked and raises its count without waiting
     * for the server. Because likeComplete never rolls this back, a failed like only adds a toast.
     * Example: likenum "4" becomes "5" in both the Post and the row.
     */
    private void like(final ViewHolder holder, final int position) {
        String url = ApiConf.api(ApiConf.LIKE, "");

        Map<String, String> map = new HashMap<>();

        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        map.put("uid", uid);
        map.put("oid", mPostList.get(position).getPostid());
        map.put("otype", "6");

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(url, 0, mHandler, map);

        mPostList.get(position).setIsLike("1");
        holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
        holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.red));

        int num = Integer.parseInt(mPostList.get(position).getLikenum());
        num++;
        mPostList.get(position).setLikenum(String.valueOf(num));
        holder.likeNum.setText(String.valueOf(num));
        holder.likeNum.setVisibility(View.VISIBLE);
    }

    /**
     * A ret of 0 is a failure and only shows a toast. Any other ret reads taskret, and a taskret
     * of 1 grants the reward. A missing ret or taskret makes getInt throw, and the catch only
     * prints the stack trace.
     */
    private void likeComplete(final String jsonData) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            } else {
                int taskret = jsonObject.getInt("taskret");
                if (taskret == 1) {
                    Intent intent = new Intent();
                    intent.setAction("TASK_COMPLETE");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    // The TASK_COMPLETE broadcast goes out before taskgoldnum is read. If that key
                    // is missing, the broadcast is already sent but no banner or gold follows.
                    localBroadcastManager.sendBroadcast(intent);

                    int taskgoldnum = jsonObject.getInt("taskgoldnum");

                    String goldText = mContext.getString(R.string.obtain_gold);
                    // With taskgoldnum 10, every "{goldnum}" in the resource string becomes "10".
                    // A string without the placeholder is shown unchanged.
                    goldText=goldText.replace("{goldnum}", String.valueOf(taskgoldnum));

                    alphaTranslate(goldText);

                    SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext, "user");
                    sharePreferenceUtil.earnGold(taskgoldnum);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the layout_prize banner in mView with the given text, plays the translate animation
     * from resources on it, and hides the banner with GONE when the animation ends.
     */
    private void alphaTranslate(String text) {
        RelativeLayout prizeGold = (RelativeLayout) mView.findViewById(R.id.layout_prize);
        prizeGold.setVisibility(View.VISIBLE);

        TextView tvGoldNum = (TextView) mView.findViewById(R.id.tv_num_gold);
        tvGoldNum.setText(text);
        // Passing true makes the set's own interpolator apply to the animations it holds.
        AnimationSet animationSet = new AnimationSet(true);

        Animation animationTranslate = AnimationUtils.loadAnimation(mContext, R.anim.translate);
        animationSet.addAnimation(animationTranslate);
        prizeGold.setAnimation(animationSet);

        animationSet.startNow();

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout prizeGold = (RelativeLayout) mView.findViewById(R.id.layout_prize);
                prizeGold.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirrors like with code 3: it marks isLike "0", colours the icon white and lowers the count.
     * The count is hidden when it reaches 0, so "1" becomes "0" and disappears.
     */
    private void unlike(final ViewHolder holder, final int position) {
        String url = ApiConf.api(ApiConf.UNLIKE, "");

        Map<String, String> map = new HashMap<>();

        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        map.put("uid", uid);
        map.put("oid", mPostList.get(position).getPostid());
        map.put("otype", "6");

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(url, 3, mHandler, map);

        mPostList.get(position).setIsLike("0");
        holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
        holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        int num = Integer.parseInt(mPostList.get(position).getLikenum());
        num--;
        mPostList.get(position).setLikenum(String.valueOf(num));
        holder.likeNum.setText(String.valueOf(num));
        if (num == 0) {
            holder.likeNum.setVisibility(View.INVISIBLE);
        } else {
            holder.likeNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a ret of 0 is acted on, with the same like_error toast. The local unlike stays either
     * way.
     */
    private void unlikeComplete(final String jsonData) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The signed-in uid decides which actions the dialog offers: the post's author gets delete and
     * everyone else gets report. Share is set up for everyone. Each action dismisses the dialog
     * after starting its work.
     */
    private void showEchoDialog(final ViewHolder holder, final int position) {
        final PostEchoDialog echoDialog = new PostEchoDialog(mContext);

        final String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        if (uid.equals(mPostList.get(position).getUid())) {
            echoDialog.hideReportLayout();
            echoDialog.showDeleteLayout();
        } else {
            echoDialog.showReportLayout();
            echoDialog.hideDeleteLayout();
        }

        echoDialog.setOnReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReportDialog(uid, mPostList.get(position).getPostid());
                echoDialog.dismiss();
            }
        });

        echoDialog.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before sending because deleteComplete takes the position from this field,
                // not from the reply.
                mDeletePosition = position;
                delete(uid, mPostList.get(position).getPostid());
                echoDialog.dismiss();
            }
        });

        echoDialog.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first photo's URL, and no image URL when the post has no photos.
                String imgUrl = "";
                if (mPostList.get(position).getPhotoList().size() > 0) {
                    imgUrl = mPostList.get(position).getPhotoList().get(0).getUrl();
                }
                new SharePopup(mContext, holder.itemView, mPostList.get(position).getUserInfo().getNick(), mPostList.get(position).getContent(), imgUrl, MConf.SHARE_POST);
                echoDialog.dismiss();
            }
        });

        echoDialog.show();
    }

    /**
     * Queues the delete with code 2. Nothing changes locally until the reply arrives.
     */
    private void delete(String uid, String postid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("postid", postid);

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.FORUM_DELETE, ""), 2, mHandler, map);
    }

    /**
     * Only a ret of 1 counts as success, and then POST_DELETE is broadcast locally with
     * mDeletePosition. Any other ret, or JSON that fails to parse, produces no message.
     */
    public void deleteComplete(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 1) {
                Intent intent = new Intent();
                intent.setAction("POST_DELETE");
                intent.putExtra("position", mDeletePosition);

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the post_report_type strings and sends the tapped index 0 to 5 as type "0" to "5", so
     * the third item sends "2". A higher index leaves the type unset and shows report_error
     * without sending a request.
     */
    private void postReportDialog(final String uid, final String postid) {
        String[] items = mContext.getResources().getStringArray(R.array.post_report_type);
        String title = mContext.getString(R.string.report_reason);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String type = "";
                        switch (which) {
                            case 0:
                                type = "0";
                                break;
                            case 1:
                                type = "1";
                                break;
                            case 2:
                                type = "2";
                                break;
                            case 3:
                                type = "3";
                                break;
                            case 4:
                                type = "4";
                                break;
                            case 5:
                                type = "5";
                                break;
                            default:
                                break;
                        }
                        if (!type.equals("")) {
                            report(uid, postid, type);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.report_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void report(String uid, String postid, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("postid", postid);
        map.put("type", type);

        // Code 4 routes the reply to reportComplete.
        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.FORUM_REPORT, ""), 4, mHandler, map);
    }

    /**
     * A ret of 1 shows report_success, and any other ret shows report_error. JSON that fails to
     * parse shows no toast at all.
     */
    private void reportComplete(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 1) {
                Toast.makeText(mContext, mContext.getString(R.string.report_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.report_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The handler is static and holds the adapter only through a weak reference, so queued replies
     * do not keep it alive. Once the adapter is collected, replies are dropped. The no-argument
     * Handler constructor binds it to the looper of the thread that created the adapter.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PostGoodAdapter> mAdapter;

        public MyHandler(PostGoodAdapter adapter) {
            this.mAdapter = new WeakReference<PostGoodAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mAdapter.get() != null) {
                // Cases follow the codes given to addPostRequestQueue, and any other code is
                // ignored.
                switch (msg.what) {
                    case 0:
                        mAdapter.get().likeComplete((String) msg.obj);
                        break;
                    case 2:
                        mAdapter.get().deleteComplete((String) msg.obj);
                        break;
                    case 3:
                        mAdapter.get().unlikeComplete((String) msg.obj);
                        break;
                    case 4:
                        mAdapter.get().reportComplete((String) msg.obj);
                        break;
                }
            }
        }
    }
}

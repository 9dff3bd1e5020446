/*
 * Renders forum posts as cards and turns taps on a card into network requests or navigation: like
 * and unlike, opening the detail or comment view, and an action menu for report, delete and share.
 * Like and unlike change the Post and the row at once and then send a POST request, while delete
 * and report only send requests. Each request carries a message code, and replies delivered to
 * MyHandler are dispatched by that code: 0 to likeComplete, 2 to deleteComplete, 3 to
 * unlikeComplete and 4 to reportComplete. Those methods parse the JSON reply, show toasts and send
 * the local broadcasts TASK_COMPLETE and POST_DELETE for other components to act on.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.PostEchoDialog;
import com.galvabex.work.custom.PostPhotoListView;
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

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private List<Post> mPostList;
    /**
     * Position of the post whose delete request was last sent; the delete click writes it and
     * deleteComplete reads it, so only one pending delete is tracked.
     */
    private int mDeletePosition;
    private Context mContext;
    /**
     * Target of the gold reward animation; only the three-argument constructor sets it, and
     * likeComplete uses it when a task reward arrives.
     */
    private GoldFlowView mView;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs this field
     * initialiser, and the handler holds the adapter only weakly.
     */
    private MyHandler mHandler = new MyHandler(PostAdapter.this);


    public PostAdapter(Context context, List<Post> postList) {
        mPostList = postList;
        mContext = context;
    }

    public PostAdapter(Context context, List<Post> postList, GoldFlowView v) {
        mPostList = postList;
        mContext = context;
        mView = v;
    }

    /**
     * Caches every view of item_post once per inflated row, so binding does no findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView username;
        public LinearLayout posContainer;
        public TextView pos;
        public TextView time;
        public TextView content;
        public LinearLayout layoutChannel;
        public TextView tvChannel;
        public PostPhotoListView photoList;
        public LinearLayout like;
        public TextView likeIcon;
        public TextView likeNum;
        public LinearLayout comment;
        public TextView commentNum;
        public LinearLayout echo;

        public ViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.user_icon);
            username = (TextView) view.findViewById(R.id.username);
            posContainer = (LinearLayout) view.findViewById(R.id.pos_container);
            pos = (TextView) view.findViewById(R.id.pos);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            photoList = (PostPhotoListView) view.findViewById(R.id.post_photo_list);
            comment = (LinearLayout) view.findViewById(R.id.comment);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
            like = (LinearLayout) view.findViewById(R.id.like);
            likeIcon = (TextView) view.findViewById(R.id.like_icon);
            likeNum = (TextView) view.findViewById(R.id.like_num);
            echo = (LinearLayout) view.findViewById(R.id.echo);
            layoutChannel = (LinearLayout) view.findViewById(R.id.layout_channel);
            tvChannel = (TextView) view.findViewById(R.id.tv_channel);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mPostList.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base class, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Post post = mPostList.get(position);

        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);
        // The icon field is parsed as an integer: a value above 0 loads the avatar URL, and 0 or
        // less sets an empty URL; parseInt throws NumberFormatException if the field is not a
        // decimal number.
        if (Integer.parseInt(post.getUserInfo().getIcon()) > 0) {
            holder.icon.setImageUrl(post.getUserInfo().getIconurl(), imageLoader);
        } else {
            holder.icon.setImageUrl("", imageLoader);
        }

        // Tapping the avatar opens the author's profile, passing the post's uid under the key
        // "uid".
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = mPostList.get(position).getUid();
                Intent profileIntent = new Intent(mContext, ProfileActivity.class);
                profileIntent.putExtra("uid", uid);
                mContext.startActivity(profileIntent);
            }
        });

        holder.pos.setText(post.getAddress());
        // An empty or null address hides the whole container instead of leaving a blank label.
        if (TextUtils.isEmpty(post.getAddress())) {
            holder.posContainer.setVisibility(View.GONE);
        } else {
            holder.posContainer.setVisibility(View.VISIBLE);
        }

        holder.username.setText(post.getUserInfo().getNick());
        holder.time.setText(post.getCtime());
        holder.content.setText(post.getContent());
        holder.photoList.setPhotoList(post.getPhotoList());

        // set channel
        String channel = post.getName();
        // A post with no channel name hides the channel badge; VISIBLE is set again in the other
        // branch because holders are reused.
        if(!TextUtils.isEmpty(channel)) {
            holder.layoutChannel.setVisibility(View.VISIBLE);
            holder.tvChannel.setText(channel);
        } else {
            holder.layoutChannel.setVisibility(View.GONE);
        }

        /* like */
        holder.likeNum.setText(post.getLikenum());
        // likenum is kept as a string; "0" makes the count INVISIBLE, which keeps its layout space
        // so nearby views do not shift, while any positive count is shown.
        if (Integer.parseInt(post.getLikenum()) > 0) {
            holder.likeNum.setVisibility(View.VISIBLE);
        } else {
            holder.likeNum.setVisibility(View.INVISIBLE);
        }

        // Both states use the same glyph, so only the colour tells a liked post (red) from one
        // that is not liked (gray_bbb).
        if (mPostList.get(position).getIsLike().equals("1")) {
            holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
            holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        } else {
            holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
            holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.gray_bbb));
        }

        holder.like.setOnClickListener(new LoginOnClickListener() {

            @Override
            public void click(View v) {
                // The Post's current isLike value, not the value at bind time, picks the action,
                // and like and unlike flip that value, so repeated taps alternate between the two.
                if (mPostList.get(position).getIsLike().equals("1")){
                    unlike(holder, position);
                } else {
                    like(holder, position);
                }
            }
        });

        /* comment */
        holder.commentNum.setText(post.getCommentnum());
        // The comment count follows the same rule as the like count: "0" hides it but keeps its
        // space.
        if (Integer.parseInt(post.getCommentnum()) > 0) {
            holder.commentNum.setVisibility(View.VISIBLE);
        } else {
            holder.commentNum.setVisibility(View.INVISIBLE);
        }

        holder.comment.setOnClickListener(new LoginOnClickListener() {

            @Override
            public void click(View v) {
                // Adds isCommentClick set to true, which the whole-card tap below does not send;
                // postid identifies the post in both cases.
                Intent postDetailIntent = new Intent(mContext, PostDetailActivity.class);
                postDetailIntent.putExtra("postid", mPostList.get(position).getPostid());
                postDetailIntent.putExtra("isCommentClick", true);
                mContext.startActivity(postDetailIntent);
            }
        });

        holder.echo.setOnClickListener(new LoginOnClickListener() {

            @Override
            public void click(View v) {
                showEchoDialog(holder, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the detail screen from the tapped view's own context, passing only
                // postid.
                Post post = mPostList.get(position);
                Intent postDetailIntent = new Intent(v.getContext(), PostDetailActivity.class);
                postDetailIntent.putExtra("postid", post.getPostid());
                v.getContext().startActivity(postDetailIntent);
            }
        });

    }

    /**
     * Sends the like request, then updates the Post and the row at once without waiting for the
     * reply. The body carries the signed-in uid from the "user" preferences, the post id as oid
     * and otype "6". The count is incremented from its stored string, e.g. likenum "4" becomes "5"
     * in both the Post and the label, and the label is made visible because the count was just
     * raised.
     */
    private void like(ViewHolder holder, int position) {
        String url = ApiConf.api(ApiConf.LIKE, "");
        Map<String, String> map = new HashMap<String, String>();
        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        map.put("uid", uid);
        map.put("oid", mPostList.get(position).getPostid());
        map.put("otype", "6");
        // the second argument is the handler message code for the response
        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(url, 0, mHandler, map);

        // update UI
        mPostList.get(position).setIsLike("1");
        holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
        holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.red));

        int like = Integer.parseInt(mPostList.get(position).getLikenum());
        like++;
        mPostList.get(position).setLikenum(String.valueOf(like));
        holder.likeNum.setText(String.valueOf(like));
        holder.likeNum.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reply to code 0. ret 0 shows the like_error toast. For any other ret, a taskret
     * of 1 sends a TASK_COMPLETE local broadcast, adds taskgoldnum to the stored gold via
     * earnGold, and shows obtain_gold on mView with {goldnum} replaced by the amount, e.g. a
     * taskgoldnum of 5 puts "5" in its place. A missing key or malformed JSON is caught and only
     * printed.
     */
    private void likeComplete(String data) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject dataEntity = new JSONObject(data);
            int ret = dataEntity.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            } else {
                int taskRet = dataEntity.getInt("taskret");
                if (taskRet == 1) {
                    // send broadcast
                    Intent intent = new Intent();
                    intent.setAction("TASK_COMPLETE");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    localBroadcastManager.sendBroadcast(intent);

                    // show flow view
                    int taskGoldnum = dataEntity.getInt("taskgoldnum");
                    SharePreferenceUtil spu = SharePreferenceUtil.getInstance(mContext, "user");
                    spu.earnGold(taskGoldnum);
                    String earnGold = mContext.getString(R.string.obtain_gold);
                    earnGold = earnGold.replace("{goldnum}", String.valueOf(taskGoldnum));
                    mView.showGoldFlowView(earnGold, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of like, sending code 3: isLike becomes "0", the colour turns gray and the count
     * drops by one, e.g. "1" becomes "0", after which the label is made INVISIBLE.
     */
    private void unlike(ViewHolder holder, int position) {
        String url = ApiConf.api(ApiConf.UNLIKE, "");
        Map<String, String> map = new HashMap<String, String>();
        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        map.put("uid", uid);
        map.put("oid", mPostList.get(position).getPostid());
        map.put("otype", "6");
        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(url, 3, mHandler, map);

        // update UI
        mPostList.get(position).setIsLike("0");
        holder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
        holder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.gray_bbb));

        int like = Integer.parseInt(mPostList.get(position).getLikenum());
        like--;
        mPostList.get(position).setLikenum(String.valueOf(like));
        holder.likeNum.setText(String.valueOf(like));

        if (like == 0) {
            holder.likeNum.setVisibility(View.INVISIBLE);
        } else {
            holder.likeNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the reply to code 3; only ret 0 shows anything, the same like_error toast used for
     * likes.
     */
    private void unlikeComplete(String data) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject dataEntity = new JSONObject(data);
            int ret = dataEntity.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action menu for one post. When the signed-in uid equals the post's uid, delete
     * replaces report; for everyone else report is shown and delete is hidden. Each option starts
     * its action and then dismisses the dialog.
     */
    private void showEchoDialog(final ViewHolder holder, final int position) {
        final PostEchoDialog echoDialog = new PostEchoDialog(mContext);
        final String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        if (uid.equals(mPostList.get(position).getUid())) { // 作者自己
            echoDialog.hideReportLayout();
            echoDialog.showDeleteLayout();
        } else {
            echoDialog.showReportLayout();
            echoDialog.hideDeleteLayout();
        }

        echoDialog.setOnReportListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postReportDialog(uid,
                        mPostList.get(position).getPostid());
                echoDialog.dismiss();
            }
        });

        echoDialog.setOnDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recorded before the request so deleteComplete can report which row was removed;
                // a second delete before the first reply overwrites it.
                mDeletePosition = position;
                delete(uid, mPostList.get(position).getPostid());
                echoDialog.dismiss();
            }
        });

        echoDialog.setOnShareListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first photo's URL becomes the share image; a post with no photos shares with
                // an empty string.
                String shareImage = "";
                if(mPostList.get(position).getPhotoList().size() > 0) {
                    shareImage = mPostList.get(position).getPhotoList().get(0).getUrl();
                }
                // No reference to the popup is kept; the nickname, post content and share image
                // are passed with the MConf.SHARE_POST type.
                new SharePopup(
                        mContext, holder.itemView,
                        mPostList.get(position).getUserInfo().getNick(),
                        mPostList.get(position).getContent(),
                        shareImage,
                        MConf.SHARE_POST);
                echoDialog.dismiss();
            }
        });

        echoDialog.show();
    }

    /**
     * Sends the delete request with code 2; the row stays in the list until some receiver of the
     * POST_DELETE broadcast from deleteComplete acts on it.
     */
    private void delete(String uid, String postid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("postid", postid);
        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.FORUM_DELETE, ""), 2, mHandler, map);
    }

    /**
     * ret 1 broadcasts POST_DELETE with the saved mDeletePosition; removing the post from
     * mPostList is left to the receiver. Any other ret is ignored without a message.
     */
    public void deleteComplete(String data) {
        try {
            JSONObject dataEntity = new JSONObject(data);
            int ret = dataEntity.getInt("ret");
            if (ret == 1) {
                Intent intent = new Intent();
                intent.setAction("POST_DELETE");
                intent.putExtra("position", mDeletePosition);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the reasons from post_report_type. The tapped index 0 to 5 is sent as the same digit
     * string, e.g. the third item sends "2". An index above 5 leaves type empty, so report_error
     * is shown and no request is sent.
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
                        }

                        if (!type.equals("")) {
                            report(uid, postid, type);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.report_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setCancelable(true).show();
    }

    /**
     * Sends the report with message code 4, so the reply reaches reportComplete.
     */
    private void report(String uid, String postid, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("postid", postid);
        map.put("type", type);

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.FORUM_REPORT, ""), 4, mHandler, map);
    }

    /**
     * ret 1 shows report_success and any other ret shows report_error; a reply that does not parse
     * is only printed.
     */
    private void reportComplete(String data) {
        try {
            JSONObject dataEntity = new JSONObject(data);
            int ret = dataEntity.getInt("ret");
            if (ret == 1) {
                Toast.makeText(mContext, mContext.getString(R.string.report_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.report_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding a WeakReference, so queued replies do not keep the adapter and its
     * Context alive; once the adapter has been collected, replies are dropped. msg.obj is cast to
     * the response body string, and codes other than 0, 2, 3 and 4 are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PostAdapter> mAdapter;

        public MyHandler(PostAdapter adapter) {
            mAdapter = new WeakReference<PostAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mAdapter.get() != null) {
                switch (msg.what) {
                    case 0:
                        mAdapter.get().likeComplete((String) msg.obj);
                        break;
                    case 2: // delete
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

/*
 * Drives the list on a forum post's detail screen. Three fixed header rows come first (the post
 * body, an action bar for like, comment and more, and a strip of liker avatars), then one row per
 * comment from the shared list. Each user action sends a form request through ActivityApiRequest
 * with a numeric tag and mHandler; the handler later routes the server reply by that tag to a
 * matching *Complete method. Comment, like, unlike and comment delete change mPost or mCommentList
 * at once and refresh the affected rows before any reply arrives. The header rows bind nothing
 * until setPost supplies a post, and the popups need mParent, which is set when the first view
 * holder is created.
 */
package com.galvabex.work.activity.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.my.MyPostActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.PostEchoDialog;
import com.galvabex.work.custom.PostPhotoListView;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.custom.WriteBoxView;
import com.galvabex.work.model.CommentInfo;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.User;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.EmojiManager;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter position p maps to comment index p − 3 for every p ≥ 3, so adapter position 3 is
 * mCommentList.get(0). Every conversion between the two in this class uses that fixed offset of 3.
 */
public class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types follow position alone: 0, 1 and 2 are the content, echo and like headers, and
     * every later position is a comment row.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_ECHO = 1;
    private static final int TYPE_LIKE = 2;
    private static final int TYPE_COMMENT = 3;

    private Context mContext;
    /**
     * Held by reference, not copied, so inserts and removals made here change the caller's list
     * too. The adapter's notify calls assume nothing else changes this list without notifying.
     */
    private List<CommentInfo> mCommentList;
    /**
     * Request tags 0 to 5 passed to addPostRequestQueue come back as msg.what on this handler,
     * which dispatches each one to its *Complete method.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Only the three-argument constructor sets this. commentComplete and likeComplete use it to
     * show the gold animation when a task reward comes back.
     */
    private GoldFlowView mLayout;
    /**
     * The RecyclerView that owns the rows, captured in onCreateViewHolder. It is the anchor for
     * the write-box popup and the share popup.
     */
    private View mParent;
    /**
     * Null until setPost is called; the three header rows skip binding while it is null.
     */
    private Post mPost;

    /**
     * Leaves mLayout null, so the gold display in the reply handlers has no view to use with this
     * constructor.
     */
    public PostDetailAdapter(Context context, List<CommentInfo> commentList) {
        mContext = context;
        mCommentList = commentList;
    }

    public PostDetailAdapter(Context context, List<CommentInfo> commentList, GoldFlowView layout) {
        mContext = context;
        mCommentList = commentList;
        mLayout = layout;
    }

    /**
     * Only stores the post and does not notify, so the header rows show it after their next bind.
     */
    public void setPost(Post post) {
        mPost = post;
    }

    /**
     * Inflates the layout that matches the view type and records the parent for later popups. An
     * unknown type would return null, but getItemViewType only yields the four known types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParent = parent;
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == TYPE_CONTENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_content,
                    parent, false);
            holder = new PostDetailAdapter.ContentViewHolder(view);
        } else if (viewType == TYPE_ECHO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_echo,
                    parent, false);
            holder = new PostDetailAdapter.EchoViewHolder(view);
        } else if (viewType == TYPE_LIKE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_like,
                    parent, false);
            holder = new PostDetailAdapter.LikeViewHolder(view);
        } else if (viewType == TYPE_COMMENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_comment,
                    parent, false);
            holder = new PostDetailAdapter.ItemViewHolder(view);
        }

        return holder;
    }

    /**
     * Four independent type checks; for any position exactly one of them matches and binds that
     * holder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_COMMENT) {
            PostDetailAdapter.ItemViewHolder itemHolder = (PostDetailAdapter.ItemViewHolder) holder;

            // Converts the adapter position to a list index, e.g. position 5 reads the third
            // comment.
            final int pos = position - 3;
            CommentInfo commentInfo = mCommentList.get(pos);

            itemHolder.icon.setDefaultImageResId(R.drawable.user_default);
            itemHolder.icon.setErrorImageResId(R.drawable.user_default);
            ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
            itemHolder.icon.setImageUrl(commentInfo.getUserInfo().getIconurl(), imageLoader);
            final String uid = commentInfo.getUserInfo().getUid();
            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", uid);
                    mContext.startActivity(intent);
                }
            });

            String user = commentInfo.getUserInfo().getNick();
            itemHolder.nick.setText(user);

            // Stays empty when the comment has no reply target, which selects the plain-text
            // branch below.
            String touser = "";
            if (commentInfo.getToUserInfo() != null) {
                touser = commentInfo.getToUserInfo().getNick();
            }

            // A full-width colon, which counts as one character in the span offsets below.
            String colon = "：";
            String reply = mContext.getString(R.string.reply);
            if (TextUtils.isEmpty(touser)) {
                // 没有回复用户的评论
                SpannableStringBuilder content = EmojiManager.convertEmoji(commentInfo.getContent(), mContext);
                itemHolder.content.setText(content);
            } else {
                // 回复某个用户的评论
                String text = reply + touser + colon + commentInfo.getContent();
                // The text reads as the reply prefix, then the target's nick, then the colon, then
                // the comment body.
                SpannableStringBuilder content = EmojiManager.convertEmoji(text, mContext);
                // The style covers only the nick and colon, starting after the prefix. For
                // example, a 2-character prefix, nick "Ann" and the colon give a span over
                // characters 2 to 6.
                content.setSpan(new TextAppearanceSpan(mContext, R.style.item_comment),
                        reply.length(),
                        reply.length() + touser.length() + colon.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemHolder.content.setText(content);
            }

            itemHolder.time.setText(commentInfo.getCtime());

            // Reads the position at click time rather than using pos, because inserts and removals
            // after binding shift rows. Tapping your own comment shows the long-click-to-delete
            // hint; tapping someone else's opens a reply box addressed to that commenter.
            holder.itemView.setOnClickListener(new LoginOnClickListener() {
                @Override
                public void click(View v) {
                    // getAdapterPosition gives -1 for a holder that has no valid position, and -1
                    // − 3 is negative, which the guard below catches.
                    int position = holder.getAdapterPosition() - 3;
                    String error = mContext.getString(R.string.long_click_delete);
                    if (position < 0) { // the row is being removed
                        return;
                    }

                    String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
                    String touid = mCommentList.get(position).getUserInfo().getUid();
                    String tonick = mCommentList.get(position).getUserInfo().getNick();

                    if (uid.equals(touid)) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    } else {
                        popup(touid, tonick);
                    }
                }
            });

            // Only a comment whose author uid matches the signed-in uid opens the delete dialog.
            // Returns false in every case, leaving the event unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // the bound position goes stale once comments are inserted or removed
                    int current = holder.getAdapterPosition() - 3;
                    if (current < 0) {
                        return false;
                    }
                    String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
                    String touid = mCommentList.get(current).getUserInfo().getUid();

                    if (uid.equals(touid)) {
                        // The index passed here is captured now and is used for the list removal
                        // when the user confirms.
                        showDeleteDialog(uid, mCommentList.get(current).getCid(), current);
                    }

                    return false;
                }
            });
        }

        // The icon field is parsed as an integer, so a non-numeric value makes parseInt throw. A
        // value of 0 or less passes an empty URL instead of iconurl.
        if (getItemViewType(position) == TYPE_CONTENT) {
            if (mPost != null) {
                PostDetailAdapter.ContentViewHolder contentHolder = (PostDetailAdapter.ContentViewHolder) holder;

                contentHolder.userIcon.setDefaultImageResId(R.drawable.user_default);
                contentHolder.userIcon.setErrorImageResId(R.drawable.user_default);
                ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
                if (Integer.parseInt(mPost.getUserInfo().getIcon()) > 0) {
                    contentHolder.userIcon.setImageUrl(mPost.getUserInfo().getIconurl(), imageLoader);
                } else {
                    contentHolder.userIcon.setImageUrl("", imageLoader);
                }
                contentHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("uid", mPost.getUid());
                        mContext.startActivity(intent);
                    }
                });

                contentHolder.username.setText(mPost.getUserInfo().getNick());

                // The location row is hidden entirely when the post has no address.
                if (TextUtils.isEmpty(mPost.getAddress())) {
                    contentHolder.posContainer.setVisibility(View.GONE);
                } else {
                    contentHolder.posContainer.setVisibility(View.VISIBLE);
                }
                contentHolder.pos.setText(mPost.getAddress());
                contentHolder.time.setText(mPost.getCtime());

                contentHolder.content.setText(mPost.getContent());
                contentHolder.photoList.setPhotoList(mPost.getPhotoList());
            }
        }

        if (getItemViewType(position) == TYPE_ECHO) {
            if (mPost != null) {
                PostDetailAdapter.EchoViewHolder echoHolder = (PostDetailAdapter.EchoViewHolder) holder;

                // The like state is the string "1" for liked; any other value binds as not liked,
                // with only the colour differing.
                if (mPost.getIsLike().equals("1")) {
                    echoHolder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
                    echoHolder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    echoHolder.likeIcon.setText(mContext.getString(R.string.ico_collect_selected));
                    echoHolder.likeIcon.setTextColor(ContextCompat.getColor(mContext, R.color.gray_bbb));
                }

                // The counts are stored as strings and parsed here. INVISIBLE keeps the space
                // reserved when the count is zero, so the icons don't shift.
                echoHolder.likeNum.setText(mPost.getLikenum());
                if (Integer.parseInt(mPost.getLikenum()) > 0) {
                    echoHolder.likeNum.setVisibility(View.VISIBLE);
                } else {
                    echoHolder.likeNum.setVisibility(View.INVISIBLE);
                }

                // Reads isLike at click time, so the button toggles against the state left by the
                // last like or unlike, not the state at bind time.
                echoHolder.like.setOnClickListener(new LoginOnClickListener() {
                    @Override
                    public void click(View v) {
                        if (mPost.getIsLike().equals("1")) {
                            unlike();
                        } else {
                            like();
                        }
                    }
                });

                echoHolder.commentNum.setText(mPost.getCommentnum());
                if (Integer.parseInt(mPost.getCommentnum()) > 0) {
                    echoHolder.commentNum.setVisibility(View.VISIBLE);
                } else {
                    echoHolder.commentNum.setVisibility(View.INVISIBLE);
                }
                echoHolder.comment.setOnClickListener(new LoginOnClickListener() {
                    @Override
                    public void click(View v) {
                        // A touid of "0" makes popup choose the comment labels and store the draft
                        // under the key postid_0.
                        popup("0", "");// 初始写入框，非回复给某用户
                    }
                });

                echoHolder.echo.setOnClickListener(new LoginOnClickListener() {
                    @Override
                    public void click(View v) {
                        showEchoDialog();
                    }
                });
            }
        }

        // Clears the avatars before adding them again, because a rebound or recycled holder still
        // holds the previous ones.
        if (getItemViewType(position) == TYPE_LIKE) {
            if (mPost != null) {
                PostDetailAdapter.LikeViewHolder likeHolder = (PostDetailAdapter.LikeViewHolder) holder;

                likeHolder.likeList.removeAllViews();
                addLike(likeHolder.likeList);

                likeHolder.likeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LikeListActivity.class);
                        intent.putExtra("postid", mPost.getPostid());
                        mContext.startActivity(intent);
                    }
                });

                // Builds the ellipsis string, then the raw like count, then the like_num suffix,
                // e.g. ellipsis + "12" + suffix.
                String likeCountText = mContext.getString(R.string.ellipsis) + mPost.getLikenum() + mContext.getString(R.string.like_num);
                likeHolder.likeText.setText(likeCountText);

                // The whole like strip is hidden when no likers are listed.
                if (mPost.getLikeUserList() != null && mPost.getLikeUserList().size() > 0) {
                    likeHolder.likeContainer.setVisibility(View.VISIBLE);
                } else {
                    likeHolder.likeContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Three header rows plus one per comment, so an empty comment list still shows 3 rows.
     */
    @Override
    public int getItemCount() {
        return mCommentList.size() + 3;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Positions 0 to 2 get fixed header types; everything else falls through to TYPE_COMMENT.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_COMMENT;
        if (position == 0) {
            viewType = TYPE_CONTENT;
        } else if (position == 1) {
            viewType = TYPE_ECHO;
        } else if (position == 2) {
            viewType = TYPE_LIKE;
        }
        return viewType;
    }

    /**
     * Constructed without a Looper argument, so it runs messages on the looper of the thread that
     * builds the adapter. The *Complete methods therefore run on that thread. msg.obj is expected
     * to be the response body as a String.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PostDetailAdapter> mAdapter;

        public MyHandler(PostDetailAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the adapter be collected while requests are pending; a reply
            // arriving after that is dropped.
            if (mAdapter.get() != null) {
                switch (msg.what) {
                    case 0:
                        mAdapter.get().commentComplete((String) msg.obj);
                        break;
                    case 1:
                        mAdapter.get().likeComplete((String) msg.obj);
                        break;
                    case 2:
                        mAdapter.get().unlikeComplete((String) msg.obj);
                        break;
                    case 3:
                        mAdapter.get().deleteCommentComplete((String) msg.obj);
                        break;
                    case 4:
                        mAdapter.get().deleteComplete((String) msg.obj);
                        break;
                    case 5:
                        mAdapter.get().reportComplete((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Holds the views of one comment row, found once per inflated view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView nick;
        public TextView content;
        public TextView time;

        public ItemViewHolder(View view) {
            super(view);

            icon = (CircleImageView) view.findViewById(R.id.comment_icon);
            nick = (TextView) view.findViewById(R.id.username);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Holds the views of the post body header at position 0.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView userIcon;
        public TextView username;
        public LinearLayout posContainer;
        public TextView pos;
        public TextView time;
        public PostPhotoListView photoList;
        public TextView content;

        public ContentViewHolder(View view) {
            super(view);
            userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
            username = (TextView) view.findViewById(R.id.username);
            posContainer = (LinearLayout) view.findViewById(R.id.pos_container);
            pos = (TextView) view.findViewById(R.id.pos);
            time = (TextView) view.findViewById(R.id.time);
            photoList = (PostPhotoListView) view.findViewById(R.id.post_photo_list);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    /**
     * Holds the action bar at position 1: comment, like with its icon and count, and the "more"
     * button.
     */
    public class EchoViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout comment;
        public TextView commentNum;
        public LinearLayout like;
        public IconTextView likeIcon;
        public TextView likeNum;
        public LinearLayout echo;

        public EchoViewHolder(View view) {
            super(view);
            comment = (LinearLayout) view.findViewById(R.id.comment);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
            like = (LinearLayout) view.findViewById(R.id.like);
            likeIcon = (IconTextView) view.findViewById(R.id.like_icon);
            likeNum = (TextView) view.findViewById(R.id.like_num);
            echo = (LinearLayout) view.findViewById(R.id.echo);
        }
    }

    /**
     * Holds the liker strip at position 2: the tappable container, the avatar row and the count
     * text.
     */
    public class LikeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout likeContainer;
        public LinearLayout likeList;
        public TextView likeText;

        public LikeViewHolder(View view) {
            super(view);
            likeContainer = (LinearLayout) view.findViewById(R.id.like_container);
            likeList = (LinearLayout) view.findViewById(R.id.like_list);
            likeText = (TextView) view.findViewById(R.id.like_text);
        }
    }

    /**
     * Shows at most the first five likers, e.g. 8 likers give 5 avatars. Each view is inflated
     * with a null root, so layout_ attributes on the item's root element are not applied. Each
     * avatar opens that liker's profile, and its view is tagged with the liker's uid.
     */
    private void addLike(LinearLayout likeList) {
        int size;
        if (mPost.getLikeUserList().size() > 5) {
            size = 5;
        } else {
            size = mPost.getLikeUserList().size();
        }
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_icon, null);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.icon);
            imageView.setDefaultImageResId(R.drawable.user_default);
            imageView.setErrorImageResId(R.drawable.user_default);
            ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
            imageView.setImageUrl(mPost.getLikeUserList().get(i).getIconurl(), imageLoader);
            view.setTag(mPost.getLikeUserList().get(i).getUid());

            final String uid = mPost.getLikeUserList().get(i).getUid();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", uid);
                    mContext.startActivity(intent);
                }
            });

            likeList.addView(view);
        }
    }

    /**
     * Opens a bottom-anchored input box for a top-level comment (touid "0") or a reply to touid.
     * Focusable so it takes keyboard input; outside touches do not pass through it.
     */
    private void popup(final String touid, String tonick) {
        final InputMethodManager inputManager = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        final WriteBoxView contentView = new WriteBoxView(mContext);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);

        // Any uid greater than zero means reply mode, labelling the send button as reply and
        // hinting with the target's nick.
        if (Integer.parseInt(touid) > 0) {
            String reply = mContext.getString(R.string.reply);
            contentView.setSendText(reply);
            contentView.setContentHint(reply + tonick);
        } else {
            String comment = mContext.getString(R.string.comment);
            String hint = mContext.getString(R.string.write_something);
            contentView.setSendText(comment);
            contentView.setContentHint(hint);
        }

        // Drafts are kept per post and target, e.g. post "42" replying to uid "7" uses key "42_7".
        // The cursor is placed at the end of the restored text.
        String content = SharePreferenceUtil.getInstance(mContext, "editText")
                .getPostComment(mPost.getPostid() + "_" + touid);
        contentView.setContentText(content);
        contentView.setContentSelection(content.length());
        // toggleSoftInput flips the keyboard's state, so this call brings it up and the matching
        // call on dismiss puts it away.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Saves whatever text remains as the draft. After a successful send the text was already
        // cleared, so an empty draft is stored.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                SharePreferenceUtil.getInstance(mContext, "editText")
                        .setPostComment(mPost.getPostid() + "_" + touid, contentView.getContentText());
            }
        });

        // Returning false keeps the popup open with the text intact; the popup is dismissed only
        // after comment accepts the text.
        contentView.setOnSendListener(new WriteBoxView.OnSendListener() {
            @Override
            public boolean onSend(String content) {
                if (!comment(content, touid)) {
                    return false;
                }
                contentView.setContentText("");// clear text after send
                popup.dismiss();
                return true;
            }
        });
    }

    /** Returns whether the comment was sent (empty text and text over 300 characters are refused). */
    private boolean comment(String content, String touid) {
        // Length is counted in UTF-16 chars, so 300 passes and 301 is refused. An accepted comment
        // is posted with tag 0 and the same otype "6" used for likes and deletes. The comment
        // count is raised at once, while the comment row itself is added only when commentComplete
        // sees the server reply.
        String commentEmpty = mContext.getString(R.string.comment_empty);
        String commentLong = mContext.getString(R.string.comment_too_long);

        if (content.equals("")) {
            Toast.makeText(mContext, commentEmpty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (content.length() > 300) {
            Toast.makeText(mContext, commentLong, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("oid", mPost.getPostid());
            map.put("otype", "6");
            map.put("content", content);
            map.put("touid", touid);
            ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                    ApiConf.api(ApiConf.COMMENT, ""), 0, mHandler, map);

            // Optimistic count update, e.g. "4" becomes "5". Only the action bar at position 1 is
            // refreshed.
            int num = Integer.parseInt(mPost.getCommentnum());
            num++;
            mPost.setCommentnum(String.valueOf(num));
            notifyItemChanged(1);
            return true;
        }
    }

    /**
     * Acts only when ret is 1; other values are ignored silently. With taskret 1 it broadcasts
     * TASK_COMPLETE, credits the reward to the stored gold, and shows the obtain_gold text with
     * {goldnum} filled in; otherwise it shows a success toast. A missing key makes getInt throw
     * into the catch, which then skips the insert below.
     */
    private void commentComplete(String obj) {
        String success = mContext.getString(R.string.comment_success);

        try {
            JSONObject jsonObject = new JSONObject(obj);

            int ret = jsonObject.getInt("ret");

            if (ret == 1) {
                if (jsonObject.getInt("taskret") == 1) {
                    //显示任务完成
                    Intent intent = new Intent();
                    intent.setAction("TASK_COMPLETE");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    localBroadcastManager.sendBroadcast(intent);

                    //获取和显示金币
                    int taskgoldnum = jsonObject.getInt("taskgoldnum");
                    SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext, "user");
                    sharePreferenceUtil.earnGold(taskgoldnum);

                    String goldText = mContext.getString(R.string.obtain_gold);
                    goldText = goldText.replace("{goldnum}", String.valueOf(taskgoldnum));
                    mLayout.showGoldFlowView(goldText, 0);
                } else {
                    Toast.makeText(mContext, success, Toast.LENGTH_SHORT).show();
                }

                //获取返回的评论内容，添加到mCommentList中
                Gson gson = new Gson();
                // The server's copy of the comment goes to the head of the list, and adapter
                // position 3 is index 0.
                CommentInfo commentInfo = gson.fromJson(jsonObject.getString("commentInfo"), CommentInfo.class);
                mCommentList.add(0, commentInfo);
                notifyItemInserted(3);

                Intent intent = new Intent();
                intent.setAction("POST_COMMENT");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with tag 1. Before the reply it raises the count, marks the post liked, and puts a User
     * holding only the signed-in uid and icon URL at the head of the liker list. It then refreshes
     * the action bar and the liker strip.
     */
    private void like() {
        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("oid", mPost.getPostid());
        map.put("otype", "6");

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.LIKE, ""), 1, mHandler, map);

        int num = Integer.parseInt(mPost.getLikenum());
        num++;
        mPost.setLikenum(String.valueOf(num));
        mPost.setIsLike("1");
        User user = new User();
        String iconurl = SharePreferenceUtil.getInstance(mContext, "user").getIconurl();
        user.setUid(uid);
        user.setIconurl(iconurl);
        mPost.getLikeUserList().add(0, user);
        notifyItemChanged(1);
        notifyItemChanged(2);
    }

    /**
     * ret 0 shows the like error toast. Any other value broadcasts POST_UPDATE and, when taskret
     * is 1, runs the same reward path as commentComplete.
     */
    private void likeComplete(String obj) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject jsonObject = new JSONObject(obj);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("POST_UPDATE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);

                if (jsonObject.getInt("taskret") == 1) {
                    //显示任务完成
                    Intent intent2 = new Intent();
                    intent2.setAction("TASK_COMPLETE");
                    localBroadcastManager.sendBroadcast(intent2);

                    //获取和显示金币
                    int taskgoldnum = jsonObject.getInt("taskgoldnum");
                    SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext, "user");
                    sharePreferenceUtil.earnGold(taskgoldnum);

                    String goldText = mContext.getString(R.string.obtain_gold);
                    goldText = goldText.replace("{goldnum}", String.valueOf(taskgoldnum));
                    mLayout.showGoldFlowView(goldText, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with tag 2. Before the reply it marks the post not liked, lowers the count by one,
     * drops the signed-in user from the liker list, and refreshes rows 1 and 2.
     */
    private void unlike() {
        String url = ApiConf.api(ApiConf.UNLIKE, "");
        Map<String, String> map = new HashMap<String, String>();
        String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        map.put("uid", uid);
        map.put("oid", mPost.getPostid());
        map.put("otype", "6");

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(url, 2, mHandler, map);

        mPost.setIsLike("0");
        int num = Integer.parseInt(mPost.getLikenum());
        num--;
        mPost.setLikenum(String.valueOf(num));

        for (int i = 0; i < mPost.getLikeUserList().size(); i++) {
            String likeUid = mPost.getLikeUserList().get(i).getUid();
            if (likeUid.equals(uid)) {
                mPost.getLikeUserList().remove(i);
            }
        }

        notifyItemChanged(1);
        notifyItemChanged(2);
    }

    /**
     * ret 0 shows the like error toast; any other value broadcasts POST_UPDATE.
     */
    private void unlikeComplete(String obj) {
        String likeError = mContext.getString(R.string.like_error);

        try {
            JSONObject jsonObject = new JSONObject(obj);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(mContext, likeError, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("POST_UPDATE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the post action dialog with report and share hidden, so only delete remains. The
     * position was captured at long-click time.
     */
    private void showDeleteDialog(final String uid, final String cid, final int position) {
        final PostEchoDialog echoDialog = new PostEchoDialog(mContext);
        echoDialog.hideReportLayout();
        echoDialog.hideShareLayout();

        echoDialog.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(uid, cid, position);
                echoDialog.dismiss();
            }
        });

        echoDialog.show();
    }

    /**
     * Sent with tag 3. The comment is removed before the reply, and position + 3 turns the list
     * index back into an adapter position, e.g. index 0 is row 3. The count is lowered and the
     * action bar refreshed.
     */
    private void deleteComment(String uid, String cid, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("thread_cid", cid);
        map.put("oid", mPost.getPostid());
        map.put("otype", "6");

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                ApiConf.api(ApiConf.COMMENT_DELETE, ""), 3, mHandler, map);

        mCommentList.remove(position);
        notifyItemRemoved(position + 3);

        int num = Integer.parseInt(mPost.getCommentnum());
        num--;
        mPost.setCommentnum(String.valueOf(num));
        notifyItemChanged(1);
    }

    /**
     * Only reports the outcome as a toast; the row was already removed before the request went
     * out.
     */
    private void deleteCommentComplete(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            int ret = jsonObject.getInt("ret");

            if (ret == 1) {
                Toast.makeText(mContext, mContext.getString(R.string.delete_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.delete_error),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The post's author gets delete and no report; anyone else gets report and no delete. Share is
     * wired in both cases, and report and delete send the signed-in uid.
     */
    private void showEchoDialog() {
        final PostEchoDialog echoDialog = new PostEchoDialog(mContext);

        final String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
        if (uid.equals(mPost.getUid())) {
            echoDialog.hideReportLayout();//不显示举报
            echoDialog.showDeleteLayout();//显示删除
        } else {
            echoDialog.showReportLayout();
            echoDialog.hideDeleteLayout();
        }

        echoDialog.setOnReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReportDialog(uid, mPost.getPostid());
                echoDialog.dismiss();
            }
        });
        echoDialog.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(uid, mPost.getPostid());
                echoDialog.dismiss();
            }
        });
        echoDialog.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first photo's URL is shared when there is one; otherwise an empty string.
                String imgUrl = "";
                if (mPost.getPhotoList().size() > 0) {
                    imgUrl = mPost.getPhotoList().get(0).getUrl();
                }
                new SharePopup(mContext, mParent, mPost.getUserInfo().getNick(),
                        mPost.getContent(), imgUrl, MConf.SHARE_POST);
                echoDialog.dismiss();
            }
        });

        echoDialog.show();
    }

    /**
     * Sent with tag 4. Nothing changes locally; the outcome is handled in deleteComplete.
     */
    private void delete(String uid, String postid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("postid", postid);

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                ApiConf.api(ApiConf.FORUM_DELETE, ""), 4, mHandler, map);
    }

    /**
     * On ret 1 it broadcasts POST_DELETE, then starts MyPostActivity. Other values do nothing.
     */
    public void deleteComplete(final String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            int ret = jsonObject.getInt("ret");

            if (ret == 1) {
                //更新话题列表
                Intent intent = new Intent();
                intent.setAction("POST_DELETE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                localBroadcastManager.sendBroadcast(intent);

                //返回我的动态
                Intent myPostIntent = new Intent(mContext, MyPostActivity.class);
                mContext.startActivity(myPostIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void postReportDialog(final String uid, final String postid) {
        // The reasons come from a resource array, and the chosen row index becomes the type code.
        final String[] items = mContext.getResources().getStringArray(R.array.post_report_type);
        String title = mContext.getString(R.string.report_reason);

        new AlertDialog.Builder(mContext).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String type = "";

                // Indexes 0 to 5 map to the strings "0" to "5". Any later index leaves type empty,
                // which shows the report error toast and sends no request.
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
     * Sent with tag 5 as uid, postid and type; the reply is handled in reportComplete.
     */
    private void report(String uid, String postid, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("postid", postid);
        map.put("type", type);

        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                ApiConf.api(ApiConf.FORUM_REPORT, ""), 5, mHandler, map);
    }

    /**
     * ret 1 shows the success toast; any other value, including a non-numeric one, shows the error
     * toast.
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
}

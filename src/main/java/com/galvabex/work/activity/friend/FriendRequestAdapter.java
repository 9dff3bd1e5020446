/*
 * Binds each incoming friend request to a row with avatar, nickname, message and an accept button,
 * and posts an accept call with the current uid and the requester's uid on a tap. The tap saves
 * the request and its button in fields; when the reply arrives through the weakly held handler, a
 * success adds the request key to the accepted set, redraws the button if it still shows that
 * request, and broadcasts the requester's user info locally. Every bind reads the accepted set, so
 * a recycled row keeps the accepted look.
 */
package com.galvabex.work.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.model.FriendRequest;
import com.galvabex.work.model.User;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of incoming friend requests with an accept button. An accepted request stays in the list,
 * marked accepted; FriendActivity learns of the new friend by ACCEPT_FRIEND_COMPLETE.
 */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {

    private Context mContext;
    private List<FriendRequest> mRequestList;
    /** Keys of the requests accepted while this screen is open. */
    private Set<String> mAccepted = new HashSet<>();
    /** The request and button of the last accept tap, read again when the server replies. */
    private FriendRequest mAcceptRequest;
    private Button mAcceptButton;

    /**
     * Holds this adapter only through a weak reference, so a pending reply does not keep it
     * reachable; replies are passed to acceptComplete.
     */
    private MyHandler mHandler = new MyHandler(this);

    public FriendRequestAdapter(Context context, List<FriendRequest> list) {
        mContext = context;
        mRequestList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FriendRequest request = mRequestList.get(position);
        User user = request.getUserInfo();
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);
        // An icon value of "0" means no picture; the empty URL makes the view show the default
        // avatar.
        holder.icon.setImageUrl("0".equals(user.getIcon()) ? "" : user.getIconurl(), imageLoader);
        holder.nick.setText(user.getNick());
        holder.intro.setText(request.getContent());

        // The tag records which request this recycled button now shows, so a late reply can check
        // whether the button still belongs to it.
        holder.accept.setTag(request.getKey());
        // Drawn on every bind because the view may still show the state of the row it was used for
        // before.
        drawButton(holder.accept, mAccepted.contains(request.getKey()));
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two fields are what acceptComplete reads when the server replies.
                mAcceptRequest = request;
                mAcceptButton = holder.accept;
                accept(request.getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRequestList.size();
    }

    private void drawButton(Button button, boolean accepted) {
        // An accepted request gets a disabled button with the accepted label, so it cannot be
        // tapped again.
        button.setEnabled(!accepted);
        button.setText(accepted ? R.string.accepted : R.string.accept);
        button.setBackgroundResource(accepted ? R.drawable.button_unable : R.drawable.button_shape);
    }

    private void accept(String fuid) {
        Map<String, String> map = new HashMap<>();
        // The current user's id comes from the "user" preferences; fuid is the requester's uid.
        map.put("uid", SharePreferenceUtil.getInstance(mContext, "user").getUid());
        map.put("fuid", fuid);
        // Tagged 0, the same what the handler checks before calling acceptComplete.
        ActivityApiRequest.getInstance(mContext).addPostRequestQueue(
                ApiConf.api(ApiConf.FRIEND_ACCEPT, ""), 0, mHandler, map);
    }

    /**
     * Only "ret" == 1 counts as success; any other value or a parse failure changes nothing.
     */
    private void acceptComplete(String jsonData) {
        try {
            // E.g. {"ret":0} returns here with the set and button unchanged; a reply without "ret"
            // throws and is caught below.
            if (new JSONObject(jsonData).getInt("ret") != 1) {
                return;
            }
            String key = mAcceptRequest.getKey();
            mAccepted.add(key);
            // The button may have been rebound to another row since the tap.
            if (key.equals(mAcceptButton.getTag())) {
                drawButton(mAcceptButton, true);
            }

            // Sent only after the local state is updated, carrying the requester's user info.
            Intent intent = new Intent("ACCEPT_FRIEND_COMPLETE");
            intent.putExtra("user", mAcceptRequest.getUserInfo());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<FriendRequestAdapter> mAdapter;

        public MyHandler(FriendRequestAdapter adapter) {
            mAdapter = new WeakReference<FriendRequestAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the reply once the adapter is gone or when the message has any other what.
            if (mAdapter.get() != null && msg.what == 0) {
                mAdapter.get().acceptComplete((String) msg.obj);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView nick;
        public TextView intro;
        public Button accept;

        public ViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.icon);
            nick = (TextView) view.findViewById(R.id.nick);
            intro = (TextView) view.findViewById(R.id.intro);
            accept = (Button) view.findViewById(R.id.bt_accept);
        }
    }
}

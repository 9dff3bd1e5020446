/*
 * Shows the activity's message rows as a vertical chat in two layouts: item_message_to for the
 * user's own rows and item_message_from for the partner's. The row's "type" picks the view type,
 * and onCreateViewHolder and onBindViewHolder both branch on it. Each bind loads the avatar URL
 * through the shared Volley ImageLoader and passes the text through EmojiManager. Tapping the
 * user's own avatar opens UserInfoActivity, while tapping the partner's avatar opens
 * ProfileActivity for mTouid.
 */
package com.galvabex.work.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.util.EmojiManager;
import com.galvabex.work.util.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * getItemViewType only ever returns these two values.
	 */
	private static final int TYPE_ME = 0;
	private static final int TYPE_OTHER = 1;
	
	/**
	 * This is the activity's own list, not a copy, so rows it adds show up once it calls a notify
	 * method.
	 */
	private ArrayList<HashMap<String, Object>> mMessageList;
	private Context mContext;
	private String mTouid;
	
	public DialogueAdapter(Context context, ArrayList<HashMap<String, Object>> list, String touid) {
		mMessageList = list;
		mContext = context;
		mTouid = touid;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ME) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_to, parent, false);
			return new MeViewHolder(view);
		} else if (viewType == TYPE_OTHER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_from, parent, false);
			return new OtherViewHolder(view);
		} else {
			// Not reached through getItemViewType, which only yields TYPE_ME or TYPE_OTHER.
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder class and the row type agree, because both come from getItemViewType for this
		// position.
		int type = getItemViewType(position);
		if (holder instanceof MeViewHolder && type == TYPE_ME) {
			MeViewHolder meHolder = (MeViewHolder) holder;
			HashMap<String, Object> item = mMessageList.get(position);
			meHolder.icon.setDefaultImageResId(R.drawable.user_default);
			meHolder.icon.setDefaultImageResId(R.drawable.user_default);
			ImageLoader loader = MyImageLoader.getInstance(mContext).getImageLoader();
			meHolder.icon.setImageUrl((String)item.get("iconurl"), loader); 
			meHolder.content.setText(EmojiManager.convertEmoji((String)item.get("content"), mContext));
			// The listener is set again on each bind, because holders are reused for other rows as
			// the list scrolls.
			meHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					mContext.startActivity(intent);
				}
			});
		} else if (holder instanceof OtherViewHolder && type == TYPE_OTHER) {
			OtherViewHolder otherHolder = (OtherViewHolder) holder;
			HashMap<String, Object> item = mMessageList.get(position);
			otherHolder.icon.setDefaultImageResId(R.drawable.user_default);
			otherHolder.icon.setDefaultImageResId(R.drawable.user_default);
			ImageLoader loader = MyImageLoader.getInstance(mContext).getImageLoader();
			otherHolder.icon.setImageUrl((String)item.get("iconurl"), loader); 
			otherHolder.content.setText(EmojiManager.convertEmoji((String)item.get("content"), mContext));
			otherHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					// Every partner row opens the same profile, since the chat has a single
					// partner.
					intent.putExtra("uid", mTouid);
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mMessageList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		HashMap<String, Object> item = mMessageList.get(position);
		// The value was autoboxed from an int in addDataToList; any value other than ME maps to
		// TYPE_OTHER.
		int type = (Integer) item.get("type");
		if (type == DialogueActivity.ME) {
			return TYPE_ME;
		} else {
			return TYPE_OTHER;
		}
	}
	
	/**
	 * Its views are looked up by the ids in item_message_to, the layout used for the user's own
	 * messages.
	 */
	public class MeViewHolder extends RecyclerView.ViewHolder {
		public TextView content;
		public CircleImageView icon;
		
		public MeViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.text_me);
            icon = (CircleImageView) view.findViewById(R.id.image_me);
        }
	}
	
	/**
	 * Its views are looked up by the ids in item_message_from, the layout used for the partner's
	 * messages.
	 */
	public class OtherViewHolder extends RecyclerView.ViewHolder {
		public TextView content;
		public CircleImageView icon;
		
		public OtherViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.text_other);
            icon = (CircleImageView) view.findViewById(R.id.image_other);
        }
	}

}

/*
 * Binds each friend in the given list to an item_friend row showing an icon and a display name. A
 * tap opens ProfileActivity for that friend's uid. A long press opens a NoteDialog whose positive
 * button opens NoteActivity to edit the friend's note. The list is owned and changed by
 * FriendActivity, which wraps this adapter with a header, and noteModDialog subtracts one from the
 * stored position to get back to a list index.
 */
package com.galvabex.work.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.NoteDialog;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder>{

    private Context mContext;
    private List<User> mFriendList;
    /**
     * Position of the last long-pressed row, set just before the dialog opens and read back when
     * its positive button is pressed.
     */
    private int mPosition;
    private View mItem;

    public FriendAdapter(Context context, List<User> list){
        mContext = context;
        mFriendList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false);
        mItem = view;
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //图片加载中使用的默认图片
        ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
        // The default image shows while loading and also replaces a failed download.
        holder.icon.setDefaultImageResId(R.drawable.user_default);
        holder.icon.setErrorImageResId(R.drawable.user_default);

        // An icon value of "0" is given an empty URL rather than the friend's icon URL.
        if(!mFriendList.get(position).getIcon().equals("0")) {
            holder.icon.setImageUrl(mFriendList.get(position).getIconurl(), imageLoader);
        }
        else
            holder.icon.setImageUrl("", imageLoader);

        // A non-empty note takes the place of the nickname, and a null or empty note falls back to
        // the nick.
        String note = mFriendList.get(position).getNote();
        if(!TextUtils.isEmpty(note))
            holder.nick.setText(note);
        else
            holder.nick.setText(mFriendList.get(position).getNick());

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("uid", mFriendList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Read at press time so it reflects where the row is now.
                mPosition = holder.getAdapterPosition();
                noteModDialog();
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }

    //好友备注修改
    private void noteModDialog(){
        NoteDialog dialog = new NoteDialog(mContext);

        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NoteActivity.class);
                // Minus one turns the stored position back into a list index, so the first friend,
                // read as position 1, maps to index 0. The nick is passed on to prefill the note
                // editor.
                intent.putExtra("fuid", mFriendList.get(mPosition - 1).getUid());
                intent.putExtra("nick", mFriendList.get(mPosition - 1).getNick());
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        public CircleImageView icon;
        public TextView nick;

        public ViewHolder(View view){
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.icon);
            nick = (TextView) view.findViewById(R.id.nick);
        }
    }
}

/*
 * Fills a grid of emoji images whose drawables are found by name at runtime, recycling cell views
 * and storing each name in the image's tag so it can be read back from the view.
 */
package com.galvabex.work.activity.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvabex.work.R;

import java.util.ArrayList;

/**
 * 表情网格：每格显示 emoji_<name>，名字存于 iv_emoji 的 tag
 */
public class EmojiAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mEmojiList;

    public EmojiAdapter(Context context, ArrayList<String> emojiList) {
        mContext = context;
        mEmojiList = emojiList;
    }

    @Override
    public int getCount() {
        return mEmojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false);
        }
        String name = mEmojiList.get(position);
        ImageView ivEmoji = (ImageView) convertView.findViewById(R.id.iv_emoji);
        // E.g. the name "smile" looks up the drawable emoji_smile in this package; a name with no
        // such drawable gives id 0, which leaves the image empty.
        ivEmoji.setImageResource(mContext.getResources().getIdentifier("emoji_" + name, "drawable", mContext.getPackageName()));
        ivEmoji.setTag(name);
        return convertView;
    }
}

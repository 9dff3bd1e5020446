/*
 * Feeds the social-login grid from three parallel arrays (icon string resources, color resources
 * and labels), with one cell per position. getCount takes its size from the icon array, so the
 * color and label arrays must be at least as long. getView reuses cells through a ViewHolder
 * stored as each view's tag.
 */
package com.galvabex.work.activity.login;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvabex.work.R;

public class LoginNavListAdapter extends BaseAdapter {

    private int[] mIconList;
    private int[] mIconColorList;
    private String[] mTextList;
    private int mResource;
    private Context mContext;
    /**
     * A shared holder field, overwritten on each getView call; it carries no state between calls.
     */
    private ViewHolder mHolder;

    public LoginNavListAdapter(int resource, int[] iconList, int[] iconColorList, String[] textList, Context context){
        this.mResource = resource;
        this.mIconList = iconList;
        this.mIconColorList = iconColorList;
        this.mTextList = textList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mIconList.length;
    }

    @Override
    public Object getItem(int position) {
        // Builds a fresh model on each call, holding the icon resource and the label but not the
        // color.
        LoginNavModel loginNavModel = new LoginNavModel();
        loginNavModel.setImage(mIconList[position]);
        loginNavModel.setText(mTextList[position]);
        return loginNavModel;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when none is recycled. Its two TextViews are looked up once
        // and kept in the tag, and a recycled cell gets them back from there.
        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mResource, null);
            mHolder.image = (TextView)convertView.findViewById(R.id.iv_other_pic);
            mHolder.text = (TextView)convertView.findViewById(R.id.tv_other_text);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder)convertView.getTag();
        }
        // The icon is a string resource shown as text, tinted by resolving the color resource at
        // the same position.
        mHolder.image.setText(mIconList[position]);
        mHolder.image.setTextColor(
                ContextCompat.getColor(mContext, mIconColorList[position])
        );
        mHolder.text.setText(mTextList[position]);
        return convertView;
    }

    public class ViewHolder{
        public TextView image;
        public TextView text;
    }

    public class LoginNavModel{
        private int image;
        private String text;
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public void setImage(int image) {
            this.image = image;
        }
        public int getImage() {
            return image;
        }
    }
}

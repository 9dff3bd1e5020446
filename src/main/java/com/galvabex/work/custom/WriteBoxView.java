/*
 * Builds a chat-style input bar with an emoji toggle, a text field and a send button, and keeps
 * the emoji grid and the soft keyboard from showing at the same time. init inflates the layout and
 * wires the clicks. It also listens to every global layout of the Activity's content root to
 * measure the keyboard, storing the result in isSoftInputShow, which the click and touch handlers
 * read later. An outer RecyclerView passed to setOuterScrollView has its height frozen while the
 * keyboard is swapped for the grid, and is released back to weight 1 afterwards. The Context must
 * be an Activity, since init and getSoftButtonsBarHeight cast it to one.
 */
package com.galvabex.work.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.notice.EmojiAdapter;
import com.galvabex.work.conf.EmojiConf;
import com.galvabex.work.util.EmojiManager;

import java.util.ArrayList;

public class WriteBoxView extends LinearLayout {

    private TextView mEmojiIcon;

    private EditText mContent;

    private TextView mSend;

    private GridView mEmojiView;

    /**
     * Written only by the global layout listener, so it reflects the last layout pass rather than
     * the keyboard's state at the moment a handler reads it.
     */
    private Boolean isSoftInputShow = false;

    /**
     * Null until setOuterScrollView is called. The lock and unlock steps act on it only when it is
     * a RecyclerView, and they then cast its params to LinearLayout.LayoutParams, so it must sit
     * inside a LinearLayout.
     */
    private View mOuterScrollView;

    private OnSendListener mOnSendListener;
    private OnEmojiClickListener mOnEmojiClickListener;
    private OnContentClickListener mOnContentClickListener;

    public WriteBoxView(Context context) {
        super(context);

        init();
    }

    public WriteBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public WriteBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Inflated without a parent, so the root element's own layout attributes are dropped;
        // params are set by hand just below, before addView at the end of init.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.write_box, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        mEmojiIcon = (TextView) view.findViewById(R.id.emoticon);
        mContent = (EditText) view.findViewById(R.id.message_content);
        mSend = (TextView) view.findViewById(R.id.message_send);
        mEmojiView = (GridView) view.findViewById(R.id.gv_emoji);

        // Focus is placed on the text field at creation, so typed keys and showSoftInput go to it.
        mContent.requestFocus();

        initEmojiView();

        //判断软件盘是否弹出
        final View rootView = ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard height is measured again on each layout of the content
                        // root. Above 200 px it counts as shown, and the emoji grid takes the same
                        // height so it fills the space the keyboard had. At 200 or below, for
                        // example 0 with the keyboard closed, only the flag is cleared and the
                        // grid keeps its last height.
                        int softInputHeight = getSoftInputHeight();
                        ViewGroup.LayoutParams layoutParams = mEmojiView.getLayoutParams();
                        if (softInputHeight > 200) {
                            layoutParams.height = softInputHeight;
                            isSoftInputShow = true;
                        } else {
                            isSoftInputShow = false;
                        }
                    }
                });

        mEmojiIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With the grid showing, the tap hides it, brings the keyboard back and releases
                // the list's fixed height after the delay in unlockOuterScrollViewHeight.
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_999));
                    hideEmojiView();
                    showSoftInput();

                    unlockOuterScrollViewHeight();
                } else {
                    mEmojiIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    showEmojiView();

                    // The list height is locked before the keyboard is hidden, so getHeight is
                    // read while the keyboard still takes its space. If the keyboard was not up,
                    // nothing is locked or hidden.
                    if (isSoftInputShow) {
                        lockOuterScrollViewHeight();
                        hideSoftInput();
                    }
                }
            }
        });

        // Tapping the text field always releases the list height, even when the grid was already
        // hidden.
        mContent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mEmojiView.getVisibility() == View.VISIBLE) {
                    mEmojiIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_999));
                    hideEmojiView();
                }

                unlockOuterScrollViewHeight();
            }
        });

        mSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Empty text sends nothing, and the field is only cleared when a listener took the
                // message (a refused one stays for the user to change).
                if (!TextUtils.isEmpty(mContent.getText().toString())
                        && mOnSendListener != null) {
                    // The Editable, spans included, goes through EmojiManager.convertToMsg, and
                    // the listener receives the resulting String.
                    if (mOnSendListener.onSend(EmojiManager.convertToMsg(mContent.getText(), getContext()))) {
                        mContent.setText("");
                    }
                }
            }
        });

        // The inflated layout becomes this view's child only after every listener is set.
        addView(view);
    }

    private void initEmojiView() {
        // Copies every configured emoji name, in order, into the list the grid adapter shows.
        int len = EmojiConf.emojiNames.length;
        ArrayList<String> emojiList = new ArrayList<>();
        for(int i = 0; i < len; i++) {
            emojiList.add(EmojiConf.emojiNames[i]);
        }

        mEmojiView.setAdapter(new EmojiAdapter(getContext(), emojiList));
        mEmojiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取选中表情的文字&转成图片
                ImageView iv_emoji = (ImageView) view.findViewById(R.id.iv_emoji);
                // The clicked cell's ImageView tag holds the emoji's text, and "emoji_" plus that
                // text must name a drawable in this package; for example, tag "abc" looks up
                // drawable emoji_abc.
                String emojiStr = (String) iv_emoji.getTag();
                int resId = getResources().getIdentifier("emoji_" + emojiStr, "drawable", getContext().getPackageName());
                Drawable drawable = getResources().getDrawable(resId);
                // Bounds are set to the drawable's intrinsic size, which ImageSpan needs in order
                // to measure and draw it.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, emojiStr);
                SpannableString spannableString = new SpannableString(emojiStr);
                // The span covers the whole emoji text, so the field keeps the text but draws the
                // image. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge outside
                // the span.
                spannableString.setSpan(span, 0, emojiStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The emoji is appended to the end of the text, wherever the cursor is.
                mContent.append(spannableString);
            }
        });
    }

    public void showEmojiView() {
        mEmojiView.setVisibility(View.VISIBLE);
    }

    public void hideEmojiView() {
        mEmojiView.setVisibility(View.GONE);
    }

    public void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra conditions, attached to mContent.
        inputManager.showSoftInput(mContent, 0);
    }

    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not explicitly open it.
        inputManager.hideSoftInputFromWindow(mContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取软件盘的高度
     */
    private int getSoftInputHeight() {
        // Keyboard height is the screen height minus the bottom of this window's visible frame.
        // For example, heightPixels 1920 and a visible bottom of 1100 give 820; on API 20 and
        // above, a 126 px button bar then brings it to 694. A closed keyboard gives about 0, which
        // the 200 px check treats as hidden.
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        int screenHeight = metric.heightPixels;
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }

        return softInputHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // One DisplayMetrics is filled first with the usable height and then overwritten with the
        // real display height. The difference is the button bar, for example 2040 − 1920 = 120,
        // and the result is 0 when the two are equal. getRealMetrics needs API 17, which the API
        // 20 check in getSoftInputHeight already ensures.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    public void setOuterScrollView(View v) {
        // The listener reads mOuterScrollView when a touch arrives, and the field is assigned
        // right after registration. On finger lift it closes the grid, hides the keyboard if it is
        // up, and restores weight 1 with height 0 so the list again fills the remaining space.
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mEmojiView.getVisibility() == View.VISIBLE) {
                            mEmojiIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_999));
                            hideEmojiView();
                        }

                        if (isSoftInputShow) {
                            hideSoftInput();
                        }

                        // 恢复scrollview大小
                        if (mOuterScrollView != null
                                && mOuterScrollView instanceof RecyclerView) {
                            LinearLayout.LayoutParams params =
                                    (LinearLayout.LayoutParams) mOuterScrollView.getLayoutParams();
                            params.weight = 1;
                            params.height = 0;
                        }

                        break;
                }

                // Returning false leaves the event unconsumed, so the view still scrolls and
                // handles its own taps.
                return false;
            }
        });

        mOuterScrollView = v;
    }

    private void lockOuterScrollViewHeight() {
        // 固定scrollview当前高度
        if (mOuterScrollView != null
                && mOuterScrollView instanceof RecyclerView) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mOuterScrollView.getLayoutParams();
            // Freezes the list at its current pixel height with weight 0, so it does not grow into
            // the room the keyboard frees. The new params apply on the layout pass that showing
            // the grid triggers.
            params.height = mOuterScrollView.getHeight();
            params.weight = 0;
        }
    }

    private void unlockOuterScrollViewHeight() {
        // 恢复scrollview大小
        if (mOuterScrollView != null
                && mOuterScrollView instanceof RecyclerView) {
            // Posted through mContent to run 200 ms later, after the keyboard or grid change has
            // settled. run reads mOuterScrollView when it fires, not when it is posted.
            mContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) mOuterScrollView.getLayoutParams();
                    params.weight = 1;
                    params.height = 0;
                    // The keyboard's layout pass is over by now, so the list asks for one.
                    mOuterScrollView.requestLayout();
                }
            }, 200);
        }
    }

    /**
     * Only this listener is used by the send button; while it is null, a send tap does nothing.
     */
    public void setOnSendListener(OnSendListener listener) {
        mOnSendListener = listener;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mOnEmojiClickListener = listener;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        mOnContentClickListener = listener;
    }

    public void setContentHint(String hint) {
        mContent.setHint(hint);
    }

    /**
     * Replaces the whole text, which drops any emoji spans appended earlier.
     */
    public void setContentText(String text) {
        mContent.setText(text);
    }

    public String getContentText() {
        // toString gives plain text, so emoji come back as the text they were inserted with,
        // without their images.
        return mContent.getText().toString();
    }

    public void setContentSelection(int length) {
        // length is a cursor index and must lie between 0 and the current text length, or EditText
        // throws IndexOutOfBoundsException.
        mContent.setSelection(length);
    }

    public void setSendText(String text) {
        mSend.setText(text);
    }

    //发表
    public interface OnSendListener {
        /** Returns whether the message was taken. */
        boolean onSend(String content);
    }

    //表情
    public interface OnEmojiClickListener {
        void click(boolean show);
    }

    //文本区域
    public interface OnContentClickListener {
        void click();
    }
}

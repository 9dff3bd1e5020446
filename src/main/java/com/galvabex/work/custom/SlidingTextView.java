/*
 * Ticker view that repeatedly slides its first child TextView up into place, holds it, fades it
 * out and then shows the next text from a caller-supplied list. onFinishInflate starts the cycle
 * after 1000 ms; appear and hide then post each other on the same Handler with 500 ms gaps, and
 * onDetachedFromWindow removes both pending runnables. The animations run on the whole layout, and
 * textHeight, refreshed on each layout pass, sets where the slide starts.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingTextView extends LinearLayout {
	
	private int mDuration;
	private TextView text;
	private int count = 0;
	/**
	 * The value 200 holds only until the first layout replaces it with the TextView's real height.
	 */
	private int textHeight = 200;
	private Handler mHandler = new Handler();
	private List<SpannableString> showTexts;

	public SlidingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context
				.obtainStyledAttributes(attrs, R.styleable.SlidingText);
		// 750 ms when slidingDuration is not set.
		mDuration = t.getInteger(R.styleable.SlidingText_slidingDuration, 750);
		t.recycle();
	}
	
	public void setShowText(List<SpannableString> texts) {
		showTexts = texts;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must be a TextView, since any other child fails this cast.
		text = (TextView) getChildAt(0);
		mHandler.postDelayed(appear, 1000);
	}
	
	/**
	 * The cycle stops with the window; the owner posts appear again when the view comes back.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(appear);
		mHandler.removeCallbacks(hide);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		textHeight = text.getHeight();
	}

	public Runnable appear = new Runnable() {

		@Override
		public void run() {
			
			int from = textHeight;
			int to = 0;
			// The distance equals textHeight, so this works out to mDuration: with a 60 px text
			// and 750 ms, 750 * 60 / 60 = 750.
			int moveTime = mDuration * Math.abs(from - to) / textHeight;

			TranslateAnimation anim = new TranslateAnimation(0, 0, from, to);
			anim.setDuration(moveTime);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					text.setVisibility(View.VISIBLE);
					// When no list has been set, a one-item list holding a styled "empty" label is
					// created on the first appearance and kept from then on.
					if(showTexts == null) {
						showTexts = new ArrayList<SpannableString>();
						String emptyText = "empty";
						SpannableString sp = new SpannableString(emptyText);
						sp.setSpan(new TextAppearanceSpan(getContext(), R.style.item_prize), 
								0, emptyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						showTexts.add(sp);
					}
					// An empty list leaves the current text in place; otherwise count wraps before
					// use, so with three texts it runs 0, 1, 2 and then 3 % 3 = 0.
					if (showTexts.size() != 0) {
						count = count % showTexts.size();
						text.setText(showTexts.get(count));
						count++;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.postDelayed(hide, 500);
				}

			});
			startAnimation(anim);
		}
	};

	public Runnable hide = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(mDuration * Math.abs(textHeight) / textHeight);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Posting appear again keeps the cycle running until the view leaves its
					// window.
					mHandler.postDelayed(appear, 500);
					// The text is hidden after the fade so it stays invisible during the 500 ms
					// gap, until the next appear makes it visible again at animation start.
					text.setVisibility(View.INVISIBLE);
				}

			});
			startAnimation(anim);
		};
	};

}

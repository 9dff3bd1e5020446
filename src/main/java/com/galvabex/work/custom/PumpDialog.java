/*
 * Inflates a prize layout into an untitled dialog, shows a message that setText can replace later,
 * and forwards taps on its confirm view to a caller listener.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvabex.work.R;

public class PumpDialog extends Dialog {
	
	private TextView mMessage;
	private TextView mPositiveButton;
	
	public PumpDialog(Context context, String str) {
		super(context);
		setCustomDialog(str);
	}

	private void setCustomDialog(String str) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pump_prize, null);
		mMessage = (TextView) view.findViewById(R.id.message);
		mMessage.setText(str);
		mPositiveButton = (TextView) view.findViewById(R.id.ensure);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

	public void setText(String str) {
		mMessage.setText(str);
	}
	
	/**
	 * Only the listener runs on tap; the dialog does not dismiss itself here, so the listener must
	 * call dismiss if that is wanted.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		mPositiveButton.setOnClickListener(listener);
	}
}

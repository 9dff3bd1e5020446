/*
 * Untitled dialog holding a single save row from the dialog_save layout; the caller supplies the
 * click handling through setOnSaveListener, and the dialog does not close itself when the row is
 * tapped.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galvabex.work.R;

public class SaveDialog extends Dialog {

	private LinearLayout mSave;
	
	public SaveDialog(Context context) {
		super(context);
		setDialog();
	}

	private void setDialog() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save, null);
		mSave = (LinearLayout) view.findViewById(R.id.save);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}
	
	public void setOnSaveListener(View.OnClickListener listener) {
		mSave.setOnClickListener(listener);
	}

}

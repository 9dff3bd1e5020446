/*
 * Shows a caller-supplied layout as an untitled dialog and sends taps on its note, report and
 * delete rows to one shared click listener. The three rows are looked up in that layout at
 * construction, so the view must contain all of them.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galvabex.work.R;

public class ProfileMenuDialog extends Dialog {
	
	private View mView;
    private LinearLayout mNote;
    private LinearLayout mReport;
    private LinearLayout mDelete;

    public ProfileMenuDialog(Context context, View view) {
        super(context);
        mView = view;
        setProfileMenuDialog();
    }

    private void setProfileMenuDialog() {
        mNote = (LinearLayout) mView.findViewById(R.id.layout_edit_note);
        mReport = (LinearLayout) mView.findViewById(R.id.layout_report);
        mDelete = (LinearLayout) mView.findViewById(R.id.layout_delete);
        
        // The title must be removed before content is set, because Android rejects window feature
        // requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(mView);
    }
    
    public void setOnItemListener(View.OnClickListener listener) {
    	mNote.setOnClickListener(listener);
    	mReport.setOnClickListener(listener);
    	mDelete.setOnClickListener(listener);
    }
 
}

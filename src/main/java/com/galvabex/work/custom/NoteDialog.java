/*
 * Shows a title-less dialog built from one inflated layout and lets the caller attach a click
 * listener to a single row in it.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galvabex.work.R;

public class NoteDialog extends Dialog {

    private LinearLayout mPositive;

    public NoteDialog(Context context) {
        super(context);
        setNoteDialog();
    }

    private void setNoteDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_note_edit, null);
        
        mPositive = (LinearLayout) view.findViewById(R.id.layout_note_edit);
        
        // The title must be removed before content is set, because Android refuses window feature
        // requests after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    /**
     * The row is looked up in the constructor, so this can be called any time after construction.
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
    }
}

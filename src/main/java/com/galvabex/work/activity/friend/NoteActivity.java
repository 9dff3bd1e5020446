/*
 * Edits the note a user keeps for one friend. The editor is filled with the nick passed in the
 * intent, and Save checks the text locally and posts note, uid and fuid to ApiConf.NOTE_UPDATE.
 * The reply comes back on MyHandler as message 1 and goes to noteModComplete. On success that
 * method broadcasts NOTE_UPDATE, so FriendActivity reloads its list, and this screen closes.
 */
package com.galvabex.work.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoteActivity extends BaseActivity {

    /**
     * Receives server replies while holding the activity only weakly.
     */
    private MyHandler mHandler = new MyHandler(NoteActivity.this);
    /** The note last sent to the server. */
    private String mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        final EditText etNote = (EditText) findViewById(R.id.et_note_name);
        String nick = getIntent().getStringExtra("nick");
        etNote.setText(nick);
        // Puts the cursor after the prefilled nick.
        etNote.setSelection(nick.length());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.close:
                        etNote.setText("");
                        break;
                    case R.id.saveButton:
                        // A note is sent only if it is not empty and at most 20 characters long;
                        // 21 characters gets the too-long message and nothing is posted.
                        if (etNote.getText().toString().equals("")){
                            Toast.makeText(NoteActivity.this, getString(R.string.note_empty), Toast.LENGTH_SHORT).show();
                        }else if(etNote.getText().length() > 20){
                            Toast.makeText(NoteActivity.this, getString(R.string.note_too_long), Toast.LENGTH_SHORT).show();
                        }else{
                            noteMod(etNote.getText().toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        TextView tvClose = (TextView) findViewById(R.id.close);
        tvClose.setOnClickListener(clickListener);

        Button btSave = (Button) findViewById(R.id.saveButton);
        btSave.setOnClickListener(clickListener);
    }

    //修改好友备注
    private void noteMod(String note){
        // uid comes from the "user" preferences and fuid from the intent that FriendAdapter filled
        // when opening this screen.
        String uid = SharePreferenceUtil.getInstance(NoteActivity.this, "user").getUid();
        String fuid = getIntent().getStringExtra("fuid");
        Map<String, String> map = new HashMap<>();
        map.put("note", note);
        map.put("uid", uid);
        map.put("fuid", fuid);
        // Stored before sending because noteModComplete reads only ret and reason from the reply
        // and needs the note for its broadcast.
        mNote = note;
        // The 1 is the message code MyHandler matches to route the reply to noteModComplete, so
        // the two must stay equal.
        ActivityApiRequest.getInstance(NoteActivity.this).addPostRequestQueue(ApiConf.api(ApiConf.NOTE_UPDATE, ""), 1, mHandler, map);
    }

    /**
     * ret 1 means saved: the note is broadcast and the screen closes. ret 0 with reason "note
     * empty" shows a toast. Any other ret or reason, and any parse failure, leaves the screen open
     * without a message.
     */
    private void noteModComplete(String obj){
        try{
            JSONObject object = new JSONObject(obj);
            int ret = object.getInt("ret");
            if(ret == 1){
                Intent intent = new Intent();
                intent.setAction("NOTE_UPDATE");
                // The note sent out is the one the server saved, not what the field holds now.
                intent.putExtra("note", mNote);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(NoteActivity.this);
                localBroadcastManager.sendBroadcast(intent);
                NoteActivity.this.finish();
            }else if(ret == 0){
                String errReason = object.getString("reason");
                if(errReason.equals("note empty"))
                    Toast.makeText(NoteActivity.this, getString(R.string.note_empty), Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the finished activity be collected while a request is still
         * pending, and a reply arriving after that is dropped.
         */
        private final WeakReference<NoteActivity> mActivity;

        public MyHandler(NoteActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            NoteActivity activity = mActivity.get();
            if(activity != null){
                switch (msg.what){
                    //修改好友备注
                    case 1:
                        activity.noteModComplete((String)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Offers a keyword box and a grid of suggested keywords. Either path URL-encodes the chosen text
 * as "keyword=…", passes it to JobActivity in the "arg" extra and finishes this screen.
 * Suggestions are requested during onCreate. The response returns through MyHandler as message 0,
 * is parsed by initSuggestComplete into mSuggestList and is shown by SuggestAdapter, which reads
 * that same list.
 */
package com.galvabex.work.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobSearchActivity extends BaseActivity{

    private ArrayList<String> mSuggestList = new ArrayList<String>();

    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        initHead();
        initSuggest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initHead() {
        final EditText editText = (EditText) findViewById(R.id.search_keyword);
        Button search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String arg = "";
                    // Only a zero-length entry triggers the toast; text made of spaces passes and
                    // is encoded, e.g. "java dev" becomes "java+dev".
                    if (editText.getText().toString().length() == 0) {
                        Toast.makeText(JobSearchActivity.this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        String keyword = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                        arg = "keyword=" + keyword;
                        Intent intent = new Intent(JobSearchActivity.this, JobActivity.class);
                        intent.putExtra("arg", arg);
                        JobSearchActivity.this.startActivity(intent);
                        JobSearchActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 请求搜索提示
     */
    private void initSuggest() {
        // The suggestion endpoint takes no query string. Id 0 is the case MyHandler dispatches to
        // initSuggestComplete.
        ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.SEARCH_JOB_SUGGEST, ""), 0, mHandler);
    }

    /**
     * 初始化搜索提示
     */
    private void initSuggestComplete(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // Entries are added only when ret is 1; otherwise the grid still gets an adapter over
            // the list as it stands. A parse exception skips the adapter step entirely.
            if (jsonObject.getInt("ret") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("suggestList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Appends to the existing list rather than replacing its contents.
                    mSuggestList.add(jsonArray.getString(i));
                }
            }
            GridView gridView = (GridView) findViewById(R.id.search_suggest);
            gridView.setAdapter(new SuggestAdapter(this, mSuggestList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so its click handlers can start JobActivity from, and finish, the
     * enclosing activity. It keeps the caller's list reference, not a copy.
     */
    class SuggestAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> mDataList;

        public SuggestAdapter(Context context, ArrayList<String> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh TextView on every call; convertView is not reused.
            TextView textView = new TextView(mContext);
            textView.setText(mDataList.get(position));
            //此处的处理是为了将dp转为px后作为setPadding的入口参数传入，否则不同android系统尺寸表现不同
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            float density = dm.density;
            // Converts 10dp to pixels, truncated by the int cast: density 2.0 gives 20px and
            // density 1.5 gives 15px. setTextSize(15) is interpreted as sp.
            textView.setPadding((int)(10 * density), (int)(10 * density), (int)(10 * density), (int)(10 * density));
            textView.setTextSize(15);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The final position captured here ties each cell's listener to its own
                        // suggestion.
                        String keyword = URLEncoder.encode(mDataList.get(position), "UTF-8");
                        String arg = "keyword=" + keyword;
                        Intent intent = new Intent(JobSearchActivity.this, JobActivity.class);
                        intent.putExtra("arg", arg);
                        JobSearchActivity.this.startActivity(intent);
                        JobSearchActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return textView;
        }
    }

    /**
     * The weak reference lets the activity be collected while a suggestion request is pending; a
     * result arriving afterwards is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<JobSearchActivity> mActivity;

        public MyHandler(JobSearchActivity activity) {
            mActivity = new WeakReference<JobSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case 0:
                        mActivity.get().initSuggestComplete((String) msg.obj);
                        break;
                }
            }
        }

    }

}

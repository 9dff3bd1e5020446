/*
 * A filter bar for a job list with four tabs. The district and welfare tabs open a drop-down popup
 * of choices, while the salary and distance tabs toggle a sort order, at most one at a time. Every
 * committed choice calls select, which joins the current filter state into a query string and
 * hands it to the OnSelectListener. The fields hold that state across taps, and drawPopup and
 * wipePopup open and close the single shared PopupWindow. setDistList must supply the district
 * JSON before the district tab can open, and initData resets the bar.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobSelectorView extends LinearLayout {
    /**
     * The view id of the tab whose popup is open, or of the sort tab last turned on. A value of 0
     * means none, which works because resource ids are positive.
     */
    private int mCurrentSelectId = 0;
    /**
     * mDistId is the chosen district id and mTagId the welfare tag id, both 0 for no filter.
     * mTagSelectId is the view id of the welfare row last picked, 0 before any pick, and it is
     * used to highlight that row when the popup reopens.
     */
    private int mDistId = 0, mTagSelectId = 0, mTagId = 0;
    /**
     * The salary and distance sort flags. The click handlers clear one whenever they set the
     * other, so at most one order is sent.
     */
    private boolean mSalarySelect = false, mDistanceSelect = false;
    /**
     * Null whenever no popup is showing; wipePopup dismisses the popup and clears this field.
     */
    private PopupWindow mPopup;
    /**
     * The raw district JSON read by setDistContentView. Data that does not parse makes the
     * district tab show a toast instead of a popup.
     */
    private String mDistList;

    private OnSelectListener mOnSelectListener = null;
    private OnPopupShowListener mOnPopupShowListener = null;
    private OnPopupDismissListener mOnPopupDismissListener = null;

    public JobSelectorView(Context context) {
        super(context);
        init();
    }

    public JobSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JobSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setDistList(String distList) {
        this.mDistList = distList;
    }

    private void init() {
        // The bar's layout is inflated and attached here, and the findViewById calls in the
        // helpers below search this subtree by tab id.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.job_selector, null);
        addView(view);
        final LinearLayout dist = (LinearLayout) view.findViewById(R.id.dist);
        final LinearLayout welfare = (LinearLayout) view.findViewById(R.id.welfare);
        LinearLayout salary = (LinearLayout) view.findViewById(R.id.salary);
        LinearLayout distance = (LinearLayout) view.findViewById(R.id.distance);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab whose popup is already open closes it. Tapping the other popup
                // tab, or any popup tab after a sort tab, draws the popup for the new tab.
                int currentSelectId = v.getId();
                if (mCurrentSelectId == currentSelectId) { // 点击的是已经选中的view，关闭popup
                    wipePopup();
                } else {
                    drawPopup(currentSelectId);
                }

            }
        };

        dist.setOnClickListener(listener);
        welfare.setOnClickListener(listener);
        salary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSalarySelect) {
                    setSelectStatus(v.getId(), 0);
                    wipePopup();
                    mSalarySelect = false;
                    select();
                } else {
                    // Turning on pay order greys the distance tab and clears its flag. wipePopup
                    // then closes any open district or welfare popup before this tab takes over
                    // mCurrentSelectId.
                    setSelectStatus(v.getId(), 1);
                    setSelectStatus(R.id.distance, 0);
                    wipePopup();
                    mSalarySelect = true;
                    mDistanceSelect = false;
                    mCurrentSelectId = v.getId();
                    select();
                }
            }
        });
        distance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentSelectId = v.getId();
                // Mirrors the salary handler; the distance sort also sends the stored position.
                if (mDistanceSelect) {
                    setSelectStatus(currentSelectId, 0);
                    wipePopup();
                    mDistanceSelect = false;
                    select();
                } else {
                    setSelectStatus(currentSelectId, 1);
                    setSelectStatus(R.id.salary, 0);
                    wipePopup();
                    mDistanceSelect = true;
                    mSalarySelect = false;
                    mCurrentSelectId = currentSelectId;
                    select();
                }
            }
        });
    }

    /**
     * Resets all filter state and the tabs' colours and texts to their defaults. It neither closes
     * an open popup nor calls select, so the caller must run the query again itself.
     */
    public void initData() {
        mCurrentSelectId = 0;
        mDistId = 0;
        mTagSelectId = 0;
        mTagId = 0;
        mSalarySelect = false;
        mDistanceSelect = false;
        setSelectText(R.id.dist, getContext().getString(R.string.dist));
        setSelectStatus(R.id.dist, 0);
        setSelectText(R.id.welfare, getContext().getString(R.string.all));
        setSelectStatus(R.id.welfare, 0);
        setSelectStatus(R.id.salary, 0);
        setSelectStatus(R.id.distance, 0);
    }

    public void drawPopup(int currentSelectId) {
        // Recorded before the content is built, so the next tap on this tab is treated as a close.
        mCurrentSelectId = currentSelectId;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layout = (LinearLayout) v;
                String tagName;
                // The "all" row resets the tab to its default text and grey colour, with tag id 0.
                // For any other row, the second child holds the tag name, which is shown on the
                // tab and mapped to its numeric id through the job preferences.
                if (v.getId() == R.id.all) {
                    setSelectText(R.id.welfare, getContext().getString(R.string.all));
                    setSelectStatus(R.id.welfare, 0);
                    mTagId = 0;
                } else {
                    TextView tv = (TextView) layout.getChildAt(1);
                    tagName = tv.getText().toString();
                    setSelectText(R.id.welfare, tagName);
                    setSelectStatus(R.id.welfare, 1);
                    mTagId = SharePreferenceUtil.getInstance(getContext(), "job").getJobTag(tagName);
                }
                // Remembered so that drawPopup can highlight this row the next time the popup
                // opens.
                mTagSelectId = v.getId();
                wipePopup();
                select();
            }
        };

        View contentView = null;
        switch (currentSelectId) {
            case R.id.dist:
                // Null here means no district list could be built, so a toast is shown and nothing
                // opens.
                contentView = setDistContentView(mDistList);
                if (contentView == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_dist), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case R.id.welfare:
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_welfare, null);
                LinearLayout all = (LinearLayout) contentView.findViewById(R.id.all);
                LinearLayout eat = (LinearLayout) contentView.findViewById(R.id.eat);
                LinearLayout stay = (LinearLayout) contentView.findViewById(R.id.stay);
                LinearLayout insurance = (LinearLayout) contentView.findViewById(R.id.insurance);
                // Both 0 (nothing picked yet) and the "all" row highlight the "all" row. The rows
                // are inflated fresh each time, so only the picked row turns green.
                switch (mTagSelectId) {
                    case 0:
                        setTagSelectStatus(all);
                        break;
                    case R.id.all:
                        setTagSelectStatus(all);
                        break;
                    case R.id.eat:
                        setTagSelectStatus(eat);
                        break;
                    case R.id.stay:
                        setTagSelectStatus(stay);
                        break;
                    case R.id.insurance:
                        setTagSelectStatus(insurance);
                        break;
                    default:
                        break;
                }

                all.setOnClickListener(listener);
                eat.setOnClickListener(listener);
                stay.setOnClickListener(listener);
                insurance.setOnClickListener(listener);
                break;
            default:
                break;
        }

        // The first popup is created full width under the bar. An open popup is dismissed and
        // reused with the new content, which switches between district and welfare without calling
        // the dismiss listener. The show listener fires in both cases.
        if (mPopup == null) {
            mPopup = new PopupWindow();
            mPopup.setContentView(contentView);
            mPopup.setHeight(LayoutParams.WRAP_CONTENT);
            mPopup.setWidth(LayoutParams.MATCH_PARENT);
            mPopup.showAsDropDown(JobSelectorView.this);
            if (mOnPopupShowListener != null) {
                mOnPopupShowListener.onPopupShow();
            }
        } else {
            mPopup.dismiss();
            mPopup.setContentView(contentView);
            mPopup.showAsDropDown(JobSelectorView.this);
            if (mOnPopupShowListener != null) {
                mOnPopupShowListener.onPopupShow();
            }
        }
    }

    public void wipePopup() {
        // Acts only while a tab is recorded. Because && binds tighter than ||, the test reads as
        // (district tab and no district) or (welfare tab and no row picked), so a tab is greyed
        // only when nothing was chosen in it.
        if (mCurrentSelectId > 0) {
            if (mCurrentSelectId == R.id.dist && mDistId == 0 || mCurrentSelectId == R.id.welfare && mTagSelectId == 0){
                setSelectStatus(mCurrentSelectId, 0);
            }
            mCurrentSelectId = 0;
            if (mPopup != null) {
                mPopup.dismiss();
                mPopup = null;
                if (mOnPopupDismissListener != null) {
                    mOnPopupDismissListener.onPopupDismiss();
                }
            }
        }
    }

    /**
     * Each tab layout holds its label as child 0 and its icon as child 1. A status of 0 paints
     * both grey, 1 paints both green, and any other value changes nothing.
     */
    private void setSelectStatus(int selectLayoutId, int status) {
        LinearLayout layout = (LinearLayout) findViewById(selectLayoutId);
        TextView tv = (TextView) layout.getChildAt(0);
        TextView tv_icon = (TextView) layout.getChildAt(1);
        if (status == 0) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_333));
            tv_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_333));
        } else if (1 == status) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tv_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        }
    }

    private void setSelectText(int selectLayoutId, String text) {
        LinearLayout layout = (LinearLayout) findViewById(selectLayoutId);
        TextView tv = (TextView) layout.getChildAt(0);
        tv.setText(text);
    }

    /**
     * Popup rows are ordered the other way, with the icon first and the name second, which matches
     * the row listener reading child 1 as the tag name.
     */
    private void setTagSelectStatus(View view) {
        LinearLayout layout = (LinearLayout) view;
        TextView tv_icon = (TextView) layout.getChildAt(0);
        TextView tv = (TextView) layout.getChildAt(1);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        tv_icon.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
    }

    /**
     * Builds the query from whichever filters are set. For example, city id 5, district 12 and the
     * pay sort give cityid=5&distid=12&order=pay_desc. Zero ids and cleared flags are left out,
     * while the city id is always sent.
     */
    private void select() {
        String cityid = SharePreferenceUtil.getInstance(getContext(), "job").getCityid();
        String args = "cityid=" + cityid;
        if (mDistId > 0) {
            args += "&distid=" + mDistId;
        }
        if (mTagId > 0) {
            args += "&jobtagid=" + mTagId;
        }
        if (mSalarySelect) {
            args += "&order=pay_desc";
        }
        if (mDistanceSelect) {
            String position = SharePreferenceUtil.getInstance(getContext(), "job").getPosition();
            args += "&pos=" + position;
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelect(args);
        }
    }

    /**
     * Lays the districts out in a four-column grid inside popup_dist, with a leading "none" cell.
     * It returns null when there is nothing to show.
     */
    private View setDistContentView(String jsonData) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup_dist, null);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float scale = dm.density;
        int width = screenWidth / 4;
        view.removeAllViews();
        try {
            JSONObject object = new JSONObject(jsonData);
            int ret = object.getInt("ret");
            JSONArray distList = object.getJSONArray("distList");
            // ret 0, an empty list or a reply that fails to parse yields null. A ret other than 0
            // or 1 returns the empty layout instead.
            if (ret == 0 || distList.length() == 0) {
                view = null;
            } else if (ret == 1) {
                // A list of n districts yields n + 1 cells: cell 0 is "none" and cell i shows
                // district i - 1.
                for (int i = 0; i <= distList.length(); i++) {
                    TextView textView = new TextView(getContext());
                    // Each cell's position comes from its index. For example, on a screen 1080 px
                    // wide at density 3, each cell is 270 by 90 px, and cell 5 sits in row 1,
                    // column 1, at left 270 and top 90.
                    int line = i / 4;
                    int column = i % 4;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int) (30 * scale));
                    lp.leftMargin = column * width;
                    lp.topMargin = (int) (line * 30 * scale);

                    textView.setLayoutParams(lp);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(15);

                    if (i == 0) {
                        // The current choice is drawn green and the rest grey, so the popup shows
                        // what is selected.
                        if (mDistId == 0) {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_999));
                        }
                        textView.setText(getContext().getString(R.string.none));
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Choosing "none" resets the tab to its default text and grey
                                // colour, closes the popup and runs the query again without a
                                // district.
                                setSelectText(R.id.dist, getContext().getString(R.string.dist));
                                setSelectStatus(R.id.dist, 0);
                                wipePopup();
                                mDistId = 0;
                                select();
                            }
                        });
                    } else {
                        JSONObject dist = distList.getJSONObject(i - 1);
                        final String districtid = dist.getString("districtid");
                        final String distName = dist.getString("name");
                        // districtid arrives as a string and is compared as an int. A non-numeric
                        // id throws inside the loop, and the catch then returns null for the whole
                        // popup.
                        if (mDistId == Integer.parseInt(districtid)) {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_999));
                        }
                        textView.setText(distName);
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSelectText(R.id.dist, distName);
                                setSelectStatus(R.id.dist, 1);
                                // Set before wipePopup, which greys the tab while no district
                                // is chosen.
                                mDistId = Integer.parseInt(districtid);
                                wipePopup();
                                select();
                            }
                        });
                    }
                    view.addView(textView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * Notified each time drawPopup shows a popup, including when it redraws the popup for the
     * other tab.
     */
    public void setOnPopupShowListener(OnPopupShowListener listener) {
        mOnPopupShowListener = listener;
    }

    /**
     * Notified only when wipePopup dismisses a popup, not when drawPopup swaps the content.
     */
    public void setOnPopupDismissListener(OnPopupDismissListener listener) {
        mOnPopupDismissListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String args);
    }

    public interface OnPopupShowListener {
        void onPopupShow();
    }

    public interface OnPopupDismissListener {
        void onPopupDismiss();
    }
}

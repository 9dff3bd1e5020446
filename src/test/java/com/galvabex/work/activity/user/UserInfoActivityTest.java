/*
 * Checks the profile screen UserInfoActivity row by row against the stub server. Before each test,
 * openProfile signs in, sets degree 4 on the server record, and opens the screen. It waits until
 * the mobile number from the server is shown, so every test starts with the profile loaded. Rows
 * that open another screen are followed with open, which builds the started activity from its
 * intent. saved then waits for the user record to hold the new value, and text reads what the
 * profile shows.
 */
package com.galvabex.work.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends AppTestSupport {

    /**
     * The server's record for the signed-in user; values saved by the screens are read back from
     * it.
     */
    private JsonObject user;
    private UserInfoActivity a;

    @Before
    public void openProfile() throws Exception {
        user = server.user(signedIn());
        // Degree is set before the screen opens so the education row has a value to show; 4
        // appears as the label checked in viewMyProfile.
        user.addProperty("degree", "4");
        a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(waitFor(() -> text(R.id.tv_mobile).equals(user.get("mobile").getAsString()), 10000));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean saved(String field, String value) throws InterruptedException {
        // A missing field reads as null, which never equals the expected value, so the wait goes
        // on until the field is written.
        return waitFor(() -> value.equals(user.get(field) == null ? null : user.get(field).getAsString()), 10000);
    }

    /** Taps the row, then builds the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        a.findViewById(row).performClick();
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and the activity is built from it here.
        return Robolectric.buildActivity(screen, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void viewMyProfile() {
        // The username row shows the uid here.
        assertEquals(user.get("uid").getAsString(), text(R.id.tv_username));
        assertEquals("大专", text(R.id.tv_education));
        // A hometown that was never set shows the select prompt.
        assertEquals(a.getString(R.string.hometown_select), text(R.id.tv_hometown));
    }

    @Test
    public void changeAvatar() throws Exception {
        a.findViewById(R.id.layout_icon).performClick();
        // Item 0 of the avatar dialog starts a picker. Its result is fed back by hand, and the
        // crop request that follows must ask for 150-pixel output.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(150, crop.getIntExtra("outputX", 0));
        // The crop result carries a 150 by 150 bitmap in its data extra, matching the requested
        // outputX.
        Bitmap icon = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", icon));
        assertTrue(waitFor(() -> a.getString(R.string.icon_edit_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the upload the icon field is no longer 0 and iconurl holds an http URL.
        assertNotEquals("0", user.get("icon").getAsString());
        assertTrue(user.get("iconurl").getAsString().startsWith("http"));
    }

    @Test
    public void changeNickname() throws Exception {
        NickActivity n = open(R.id.layout_nick, NickActivity.class);
        ((EditText) n.findViewById(R.id.et_nick)).setText("小李");
        n.findViewById(R.id.saveButton).performClick();
        assertTrue(saved("nick", "小李"));
        assertTrue(waitFor(() -> text(R.id.tv_username).equals("小李"), 10000));
    }

    @Test
    public void setBirthdayPaysOnce() throws Exception {
        // Sets the birthday twice; both saves must reach the server, but only one reward may be
        // paid.
        for (String day : new String[]{"1995-03-20", "1996-03-20"}) {
            a.findViewById(R.id.layout_date).performClick();
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // updateDate takes a zero-based month, so 2 is March. The year is the first four
            // characters of the day, 1995 and then 1996, which keeps the day strings consistent
            // with the fixed month and day.
            d.updateDate(Integer.parseInt(day.substring(0, 4)), 2, 20);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(saved("birthday", day));
        }
        // Across both saves only one toast, the 100-gold one, is shown, and the balance ends at
        // 900, so the second change earns nothing.
        assertEquals(a.getString(R.string.obtain_100_gold), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(900, user.get("nowgold").getAsInt());
        assertEquals("1996-03-20", text(R.id.tv_birthday));
    }

    @Test
    public void setJobSeekingState() throws Exception {
        a.findViewById(R.id.layout_job_sate).performClick();
        // Item 1 of the job-state dialog saves jobstate 2 and shows jobstate_item2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(saved("jobstate", "2"));
        assertTrue(waitFor(() -> text(R.id.tv_job_state).equals(a.getString(R.string.jobstate_item2)), 10000));
    }

    @Test
    public void setEducation() throws Exception {
        a.findViewById(R.id.layout_education).performClick();
        // Item 5 saves degree 5 and shows the college label; here the item index and the stored
        // value are equal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertTrue(saved("degree", "5"));
        assertTrue(waitFor(() -> text(R.id.tv_education).equals(a.getString(R.string.college)), 10000));
    }

    /**
     * Clicks every row whose text equals name, after waiting for the list to fill. Each row must
     * be a TextView. If no row matches, nothing is clicked and the caller's later waits fail.
     */
    private void tapRow(Activity screen, int list, String name) throws InterruptedException {
        RecyclerView rv = (RecyclerView) screen.findViewById(list);
        assertTrue(waitFor(() -> rv.getChildCount() > 0, 10000));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(name)) rv.getChildAt(i).performClick();
        }
    }

    @Test
    public void setCurrentPlace() throws Exception {
        ProvinceActivity p = open(R.id.layout_persent_land, ProvinceActivity.class);
        tapRow(p, R.id.province_list, "江苏");
        // The province tap starts CityActivity, which is built here from the province screen's
        // started intent.
        CityActivity c = Robolectric.buildActivity(CityActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        tapRow(c, R.id.city_list, "苏州");
        // The city choice saves both a code and a coded string. The profile then shows province
        // and city joined by a space, and the province screen finishes too.
        assertTrue(saved("currentplace", "3205"));
        assertTrue(saved("currentplacestr", "江苏_32_0_苏州_0"));
        assertTrue(waitFor(() -> text(R.id.tv_present_land).equals("江苏 苏州") && p.isFinishing(), 10000));
    }

    @Test
    public void editSelfIntroduction() throws Exception {
        IntroActivity i = open(R.id.layout_intro, IntroActivity.class);
        ((EditText) i.findViewById(R.id.et_intro)).setText("踏实肯干");
        i.findViewById(R.id.saveButton).performClick();
        assertTrue(saved("intro", "踏实肯干"));
        // After saving, the intro screen must finish.
        assertTrue(waitFor(i::isFinishing, 10000));
    }

    @Test
    public void editRealName() throws Exception {
        NameActivity n = open(R.id.layout_name1, NameActivity.class);
        // Saving with the field still empty is refused with name_empty before any text is typed.
        n.findViewById(R.id.saveButton).performClick();
        assertEquals(n.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) n.findViewById(R.id.et_name)).setText("李雷");
        n.findViewById(R.id.saveButton).performClick();
        assertTrue(saved("name", "李雷"));
        assertTrue(waitFor(() -> text(R.id.tv_name).equals("李雷"), 10000));
    }
}

/*
 * Smoke-tests each activity listed in the app's manifest. Each one is built with the extras its
 * callers pass, given a fixed 300 ms for replies, checked to show some content, then torn down.
 * One pass runs logged out and covers only public screens plus three allowed exceptions; a second
 * pass runs after signing in and covers every activity. Failures from both passes collect in one
 * list, so a single run reports every broken screen at once rather than stopping at the first.
 */
package com.galvabex.work.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.activity.coffer.PrizeRankActivity;
import com.galvabex.work.activity.coffer.PrizeReceiveActivity;
import com.galvabex.work.activity.coffer.SignRankActivity;
import com.galvabex.work.activity.forum.ChannelDetailActivity;
import com.galvabex.work.activity.forum.LikeListActivity;
import com.galvabex.work.activity.forum.PostDetailActivity;
import com.galvabex.work.activity.forum.PostPhotoActivity;
import com.galvabex.work.activity.forum.PostPublishActivity;
import com.galvabex.work.activity.friend.NoteActivity;
import com.galvabex.work.activity.friend.PostActivity;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.invite.SecondInviteeActivity;
import com.galvabex.work.activity.job.CompanyMapActivity;
import com.galvabex.work.activity.job.JobDetailActivity;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.activity.user.CityActivity;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.activity.user.IconNickActivity;
import com.galvabex.work.activity.user.ProvinceActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.LgmodeConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Every activity of the manifest opens with its callers' extras, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    @Test
    public void everyScreenOpensLoggedOutThenLoggedIn() throws Exception {
        // Any media source reports a 200 ms duration with no preparation delay, so screens that
        // play sound can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // A post published as uid 9001, the uid the extras below hand to profile, note, dialogue
        // and invitee screens, gives the forum screens content before any of them open.
        postAs("9001", ApiConf.FORUM_PUBLISH, "content=hello&channelid=1");
        List<String> failed = new ArrayList<>();
        openAll(false, failed);
        signedIn();
        openAll(true, failed);
        // Comparing the joined list against an empty string makes a failing assertion print every
        // failing screen, one per line.
        assertEquals("", String.join("\n", failed));
    }

    /**
     * The suppression covers the cast of each manifest class name to Class<Activity>.
     */
    @SuppressWarnings("unchecked")
    private void openAll(boolean loggedIn, List<String> failed) throws Exception {
        // The extras each screen's callers put in, keyed by class; an activity missing from this
        // map is opened with an empty intent.
        Map<Class<?>, Intent> x = new HashMap<>();
        x.put(GenderActivity.class, new Intent().putExtra("option", "main"));
        x.put(IconNickActivity.class, new Intent().putExtra("option", "main"));
        x.put(ProvinceActivity.class, new Intent().putExtra("typeMod", 1));
        x.put(CityActivity.class, new Intent().putExtra("quname", "江苏").putExtra("type", "1").putExtra("typeMod", 1));
        x.put(ProfileActivity.class, new Intent().putExtra("uid", "9001"));
        x.put(PostActivity.class, new Intent().putExtra("uid", "9001").putExtra("nick", "打工宝客服"));
        x.put(NoteActivity.class, new Intent().putExtra("fuid", "9001").putExtra("nick", "打工宝客服"));
        x.put(DialogueActivity.class, new Intent().putExtra("uid", "9001").putExtra("agent", "打工宝客服"));
        x.put(SecondInviteeActivity.class, new Intent().putExtra("uid", "9001").putExtra("nick", "打工宝客服"));
        x.put(CompanyMapActivity.class, new Intent().putExtra("companyid", "1"));
        x.put(JobDetailActivity.class, new Intent().putExtra("jobid", "1").putExtra("companyname", "富达电子").putExtra("companyid", "1"));
        x.put(PrizeReceiveActivity.class, new Intent().putExtra("prizeid", "1").putExtra("prizeIntro", "50元话费")
                .putExtra("ctimestr", "2024-05-01").putExtra("status", "0"));
        x.put(ChannelDetailActivity.class, new Intent().putExtra("channelid", "1").putExtra("name", "打工日常"));
        x.put(PostPublishActivity.class, new Intent().putExtra("channelid", "1").putExtra("name", "打工日常"));
        x.put(PostDetailActivity.class, new Intent().putExtra("postid", "1").putExtra("isCommentClick", false));
        x.put(LikeListActivity.class, new Intent().putExtra("postid", "1"));
        x.put(PostPhotoActivity.class, new Intent().putExtra("position", 0).putStringArrayListExtra("imgList",
                new ArrayList<>(Arrays.asList(ApiConf.STATIC_DOMAIN() + "/imgm/app_logo.png"))));
        Context app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array from the manifest, so a newly declared screen
        // is covered without editing this test.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<Activity> c = (Class<Activity>) Class.forName(info.name);
            // Logged out, the login gate lets a user reach only the public screens, the launcher and CofferFragment's charts.
            if (!loggedIn && !LgmodeConf.isPubActivity(info.name)
                    && !Arrays.asList(MainActivity.class, PrizeRankActivity.class, SignRankActivity.class).contains(c)) {
                continue;
            }
            // Copying the template leaves the map entry unchanged, and setClassName points the
            // copy at the manifest entry.
            Intent i = new Intent(x.containsKey(c) ? x.get(c) : new Intent()).setClassName(app, info.name);
            try {
                // setup drives the activity through create, start and resume and makes it visible,
                // so a crash anywhere in that sequence is caught below.
                ActivityController<Activity> a = Robolectric.buildActivity(c, i).setup();
                // Because the condition is always false, this idles the main looper for a fixed
                // 300 ms, giving server replies time to reach the screen.
                waitFor(() -> false, 300);
                ViewGroup content = a.get().findViewById(android.R.id.content);
                // A screen fails if its content frame is hidden or has no children after the wait.
                if (!content.isShown() || content.getChildCount() == 0) failed.add(info.name + ": nothing shown");
                // Each screen is torn down before the next one opens, so its lifecycle does not
                // overlap the next.
                a.pause().stop().destroy();
            } catch (Throwable e) {
                // Catching Throwable records errors as well as exceptions and moves on to the next
                // screen instead of ending the run.
                failed.add(info.name + ": " + e);
            }
        }
    }
}

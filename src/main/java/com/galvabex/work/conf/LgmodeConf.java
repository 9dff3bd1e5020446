/*
 * Lists the fully qualified class names of activities that may open without login. isPubActivity
 * tests a name against that list by exact match.
 */
package com.galvabex.work.conf;

import java.util.Arrays;
import java.util.List;

/**
 * The screens a user may open without logging in; any other screen goes to the login screen.
 */
public class LgmodeConf {

    /**
     * Every entry is this prefix plus "subpackage.ClassName", so a class that moves or is renamed
     * drops out of the list unless its entry is updated.
     */
    private static final String A = "com.galvabex.work.activity.";

    private static final List<String> PUB = Arrays.asList(A + "IndexActivity",
            A + "login.LoginActivity", A + "login.RegActivity", A + "login.PassResetActivity",
            A + "job.JobCityActivity", A + "job.JobSearchActivity", A + "job.JobTodayActivity",
            A + "job.JobNearbyActivity", A + "job.JobActivity", A + "job.JobDetailActivity",
            A + "job.CompanyMapActivity", A + "forum.PostDetailActivity",
            A + "forum.PostPhotoActivity", A + "forum.ChannelListActivity",
            A + "forum.ChannelDetailActivity", A + "forum.LikeListActivity",
            A + "coffer.CofferIntroActivity", A + "coffer.PrizeIntroActivity",
            A + "setting.AboutUsActivity");

    /**
     * The match is exact and case-sensitive against a fixed list. A null name returns false.
     */
    public static boolean isPubActivity(String className) {
        return PUB.contains(className);
    }
}

/*
 * Signs up through SyncTest, then opens a new home screen to check the house ad against the
 * server's counters. The impression arrives asynchronously, so the test waits for the
 * impressions:house:premium count to reach 1. After UploadFileTest.goPremium, another new home
 * screen must hide the ad.
 */
package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.sync.SyncTest;

import com.renlavel.activities.HomeworkActivity;
import com.renlavel.files.UploadFileTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/** The house ad: on an unpaid account's home screen, counted by the server and opening its link; none for a paid account. */
@RunWith(PlannerTestRunner.class)
public class AdsTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void unpaidAccountSeesTheHouseAdAndAPaidOneNone() throws Exception {
        HomeworkActivity home = SyncTest.signUp("ads@school.example", "secret1");
        // A fresh home screen draws its ad from the now logged-in, still unpaid account.
        HomeworkActivity unpaid = SyncTest.open(HomeworkActivity.class, null);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.adImage).getVisibility());
        Screens.waitFor(() -> server.api.adCounts.getOrDefault("impressions:house:premium", 0) == 1);
        unpaid.findViewById(R.id.adImage).performClick();
        assertEquals("https://planner.example/upgrade-to-premium-account", shadowOf(unpaid).getNextStartedActivity().getDataString());

        UploadFileTest.goPremium(server, home, "ads@school.example");
        // Only a newly opened screen reflects the paid state.
        assertEquals(View.GONE, SyncTest.open(HomeworkActivity.class, null).findViewById(R.id.adImage).getVisibility());
    }
}

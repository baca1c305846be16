/*
 * Drives the about screen with Robolectric. It builds the activity and reads the version label. It
 * then clicks each of the three buttons and inspects the intent that the shadow activity recorded
 * as started next.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The about screen's version line and the outside pages its buttons open. */
@RunWith(PlannerTestRunner.class)
public class AboutTest {
    @Test
    public void aboutButtonsOpenMailStoreAndTerms() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 4.3.32", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.contactUsButton).performClick();
        // The started intent carries the mail intent inside its EXTRA_INTENT extra, so the action
        // and first recipient are read from that inner intent.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@planner.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.review).performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each click's
        // intent is read back in the order the buttons were pressed.
        assertEquals("market://details?id=com.renlavel", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.terms).performClick();
        assertEquals("https://planner.example/terms", shadowOf(about).getNextStartedActivity().getDataString());
    }
}

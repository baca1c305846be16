package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlavel.activities.HomeworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens the home screen for a new user with empty storage. */
@RunWith(PlannerTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHomeScreen() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeworkActivity> home = Robolectric.buildActivity(HomeworkActivity.class, next).setup();
        assertNotNull(home.get().findViewById(R.id.toolbar));
    }
}

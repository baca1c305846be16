/*
 * Two launcher tests. The first builds App, which must finish itself and start the home screen; it
 * then opens that screen, lets background work finish, requires a pager with at least one page,
 * and writes the visible texts to standard output and a PNG of the window under
 * target/screenshots. The second passes a "place" extra and checks that the launcher starts
 * HomeworkUpcomingActivity. NATIVE graphics mode makes root.draw render real pixels into the
 * Bitmap.
 */
package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import server.TestServer;

/**
 * The start, as the README's start command runs it: the replacement server, then the app from its
 * launcher to the home screen, as a new user with empty storage. It prints what the home screen
 * shows and saves a screenshot of it.
 */
@RunWith(PlannerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        App launcher = Robolectric.buildActivity(App.class).setup().get();
        // The launcher ends itself during setup, after starting the next screen.
        assertTrue(launcher.isFinishing());
        HomeworkActivity home = Screens.openNext(launcher);
        Screens.settle();
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() > 0);

        View root = home.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Starts at the decor view, not the content view, so texts outside the content area are
        // listed too.
        collectTexts(root, texts);
        System.out.println("Home screen: " + home.getTitle());
        System.out.println("Shows: " + texts);
        File shot = new File("target/screenshots/home.png");
        // Creates target/screenshots if it is missing, so the FileOutputStream can open the file.
        shot.getParentFile().mkdirs();
        // Uses the window's laid-out size; a width or height of zero would make createBitmap throw
        // an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    @Test
    public void widgetPlaceOpensItsScreen() throws Exception {
        Intent intent = new Intent().putExtra("place", "upcominghwks");
        App launcher = Robolectric.buildActivity(App.class, intent).setup().get();
        // With "place" set to "upcominghwks", the launcher's next screen is the upcoming homework
        // list, not the home screen.
        assertEquals(HomeworkUpcomingActivity.class.getName(), Screens.nextStarted(launcher).getComponent().getClassName());
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

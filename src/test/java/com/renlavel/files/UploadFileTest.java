/*
 * Robolectric tests of class and homework files. A premium account adds a class, opens its
 * Resources page, picks a file through the upload screen's chooser, sends it to the TestServer,
 * then reopens and downloads it. The static helpers hold these steps and must run in order: an
 * account and a class first, then the upload screen, then choose before send, because the upload
 * menu item appears only once a file is picked. Other tests cover the Downloading dialog, the
 * sign-up and premium gates on adding files, the size limit in the large-screen dialog, and files
 * added to new homework.
 */
package com.renlavel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.classes.ui.ClassResourcesFragment;
import app.planner.HomeworkStore;
import app.sync.SyncTest;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.AccountActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.SettingsTest;
import com.renlavel.activities.SignupActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkFragment;
import com.rey.material.widget.EditText;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.TestServer;

/** Files: attached to a class through the upload screen, kept by the server, and opened again. */
@RunWith(PlannerTestRunner.class)
public class UploadFileTest {
    /**
     * Runs the test server for each test; uploads, syncs and the premium flag all go through it.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** A new account made premium, back on the home screen after a sync. */
    static HomeworkActivity premiumUser(TestServer server, String email) throws Exception {
        // Signs up through the app and then marks the account paid, so the returned home screen
        // has already synced the paid state.
        HomeworkActivity home = SyncTest.signUp(email, "secret1");
        goPremium(server, home, email);
        return home;
    }

    /** The account is paid for on the server, and the home screen's sync brings that in. */
    public static void goPremium(TestServer server, HomeworkActivity home, String email) throws Exception {
        // Marks the email paid on the server. The home screen's sync button then pulls this in,
        // and the wait ends once AdsActivity reports no ads for home.
        server.setPaid(email, "20991231");
        home.findViewById(R.id.nav_sync).performClick();
        Screens.waitFor(() -> !AdsActivity.hasAdsFor(home));
    }

    /** Adds a class the way the add-classes screen stores one, and returns its id. */
    public static String saveClass(HomeworkActivity home, String title) throws Exception {
        JSONObject added = new JSONObject().put("t", title);
        // The save fills in the class id under "i" on added; ensureLoaded lets the screens opened
        // next see the class.
        HomeworkStore.saveClassWithSync(home, added);
        HomeworkStore.ensureLoaded(home);
        return added.getString("i");
    }

    /** Opens the class's details on its Resources page. */
    public static ClassDetailsActivity openResources(HomeworkActivity home, String classId) throws Exception {
        ActivityNavigator.openClassDetails(home, classId);
        ClassDetailsActivity details = Screens.openNext(home);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(3);
        Screens.settle();
        return details;
    }

    /** The file list on the class details' Resources page. */
    public static StickyListHeadersListView resourceList(ClassDetailsActivity details) {
        // Looks the page up by fragment type among those the manager holds, and fails the test if
        // no Resources page was created.
        for (Fragment page : details.getSupportFragmentManager().getFragments()) {
            if (page instanceof ClassResourcesFragment) return page.getView().findViewById(R.id.resource_list);
        }
        throw new AssertionError("no resources page");
    }

    /** Allows storage access and picks this file in the chooser the upload screen opens. */
    public static void choose(UploadFileActivity upload, File file) {
        // Granting write access lets the select button open the chooser, and the mime mappings let
        // the picked txt or pdf file resolve to a content type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        upload.findViewById(R.id.buttonSelectFile).performClick();
        // The chooser is never shown; its request is answered directly with RESULT_OK and a file
        // Uri, as if the file had been picked.
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Presses the upload button the screen's menu shows once a file is picked, and waits for the upload. */
    public static void send(UploadFileActivity upload) throws Exception {
        Screens.settle();
        // The upload item uses an action view, so that view is clicked rather than the menu item;
        // the screen finishes once the upload is done.
        MenuItemCompat.getActionView(shadowOf(upload).getOptionsMenu().findItem(R.id.menuitem_add_class)).performClick();
        Screens.waitFor(upload::isFinishing);
    }

    public static File write(String name, String text) throws Exception {
        // Written to the app's cache directory, overwriting any earlier file of the same name, and
        // returned for choose().
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void fileIsAttachedToAClassAndOpens() throws Exception {
        HomeworkActivity home = premiumUser(server, "files@planner.example");
        String biology = saveClass(home, "Biology");
        ClassDetailsActivity details = openResources(home, biology);
        details.addFile();
        UploadFileActivity upload = Screens.openNext(details);
        choose(upload, write("cells.pdf", "%PDF-1.4 Cells and tissues"));
        ((EditText) upload.findViewById(R.id.editFileName)).setText("Lab notes");
        send(upload);
        JSONObject file = HomeworkStore.getClassById(home, biology).getJSONArray("fi").getJSONObject(0);
        assertEquals("Lab notes", file.getString("t"));
        // 26 is the byte length of "%PDF-1.4 Cells and tissues", kept under "s" in the stored file
        // record.
        assertEquals(26, file.getInt("s"));

        // Reopening the Resources page lists the uploaded file as its first row.
        details = openResources(home, biology);
        resourceList(details).getWrappedList().performItemClick(null, 0, 0);
        ViewFileActivity view = Screens.openNext(details);
        // Drops earlier starts so the next intent found is the one that opens the file.
        shadowOf(view).clearNextStartedActivities();
        // A shorter copy that a broken download left behind is fetched again.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), Uri.parse(file.getString("u")).getLastPathSegment()).toPath(), "%PDF-1.4");
        // The 8-byte "%PDF-1.4" was written under the last segment of the file's url and is
        // shorter than the 26-byte upload, so the download must replace it with the full text.
        view.findViewById(R.id.download_file_button).performClick();
        Screens.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertEquals("%PDF-1.4 Cells and tissues", Files.readString(new File(open.getData().getPath()).toPath()));
    }

    /** The file viewer's download button shows the Downloading progress while the file comes down. */
    @Test
    public void downloadButtonShowsTheDownloadingDialog() throws Exception {
        HomeworkActivity home = SettingsTest.openHome();
        // No upload here: a class record is saved with a file entry whose url points at the test
        // server, and only the progress dialog is checked, not the finished download.
        JSONObject pdf = new JSONObject().put("i", "f1").put("t", "Lab notes").put("s", 26)
                .put("c", "application/pdf").put("u", server.api.baseUrl() + "files/f1/cells.pdf");
        JSONObject biology = new JSONObject().put("t", "Biology").put("fi", new JSONArray().put(pdf));
        HomeworkStore.saveClassWithSync(home, biology);
        HomeworkStore.ensureLoaded(home);
        ClassDetailsActivity details = openResources(home, biology.getString("i"));
        resourceList(details).getWrappedList().performItemClick(null, 0, 0);
        ViewFileActivity view = Screens.openNext(details);
        view.findViewById(R.id.download_file_button).performClick();
        // Runs queued main-thread work so the progress dialog is shown before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Downloading", message.getText().toString());
    }

    /** Presses the positive action of the material dialog the screen shows, and returns what it starts. */
    static Intent pressPositive(FragmentActivity screen) throws Exception {
        Screens.settle();
        // The material dialog is found as a fragment tagged "dialog"; its positive button is
        // clicked and the intent it starts is returned.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        Screens.settle();
        return Screens.nextStarted(screen);
    }

    @Test
    public void attachingNeedsAnAccountAndThenPremium() throws Exception {
        HomeworkActivity home = SettingsTest.openHome();
        ClassDetailsActivity details = openResources(home, saveClass(home, "Art"));
        details.addFile();
        // Without an account, the positive action of addFile's dialog leads to SignupActivity.
        assertEquals(SignupActivity.class.getName(), pressPositive(details).getComponent().getClassName());

        home = SyncTest.signUp("gate@planner.example", "secret1");
        details = openResources(home, saveClass(home, "Music"));
        details.addFile();
        // Signed in but not premium, the positive action leads to AccountActivity with
        // fromfilesgopremium set to true.
        Intent upgrade = pressPositive(details);
        assertEquals(AccountActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("fromfilesgopremium", false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void uploadDialogRefusesAFileOverTheLimit() throws Exception {
        HomeworkActivity home = premiumUser(server, "big@planner.example");
        ClassDetailsActivity details = openResources(home, saveClass(home, "History"));
        details.addFile();
        UploadFileActivity upload = Screens.openNext(details);
        // With the xlarge-land qualifier, addFile opens the dialog form of the upload screen.
        assertTrue(upload instanceof UploadFileDialogActivity);
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.txt");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // setLength gives a 6000001-byte file, one byte over 6,000,000, without writing its
            // contents; choosing it must show the size message and leave the upload item out of
            // the menu.
            out.setLength(6000001);
        }
        choose(upload, big);
        Screens.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Only files less than 6MB are allowed to be uploaded.", message.getText().toString());
        assertNull(shadowOf(upload).getOptionsMenu().findItem(R.id.menuitem_add_class));
    }

    @Test
    public void fileAttachedToNewHomeworkIsListedAndCanBeRemovedFromItsViewer() throws Exception {
        HomeworkActivity home = premiumUser(server, "homework@planner.example");
        ActivityNavigator.openAddHomework(home);
        // The add-homework intent started from home is built into a controller, so the form can
        // later be paused and brought back.
        ActivityController<AddHomeworkActivity> form = Robolectric.buildActivity(AddHomeworkActivity.class, Screens.nextStarted(home)).setup();
        form.get().findViewById(R.id.addFileButton).performClick();
        UploadFileActivity upload = Screens.openNext(form.get());
        // The "type" extra tells the upload screen that the file belongs to homework.
        assertEquals("homework", upload.getIntent().getStringExtra("type"));
        choose(upload, write("worksheet.txt", "Balance the equations"));
        send(upload);
        // Cycling the form back to resumed after the upload screen finishes lets it show the file
        // that the upload added.
        form.pause().stop().restart().start().resume();

        ViewGroup files = form.get().findViewById(R.id.filesLayout);
        assertEquals("worksheet.txt", ((TextView) files.getChildAt(0).findViewWithTag("resource_name")).getText().toString());
        files.getChildAt(0).performClick();
        ViewFileActivity view = Screens.openNext(form.get());
        // The viewer's WebView must load the url stored for the first file in
        // AddHomeworkFragment.filesList.
        assertEquals(AddHomeworkFragment.filesList.getJSONObject(0).getString("u"), shadowOf((WebView) view.findViewById(R.id.web_wiew)).getLastLoadedUrl());
        // The delete item's action view must close the viewer and remove the file from filesList,
        // leaving it empty.
        MenuItemCompat.getActionView(shadowOf(view).getOptionsMenu().findItem(R.id.delete_file_menu_item)).performClick();
        assertTrue(view.isFinishing());
        assertEquals(0, AddHomeworkFragment.filesList.length());
    }
}

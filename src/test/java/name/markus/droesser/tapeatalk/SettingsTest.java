package name.markus.droesser.tapeatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.recording.DatabaseSync;
import app.recording.RecordingStatus;
import app.recording.RecordingStatusDao;

/**
 * Drives the Settings screen the way a user would: by tapping its rows and the dialogs they open,
 * then reading back preferences, toasts and started intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    SharedPreferences prefs;
    Settings settings;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // The asserts read the screen's choices back from this file, so it has to be the file
        // Settings writes to.
        prefs = app.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        // setup() runs create, start and resume, so the preference list exists before any test
        // taps a row.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /** Idles the main looper until done holds (background work posts its results there). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds of sleeping. Each round idles the main
        // looper so that results posted from other threads get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never came true within those rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Room refuses the main thread. */
    static <T> T offMain(Callable<T> job) throws Exception {
        // get() blocks until the job ends and rethrows its failure inside an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    Preference pref(String key) {
        return settings.findPreference(key);
    }

    boolean checked(String key) {
        return ((CheckBoxPreference) pref(key)).isChecked();
    }

    /** Shows the preference's row in the settings list and taps it. */
    void click(String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is by identity, so it finds the very Preference object that the key gives.
            if (list.getAdapter().getItem(i) == pref(key)) {
                list.getAdapter().getView(i, null, list);
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The key has no row in the list.
        fail(key);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An Integer item is matched against the row position and anything else against the row text.
     * choose(4) picks the fifth row and choose("picked") picks the row labelled picked, but
     * choose("4") never matches a position.
     */
    static void choose(Object item) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(i) || item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(item.toString());
    }

    @Test
    public void folderChoicesSetTheFolderAndSummary() throws Exception {
        EditTextPreference folder = (EditTextPreference) pref("customdirectory");
        String datafolder = app.getString(R.string.datafolder);
        // no card here: the card choice is refused and the folder goes back to the public one
        click("enablesecondarydirectory");
        assertFalse(checked("enablesecondarydirectory"));
        // The public folder has no trailing "/", unlike the old folder below.
        String publicFolder = RemoteRecordService.getPublicRecordingsDir(app) + "/" + datafolder;
        assertEquals(publicFolder, folder.getText());
        assertEquals(publicFolder, folder.getSummary());

        click("useolddirectory");
        assertEquals(Environment.getExternalStorageDirectory() + "/" + datafolder + "/", folder.getSummary());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked");
        // The folder must exist before the picker opens, or it has no row to choose.
        picked.mkdirs();
        click("dirpicker");
        choose("picked");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked.getPath(), folder.getText());
        assertEquals(picked.getPath(), folder.getSummary());

        click("enablecustomdirectory");
        assertTrue(checked("enablecustomdirectory"));
        assertTrue(dialog().isShowing()); // the warning about own folders
        // Once the own-folder box is on, the recording directory is the picked path with a "/"
        // added.
        assertEquals(picked.getPath() + "/", RemoteRecordService.getRecordingDirectory(app));
    }

    @Test
    public void migrateCopiesTheOldRecordingsIntoTheRecordingsFolder() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.datafolder));
        old.mkdirs();
        // Two files, so the toast counts " 2/2 ". The spaces keep " 12/12 " from matching.
        Files.write(new File(old, "a.wav").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(old, "b.wav").toPath(), new byte[]{4});
        click("settings_migratedialog_init");
        // no own folder is set: only the old folder is listed
        assertEquals(old.getPath() + "\n\n", ((TextView) dialog().findViewById(R.id.oldPath)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The copy reports through a toast when it ends, so the test waits for one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 2/2 "));
        File recordings = new File(RemoteRecordService.getRecordingDirectory(app));
        // Copies keep their bytes and get the "mig_" prefix.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(recordings, "mig_a.wav").toPath()));
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(recordings, "mig_b.wav").toPath()));
    }

    @Test
    public void migrateSkipsTheCustomFolderWhenItIsTheRecordingsFolder() throws Exception {
        String datafolder = app.getString(R.string.datafolder);
        // The own folder set below is also the recordings folder. Only the old folder's single
        // file may be copied.
        File target = new File(RemoteRecordService.getPublicRecordingsDir(app), datafolder);
        target.mkdirs();
        Files.write(new File(target, "x.wav").toPath(), new byte[]{1});
        Files.write(new File(target, "y.wav").toPath(), new byte[]{2});
        File old = new File(Environment.getExternalStorageDirectory(), datafolder);
        old.mkdirs();
        Files.write(new File(old, "a.wav").toPath(), new byte[]{3});
        // commit() writes at once, so the screen sees the folder when it is tapped.
        prefs.edit().putString("customdirectory", target.getPath()).commit();
        click("settings_migratedialog_init");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 1/1 "));
        assertTrue(new File(target, "mig_a.wav").exists());
        // x.wav, y.wav and mig_a.wav: the files already there were not copied onto themselves.
        assertEquals(3, target.list().length);
    }

    @Test
    public void choicesAreStoredAndTheLockedOnesRefuse() {
        String locked = app.getString(R.string.profeature_locked);
        click("samplerate");
        // The fifth rate is locked. The toast shows and the dialog stays open.
        choose(4);
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        choose(1);
        // Rates are stored as strings.
        assertEquals("11025", prefs.getString("samplerate", null));
        assertFalse(dialog().isShowing());

        click("sampleformat");
        choose(0);
        assertEquals("8", prefs.getString("sampleformat", null));
        assertFalse(dialog().isShowing());

        for (String key : new String[]{"enablecustomfilename", "usepredefmailinfo", "settings_cloudenable"}) {
            // Clears earlier toasts, so each key has to produce its own locked toast.
            ShadowToast.reset();
            click(key);
            assertFalse(key, checked(key));
            assertEquals(locked, ShadowToast.getTextOfLatestToast());
        }

        click("settings_interface_theme");
        choose(2);
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        // A locked theme stores nothing.
        assertFalse(prefs.contains("settings_interface_theme"));
        // a free theme is stored, then the app ends so that it starts again in it
        System.setSecurityManager(new SecurityManager() {
            // Every other check passes, including the one for removing this manager again.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            choose(1);
            fail("the app goes on");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // Always removed, or later exits in this JVM would throw as well.
            System.setSecurityManager(null);
        }
        // The theme is stored as an int, unlike the string choices, and it is stored before the
        // exit.
        assertEquals(1, prefs.getInt("settings_interface_theme", 0));
    }

    @Test
    public void networkChangesAreToldOnceAndReachTheCloudOnlyWhenItIsOn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are down, yet only one toast may follow.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.settings_cloudprovider_statechange_toast_unavailable), ShadowToast.getTextOfLatestToast());

        // cloud off: a network that comes back starts no login and tells nothing
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Still the one toast from before: with the cloud off, the reconnect says nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void licencesPrivacyAndCloudHelpOpenTheirDialogs() {
        click("freesoftware_licenses");
        Dialog licences = dialog();
        assertTrue(licences.isShowing());
        // The message shows the rendered HTML, so the resource is rendered the same way before
        // comparing.
        assertTrue(((TextView) licences.findViewById(android.R.id.message)).getText().toString()
                .contains(Html.fromHtml(app.getString(R.string.license_nanohttpd)).toString()));
        click("settings_data_privacy");
        Dialog privacy = dialog();
        // Each tap opens a new dialog, not the one shown before.
        assertNotSame(licences, privacy);
        assertTrue(privacy.isShowing());
        click("settings_cloudupload_help");
        assertNotSame(privacy, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void linksAndFeedbackMailStartTheirIntents() {
        String proLink = Html.fromHtml(app.getString(R.string.tapeatalkprolink)).toString();
        String link = Html.fromHtml(app.getString(R.string.tapeatalklink)).toString();
        String[][] pages = {{"settings_upgrade", proLink}, {"settings_rate", link}, {"settings_update_check", link}};
        for (String[] page : pages) {
            click(page[0]);
            // getNextStartedActivity takes the intent off the queue, so each round sees only the
            // page just tapped.
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }
        click("settings_contact");
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click("settings_thirdparty_consent_reset");
        assertEquals(ThirdPartySettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingGoogleDriveClearsSyncDataAndLoginsAndEndsInLoginFailed() throws Exception {
        RecordingStatusDao dao = DatabaseSync.getDatabase(app).getRecordingStatusDao();
        RecordingStatus status = new RecordingStatus();
        status.setLocalName("a.wav");
        // An entry of sync data that choosing a provider has to remove.
        offMain(() -> { dao.insertAll(status); return null; });
        // A saved login for the provider, which choosing it again has to remove.
        prefs.edit().putString("cloudrail_savedstate_googledrive", "[{}]").commit();

        click("settings_cloudproviderselect");
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView providers = picker.getListView();
        providers.getAdapter().getView(0, null, providers).performClick(); // Google Drive
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String failed = app.getString(R.string.taskbar_cloudservice_loginfailed);
        // no licence key: CloudRail refuses the login
        waitFor(() -> failed.equals(String.valueOf(pref("settings_cloudprovider_status").getSummary())));
        assertEquals("googledrive", prefs.getString("settings_cloudproviderselect", null));
        // The saved login is gone.
        assertFalse(prefs.contains("cloudrail_savedstate_googledrive"));
        // The table may be cleared after the summary changes, so the test waits. A failed query
        // counts as not yet empty.
        waitFor(() -> {
            try { return offMain(dao::getAll).isEmpty(); } catch (Exception e) { return false; }
        });
    }
}

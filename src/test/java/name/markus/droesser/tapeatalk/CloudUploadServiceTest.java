package name.markus.droesser.tapeatalk;

import static name.markus.droesser.tapeatalk.SettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.cloud.CloudRailHandler;
import app.recording.RecordingStatus;
import app.recording.SyncResult;

/**
 * Robolectric tests of CloudUploadService, driven through start intents, its binder and its
 * listener. Each test starts with cloud on and a provider chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadServiceTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test in these files reads and writes settings through this one file name and mode.
        prefs = app.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        // a test's own setting of the pro setting, as the Launcher reads it
        prefs.edit().putBoolean("settings_cloudenable", true).putString("settings_cloudproviderselect", "googledrive").commit();
    }

    Intent op(String operation) {
        return new Intent(app, CloudUploadService.class).putExtra("org.example.tapeatalk.operation", operation);
    }

    /**
     * Returns the text of the last foreground notification. String.valueOf turns a missing text
     * into "null", so a wait on it keeps polling instead of throwing.
     */
    static String shown(CloudUploadService service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void servicestopKeepsUploadsPausedAndServicecontinueResumes() throws Exception {
        ServiceController<CloudUploadService> controller = Robolectric.buildService(CloudUploadService.class,
                new Intent(app, CloudUploadService.class)).create().startCommand(0, 1);
        CloudUploadService service = controller.get();
        String failed = app.getString(R.string.taskbar_cloudservice_loginfailed);
        String stopped = app.getString(R.string.taskbar_cloudprovider_stoppedupload);
        // nothing saved and no licence key: the login ends refused
        waitFor(() -> failed.equals(shown(service)));

        // Stopping sets pauseUploads and shows the stopped text. A plain start after that must
        // leave both as they are.
        controller.withIntent(op("servicestop")).startCommand(0, 2);
        assertTrue(prefs.getBoolean("pauseUploads", false));
        assertEquals(stopped, shown(service));
        controller.withIntent(new Intent(app, CloudUploadService.class)).startCommand(0, 3);
        assertEquals(stopped, shown(service));

        // Only servicecontinue clears the pause. The login then runs again and ends refused once
        // more.
        controller.withIntent(op("servicecontinue")).startCommand(0, 4);
        assertFalse(prefs.getBoolean("pauseUploads", true));
        waitFor(() -> failed.equals(shown(service)));
    }

    static CloudMetaData cloudFile(String name) {
        CloudMetaData file = new CloudMetaData();
        file.setName(name);
        return file;
    }

    static RecordingStatus status(String name, long contentModifiedAt) {
        RecordingStatus status = new RecordingStatus();
        status.setLocalName(name);
        status.setContentModifiedAt(contentModifiedAt);
        return status;
    }

    /**
     * All local files are dated 200000 ms. new.wav is missing from the cloud and changed.wav has a
     * status of 100000, so both are queued. same.wav matches "Same.wav" despite the case and its
     * status is not older. nostatus.wav is in the cloud without a status, and gone.wav has no
     * local file. None of these three is queued.
     */
    @Test
    public void onRecordingsFetchedQueuesTheRecordingsMissingOrNewerThanInTheCloud() throws Exception {
        File folder = new File(app.getFilesDir(), "recordings");
        folder.mkdirs();
        prefs.edit().putBoolean("enablecustomdirectory", true).putString("customdirectory", folder.getPath()).commit();
        for (String name : new String[]{"new.wav", "changed.wav", "same.wav", "nostatus.wav"}) {
            File file = new File(folder, name);
            Files.write(file.toPath(), new byte[]{1});
            file.setLastModified(200_000L);
        }
        CloudUploadService service = Robolectric.buildService(CloudUploadService.class).create().get();
        // No client is bound, so the last assertion shows that the started uploads keep the
        // service from stopping itself.
        service.bound = false;
        UploadBinder binder = new UploadBinder(service);
        binder.preferences = prefs;
        binder.manualUploadQueue = new java.util.ArrayList<>();
        UploadListener listener = new UploadListener(binder);
        service.cloudHandler = new CloudRailHandler(app, "googledrive", listener);

        SyncResult fetched = new SyncResult()
                .setFiles(Arrays.asList(cloudFile("changed.wav"), cloudFile("Same.wav"), cloudFile("nostatus.wav"), cloudFile("gone.wav")))
                .setStatuses(Arrays.asList(status("changed.wav", 100_000L), status("same.wav", 200_000L)));
        listener.onRecordingsFetched(service.cloudHandler, fetched);

        HashSet<String> queued = new HashSet<>();
        // The names go into a set because the queue order is not checked.
        for (CloudMetaData file : binder.autoUploadQueue) queued.add(file.getName());
        assertEquals(new HashSet<>(Arrays.asList("new.wav", "changed.wav")), queued);
        // the uploads have begun: no client is bound, yet the service stays for them
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void manualUploadProgressCountsTheManualQueue() {
        prefs.edit().putBoolean("settings_cloud_autoupload", false).commit();
        CloudUploadService service = Robolectric.buildService(CloudUploadService.class).create().get();
        service.wifiConnected = true;
        UploadBinder binder = new UploadBinder(service);
        binder.preferences = prefs;
        binder.autoUploadQueue = new java.util.ArrayList<>();
        binder.manualUploadQueue = new java.util.ArrayList<>(Arrays.asList(cloudFile("a.wav"), cloudFile("b.wav"), cloudFile("c.wav")));
        // There are three files in the manual queue and a.wav is at 512 of 2048 bytes. The
        // notification ends with a count of 2.
        new UploadListener(binder).onUploadProgress(null, "a.wav", 512, 2048);
        assertTrue(shown(service), shown(service).endsWith("\n2 " + app.getString(R.string.taskbar_cloudprovider_inqueue)));
    }

    @Test
    public void parseFirstJsonObjectAndFormatAllocation() {
        // Only the first object's two keys come back. expires_in equals the int 3600, so numbers
        // arrive as Integer. An empty array and null both give null.
        HashMap first = CloudRailHandler.parseFirstJsonObject("[{\"access_token\":\"a\",\"expires_in\":3600},{\"access_token\":\"b\"}]");
        assertEquals("a", first.get("access_token"));
        assertEquals(3600, first.get("expires_in"));
        assertEquals(2, first.size());
        assertNull(CloudRailHandler.parseFirstJsonObject("[]"));
        assertNull(CloudRailHandler.parseFirstJsonObject(null));

        // 1.5e9 of 15e9 bytes reads "1.50 GB / 15.00 GB": decimal gigabytes with two places, after
        // the provider's display name.
        SpaceAllocation allocation = new SpaceAllocation();
        allocation.setUsed(1_500_000_000L);
        allocation.setTotal(15_000_000_000L);
        CloudRailHandler dropbox = new CloudRailHandler(app, "dropbox", null);
        assertEquals("Dropbox: 1.50 GB / 15.00 GB", CloudRailHandler.formatAllocation(allocation, dropbox));
    }
}

package name.markus.droesser.tapeatalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Robolectric tests of RemoteRecordService with a fed microphone, writing into a custom folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordServiceTest {
    /** Hands the service the chunks the test feeds; feed returns once the chunk went through the service's loop. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        /**
         * Guarded by this object's lock. It becomes true once a read finds the queue empty,
         * meaning every fed chunk was taken.
         */
        boolean drained;

        synchronized void feed(byte[] chunk) throws InterruptedException {
            chunks.add(chunk);
            // The loop guards against wakeups that come before the reader has found the queue
            // empty.
            drained = false;
            while (!drained) wait();
        }

        @Override
        public synchronized int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
            byte[] c = chunks.poll();
            // On an empty queue, wake feed, pause 5 ms so the reading loop does not spin, and
            // report 0 bytes.
            if (c == null) {
                drained = true;
                notifyAll();
                try { wait(5); } catch (InterruptedException e) { }
                return 0;
            }
            // The whole chunk is copied without consulting size, so a fed chunk must fit the
            // service's read buffer.
            System.arraycopy(c, 0, b, offset, c.length);
            return c.length;
        }
    }

    Application app;
    SharedPreferences prefs;
    Microphone mic = new Microphone();
    File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        // Not created here. listFiles on it returns null until something creates it.
        folder = new File(app.getFilesDir(), "chosen");
        prefs.edit().putBoolean("enablecustomdirectory", true).putString("customdirectory", folder.getPath()).commit();
        ShadowAudioRecord.setSource(mic);
    }

    static Intent op(String operation) {
        return new Intent(RuntimeEnvironment.getApplication(), RemoteRecordService.class)
                .putExtra("org.example.tapeatalk.operation", operation);
    }

    /**
     * Produces 2 × count little-endian bytes. The seed × 1000 + i × 37 values tell chunks of
     * different seeds apart.
     */
    static byte[] samples(int count, int seed) {
        ByteBuffer b = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) b.putShort((short) (seed * 1000 + i * 37));
        return b.array();
    }

    File onlyRecording() {
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void recordStartStopWritesTheFedSamplesAsWav() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prefs.edit().putString("samplerate", "22050").commit();
        ServiceController<RemoteRecordService> c = Robolectric.buildService(RemoteRecordService.class, op("recordstart")).create().startCommand(0, 1);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        byte[] a = samples(300, 1), b = samples(200, 2);
        // feed returns only after the chunk was read, so stop comes after both chunks are in.
        mic.feed(a);
        mic.feed(b);
        c.withIntent(op("recordstop")).startCommand(0, 2);

        File wav = onlyRecording();
        assertTrue(wav.getName().endsWith(".wav"));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // 300 + 200 samples × 2 bytes gives 1000 data bytes after the 44-byte header.
        assertEquals(44 + 1000, bytes.length);
        ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size is the file length − 8: 1044 − 8 = 1036.
        assertEquals(bytes.length - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));       // PCM
        assertEquals(1, h.getShort(22));       // mono
        assertEquals(22050, h.getInt(24));
        // 22050 × 2 bytes per sample.
        assertEquals(44100, h.getInt(28));     // byte rate
        assertEquals(2, h.getShort(32));       // block align
        assertEquals(16, h.getShort(34));      // bits
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(1000, h.getInt(40));
        ByteArrayOutputStream fed = new ByteArrayOutputStream();
        fed.write(a);
        fed.write(b);
        assertArrayEquals(fed.toByteArray(), java.util.Arrays.copyOfRange(bytes, 44, bytes.length));

        assertTrue(shadowOf(c.get()).isForegroundStopped());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast announces the finished file with its absolute path.
        Intent done = sent.get(sent.size() - 1);
        assertEquals("tapeatalk.servicecomm", done.getAction());
        assertEquals(app.getPackageName(), done.getPackage());
        assertEquals(wav.getAbsolutePath(), done.getStringExtra("filepath"));
    }

    @Test
    public void pausedSamplesAreLeftOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<RemoteRecordService> c = Robolectric.buildService(RemoteRecordService.class, op("recordstart")).create().startCommand(0, 1);
        byte[] a = samples(100, 1), b = samples(100, 2), d = samples(100, 3);
        mic.feed(a);
        c.withIntent(op("recordpause")).startCommand(0, 2);
        // Read during the pause and left out of the file.
        mic.feed(b);
        c.withIntent(op("recordstart")).startCommand(0, 3);
        mic.feed(d);
        c.withIntent(op("recordstop")).startCommand(0, 4);

        byte[] bytes = Files.readAllBytes(onlyRecording().toPath());
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        kept.write(a);
        kept.write(d);
        assertArrayEquals(kept.toByteArray(), java.util.Arrays.copyOfRange(bytes, 44, bytes.length));
    }

    @Test
    public void stopHandsTheFileToCloudUploadWhenCloudIsOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With cloud on, stop starts CloudUploadService with enqueue_upload and the new file's
        // path.
        prefs.edit().putBoolean("settings_cloudenable", true).commit();
        ServiceController<RemoteRecordService> c = Robolectric.buildService(RemoteRecordService.class, op("recordstart")).create().startCommand(0, 1);
        mic.feed(samples(10, 1));
        c.withIntent(op("recordstop")).startCommand(0, 2);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("name.markus.droesser.tapeatalk.CloudUploadService", upload.getComponent().getClassName());
        assertEquals("enqueue_upload", upload.getStringExtra("org.example.tapeatalk.operation"));
        assertEquals(onlyRecording().getAbsolutePath(), upload.getStringExtra("org.example.tapeatalk.uploadfile"));
    }

    @Test
    public void withoutMicrophoneNoFileIsLeftAndTheServiceStops() {
        // RECORD_AUDIO is not granted here, so start stops the service and leaves the folder
        // present but empty.
        ServiceController<RemoteRecordService> c = Robolectric.buildService(RemoteRecordService.class, op("recordstart")).create().startCommand(0, 1);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void folderFollowsTheSettings() {
        // Paths end with a slash.
        assertEquals(folder.getPath() + "/", RemoteRecordService.getRecordingDirectory(app));
        String datafolder = app.getString(R.string.datafolder);
        prefs.edit().putBoolean("enablecustomdirectory", false).commit();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + datafolder + "/",
                RemoteRecordService.getRecordingDirectory(app));
        // no card here: the secondary choice falls through to the old folder
        prefs.edit().putBoolean("enablesecondarydirectory", true).putBoolean("useolddirectory", true).commit();
        assertEquals(Environment.getExternalStorageDirectory() + "/" + datafolder + "/",
                RemoteRecordService.getRecordingDirectory(app));
    }
}

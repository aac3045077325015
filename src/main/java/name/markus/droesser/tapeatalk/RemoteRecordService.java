package name.markus.droesser.tapeatalk;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into a mono PCM WAV file. Started with the extra
 * "org.example.tapeatalk.operation" = recordstart, recordpause or recordstop. Its static methods
 * tell the app where recordings are kept.
 */
public class RemoteRecordService extends Service {
    /**
     * Null while nothing is recorded; onStartCommand stops the service then.
     */
    AudioRecord recorder = null;
    Thread writer = null;
    RandomAccessFile wavFile = null;
    File recordingFile = null;
    /**
     * volatile: the writer thread reads both flags while the main thread sets them.
     */
    volatile boolean recording = false;
    volatile boolean paused = false;

    /**
     * The old base folder: the root of external storage.
     */
    public static File getExternalStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The app's folder on a removable card, null when there is no card.
     */
    public static File getSecondaryStorageDir(Context context) {
        // An entry is null for storage that is not mounted.
        File[] dirs = context.getExternalFilesDirs(null);
        // The first entry is the primary storage, the others are cards.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                return dirs[i];
            }
        }
        return null;
    }

    /**
     * Today's base folder: a public folder of external storage.
     */
    public static File getPublicRecordingsDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /**
     * The folder recordings are saved in and listed from, ending in "/".
     */
    public static String getRecordingDirectory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        String datafolder = context.getString(R.string.datafolder);
        File secondary = getSecondaryStorageDir(context);
        String dir;
        // Precedence: custom folder, then the card if one is present, then the old root folder,
        // else the public music folder.
        if (prefs.getBoolean("enablecustomdirectory", false)) {
            dir = prefs.getString("customdirectory", "");
        } else if (prefs.getBoolean("enablesecondarydirectory", false) && secondary != null) {
            dir = secondary.getAbsolutePath() + "/" + datafolder;
        } else if (prefs.getBoolean("useolddirectory", false)) {
            dir = getExternalStorageRoot(context).getAbsolutePath() + "/" + datafolder;
        } else {
            dir = getPublicRecordingsDir(context).getAbsolutePath() + "/" + datafolder;
        }
        // Callers may append a file name directly.
        return dir.endsWith("/") ? dir : dir + "/";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no operation; the service then stops below.
        String operation = intent != null ? intent.getStringExtra("org.example.tapeatalk.operation") : null;
        LogWriter.log("RecordService", "onStartCommand operation: " + operation);
        if ("recordstart".equals(operation)) {
            if (recorder == null) {
                startRecording();
            } else {
                // Resumes a pause; the notification is shown again for a start from the widget.
                paused = false;
                showNotification(R.string.taskbar_recording_running);
            }
        } else if ("recordpause".equals(operation) && recorder != null) {
            // A second pause resumes.
            paused = !paused;
            showNotification(paused ? R.string.taskbar_recording_paused : R.string.taskbar_recording_running);
        } else if ("recordstop".equals(operation) && recorder != null) {
            stopRecording();
        }
        // Nothing is recorded: a failed start, a stop, or a pause or stop with no recording.
        if (recorder == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startRecording() {
        SharedPreferences prefs = getSharedPreferences("_prefs", MODE_MULTI_PROCESS);
        int sampleRate = Integer.parseInt(prefs.getString("samplerate", "16000"));
        int bits = Integer.parseInt(prefs.getString("sampleformat", "16"));
        // Any width but 8 bits records 16-bit PCM.
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

        File dir = new File(getRecordingDirectory(this));
        dir.mkdirs();
        if (prefs.getBoolean("enablefilename_datetime", true)) {
            recordingFile = new File(dir, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".wav");
        } else {
            int number = 1;
            // The first free number: with rec_001 and rec_002 present the new file is rec_003;
            // past 999 it grows to four digits.
            while (new File(dir, String.format(Locale.US, "rec_%03d.wav", number)).exists()) {
                number++;
            }
            recordingFile = new File(dir, String.format(Locale.US, "rec_%03d.wav", number));
        }
        // In the foreground before the microphone opens, as a start from the widget requires.
        showNotification(R.string.taskbar_recording_running);

        // A negative error code for an unsupported rate or format is caught by the check below.
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || bufferSize <= 0) {
                throw new IllegalStateException("microphone not available");
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize);
            recorder.startRecording();
            // startRecording doesn't throw when the microphone is taken; only the state shows it.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("microphone in use");
            }
            wavFile = new RandomAccessFile(recordingFile, "rw");
            // An empty recording: the header's sizes are set again when it stops.
            wavFile.setLength(44);
            RepairActivity.writeWavHeader(wavFile, sampleRate, bits, 1);
        } catch (Exception e) {
            // Undo everything so onStartCommand sees recorder == null and stops the service.
            LogWriter.log("RecordService", "could not record: " + e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            try {
                if (wavFile != null) {
                    wavFile.close();
                }
            } catch (IOException e1) {
                // do nothing, the file is deleted below
            }
            wavFile = null;
            recordingFile.delete();
            stopForeground(true);
            return;
        }

        // Set before the thread starts, or its loop would end at once.
        recording = true;
        paused = false;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each read blocks until samples arrive.
                byte[] buffer = new byte[bufferSize];
                try {
                    while (recording) {
                        int read = recorder.read(buffer, 0, buffer.length);
                        // While paused the samples are read and dropped.
                        if (read > 0 && !paused) {
                            wavFile.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    LogWriter.log("RecordService", "write failed: " + e);
                }
            }
        });
        writer.start();
    }

    private void stopRecording() {
        // The writer must end before the recorder stops and the header is rewritten, or a late
        // write could land at the seek positions.
        recording = false;
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        try {
            // RIFF size = file length - 8, data size = file length - 44.
            int fileLength = (int) wavFile.length();
            wavFile.seek(4);
            wavFile.writeInt(Integer.reverseBytes(fileLength - 8));
            wavFile.seek(40);
            wavFile.writeInt(Integer.reverseBytes(fileLength - 44));
            wavFile.close();
        } catch (IOException e) {
            LogWriter.log("RecordService", "could not close " + recordingFile + ": " + e);
        }
        wavFile = null;
        stopForeground(true);

        // Tells an open Launcher to list the new file.
        Intent callbackIntent = new Intent("tapeatalk.servicecomm");
        // Limited to this app, to match Launcher's not-exported receiver.
        callbackIntent.setPackage(getPackageName());
        // Launcher reads no "filepath"; a broadcast without its sync extras makes it reload the
        // whole list.
        callbackIntent.putExtra("filepath", recordingFile.getAbsolutePath());
        sendBroadcast(callbackIntent);

        if (getSharedPreferences("_prefs", MODE_MULTI_PROCESS).getBoolean("settings_cloudenable", false)) {
            Intent upload = new Intent(this, CloudUploadService.class);
            upload.putExtra("org.example.tapeatalk.operation", "enqueue_upload");
            upload.putExtra("org.example.tapeatalk.uploadfile", recordingFile.getAbsolutePath());
            startService(upload);
        }
    }

    private void showNotification(int titleRes) {
        String channelId = getString(R.string.notification_channel_id);
        // Channels exist from Android O; creating an existing one again adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent launcherIntent = new Intent(this, Launcher.class);
        // Reuses a Launcher already on top instead of stacking another.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require a mutability flag on a PendingIntent.
        PendingIntent notifyIntent = PendingIntent.getActivity(this, 5, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(titleRes))
                .setContentText(recordingFile.getName())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(notifyIntent)
                .setOngoing(true)
                .build();
        // The same id on every call, so pause and resume replace the one notification.
        startForeground(812344, notification);
    }
}

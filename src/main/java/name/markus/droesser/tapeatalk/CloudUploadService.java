/*
 * Runs a foreground service that keeps local recordings in step with a cloud storage account
 * through CloudRailHandler. onStartCommand reads the "org.example.tapeatalk.operation" extra and
 * the persisted "pauseUploads" flag. It then either aborts and shows a stopped notification, or
 * drives the in-process UploadBinder to start the handler and log in, or to queue one file. The
 * boolean fields and loginStarts act as state shared with UploadBinder, UploadListener and the
 * inner NetworkReceiver. Those classes read and write these fields directly. Every status change
 * goes through showNotification, whose stop and reinit buttons send "servicestop" and
 * "servicecontinue" back to onStartCommand.
 */
package name.markus.droesser.tapeatalk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.cloud.CloudRailHandler;
import name.markus.droesser.tapeatalk.LogWriter;
import app.prefs.CloudAccount;

import com.cloudrail.si.types.CloudMetaData;

import java.io.File;
import java.util.ArrayList;

/**
 * This service synchronizes the local recordings with the selected cloud storage provider.
 */

public class CloudUploadService extends Service {
    /**
     * Null until UploadBinder.initCloudHandler creates it; onUnbind aborts uploads and sets it
     * back to null when the service is idle.
     */
    CloudRailHandler cloudHandler = null;

    /**
     * Starts true, is set true in onBind and false in onUnbind; several callbacks call stopSelf
     * only while it is false.
     */
    boolean bound = true;
    boolean wifiConnected = false;
    boolean mobileConnected = false;
    /**
     * True while an upload chain runs. enqueueUploadFile, onRecordingsFetched and onUploadProgress
     * set it; it is cleared when a queue drains, on stop, or when the network rules cancel
     * uploads.
     */
    boolean uploading = false;
    boolean loggingIn = false;
    /**
     * Copy of "settings_cloudsync_wifionly", refreshed on every start command and every network
     * broadcast.
     */
    boolean wifiOnly = false;

    NetworkReceiver networkReceiver;
    IntentFilter connectivityFilter;

    /**
     * Read from "settings_cloudsync_provider" and passed to initCloudHandler, which takes the
     * provider from "settings_cloudproviderselect" instead.
     */
    String provider = "";

    /**
     * onStartCommand calls this binder directly in-process, and bound clients receive the same
     * instance.
     */
    private final ICloudUploadService.Stub binder = new UploadBinder(this);

    /**
     * Method to return one CloudMetaData object for each local recording
     * @return an ArrayList<CloudMetaData> with all the local recordings
     */
    final ArrayList<CloudMetaData> listLocalRecordings() {
        // mkdirs creates the directory if needed; a missing directory or one with no entries both
        // yield an empty list, never null.
        File recDir = new File(RemoteRecordService.getRecordingDirectory(getBaseContext()));
        recDir.mkdirs(); // Just to make sure dir exists
        if (recDir.exists()) {
            // File.list returns null when the path cannot be read as a directory, which is handled
            // like an empty directory.
            String[] files = recDir.list();
            if (files != null && files.length > 0) {
                ArrayList<CloudMetaData> result = new ArrayList<CloudMetaData>();
                for (String file : files) {
                    // Only .wav, .3gp and .aac files count; files for which buildRecordInfo
                    // returns null are skipped.
                    if (file.endsWith(".wav") || file.endsWith(".3gp") || file.endsWith(".aac")) {
                        CloudAccount recordInfo = Launcher.buildRecordInfo(getBaseContext(), recDir.getAbsolutePath() + "/" + file);
                        if (recordInfo != null) {
                            CloudMetaData entry = new CloudMetaData();
                            // The file's modification time fills both timestamps;
                            // onRecordingsFetched compares contentModifiedAt against the cloud
                            // status to decide on re-upload.
                            entry.setModifiedAt(recordInfo.getModifiedAt());
                            entry.setName(recordInfo.getName());
                            entry.setContentModifiedAt(recordInfo.getModifiedAt());
                            entry.setSize((int) recordInfo.getSizeInBytes());
                            entry.setPath(recordInfo.getPath());
                            result.add(entry);
                        }
                    }
                }
                return result;
            } else {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Notification helper method
     * @param msg text message
     * @param progress progress bar value, -1 for an indeterminate progress bar
     */
    final void showNotification(String msg, int progress) {
        // Each call rebuilds the whole notification and posts it through startForeground under the
        // same id, so it replaces the previous one; onUnbind cancels that id.
        Context context = getApplicationContext();
        Intent startRecordingIntent = new Intent(context, Launcher.class);
        startRecordingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notifyIntent = PendingIntent.getActivity(context, 4, startRecordingIntent,  PendingIntent.FLAG_IMMUTABLE);
            // The intent names this service class explicitly, so the stop button delivers
            // "servicestop" to onStartCommand.
            Intent stopIntent = new Intent(getClass().getName());
        stopIntent.putExtra("org.example.tapeatalk.operation", "servicestop");
        stopIntent.setAction("stopIntent");
            stopIntent.setClass(getApplicationContext(), getClass());
            // The stop and reinit actions use different request codes, 12344321 and 12344322, so
            // FLAG_CANCEL_CURRENT on one does not replace the other. pendingStop carries
            // "servicestop" and is attached to the stop action. pendingContinue carries
            // "servicecontinue" and is attached to the reinit action.
            PendingIntent pendingStop = PendingIntent.getService(getApplicationContext(), 12344321, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The reinit button delivers "servicecontinue", which clears the persisted pause flag and
        // restarts initialisation.
        Intent continueIntent = new Intent(getClass().getName());
        continueIntent.putExtra("org.example.tapeatalk.operation", "servicecontinue");
        continueIntent.setAction("startIntent");
            continueIntent.setClass(getApplicationContext(), CloudUploadService.class);
            PendingIntent pendingContinue = PendingIntent.getService(getApplicationContext(), 12344322, continueIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Notification notification;
        // From Android O on, the builder needs the notification channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The progress argument is traced as follows: 0 gives max 0, value 0 and no bar; -1
            // gives max 100 with an indeterminate bar; 45 gives a bar at 45 of 100.
            notification = new NotificationCompat.Builder(this,getString(R.string.notification_channel_id))
                    .setContentTitle(getString(R.string.taskbar_cloudservice_running))
                    .setContentText(msg)
                    .addAction(new NotificationCompat.Action(0,getString(R.string.taskbar_cloudservice_stop), pendingStop))
                    .addAction(new NotificationCompat.Action(0,getString(R.string.taskbar_cloudservice_reinit), pendingContinue))
                    .setSmallIcon(2131230918)
                    .setContentIntent(notifyIntent)
                    .setProgress((progress==0?0:100), (progress==0?0:progress), progress == -1)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(getString(R.string.taskbar_cloudservice_running))
                    .setContentText(msg)
                    .addAction(new NotificationCompat.Action(0,getString(R.string.taskbar_cloudservice_stop), pendingStop))
                    .addAction(new NotificationCompat.Action(0,getString(R.string.taskbar_cloudservice_reinit), pendingContinue))
                    .setTicker(null)
                    .setSmallIcon(2131230918)
                    .setContentIntent(notifyIntent)
                    .setProgress((progress==0?0:100), (progress==0?0:progress), progress == -1)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
        }

        // Posting through startForeground keeps the service in the foreground for as long as it
        // runs.
        startForeground(812345, notification);
    }

    public boolean isLoggingIn() {
        LogWriter.log("CloudRail", "loggingin is " + loggingIn);
        return this.loggingIn;
    }

    /**
     * Mirrored in the preference "logginginstarts", so the count survives a restart of the
     * service; onStartCommand reloads it first.
     */
    int loginStarts = 0;
    public void setLoggingIn(boolean loggingIn) {
        LogWriter.log("CloudRail", "loggingin set to " + loggingIn);
        SharedPreferences prefs = getSharedPreferences("_prefs", MODE_MULTI_PROCESS);
        this.loggingIn = loggingIn;
        // Only clearing the flag resets the counter, so a restart that happens while a login is
        // pending is still counted.
        if (!loggingIn) {
            this.loginStarts = 0;
            prefs.edit().putInt("logginginstarts", loginStarts).apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        LogWriter.log("CloudRail", "uploadService onBind");
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogWriter.log("CloudRail", "uploadService onCreate");
    }

    @Override
    public void onDestroy() {
        LogWriter.log("CloudRail", "uploadService onDestroy");
        try {
            // Exceptions from either call are swallowed, covering a receiver that was never
            // created or never registered.
            getApplicationContext().unregisterReceiver(this.networkReceiver);
            unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
            // do nothing, receiver gone
        }
        super.onDestroy();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("_prefs", MODE_MULTI_PROCESS);
        // A restarted instance begins at 0, so the persisted count is read back before it is used.
        loginStarts = prefs.getInt("logginginstarts",0);
        LogWriter.log("CloudRailService",  "onStartCommand flags: " + flags);
        LogWriter.log("CloudRailService",  "onStartCommand startId: " + startId);
        LogWriter.log("CloudRailService",  "onStartCommand intent: " + (intent != null ? intent.toString() : null));
        String operation = null;
        if (intent != null) {
            // A null intent, as after a sticky restart, leaves operation null and falls through to
            // normal initialisation.
            operation = intent.getStringExtra("org.example.tapeatalk.operation");
            LogWriter.log("CloudRailService", "onStartCommand operation: " + operation);
        }
        // if we get a notification to stop synchronization or if there is some other reason set, stop synchronization
        if (operation != null && operation.equals("servicestop")) {
            // commit writes synchronously, so the flag is stored before the check below reads it
            // and other processes can see it; the lint suppression covers this.
            prefs.edit().putBoolean("pauseUploads", true).commit();
        }
        if (operation != null && operation.equals("servicecontinue")) {
            prefs.edit().putBoolean("pauseUploads", false).commit();
        }
        // The pause flag persists, so any later start, including a sticky restart, ends here until
        // "servicecontinue" clears it.
        if ((operation != null && operation.equals("servicestop")) ||
            prefs.getBoolean("pauseUploads", false)) {
            if (cloudHandler != null) {
                cloudHandler.abortUploads();
            }
            // While a client is bound the service keeps running and only shows the stopped
            // notification.
            if (!bound) {
                stopSelf();
            }
            loggingIn = false;
            uploading = false;
            showNotification(getString(R.string.taskbar_cloudprovider_stoppedupload), 0);
            return START_STICKY;
        }

        showNotification(getString(R.string.taskbar_cloudservice_initializing), -1);
        // A start that arrives while loggingIn is still true means the earlier login has not
        // finished. For example, a persisted count of 1 rises to 2 and takes the failure branch
        // below.
        if (loggingIn) {
            loginStarts++;
            prefs.edit().putInt("logginginstarts",loginStarts).apply();
        }
        LogWriter.log("CloudRailService", "logginginstarts = " + loginStarts);
        if (loginStarts > 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Cloud initialization failed, please check settings.", Toast.LENGTH_LONG);
            toast.show();
            showNotification(getString(R.string.taskbar_cloudservice_loginfailed),0);

            // setLoggingIn(false) resets and stores the counter as 0, so the next start tries the
            // login again.
            setLoggingIn(false);
        } else {
            wifiOnly = prefs.getBoolean("settings_cloudsync_wifionly", false);
            provider = prefs.getString("settings_cloudsync_provider", "");
            // "recordstop" only asks the service to stop.
            if (operation != null && operation.equals("recordstop")) {
                try {
                    if (binder.isUploading()) {
                        binder.isUploading();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                stopSelf();
            } else {
                // The intent is non-null here because operation came from it. enqueue_upload goes
                // to enqueueUploadFile.
                if (operation != null && operation.equals("enqueue_upload")) {
                    LogWriter.log("CloudRail", "received enqueueUpload request");
                    try {
                        binder.enqueueUploadFile(intent.getStringExtra("org.example.tapeatalk.uploadfile"));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else {
                    // While an upload runs no initialisation is started; initCloudHandler reuses
                    // an existing handler and logs in only if no login is pending.
                    if (uploading == false) {
                        try {
                            binder.initCloudHandler(provider);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            showNotification(getString(R.string.upload_not_possible_generic), 0);
                        }
                    }
                }
            }
        }

        return START_STICKY;
    }

    /**
     * initCloudHandler registers this receiver on the application context for Wi-Fi state and
     * connectivity changes. It compares the new state with wifiConnected and mobileConnected so
     * that it acts on transitions only, and the first matching case wins.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = getSharedPreferences("_prefs", MODE_MULTI_PROCESS);
            wifiOnly = prefs.getBoolean("settings_cloudsync_wifionly", false);
            LogWriter.log("Cloudrail", "onReceive " + (intent != null ? intent.getAction() + intent + intent.getDataString() : null));
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr != null ? conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            NetworkInfo mobileInfo = conMgr != null ? conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
            // The sticky broadcast delivered at registration triggers nothing, but its state is
            // still recorded at the end.
            if (!isInitialStickyBroadcast()) {
                // Wi-Fi has just come up in Wi-Fi-only mode, so the recordings are fetched again
                // unless the login counter already shows a failure.
                if (!wifiConnected &&
                        networkInfo != null && networkInfo.isConnected() &&
                        wifiOnly) {
                    LogWriter.log("CloudRail", "onReceive 1");
                    if (loginStarts <= 1) {
                        showNotification(getString(R.string.taskbar_cloudservice_initializing), -1);
                        cloudHandler.fetchRecordings();
                    }
                } else if ((networkInfo == null || !networkInfo.isConnected()) &&
                        wifiOnly) {
                    LogWriter.log("CloudRail", "onReceive 2");
                    if (!uploading) {
                        showNotification(getString(R.string.taskbar_cloudservice_waitingwifi), 0);
                    }
                } else if (((mobileInfo == null || !mobileInfo.isConnected()) &&
                        (networkInfo == null || !networkInfo.isConnected()))) {
                    LogWriter.log("CloudRail", "onReceive - no network");
                    showNotification(getString(R.string.settings_cloudprovider_status_nonetwork),0);
                    LogWriter.log("CloudRail", "onReceive 3");
                } else if (!mobileConnected &&
                        mobileInfo != null && mobileInfo.isConnected() &&
                        !wifiOnly &&
                        (networkInfo == null || !networkInfo.isConnected())) {
                    LogWriter.log("CloudRail", "onReceive 4");
                    if (loginStarts <= 1) {
                        showNotification(getString(R.string.taskbar_cloudservice_initializing), -1);
                        cloudHandler.fetchRecordings();
                    }
                } else if (!mobileConnected &&
                        (mobileInfo == null || !mobileInfo.isConnected()) &&
                        !wifiConnected &&
                        networkInfo != null && networkInfo.isConnected()) {
                    LogWriter.log("CloudRail", "onReceive 5");
                    if (loginStarts <= 1) {
                        showNotification(getString(R.string.taskbar_cloudservice_initializing), -1);
                        cloudHandler.fetchRecordings();
                    }
                }
            }
            // The stored state is updated after every broadcast, which lets the next broadcast
            // detect a transition.
            wifiConnected = networkInfo != null && networkInfo.isConnected();
            mobileConnected = mobileInfo != null && mobileInfo.isConnected();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;

        LogWriter.log("CloudRail", "uploadService onUnbind");
        LogWriter.log("CloudRail", "unbinduploading "+uploading);
        LogWriter.log("CloudRail", "Logging in "+loggingIn);

        // if neither an upload nor a login is running, stop the service
        if (!uploading && !loggingIn) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(812345);
            }
            if (cloudHandler != null){
                cloudHandler.abortUploads();
                cloudHandler = null;
            }


            stopSelf();
        }

        return true;
    }

}

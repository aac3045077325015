package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.recording.DatabaseSync;
import app.recording.RecordingStatus;
import app.recording.SyncResult;
import cloudauth.BoxAuth;
import cloudauth.DropboxAuth;
import cloudauth.OneDriveAuth;
import name.markus.droesser.tapeatalk.LogWriter;
import name.markus.droesser.tapeatalk.R;

/**
 * The app's cloud logic over CloudRail: login, the recordings folder, uploads and the space
 * allocation of the chosen provider. The work runs off the main thread; the listener is called
 * on the main thread. No CloudRail licence key is set, so CloudRail refuses its calls and they end
 * in the listener's failure callbacks.
 */
public class CloudRailHandler {
    private final Context context;
    private final String provider;
    private final CloudRailListener listener;
    private final CloudStorage service;
    /**
     * Bound to the main looper, so every posted callback runs on the main thread whichever worker
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The thread of the running upload; an upload whose thread is no longer this one stops. */
    private volatile Thread uploadThread;

    public CloudRailHandler(Context context, String provider, CloudRailListener listener) {
        this.context = context;
        this.provider = provider;
        this.listener = listener;
        // Client ids, secrets and redirect addresses are not known here: they stay empty.
        if ("googledrive".equals(provider)) {
            service = new GoogleDrive(context, "", "", "", "");
        } else if ("dropbox".equals(provider)) {
            service = new DropboxAuth(context, "", "", "", "");
        } else if ("box".equals(provider)) {
            service = new BoxAuth(context, "", "", "", "");
        } else if ("onedrive".equals(provider)) {
            service = new OneDriveAuth(context, "", "", "", "");
        } else {
            // Any other provider string leaves service null, and each call below then ends in its
            // catch block.
            service = null;
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
    }

    private String savedStateKey() {
        // One key per provider, e.g. "cloudrail_savedstate_box", so the saved logins of different
        // providers never overwrite each other.
        return "cloudrail_savedstate_" + provider;
    }

    private String folder() {
        // A datafolder string of "Recordings" gives "/Recordings"; every upload and listing uses
        // this path.
        return "/" + context.getString(R.string.datafolder);
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }

    public void login(final boolean interactive, final boolean storeLogin) {
        // Called on the caller's thread before the worker starts; the later login callbacks are
        // posted to the main thread.
        listener.onLoginStarted(this, provider);
        new Thread(() -> {
            try {
                SharedPreferences prefs = preferences();
                String saved = prefs.getString(savedStateKey(), null);
                if (service instanceof TokenCloudStorage) {
                    HashMap<String, Object> tokens = ((TokenCloudStorage) service).loginWithSavedState(saved, interactive);
                    // A null result goes to the catch block and so to onLoginFailed.
                    if (tokens == null) {
                        throw new IllegalStateException("no login");
                    }
                    // A refresh may bring only some tokens: the saved ones it does not renew stay.
                    HashMap<String, Object> state = parseFirstJsonObject(saved);
                    if (state == null) {
                        state = new HashMap<>();
                    }
                    // Fresh tokens replace saved values under the same key, and other saved keys
                    // are kept.
                    state.putAll(tokens);
                    // The merged map is passed as a one-element JSON array, e.g. [{"a":1}], which
                    // parseFirstJsonObject reads back from its first object.
                    service.loadAsString("[" + new JSONObject(state) + "]");
                } else {
                    // Without a saved state only an interactive login goes on; a background login
                    // fails instead of prompting.
                    if (saved == null && !interactive) {
                        throw new IllegalStateException("no saved login");
                    }
                    if (saved != null) {
                        service.loadAsString(saved);
                    }
                    service.login();
                }
                if (storeLogin) {
                    // Written only after every step above succeeded, so a failed login never
                    // replaces the stored state.
                    prefs.edit().putString(savedStateKey(), service.saveAsString()).apply();
                }
                final String user = service.getUserLogin();
                post(() -> listener.onLogin(this, user));
            } catch (Exception e) {
                LogWriter.log("CloudRail", "login failed: " + e);
                // The listener gets no detail; the cause is only logged.
                post(listener::onLoginFailed);
            }
        }).start();
    }

    public void clearSavedLogins() {
        // Removes only the current provider's saved state.
        preferences().edit().remove(savedStateKey()).apply();
    }

    /**
     * @return the provider's display name, as the provider choice shows it
     */
    public String getServiceName() {
        String[] values = context.getResources().getStringArray(R.array.cloudprovider_values);
        String[] names = context.getResources().getStringArray(R.array.cloudprovider_names);
        // Values and names are matched by index, so both arrays must list the providers in the
        // same order.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(provider)) {
                return names[i];
            }
        }
        // A provider missing from the values array is shown by its raw key.
        return provider;
    }

    public void fetchRecordings() {
        new Thread(() -> {
            try {
                // The folder is created on first use so getChildren does not run against a missing
                // path.
                if (!service.exists(folder())) {
                    service.createFolder(folder());
                }
                List<CloudMetaData> files = service.getChildren(folder());
                List<RecordingStatus> statuses = DatabaseSync.getDatabase(context).getRecordingStatusDao().getAll();
                final SyncResult result = new SyncResult().setFiles(files).setStatuses(statuses);
                post(() -> listener.onRecordingsFetched(this, result));
            } catch (Exception e) {
                LogWriter.log("CloudRail", "fetching recordings failed: " + e);
                post(listener::onRecordingsFailed);
            }
        }).start();
    }

    public void uploadRecording(final CloudMetaData recording) {
        Thread thread = new Thread(() -> {
            final String name = recording.getName();
            final File file = new File(recording.getPath());
            final long size = file.length();
            try (InputStream in = new FilterInputStream(new FileInputStream(file)) {
                long sent = 0;
                long shownPercent = -1;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Both cancel methods clear uploadThread, and a newer upload replaces it.
                    // Either way the next read throws, which aborts service.upload and lands in
                    // the catch block.
                    if (uploadThread != Thread.currentThread()) {
                        throw new InterruptedIOException("upload stopped");
                    }
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        sent += n;
                        final long bytes = sent;
                        // E.g. 512 of 2048 bytes gives 25, and an empty file counts as 100.
                        // Posting only when the whole percent changes keeps it to about 101
                        // callbacks per file.
                        long percent = size > 0 ? bytes * 100 / size : 100;
                        if (percent != shownPercent) {
                            shownPercent = percent;
                            post(() -> listener.onUploadProgress(CloudRailHandler.this, name, bytes, size));
                        }
                    }
                    return n;
                }

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // Goes through the array read so single bytes also check the stop and count
                    // progress. The & 0xff returns 0 to 255 instead of a negative byte.
                    return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
                }
            }) {
                // The last argument overwrites a file of the same name in the folder.
                service.upload(folder() + "/" + name, in, size, true);
                // The status is stored only after upload returned, so a failed or stopped upload
                // leaves none.
                RecordingStatus status = new RecordingStatus();
                status.setLocalName(name);
                status.setModifiedAt(recording.getModifiedAt());
                status.setContentModifiedAt(recording.getContentModifiedAt());
                DatabaseSync.getDatabase(context).getRecordingStatusDao().insertAll(status);
                post(() -> listener.onUploadFinished(this, recording));
            } catch (Exception e) {
                LogWriter.log("CloudRail", "upload failed: " + e);
                // Posted only while this thread is still the current upload. After
                // cancelUploadsAndNotify the listener has already been told, and after
                // abortUploads it stays silent.
                if (uploadThread == Thread.currentThread()) {
                    post(() -> listener.onUploadsCancelled(this));
                }
            }
        });
        // Set before start so the first read sees its own thread. It also makes an earlier running
        // upload stop at its next read.
        uploadThread = thread;
        thread.start();
    }

    public void cancelUploadsAndNotify() {
        uploadThread = null;
        // Called directly on the caller's thread, not posted.
        listener.onUploadsCancelled(this);
    }

    public void abortUploads() {
        uploadThread = null;
    }

    public void fetchSpaceAllocation() {
        new Thread(() -> {
            try {
                final SpaceAllocation allocation = service.getAllocation();
                post(() -> listener.onSpaceAllocationFetched(this, allocation));
            } catch (Exception e) {
                // A failure is only logged, and the listener is not told.
                LogWriter.log("CloudRail", "fetching the space allocation failed: " + e);
            }
        }).start();
    }

    /**
     * @return e.g. "Dropbox: 1.50 GB / 2.00 GB"
     */
    public static String formatAllocation(SpaceAllocation allocation, CloudRailHandler handler) {
        return handler.getServiceName() + ": " + Formatter.formatFileSize(handler.context, allocation.getUsed())
                + " / " + Formatter.formatFileSize(handler.context, allocation.getTotal());
    }

    /**
     * @return the first JSON object in the text as a map, or null when there is none
     */
    public static HashMap<String, Object> parseFirstJsonObject(String text) {
        // Null text, or text without '{', gives null.
        int start = text == null ? -1 : text.indexOf('{');
        if (start < 0) {
            return null;
        }
        try {
            // Starts at the first '{' and stops after its matching value, so any text after it is
            // ignored. Malformed JSON gives null through the catch.
            JSONObject object = (JSONObject) new JSONTokener(text.substring(start)).nextValue();
            HashMap<String, Object> result = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values keep their JSON types, such as a nested JSONObject or JSONObject.NULL.
                result.put(key, object.get(key));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Receives CloudRailHandler callbacks and advances the sync flow: login, fetch of the cloud
 * listing, comparison with local files, then one upload at a time from the head of a queue until
 * it drains and the space allocation is shown. State lives in the UploadBinder, namely its queues,
 * preferences and initCount, and in the service fields reached through binder.owner. Every
 * callback except onLoginStarted and onLoginFailed resets initCount to 0. Results go to the app's
 * own package as "tapeatalk.servicecomm" broadcasts.
 */
package name.markus.droesser.tapeatalk;

import android.content.Intent;

import app.cloud.CloudRailHandler;
import app.cloud.CloudRailListener;
import name.markus.droesser.tapeatalk.LogWriter;
import app.recording.DatabaseSync;
import app.recording.RecordingStatus;
import app.recording.SyncResult;

import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class UploadListener implements CloudRailListener {

    /**
     * Gives access to the queues, preferences and initCount, and through owner to the service
     * state.
     */
    final UploadBinder binder;

    UploadListener(UploadBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onLoginStarted(CloudRailHandler cloud, String provider) {
        LogWriter.log("CloudRail", "Handler - onLoginStart");
        LogWriter.log("CloudRail", "Handler - set loggingIn");
        // While this flag stays true, a restart of the service before onLogin increments the
        // persisted login counter.
        binder.owner.setLoggingIn(true);
    }

    @Override
    public void onLogin(CloudRailHandler cloud, String login) {
        binder.owner.setLoggingIn(false);
        binder.owner.loginStarts = 0;
        binder.preferences.edit().putInt("logginginstarts", binder.owner.loginStarts).apply();
        // In Wi-Fi-only mode without Wi-Fi, the fetch waits for NetworkReceiver to see Wi-Fi come
        // up; with no network at all, nothing further starts.
        if (binder.owner.wifiOnly && !binder.owner.wifiConnected) {
            binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_waitingwifi),0);
        } else if (binder.owner.wifiConnected || binder.owner.mobileConnected) {
            cloud.fetchRecordings();
        }
        // initCount is reset on every callback, so a later initCloudHandler does not treat the handler
        // as stuck.
        binder.initCount = 0;

        if (!binder.owner.bound) {
            binder.owner.stopSelf();
        }
    }

    @Override
    public void onUploadFinished(CloudRailHandler cloud, CloudMetaData uploadedRecording) {
        binder.initCount = 0;
        // The autoupload preference, default true, picks the queue. Its head is the item just
        // uploaded, because every upload starts from get(0).
        boolean autoUpload = binder.preferences.getBoolean("settings_cloud_autoupload", true);
        ArrayList<CloudMetaData> removeQueue = autoUpload ? binder.autoUploadQueue : binder.manualUploadQueue;
        try {
            // An empty or missing queue throws here, and the exception is ignored.
            removeQueue.remove(0);
        } catch (Exception e) {
            // do nothing
        }
        Intent callbackIntent = new Intent();
        callbackIntent.setAction("tapeatalk.servicecomm").setData(null);
        // Setting the package limits the broadcast to this app's receivers.
        callbackIntent.setPackage(binder.owner.getPackageName());
        callbackIntent.putExtra("filename", uploadedRecording.getName());
        binder.owner.getApplicationContext().sendBroadcast(callbackIntent);
        // For the queue [a, b]: a finishes, so [b] remains and b is uploaded before returning. b
        // finishes, so [] remains, uploading is cleared and, in auto mode, the "allsync" broadcast
        // is sent.
        if (binder.preferences.getBoolean("settings_cloud_autoupload", true)) {
            if (binder.autoUploadQueue.size() > 0) {
                cloud.uploadRecording(binder.autoUploadQueue.get(0));
                return;
            } else {
                binder.owner.uploading = false;
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync), 0);
                callbackIntent = new Intent();
                callbackIntent.setAction("tapeatalk.servicecomm").setData(null);
                callbackIntent.setPackage(binder.owner.getPackageName());
                callbackIntent.putExtra("allsync", true);
                binder.owner.getApplicationContext().sendBroadcast(callbackIntent);
            }
        } else {
            if (binder.manualUploadQueue.size() > 0) {
                cloud.uploadRecording(binder.manualUploadQueue.get(0));
                return;
            } else {
                binder.owner.uploading = false;
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync_manual), 0);
            }
        }
        // This point is reached only once the queue is empty, so the service stops after
        // requesting the space allocation.
        binder.owner.cloudHandler.fetchSpaceAllocation();
        binder.owner.stopSelf();
    }

    @Override
    public void onUploadProgress(CloudRailHandler cloud, String filename, long uploadedBytes, long fileSize) {
        binder.initCount = 0;
        binder.owner.uploading = true;
        LogWriter.log("CloudRail", "progress " + uploadedBytes);
        // The queue counted is the one being uploaded, chosen by the autoupload preference.
        ArrayList<CloudMetaData> queue = binder.preferences.getBoolean("settings_cloud_autoupload", true) ? binder.autoUploadQueue : binder.manualUploadQueue;
        // For example, 512 of 2048 bytes gives 25%; a file size of 0 shows "100" in the text.
        binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_uploading) + " " +
                filename + " - " + (fileSize > 0 ?  Math.round((uploadedBytes * 100.0d) / fileSize) : "100") + "%" +
                (queue.size() > 1 ?
                        "\n" + (queue.size() - 1) + " " + binder.owner.getString(R.string.taskbar_cloudprovider_inqueue) : ""),
                (int) Math.round((uploadedBytes * 100.0d) / fileSize));
        // The upload is cancelled when Wi-Fi is gone in Wi-Fi-only mode, or when neither network
        // is connected.
        if ((!binder.owner.wifiConnected && binder.owner.wifiOnly) || (!binder.owner.wifiConnected && !binder.owner.mobileConnected)) {
            LogWriter.log("cloudrail", "onprogress  wificonnect " + binder.owner.wifiConnected + ", wifionlysync " + binder.owner.wifiOnly);
            binder.owner.uploading = false;
            cloud.cancelUploadsAndNotify();
        }
    }

    @Override
    public void onLoginFailed() {
        // Unlike the other callbacks, this one leaves initCount unchanged.
        binder.owner.setLoggingIn(false);
        binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_loginfailed),0);
    }

    @Override
    public void onSpaceAllocationFetched(CloudRailHandler cloud, SpaceAllocation spaceAllocation) {
        binder.initCount = 0;
        LogWriter.log("CloudRail", "space alloc: " + spaceAllocation);
        if (binder.preferences.getBoolean("settings_cloud_autoupload", true)) {
            binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync) + "\n" +
                    CloudRailHandler.formatAllocation(spaceAllocation, cloud), 0);
        } else {
            binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync_manual) + "\n" +
                    CloudRailHandler.formatAllocation(spaceAllocation, cloud), 0);
        }
        // The service stops only when no client is bound and no upload chain is running.
        if (!binder.owner.bound && !binder.owner.uploading) {
            binder.owner.stopSelf();
        }
    }

    @Override
    public void onUploadsCancelled(CloudRailHandler cloud) {
        binder.initCount = 0;
        binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudprovider_stoppedupload), 0);
        if (!binder.owner.bound) {
            binder.owner.stopSelf();
        }
    }

    @Override
    public void onRecordingsFailed() {
        binder.initCount = 0;
        // A failed listing also ends any pending login, so the next start is not counted as a
        // stuck login.
        binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudprovider_status_nonetwork), 0);
        binder.owner.setLoggingIn(false);
        if (!binder.owner.bound) {
            binder.owner.stopSelf();
        }
    }

    @Override
    public void onRecordingsFetched(CloudRailHandler cloud, SyncResult syncResult) {
        LogWriter.log("CloudRail", "onMetaDataList in Listener");
        binder.initCount = 0;
        List<CloudMetaData> metaDataArrayList = syncResult.getFiles();
        List<RecordingStatus> recordingStatusArrayList = syncResult.getStatuses();
        LogWriter.log("CloudRail", "Getting local recordings");
        ArrayList<CloudMetaData> localwavs = binder.owner.listLocalRecordings();
        HashMap<String, CloudMetaData> hashCloud = new HashMap<>();
        HashMap<String, CloudMetaData> hashLocal = new HashMap<>();
        HashMap<String, RecordingStatus> hashStatus = new HashMap<>();
        LogWriter.log("CloudRail", "Start hashmap creation");
        // Keys are lowercased so that "Rec1.WAV" and "rec1.wav" match; when a later entry has the
        // same lowercased name, it overwrites the earlier one.
        for (int i = 0; i < metaDataArrayList.size(); i++) {
            hashCloud.put(metaDataArrayList.get(i).getName().toLowerCase(), metaDataArrayList.get(i));
            LogWriter.log("cloudRail", "hashCloud item " + metaDataArrayList.get(i).getName());
        }
        for (int i = 0; i < localwavs.size(); i++) {
            hashLocal.put(localwavs.get(i).getName().toLowerCase(), localwavs.get(i));
        }
        for (int i = 0; i < recordingStatusArrayList.size(); i++) {
            hashStatus.put(recordingStatusArrayList.get(i).getLocalName().toLowerCase(), recordingStatusArrayList.get(i));
        }

        // The database is updated from the local files and the cloud statuses before the upload
        // queue is built.
        DatabaseSync.updateDatabase(binder.owner.getApplicationContext(), hashLocal, hashStatus);
        Set<String> keySet = hashLocal.keySet();
        ArrayList<String> inSync = new ArrayList<String>();
        // A fresh queue is built on every fetch.
        binder.autoUploadQueue = new ArrayList<>();
        for (String key : keySet) {
            // A local file is queued if the cloud has no file of that name, or if its status is
            // older. For example, a status time of 1000 against a local time of 2000 queues it. A
            // file present in the cloud without a status entry counts as in sync.
            if (!hashCloud.containsKey(key) ||
                    (hashStatus.containsKey(key) && hashStatus.get(key).getContentModifiedAt() < hashLocal.get(key).getContentModifiedAt())) {
                LogWriter.log("CloudRail", "adding " + key + " for upload");
                binder.autoUploadQueue.add(hashLocal.get(key));
            } else {
                inSync.add(hashLocal.get(key).getName());
            }
        }

        // if we should upload all recordings right away
        if (binder.preferences.getBoolean("settings_cloud_autoupload", true)) {
            if (binder.autoUploadQueue.size() <= 0) {
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync), 0);
                binder.owner.cloudHandler.fetchSpaceAllocation();
            } else {
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_newrecordings) + ": " + binder.autoUploadQueue.size(), -1);
                binder.owner.uploading = true;
                binder.owner.cloudHandler.uploadRecording(binder.autoUploadQueue.get(0));
            }
        } else {    // or if we just upload manually recorded stuff
            // In manual mode only files that enqueueUploadFile queued while an upload was running
            // are sent.
            if (binder.manualUploadQueue.size() <= 0) {
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_allsync_manual), 0);
                binder.owner.cloudHandler.fetchSpaceAllocation();
            } else {
                binder.owner.uploading = true;
                binder.owner.showNotification(binder.owner.getString(R.string.taskbar_cloudservice_newrecordings_manual) + ": " + binder.manualUploadQueue.size(), -1);
                binder.owner.cloudHandler.uploadRecording(binder.manualUploadQueue.get(0));
            }
        }
        LogWriter.log("BroadcastTAT", "ComponentNameService: " );
        Intent callbackIntent = new Intent();
        callbackIntent.setAction("tapeatalk.servicecomm").setData(null);
        callbackIntent.setPackage(binder.owner.getPackageName());
        callbackIntent.putExtra("allsync", false);
        // A cloned list goes into the broadcast together with "allsync" false.
        callbackIntent.putStringArrayListExtra("insync", (ArrayList<String>) inSync.clone());
        binder.owner.getApplicationContext().sendBroadcast(callbackIntent);
        // Only when no upload was started may the service stop; a started chain stops it when
        // it ends.
        if (!binder.owner.bound && !binder.owner.uploading) {
            binder.owner.stopSelf();
        }
    }
}

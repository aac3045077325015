package app.cloud;

import com.cloudrail.si.types.CloudMetaData;
import com.cloudrail.si.types.SpaceAllocation;

import app.recording.SyncResult;

/**
 * Callbacks of CloudRailHandler.
 */
public interface CloudRailListener {
    /**
     * Called on the thread that calls login. The other callbacks arrive on the main thread, except
     * onUploadsCancelled from cancelUploadsAndNotify.
     */
    void onLoginStarted(CloudRailHandler handler, String provider);

    void onLogin(CloudRailHandler handler, String login);

    void onLoginFailed();

    void onUploadFinished(CloudRailHandler handler, CloudMetaData data);

    void onUploadProgress(CloudRailHandler handler, String filename, long uploadedBytes, long fileSize);

    void onSpaceAllocationFetched(CloudRailHandler handler, SpaceAllocation allocation);

    void onRecordingsFetched(CloudRailHandler handler, SyncResult result);

    void onUploadsCancelled(CloudRailHandler handler);

    void onRecordingsFailed();
}

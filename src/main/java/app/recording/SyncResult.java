/*
 * Pairs a list of cloud file metadata with a list of recording statuses. Each setter returns this,
 * so a result can be built in one chain such as new SyncResult().setFiles(f).setStatuses(s).
 */
package app.recording;

import com.cloudrail.si.types.CloudMetaData;

import java.util.List;

public class SyncResult {
    List<CloudMetaData> files;
    List<RecordingStatus> statuses;

    public List<CloudMetaData> getFiles() {
        return files;
    }

    public List<RecordingStatus> getStatuses() {
        return statuses;
    }

    public SyncResult setFiles(List<CloudMetaData> files) {
        this.files = files;
        return this;
    }

    public SyncResult setStatuses(List<RecordingStatus> statuses) {
        this.statuses = statuses;
        return this;
    }
}

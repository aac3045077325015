/*
 * Declares the reads, inserts and deletes on stored recording statuses that RoomRecordingStatusDao
 * implements.
 */
package app.recording;

import java.util.List;

public interface RecordingStatusDao {
    List<RecordingStatus> getAll();

    RecordingStatus findByName(String recName);

    void insertAll(RecordingStatus... recordingStatuses);

    void deleteByName(String recName);

    void clear();
}

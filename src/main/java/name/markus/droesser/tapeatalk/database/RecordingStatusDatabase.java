/*
 * Room database type whose single abstract accessor hands out the recording status DAO.
 */
package name.markus.droesser.tapeatalk.database;

import androidx.room.RoomDatabase;

import app.recording.RecordingStatusDao;

public abstract class RecordingStatusDatabase extends RoomDatabase {
    public abstract RecordingStatusDao getRecordingStatusDao();
}

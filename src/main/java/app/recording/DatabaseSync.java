/*
 * Keeps a local Room table of recording statuses in step with cloud file metadata. updateDatabase
 * works out which stored names no longer have metadata and which metadata names are not stored
 * yet. It then deletes and inserts them on background AsyncTasks, and the insert task starts only
 * after the delete task has finished. clearDatabase empties the table in the background. Both
 * methods store their context in a shared static field, which getDatabase uses to build one cached
 * database on first use.
 */
package app.recording;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.room.Room;

import com.cloudrail.si.types.CloudMetaData;

import java.util.HashMap;

import name.markus.droesser.tapeatalk.database.RecordingStatusDatabase;

public final class DatabaseSync {

    /**
     * Overwritten by every clearDatabase and updateDatabase call, and background tasks read it
     * when they run, so they use the most recently stored context.
     */
    private static Context context;
    private static RecordingStatusDatabase database;

    public static void clearDatabase(Context ctx) {
        // Clear Local Database
        context = ctx;
        new AsyncTask<HashMap<String, RecordingStatus>, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(HashMap<String, RecordingStatus>[] params) {
                RecordingStatusDatabase db = getDatabase(context);

                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "---- Clearing DB ---- ");
                // Removes every row through the DAO's clear; the task's result is always null and
                // its onPostExecute does nothing.
                db.getRecordingStatusDao().clear();
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "------------ ");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean exists) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (HashMap<String, RecordingStatus>[]) null);
    }

    public static RecordingStatusDatabase getDatabase(Context context) {
        if ( null == database) {
            // Built only once; later calls return this instance whatever context they pass.
            database = Room.databaseBuilder(context, RecordingStatusDatabase.class, "database-name").build();
        }

        return database;
    }

    public static void updateDatabase(Context ctx, HashMap<String, CloudMetaData> localStatuses, HashMap<String, RecordingStatus> remoteStatuses) {
        context = ctx;
        // Stored statuses without matching metadata -> To delete
        final HashMap<String, RecordingStatus> toDelete = (HashMap<String, RecordingStatus>) remoteStatuses.clone();
        for(String name : remoteStatuses.keySet()) {
            if(localStatuses.containsKey(name)) {
                toDelete.remove(name);
            }
        }

        // Metadata entries not yet stored -> To add
        final HashMap<String, RecordingStatus> toAdd = new HashMap<>();
        for(String name : localStatuses.keySet()) {
            // Only metadata names missing from the stored map are added, so with the example above
            // {c} is added and b is left untouched.
            if(! remoteStatuses.containsKey(name) && ! toDelete.containsKey(name)) {
                RecordingStatus status = new RecordingStatus();
                // The stored local name comes from the metadata's getName, while the map key is
                // what gets logged and passed to deleteByName.
                status.setLocalName(localStatuses.get(name).getName());
                status.setContentModifiedAt(localStatuses.get(name).getContentModifiedAt());
                status.setModifiedAt(localStatuses.get(name).getModifiedAt());
                toAdd.put(name, status);
            }
        }

        // Created here but executed only from the delete task's onPostExecute, so inserts never
        // overlap the deletes.
        final AsyncTask addTask = new AsyncTask<HashMap<String, RecordingStatus>, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(HashMap<String, RecordingStatus>[] params) {
                RecordingStatusDatabase db = getDatabase(context);
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "Adding to DB: ");
                for (String name : params[0].keySet()) {
                    Log.d("CloudRail", " ++ " + name);
                    // Each entry gets its own insertAll call and therefore its own transaction.
                    db.getRecordingStatusDao().insertAll(params[0].get(name));
                }
                Log.d("CloudRail", "------------ ");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {

            }
        };

        new AsyncTask<HashMap<String, RecordingStatus>, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(HashMap<String, RecordingStatus>[] params) {
                RecordingStatusDatabase db = getDatabase(context);
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "------------ ");
                Log.d("CloudRail", "Deleting from DB: ");
                for(String name : params[0].keySet()) {
                    Log.d("CloudRail", " -- " + name);
                    db.getRecordingStatusDao().deleteByName(name);
                }
                Log.d("CloudRail", "------------ ");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean exists) {
                // onPostExecute runs only after doInBackground returns, which orders every insert
                // after every delete.
                addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HashMap[]{toAdd});
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toDelete);
    }
}

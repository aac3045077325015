package app.recording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cloudrail.si.types.CloudMetaData;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * A single thread keeps every database call in order.
     */
    ExecutorService worker = Executors.newSingleThreadExecutor();

    /** The database outlives the test in DatabaseSync's static field: close and forget it. */
    @After
    public void closeDatabase() throws Exception {
        worker.submit(() -> DatabaseSync.getDatabase(context).close()).get();
        // Without this the next test would get the closed database.
        ReflectionHelpers.setStaticField(DatabaseSync.class, "database", null);
        worker.shutdown();
    }

    private RecordingStatus status(String name) {
        RecordingStatus s = new RecordingStatus();
        s.setLocalName(name);
        // Stored rows carry modifiedAt 1, local data 7, so a row shows where it came from.
        s.setModifiedAt(1L);
        s.setContentModifiedAt(2L);
        return s;
    }

    /** Room refuses the main thread, so the stored names are read on another one. */
    private Set<String> storedNames() throws Exception {
        return worker.submit(() -> {
            Set<String> names = new TreeSet<>();
            for (RecordingStatus s : DatabaseSync.getDatabase(context).getRecordingStatusDao().getAll())
                names.add(s.getLocalName() + "@" + s.getModifiedAt());
            return names;
        }).get();
    }

    @Test
    public void updateDatabaseAddsNewNamesAndDeletesGoneOnes() throws Exception {
        HashMap<String, RecordingStatus> stored = new HashMap<>();
        for (String name : new String[]{"kept.wav", "gone.wav"}) stored.put(name, status(name));
        worker.submit(() -> DatabaseSync.getDatabase(context)
                .getRecordingStatusDao().insertAll(stored.values().toArray(new RecordingStatus[0]))).get();

        HashMap<String, CloudMetaData> local = new HashMap<>();
        for (String name : new String[]{"kept.wav", "new.wav"}) {
            CloudMetaData data = new CloudMetaData();
            data.setName(name);
            data.setModifiedAt(7L);
            data.setContentModifiedAt(8L);
            local.put(name, data);
        }
        // Local has kept and new, stored has kept and gone: kept must keep its stored time 1, new
        // is added with 7, gone is deleted.
        DatabaseSync.updateDatabase(context, local, stored);

        Set<String> expected = new TreeSet<>();
        expected.add("kept.wav@1");
        expected.add("new.wav@7");
        // updateDatabase may finish on another thread or the main looper: poll up to 500 times 10
        // ms, about five seconds, running posted main-thread work each round.
        for (int i = 0; i < 500 && !storedNames().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, storedNames());
    }
}

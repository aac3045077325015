package name.markus.droesser.tapeatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric tests of RenameDialogActivity on an empty recording in a custom folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameDialogActivityTest {
    File old;

    RenameDialogActivity open() throws Exception {
        return open(".wav");
    }

    /**
     * Opens the dialog for memo plus the ending. The field shows the name without the ending, and
     * the test types meeting.
     */
    RenameDialogActivity open(String ending) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "recordings");
        folder.mkdirs();
        app.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("enablecustomdirectory", true).putString("customdirectory", folder.getPath()).commit();
        old = new File(folder, "memo" + ending);
        old.createNewFile();
        Intent intent = new Intent(app, RenameDialogActivity.class)
                .putExtra("filepath", old.getPath()).putExtra("filename", old.getName());
        RenameDialogActivity activity = Robolectric.buildActivity(RenameDialogActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.editfilename);
        assertEquals("memo", name.getText().toString());
        name.setText("meeting");
        return activity;
    }

    @Test
    public void renamesTheRecording() throws Exception {
        RenameDialogActivity activity = open();
        activity.findViewById(R.id.confirmrename).performClick();
        assertFalse(old.exists());
        // The ending is kept, so memo.wav becomes meeting.wav.
        assertTrue(new File(old.getParentFile(), "meeting.wav").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameAndSendSharesTheNewFile() throws Exception {
        RenameDialogActivity activity = open();
        activity.findViewById(R.id.confirmrenameandsend).performClick();
        File renamed = new File(old.getParentFile(), "meeting.wav");
        assertTrue(renamed.exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream points at the new path, not the old one.
        assertEquals(renamed.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aTakenNameIsRefusedAndBothRecordingsStay() throws Exception {
        RenameDialogActivity activity = open();
        File taken = new File(old.getParentFile(), "meeting.wav");
        // One byte marks the file that is already there. Its length of 1 afterwards shows it was
        // not overwritten.
        Files.write(taken.toPath(), new byte[]{7});
        activity.findViewById(R.id.confirmrename).performClick();
        // Both buttons refuse: the dialog stays open and no chooser starts.
        activity.findViewById(R.id.confirmrenameandsend).performClick();
        assertTrue(old.exists());
        assertEquals(1, taken.length());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void a3gpRecordingIsSentAs3gp() throws Exception {
        RenameDialogActivity activity = open(".3gp");
        activity.findViewById(R.id.confirmrenameandsend).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The MIME type follows the ending.
        assertEquals("audio/3gpp", send.getType());
    }
}

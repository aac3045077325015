package name.markus.droesser.tapeatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenameDialogActivityTest {
    File old;

    RenameDialogActivity open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "recordings");
        folder.mkdirs();
        app.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("enablecustomdirectory", true).putString("customdirectory", folder.getPath()).commit();
        old = new File(folder, "memo.wav");
        old.createNewFile();
        Intent intent = new Intent(app, RenameDialogActivity.class)
                .putExtra("filepath", old.getPath()).putExtra("filename", "memo.wav");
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
        assertEquals(renamed.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}

package ui;

import android.app.Activity;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Folder chooser: lists the sub-folders of the current folder, goes up and into them, and hands
 *  the chosen folder to the callback. */
public class DirectoryPicker {
    public interface Callback {
        void onDirectoryChosen(File folder);
    }

    private final Activity activity;
    private final boolean showHidden;
    private File current;
    private Callback callback;

    public DirectoryPicker(Activity activity, File startFolder, boolean showHidden) {
        this.activity = activity;
        // Without a start folder the picker opens at the root of external storage.
        this.current = startFolder != null ? startFolder : Environment.getExternalStorageDirectory();
        this.showHidden = showHidden;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        final List<String> names = new ArrayList<>();
        File[] files = current.listFiles();
        // listFiles is null for an unreadable folder; the list then holds at most "..".
        if (files != null)
            for (File f : files)
                if (f.isDirectory() && (showHidden || !f.isHidden())) names.add(f.getName());
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // Added after sorting so ".." stays first; the filesystem root has no parent and gets no
        // entry.
        if (current.getParentFile() != null) names.add(0, "..");
        new AlertDialog.Builder(activity)
                .setTitle(current.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // Tapping an entry closes this dialog; show() opens a new one for the new
                    // folder.
                    current = names.get(which).equals("..") ? current.getParentFile()
                            : new File(current, names.get(which));
                    show();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK hands over the folder being shown, not a tapped entry.
                    if (callback != null) callback.onDirectoryChosen(current);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Copies voice recordings from up to three old folders into one public recordings folder.
 * showMigrateDialog works out the primary storage folder, an optional secondary storage folder and
 * an optional custom folder from preferences, then shows them beside the target. The positive
 * button calls startMigration, which opens a progress dialog, lists the readable entries of each
 * source on the calling thread, removes duplicates and runs this task. doInBackground copies each
 * entry, and onPostExecute hands the result to the callback, where showResult closes the progress
 * dialog with a count toast.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.markus.droesser.tapeatalk.R;
import name.markus.droesser.tapeatalk.RemoteRecordService;

/**
 * Takes the items to copy as execute arguments and yields a MigrateResult that wraps that same
 * array, with each migrated flag set.
 */
public class MigrateTask extends AsyncTask<MigrationItem, Integer, MigrateResult> {

    /**
     * Called from onPostExecute with the result, so it must not be null or that step throws.
     */
    MigrateCallback callback;

    public MigrateTask(MigrateCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds, shows and returns the dialog. The caller's dismiss listener runs on any dismissal,
     * including the one that follows the positive button.
     */
    public static AlertDialog showMigrateDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.migrate_dialog);
        File dir = RemoteRecordService.getExternalStorageRoot(activity);
        File dirSecondary = RemoteRecordService.getSecondaryStorageDir(activity);

        SharedPreferences sharedPreferences = activity.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        final String source0 = dir.getAbsolutePath() + "/" + activity.getString(R.string.datafolder);
        // With no secondary storage folder, source1 is null, and that source is left out of both
        // the list and the migration.
        final String source1 = (dirSecondary != null ? (dirSecondary.getAbsolutePath() + "/" + activity.getString(R.string.datafolder)) : null);
        // The custom directory, when one is set, gets a trailing slash, so it is compared with dest
        // as a File, which drops it.
        final String customDirectory = sharedPreferences.getString("customdirectory", null);
        final String source2 = customDirectory != null ? customDirectory + "/" : null;

        // A source equal to this target is not scanned in startMigration, so a folder is never
        // copied into itself.
        final String dest = RemoteRecordService.getPublicRecordingsDir(activity) + "/" + activity.getString(R.string.datafolder);
        builder.setPositiveButton(activity.getString(R.string.migratedialog_migrate_positivebutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startMigration(activity, source0, dest, source1, source2, dialogInterface, i);
            }
        });
        builder.setOnDismissListener(onDismissListener);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The custom layout's views exist only once the dialog is shown, so these lookups come
        // after show(). They are null-checked in case the layout lacks these ids.
        TextView oldPathView = dialog.findViewById(R.id.oldPath);
        TextView newPathView = dialog.findViewById(R.id.newPath);
        if (oldPathView != null) {
            StringBuilder sb = new StringBuilder();
            // source0 is always listed, even when it equals dest, though startMigration then skips
            // it.
            sb.append(source0);
            sb.append("\n\n");
            if (source1 != null && !source1.equals(dest)) {
                sb.append(source1);
                sb.append("\n\n");
            }
            if (source2 != null && !new File(source2).equals(new File(dest))) {
                sb.append(source2);
            }
            oldPathView.setText(sb.toString());
        }
        if (newPathView != null) {
            newPathView.setText(dest);
        }

        return dialog;
    }

    /**
     * Streams the source into the destination in 1024-byte chunks and replaces any existing
     * destination content. Both streams close even when a read or write throws, and the exception
     * goes to the caller.
     */
    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream is = new FileInputStream(source)) {
            try (OutputStream os = new FileOutputStream(destination)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        }
    }

    /**
     * Closes the progress dialog and toasts the copied count over the total: 3 copied out of 4
     * gives "3/4", and with nothing to migrate it shows "0/0".
     */
    private static void showResult(final AlertDialog dialog, Activity activity, MigrateResult result) {
        dialog.dismiss();
        int total = result.items.length;
        int success = 0;
        for (MigrationItem i : result.items) {
            if (i.migrated)
                success++;
        }
        Toast.makeText(activity, activity.getString(R.string.migratedialog_migratetoast) + " " + success + "/" + total + " " + activity.getString(R.string.migratedialog_migratetoast_successful), Toast.LENGTH_LONG).show();
    }

    private static void startMigration(final Activity activity, String source0, String dest, String source1, String source2,
                                       DialogInterface dialogInterface, int i) {
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(activity);
        progressBuilder.setView(R.layout.migrate_dialog_progressview);
        // The progress dialog is shown before the folders are listed, and the task's callback
        // closes it through showResult.
        final AlertDialog progressDialog = progressBuilder.show();
        MigrateTask migrateTask = new MigrateTask(new MigrateCallback() {
            @Override
            public void onResult(MigrateResult r) {
                showResult(progressDialog, activity, r);
            }
        });

        List<MigrationItem> items = new ArrayList<>();

        File dir = new File(source0);
        // listFiles returns null when the path is not a listable directory, which the check below
        // guards against.
        File[] files = dir.listFiles();
        // A source is scanned only if it exists, is a directory that can be listed and is not dest
        // itself.
        if (dir.exists() && dir.isDirectory() && files != null && !source0.equals(dest)) {
            for (File f : files) {
                // Subfolders also pass canRead; opening one as a stream fails later, so it is
                // counted as not migrated.
                if (f.canRead()) {
                    MigrationItem item = new MigrationItem();
                    item.sourcePath = f.getAbsolutePath();
                    item.destDir = dest;
                    items.add(item);
                }
            }
        }

        if (source1 != null) {
            File dirSecondary = new File(source1);
            File[] filesSecondary = dirSecondary.listFiles();
            if (dirSecondary.exists() && dirSecondary.isDirectory() && filesSecondary != null && !source1.equals(dest)) {
                for (File f : filesSecondary) {
                    if (f.canRead()) {
                        MigrationItem item = new MigrationItem();
                        item.sourcePath = f.getAbsolutePath();
                        item.destDir = dest;
                        items.add(item);
                    }
                }
            }
        }

        File customDir = source2 != null ? new File(source2) : null;
        File[] customFiles = customDir != null ? customDir.listFiles() : null;
        if (customDir != null && customDir.exists() && customDir.isDirectory() && customFiles != null && !customDir.equals(new File(dest))) {
            for (File f : customFiles) {
                if (f.canRead()) {
                    MigrationItem item = new MigrationItem();
                    item.sourcePath = f.getAbsolutePath();
                    item.destDir = dest;
                    items.add(item);
                }
            }
        }

        // Duplicate paths collapse here because MigrationItem equality covers sourcePath, destDir
        // and the migrated flag, which is still false for every item. The HashSet also drops the
        // listing order.
        Set<MigrationItem> itemSet = new HashSet<>(items);
        items.clear();
        items.addAll(itemSet);

        MigrationItem[] itemArray = new MigrationItem[items.size()];
        items.toArray(itemArray);

        // execute runs doInBackground off the UI thread; the listing above has already run on the
        // calling thread.
        migrateTask.execute(itemArray);
    }

    @Override
    protected MigrateResult doInBackground(MigrationItem... migrationItems) {
        for (MigrationItem i : migrationItems) {
            try {
                File source = new File(i.sourcePath);
                // The copy goes into destDir, named "mig_" and the source file name.
                File destInfoFile = new File(i.destDir + "/mig_" + source.getName());
                // If the target folder cannot be created, the copy below throws and the item is
                // marked not migrated. Entries with the same name from different sources map to
                // the same target, so the later copy replaces the earlier one.
                destInfoFile.getParentFile().mkdirs();

                try {
                    copyFile(source, destInfoFile);
                    i.migrated = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    i.migrated = false;
                }
                Log.d("MigrateRecordings", source.getAbsolutePath() + " to " + destInfoFile.getAbsolutePath() + " success: " + i.migrated);
            } catch (Exception e) {
                e.printStackTrace();
                i.migrated = false;
            }
        }
        MigrateResult result = new MigrateResult();
        // The result reuses the input array, so the flags set above are the ones showResult
        // counts.
        result.items = migrationItems;
        return result;
    }

    @Override
    protected void onPostExecute(MigrateResult migrateResult) {
        // AsyncTask runs this on the UI thread, so the callback may close dialogs and show toasts.
        callback.onResult(migrateResult);
    }
}

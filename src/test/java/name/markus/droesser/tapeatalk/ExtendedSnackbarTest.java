package name.markus.droesser.tapeatalk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric test of the rate snackbar's two thumbs, shown over FAQActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendedSnackbarTest {
    @Test
    public void eachThumbStoresNoMoreSnackbarAndOpensItsDialog() {
        Activity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
        Snackbar snackbar = ExtendedSnackbar.getRateFreeSnackbar(activity,
                activity.findViewById(android.R.id.content), ThemeUtils.getThemeDialogResource(0));
        ViewGroup layout = (ViewGroup) ((ViewGroup) snackbar.getView()).getChildAt(0); // the message row
        int[] titles = {R.string.negativeratingdialog_title, R.string.positiveratingdialog_title};
        for (int i = 0; i < 2; i++) {
            // The flag is reset each round so each thumb is shown to clear it by itself.
            prefs.edit().putBoolean("show_feedbacksnackbar", true).commit();
            // The last two children of the message row are the thumbs, negative then positive, in
            // the order of titles.
            layout.getChildAt(layout.getChildCount() - 2 + i).performClick();
            assertFalse(prefs.getBoolean("show_feedbacksnackbar", true));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(titles[i]),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // Closed so that the next round's dialog is the only one open.
            dialog.dismiss();
        }
    }
}

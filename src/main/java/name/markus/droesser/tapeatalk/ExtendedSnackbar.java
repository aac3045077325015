/*
 * Builds a long-duration rating Snackbar whose colours come from theme attributes, with
 * thumbs-down and thumbs-up image buttons appended to the snackbar's first child view. Either
 * button first stores show_feedbacksnackbar = false in the "_prefs" preferences and then opens an
 * AlertDialog styled by the given theme. The thumbs-down dialog offers a mail chooser with device
 * debug details in the body. The thumbs-up dialog opens a view intent for a link string picked by
 * BuildConfig.FLAVOR. The snackbar is returned without being shown.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ExtendedSnackbar {

    /**
     * root is the view handed to Snackbar.make; context builds the image views and dialogs and
     * starts the chooser and link activities; the caller must call show() on the result.
     */
    public static Snackbar getRateFreeSnackbar(final Context context, View root, final int themeresource_dialog) {
        TypedValue primaryColor = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, primaryColor, true);


        TypedValue snackbarbackground = new TypedValue();
        // Only the data field (the resolved colour value) of these TypedValues is used below.
        theme.resolveAttribute(R.attr.snackbarbackground, snackbarbackground, true);

        TypedValue snackbartextcolor = new TypedValue();
        theme.resolveAttribute(R.attr.snackbartextcolor, snackbartextcolor, true);

        final Snackbar snackbar = Snackbar.make(root, R.string.ratefreesnackbar, Snackbar.LENGTH_LONG);
        // The snackbar view's first child, the row of its message, takes the two image buttons
        // after the message.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();


        TextView  snackbartext = null;

        DisplayMetrics metrics =  context.getResources().getDisplayMetrics();

        // Converts 48dp and 8dp to pixels; at a density of 2.0 this gives 96 px and 16 px.
        int imagesize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, metrics);


        // The text colour is applied only when the first child is a TextView; otherwise the text
        // keeps its default colour.
        if(snackbarLayout.getChildAt(0) instanceof TextView) {
            snackbartext = (TextView) snackbarLayout.getChildAt(0);
        }

        if (snackbartext != null) snackbartext.setTextColor(snackbartextcolor.data);

        ImageView thumbsDownButton = new ImageView(context, null);
        thumbsDownButton.setAdjustViewBounds(true);
        // Half padding on the right (4dp) keeps thumbs-down closer to thumbs-up, which has no
        // right padding.
        thumbsDownButton.setPadding(padding, padding, padding/2, padding);
        thumbsDownButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down_white_48dp));
        // On an ImageView, the max width and height only take effect because adjustViewBounds is
        // set to true just above.
        thumbsDownButton.setMaxHeight(imagesize);
        thumbsDownButton.setMaxWidth(imagesize);
        thumbsDownButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ImageView thumbsUpButton = new ImageView(context, null);
        Drawable thumbsup = context.getResources().getDrawable(R.drawable.ic_thumb_up_white_48dp);

        thumbsUpButton.setImageDrawable(thumbsup);
        thumbsUpButton.setAdjustViewBounds(true);
        thumbsUpButton.setPadding(padding, padding, 0, padding);
        thumbsUpButton.setMaxHeight(imagesize);
        thumbsUpButton.setMaxWidth(imagesize);
        thumbsUpButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbsUpButton.setClickable(true);

        // The background is set on the whole snackbar layout, not only on the message row.
        snackbarLayout.setBackgroundColor(snackbarbackground.data);

        ((ViewGroup) snackbarLayout.getChildAt(0)).addView(thumbsDownButton);
        ((ViewGroup) snackbarLayout.getChildAt(0)).addView(thumbsUpButton);



        // The preference write comes before the dialog, so the opt-out is stored even if the
        // dialog is closed without choosing anything.
        thumbsDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons write the same file and key, so either answer turns the snackbar
                // off; apply() writes in the background.
                SharedPreferences prefs = context.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_feedbacksnackbar", false);
                editor.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeresource_dialog);
                builder.setTitle(context.getString(R.string.negativeratingdialog_title));
                builder.setMessage(context.getString(R.string.negativeratingdialog_message));
                builder.setPositiveButton(context.getString(R.string.negativeratingdialog_writemail), new DialogInterface.OnClickListener() {
                    @Override
                            public void onClick(DialogInterface dialog, int which) {

                        // Collects OS version, API level, device, manufacturer, model and product
                        // so they can be appended to the mail body.
                        String gerateddebuginfos = "Debug-infos:";
                        gerateddebuginfos += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                        gerateddebuginfos += "\n OS API Level: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
                        gerateddebuginfos += "\n Device: " + Build.DEVICE;
                        gerateddebuginfos += "\n Model (and Product): " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.PRODUCT + ")";


                        final String[] emails = {"feedback@tapeatalk.example"};
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type targets apps that handle email in the chooser.
                        sendIntent.setType("message/rfc822");


                        // Only the "lite" flavor gets the plain subject; every other flavor gets
                        // the Pro subject.
                        if (BuildConfig.FLAVOR.equals("lite")) {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rating Feedback Tape-a-Talk");
                        } else {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rating Feedback Tape-a-Talk Pro");
                        }

                        // The body holds the feedback text, two blank lines, the app name and
                        // version string, then the debug details.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedbackmailcontent) + "\n\n" + "\n" +
                                "App: " + context.getString(R.string.app_name) + "\n" +
                                "Version: " + context.getString(R.string.versionname) +"\n"+ "\n" + gerateddebuginfos);

                            sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);




                            // Opens an app picker titled "Send", then closes the rating dialog.
                            context.startActivity(Intent.createChooser(sendIntent, "Send"));
                            dialog.dismiss();
                        }

                });
                builder.setNegativeButton(context.getString(R.string.negativeratingdialog_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                AppCompatDialog alert = builder.create();
                alert.show();
            }
        });
        thumbsUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = context.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_feedbacksnackbar", false);
                editor.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeresource_dialog);
                builder.setTitle(context.getString(R.string.positiveratingdialog_title));
                builder.setMessage(context.getString(R.string.positiveratingdialog_message));
                builder.setPositiveButton(context.getString(R.string.positiveratingdialog_ratenow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent;

                                // The link resource is passed through Html.fromHtml and toString,
                                // so any markup or entities in it are resolved to plain text
                                // before Uri.parse.
                                if (BuildConfig.FLAVOR.equals("lite")) {
                                    intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(Html.fromHtml(context.getString(R.string.tapeatalklink)).toString()));
                                } else {
                                    intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(Html.fromHtml(context.getString(R.string.tapeatalkprolink)).toString()));
                                }
                        // FLAG_ACTIVITY_NEW_DOCUMENT lets the opened link appear as its own entry
                        // in recent tasks.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        context.startActivity(intent);
                        }

                });
                // Closing simply dismisses the dialog; the opt-out written before it opened still
                // stands.
                builder.setNegativeButton(context.getString(R.string.positiveratingdialog_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AppCompatDialog alert = builder.create();
                alert.show();
            }
        });



        // The buttons and listeners are already attached here; showing the snackbar is left to the
        // caller.
        return snackbar;

    }

}

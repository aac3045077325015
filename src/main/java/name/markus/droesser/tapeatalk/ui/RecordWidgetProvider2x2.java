/*
 * Builds the 2x2 home-screen widget, whose four buttons each fire a PendingIntent. One button
 * opens the Launcher activity, and three send RemoteRecordService an operation extra: recordstart,
 * recordpause or recordstop. onUpdate builds the same RemoteViews for every widget id it receives
 * and pushes it through AppWidgetManager.
 */
package name.markus.droesser.tapeatalk.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import name.markus.droesser.tapeatalk.Launcher;
import name.markus.droesser.tapeatalk.R;
import name.markus.droesser.tapeatalk.RemoteRecordService;

public class RecordWidgetProvider2x2 extends AppWidgetProvider
{
  @Override
  public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
  {
    // Perform this loop procedure for each App Widget that belongs to this provider
    for( int appWidgetId : appWidgetIds )
    {
      Intent startRec = new Intent( context, RemoteRecordService.class);
      Intent openMain = new Intent( context, Launcher.class);
      Intent stopRec = new Intent( context, RemoteRecordService.class);
      Intent pauseRec = new Intent( context, RemoteRecordService.class);
      startRec.putExtra( "org.example.tapeatalk.operation", "recordstart" );
      stopRec.putExtra( "org.example.tapeatalk.operation", "recordstop" );
      pauseRec.putExtra( "org.example.tapeatalk.operation", "recordpause" );
      // PendingIntent matching ignores extras, so each service intent gets its own data URI.
      // Together with the distinct request codes 2, 3 and 8, this keeps the three PendingIntents
      // from resolving to one another's intent.
      pauseRec.setData(Uri.parse("recordpause"));
      stopRec.setData(Uri.parse("recordstop"));
      startRec.setData(Uri.parse("recordstart"));
      PendingIntent startActivity = PendingIntent.getActivity( context, 1, openMain, PendingIntent.FLAG_IMMUTABLE);
      PendingIntent startService;
      // From Android O, the record-start intent is sent as a foreground-service start. The
      // platform then expects the service to call startForeground soon after it starts. Stop and
      // pause are sent with getService on every version.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startService = PendingIntent.getForegroundService(context, 2, startRec, PendingIntent.FLAG_IMMUTABLE);
      } else {
        startService = PendingIntent.getService(context, 2, startRec, PendingIntent.FLAG_IMMUTABLE);
      }
      PendingIntent stopService = PendingIntent.getService( context, 3, stopRec, PendingIntent.FLAG_IMMUTABLE);
      PendingIntent pauseService = PendingIntent.getService( context, 8, pauseRec, PendingIntent.FLAG_IMMUTABLE);

      // Get the layout for the App Widget and attach an on-click listener
      // to the button
      RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.appwidget_layout2x2 );
      // The view ids come from appwidget_layout2x2, so each button in that layout must carry the
      // matching id to receive its PendingIntent.
      views.setOnClickPendingIntent( R.id.widget_activitystart, startActivity );
      views.setOnClickPendingIntent( R.id.widget_servicestart, startService );
      views.setOnClickPendingIntent( R.id.widget_servicestop, stopService );
      views.setOnClickPendingIntent( R.id.widget_servicepause, pauseService );

      // Tell the AppWidgetManager to perform an update on the current app widget
      appWidgetManager.updateAppWidget( appWidgetId, views );
    }
  }
}

package name.markus.droesser.tapeatalk.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import name.markus.droesser.tapeatalk.R;
import name.markus.droesser.tapeatalk.RemoteRecordService;

/**
 * Puts a single record-start button on the widget; each onUpdate call rebuilds the click action
 * for every widget id it is given.
 */
public class RecordWidgetProvider1x1 extends AppWidgetProvider
{
  @Override
  public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
  {
    // Perform this loop procedure for each App Widget that belongs to this provider
    for( int appWidgetId : appWidgetIds )
    {
      Intent startRec = new Intent( context, RemoteRecordService.class);
      startRec.putExtra("org.example.tapeatalk.operation", "recordstart");
      PendingIntent startService;
      // From API 26 (O) on, a service started from a widget click must be started as a foreground
      // service.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // With FLAG_IMMUTABLE and no FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its original extras; extras play no part in that match.
        startService = PendingIntent.getForegroundService(context, 2, startRec, PendingIntent.FLAG_IMMUTABLE);
      } else {
        startService = PendingIntent.getService(context, 2, startRec, PendingIntent.FLAG_IMMUTABLE);
      }

      // Get the layout for the App Widget and attach an on-click listener
      // to the button
      RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.appwidget_layout1x1 );
      views.setOnClickPendingIntent(R.id.widget_servicestart, startService);

      // Tell the AppWidgetManager to perform an update on the current app widget
      appWidgetManager.updateAppWidget( appWidgetId, views );
    }
  }
}

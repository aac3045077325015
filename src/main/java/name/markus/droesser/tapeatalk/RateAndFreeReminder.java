/*
 * Shows a reminder screen with formatted text, a rate-now button, a close button and a
 * don't-show-again checkbox. Both buttons store the enabledratereminder flag in the private
 * preferences file before finishing: rate-now always turns the reminder off and opens the
 * pro-version link, while close turns it off only when the checkbox is ticked.
 */
package name.markus.droesser.tapeatalk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class RateAndFreeReminder extends Activity implements View.OnClickListener{
	EditText textview;
	Button ratenow, close;
	CheckBox dontshowagain;
	
	String filepath=null;

	public void onCreate(Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		
		setContentView(R.layout.rateandfreelayout);
		
		setTitle(getString(R.string.rateandfreedialogtitle));
		
		TextView textview = (TextView) findViewById(R.id.rateandfreetext);
		
		textview.setText(Html.fromHtml(getString(R.string.rateandfreetext)));
		
		dontshowagain = (CheckBox) findViewById(R.id.dontshowagain);
		ratenow = (Button) findViewById(R.id.ratenow);
		close = (Button) findViewById(R.id.rateandfreeclose);
		
		
		// Both buttons share this activity's onClick, which tells them apart by comparing the
		// clicked view.
		ratenow.setOnClickListener(this);
		
		close.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {

		if(v.equals(ratenow)){
			// open the pro version link
			SharedPreferences applicationpreferences = this.getSharedPreferences("org.example.tapeatalk", MODE_PRIVATE);        
			SharedPreferences.Editor preferenceseditor = applicationpreferences.edit();
			// Rating turns the reminder off whatever the checkbox says.
			preferenceseditor.putBoolean("enabledratereminder", false);
			preferenceseditor.commit();
			
			// The link string is passed through Html.fromHtml first, so entities such as &amp; in
			// the resource become plain characters before the text is parsed as a URI.
			String url = Html.fromHtml(getString(R.string.tapeatalkprolink)).toString();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
			startActivity(intent);
			
			// Finishing here keeps the reminder from reappearing when the user returns from the
			// link.
			finish();
		}
		
		if(v.equals(close)){
			SharedPreferences applicationpreferences = this.getSharedPreferences("org.example.tapeatalk", MODE_PRIVATE);        
			SharedPreferences.Editor preferenceseditor = applicationpreferences.edit();
			// A ticked box stores false and an unticked one stores true, so the reminder stays on
			// unless the user opts out.
			preferenceseditor.putBoolean("enabledratereminder", !dontshowagain.isChecked());
			preferenceseditor.commit();
			
			finish();
		}	
	}
	

}

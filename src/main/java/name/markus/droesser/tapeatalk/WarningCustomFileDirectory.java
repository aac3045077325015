/*
 * Shows the custom-directory warning text, rendered from HTML in a string resource and scrollable
 * inside its TextView, and closes itself when the close button is pressed.
 */
package name.markus.droesser.tapeatalk;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WarningCustomFileDirectory extends Activity{
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.warninglayout);
		        
		TextView textview = (TextView) findViewById(R.id.warningtext);
		textview.setText(Html.fromHtml(getString(R.string.warningcustomdirectory)));
		// The movement method lets long text scroll inside the TextView itself instead of needing
		// a surrounding ScrollView.
		textview.setMovementMethod(new ScrollingMovementMethod());
		
	    Button close = (Button) findViewById(R.id.warningclose);
	    close.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WarningCustomFileDirectory.this.finish();
			}
		});

	}
	
}

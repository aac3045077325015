/*
 * Shows the FAQ string resource, rendered from HTML, in a scrollable text view with a close button
 * that finishes the activity.
 */
package name.markus.droesser.tapeatalk;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class FAQActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.faqlayout);

		TextView faqView = (TextView) findViewById(R.id.faqtext);
		faqView.setText(Html.fromHtml(getString(R.string.faqs)));
		// Lets the text scroll inside the view itself.
		faqView.setMovementMethod(new ScrollingMovementMethod());

		((Button) findViewById(R.id.faqclose)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}

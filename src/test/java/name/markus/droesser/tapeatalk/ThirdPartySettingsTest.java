package name.markus.droesser.tapeatalk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySettingsTest {
	/** Starts the screen, answers with the given button and returns the screen. */
	private ThirdPartySettings answer(int button) {
		ThirdPartySettings screen = Robolectric.buildActivity(ThirdPartySettings.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void answerClosesScreenAndChangedNoConsentOpensProLink() {
		// No answer was kept before, so "No consent" is a new answer and opens the pro page.
		ThirdPartySettings first = answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		Intent link = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(first.getString(R.string.tapeatalkprolink), link.getDataString());

		// The same answer as the kept one is not new: the screen closes and nothing is started.
		// The two runs depend on this order.
		ThirdPartySettings again = answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}

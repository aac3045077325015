package name.markus.droesser.tapeatalk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app's Launcher with two recordings in its folder, prints what the list
 * shows and writes target/launcher.png. Its name keeps it out of the default test run; start it
 * with mvn -B -o test -Dtest=LauncherExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LauncherExample {
	@Test
	public void start() throws Exception {
		// Only headers are written and the length is padded with zeros. 16 kHz for 95 s and 44.1
		// kHz for 7 s give silent files of those lengths.
		LauncherTest.writeWav("interview.wav", 16000, 95);
		LauncherTest.writeWav("memo.wav", 44100, 7);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ListView list = launcher.findViewById(R.id.recordings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("LIST: " + LauncherTest.text(row, R.id.label) + " | " + LauncherTest.text(row, R.id.length) + " | "
					+ LauncherTest.text(row, R.id.date) + " | " + LauncherTest.text(row, R.id.quality) + " | " + LauncherTest.text(row, R.id.size));
		}
		View root = launcher.getWindow().getDecorView();
		// Laid out by hand at the size the qualifiers give. At mdpi one dp is one pixel.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		// The NATIVE graphics mode is what lets draw produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The path is relative to the working directory, which is the module root under Maven.
		File out = new File("target/launcher.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("PNG: " + out.getAbsolutePath());
	}
}

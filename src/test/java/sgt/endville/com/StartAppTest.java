/*
 * Resolves the package's launcher intent, builds the activity it names and checks that this is
 * userlogin. It then draws one frame with native graphics and writes it as a PNG to
 * target/userlogin.png. Pressing OK with nothing entered shows the prompt toast.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static sgt.endville.com.TestSupport.drawFrame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does, saves a picture of the first screen to target/userlogin.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends ServerTestBase {

	@Test
	public void launcherOpensLoginAndAsksForUserName() throws Exception {
		// Returns null when the package declares no launcher activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sgt.endville.com");
		assertNotNull(launch);
		// The class is taken from the intent's component, so the test follows the manifest.
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(userlogin.class, a.getClass());

		// NATIVE graphics mode makes drawing produce real pixels.
		Bitmap bitmap = drawFrame(a);
		try (FileOutputStream out = new FileOutputStream("target/userlogin.png")) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// With empty fields, OK is rejected with a toast.
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.userlogin_qsryhm), ShadowToast.getTextOfLatestToast());
	}
}

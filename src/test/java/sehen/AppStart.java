package sehen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: AppActivity under Robolectric, the Android host on this machine
 * (mvn test -Dtest=AppStart). It opens every tab's screen inside AppActivity as Android's TabHost
 * would, lets their background work run, prints what each screen shows and what it started, and
 * saves each screen as target/screens/tab.png. Where a new branding reopens AppActivity, it
 * starts once more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		new File("target/screens").mkdirs();
		boolean reopened = true;
		// At most two rounds. The second runs only when a screen in the first started AppActivity
		// again.
		for (int round = 1; reopened && round <= 2; round++) {
			reopened = false;
			AppActivity app = AppHost.start();
			for (String tag : new String[] { "timer", "shop", "control", "tips", "contact" }) {
				// Tabs turned off by the branding have no spec and are skipped.
				if (shadowOf(app.getTabHost()).getSpecByTag(tag) == null)
					continue;
				Activity screen = AppHost.open(app, tag);
				// Each screen gets 2 s of main-looper idling for its background work before it is
				// printed.
				final long until = System.currentTimeMillis() + 2000;
				AppHost.await(() -> System.currentTimeMillis() > until);
				System.out.println("== " + tag + ": " + screen.getClass().getSimpleName());
				View root = screen.getWindow().getDecorView();
				print(root);
				// createBitmap throws if the root has zero width or height, so the screen must
				// have been laid out.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream png = new FileOutputStream("target/screens/" + tag + ".png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				png.close();
				// Drains every intent this screen started through AppActivity, so the next tab's
				// list starts empty.
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
					System.out.println("   started: " + next);
					reopened |= next.getComponent() != null
							&& next.getComponent().getClassName().equals(AppActivity.class.getName());
				}
			}
			System.out.println(reopened ? "== a new branding reopened AppActivity" : "== done");
		}
	}

	private static void print(View view) {
		// Prints only visible, non-empty text, walking the children depth-first.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

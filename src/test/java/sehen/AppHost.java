package sehen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the app as the launcher does and a tab's screen as Android's TabHost does: Robolectric's
 * TabHost only records the tab, so the host's part is done here.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts AppActivity on a device that has an id, as a phone has one. */
	public static AppActivity start() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// The id is set before the activity is built, so it is there when AppActivity and its tabs
		// start.
		shadowOf(tm).setDeviceId("358240051111110");
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Opens the activity of the tab with this tag as AppActivity's child. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(AppActivity app, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(app.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before setup. The child's startActivity calls then go through the app,
		// where tests read them with getNextStartedActivity.
		shadowOf(controller.get()).setParent(app);
		return controller.setup().get();
	}

	/** Starts the branding stand-in of stubs/ on port 80, unless it runs already. */
	public static void startStandIn() throws Exception {
		if (standInListens())
			return;
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BrandingServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
		// The server is killed only when the test JVM exits, so later tests reuse it.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Waits at most 200 × 50 ms = 10 s for the port, and returns even if it never opens.
		for (int i = 0; i < 200 && !standInListens(); i++)
			Thread.sleep(50);
	}

	private static boolean standInListens() {
		try (Socket socket = new Socket("localhost", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until the background work the screens started gives the condition. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds with 50 ms sleeps, about 10 s, and gives false on timeout. The
		// looper is idled before each check, so await(() -> true) runs the pending main-thread
		// work exactly once.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}

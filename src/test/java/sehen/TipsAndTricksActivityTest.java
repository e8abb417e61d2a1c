package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import de.ositservice.sehenapp.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsAndTricksActivityTest {

	@Test
	public void listsTheFeedsArticlesAndOpensOneWithItsContent() throws Exception {
		AppHost.startStandIn();
		AppActivity app = AppHost.start();
		TipsAndTricksActivity tips = AppHost.open(app, "tips");
		assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		ListView list = tips.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Sonnenbrille im Winter", ((Article) list.getItemAtPosition(1)).title);

		// The adapter's row view for position 0 is passed as the clicked view, so the click
		// handler sees a real row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Robolectric only records the started intent and does not launch the activity, so it is
		// built here from that intent.
		TipsAndTricksWebViewActivity article = Robolectric.buildActivity(TipsAndTricksWebViewActivity.class, intent).setup().get();
		assertEquals("Kontaktlinsen richtig pflegen", article.getTitle());
		String page = shadowOf((WebView) shadowOf(article).getContentView()).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.startsWith("<p>Reinigen Sie Ihre Kontaktlinsen <b>t\u00e4glich</b>"));
	}

	@Test
	public void aRefreshMergesTheFeedAndTheStoredArticlesShowWithTheFeedDown() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		feed.deleteOnExit();
		write(feed, item("A", "eins") + item("B", "zwei"));
		RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", 0).edit()
				.putString("tipsFeedUrl", feed.toURI().toString()).commit();
		TipsAndTricksActivity tips = AppHost.open(AppHost.start(), "tips");
		AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The feed now drops A, adds C and changes B, so the expected rows show A kept from
		// storage, B replaced by its new text, and C added.
		write(feed, item("C", "drei") + item("B", "zwei neu"));
		shadowOf(tips).clickMenuItem(R.id.refresh);
		AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A eins, B zwei neu, C drei", rows(tips.getListView()));

		RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", 0).edit()
				.putString("tipsFeedUrl", "http://localhost:1/feed").commit();
		tips = AppHost.open(AppHost.start(), "tips");
		// The stored rows are expected before the failed load finishes, and again after it.
		assertEquals("A eins, B zwei neu, C drei", rows(tips.getListView()));
		AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A eins, B zwei neu, C drei", rows(tips.getListView()));

		// Port 0 binds a free port; the socket never accepts or answers, so the fetch stays
		// pending and its dialog is still showing when the activity is destroyed.
		try (ServerSocket silent = new ServerSocket(0)) {
			RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", 0).edit()
					.putString("tipsFeedUrl", "http://localhost:" + silent.getLocalPort() + "/feed").commit();
			tips = AppHost.open(AppHost.start(), "tips");
			new Instrumentation().callActivityOnDestroy(tips);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	private static String item(String title, String description) {
		return "<item><title>" + title + "</title><description>" + description + "</description></item>";
	}

	private static void write(File feed, String items) throws Exception {
		Files.writeString(feed.toPath(), "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
				+ items + "</channel></rss>");
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Article article = (Article) list.getItemAtPosition(i);
			// Each row becomes the title, a space and the content, with rows joined by a comma and
			// a space; for example, title A with content eins gives "A eins".
			rows.append(i > 0 ? ", " : "").append(article.title).append(' ').append(article.content);
		}
		return rows.toString();
	}
}

package sehen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one article of the tips feed: its title as the screen's title, its content as HTML.
 */
public class TipsAndTricksWebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These extra keys must match the ones the caller puts on the intent; a missing extra
		// gives null.
		setTitle(getIntent().getStringExtra("de.ositservice.sehenapp.ArticleTitle"));

		WebView webview = new WebView(this);
		webview.setWebViewClient(new HelloWebViewClient());
		// With a null base URL, relative links and images in the content have no site to resolve
		// against.
		webview.loadDataWithBaseURL(null,
				getIntent().getStringExtra("de.ositservice.sehenapp.ArticleContent"),
				"text/html", "UTF-8", null);
		setContentView(webview);
	}
}

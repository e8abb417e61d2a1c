/*
 * Downloads an RSS feed from the given URL and turns each item element into an Article, using a
 * namespace-aware pull parser. Start tags are read only between an item's start and end tags.
 * Inside an item, the plain RSS title and description are captured, along with the content
 * module's encoded element. When the item closes, a missing encoded body falls back to the
 * description. The stream is opened and closed inside parse, so each call fetches the feed again.
 */
package sehen;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed as {@link Article}s: the title, and as content the item's
 * content:encoded, else its description.
 */
public class FeedParser {

	static final String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";

	private final URL feedUrl;

	public FeedParser(URL feedUrl) {
		this.feedUrl = feedUrl;
	}

	public List<Article> parse() throws XmlPullParserException, IOException {
		List<Article> articles = new ArrayList<Article>();
		InputStream in = feedUrl.openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing on, getName gives "encoded" and getNamespace gives the
			// module's URI; with it off, the name would keep its "content:" prefix and the encoded
			// check would never match.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			// A null encoding lets the parser take the encoding from the XML declaration.
			parser.setInput(in, null);
			Article article = null;
			String description = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				// The channel's own title comes before any item, while article is still null, so
				// neither start-tag branch takes it. The description is reset here so one item's
				// text never carries over to the next.
				if (event == XmlPullParser.START_TAG && name.equals("item")) {
					article = new Article();
					description = null;
				} else if (event == XmlPullParser.START_TAG && article != null) {
					// Unprefixed RSS elements have an empty namespace, so a title or description
					// from another namespace is ignored.
					boolean rss = parser.getNamespace().length() == 0;
					if (rss && name.equals("title"))
						article.title = parser.nextText();
					else if (rss && name.equals("description"))
						description = parser.nextText();
					else if (name.equals("encoded") && parser.getNamespace().equals(CONTENT_NAMESPACE))
						article.content = parser.nextText();
				} else if (event == XmlPullParser.END_TAG && name.equals("item")) {
					// An item with neither encoded content nor a description keeps a null content.
					if (article.content == null)
						article.content = description;
					articles.add(article);
					article = null;
				}
			}
		} finally {
			in.close();
		}
		return articles;
	}
}

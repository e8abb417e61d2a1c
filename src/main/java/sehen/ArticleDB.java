package sehen;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The articles of the tips feed, kept in a file in app-private storage across starts.
 */
public class ArticleDB {

	static final String FILE_NAME = "articles.db";

	private final Context context;
	private ArrayList<Article> articles = new ArrayList<Article>();

	/**
	 * A missing file or any read failure leaves the list empty. The constructor catches both and
	 * does not throw them.
	 */
	@SuppressWarnings("unchecked")
	public ArticleDB(Context context) throws FileNotFoundException {
		this.context = context;
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME));
			try {
				articles = (ArrayList<Article>) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// first start: nothing stored yet
		} catch (Exception e) {
			Log.e("ArticleDB", "Could not read the stored articles.", e);
		}
	}

	/**
	 * @return a new list of the stored articles on each call
	 */
	public List<Article> getArticles() {
		return new ArrayList<Article>(articles);
	}

	/**
	 * Updates the content of the articles already stored (same title), adds the new ones and saves
	 * the list.
	 */
	public void matchAndUpdateArticles(List<Article> fetched) throws IOException {
		// Titles match exactly, and with duplicate stored titles the last one found is updated. If
		// one fetch holds the same new title twice, the first copy is appended and the second only
		// updates its content.
		for (Article article : fetched) {
			Article stored = null;
			for (Article candidate : articles)
				if (candidate.title.equals(article.title))
					stored = candidate;
			if (stored != null)
				stored.content = article.content;
			else
				articles.add(article);
		}
		// The whole list is written over the file each time. If the write throws, the in-memory
		// list has already changed.
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
		try {
			out.writeObject(articles);
		} finally {
			out.close();
		}
	}
}

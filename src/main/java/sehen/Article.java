package sehen;

import java.io.Serializable;

/**
 * One article of the tips feed.
 */
public class Article implements Serializable {

	/**
	 * ArticleDB stores these serialized. Changing this id makes the stored file unreadable, and
	 * its articles then load as empty.
	 */
	private static final long serialVersionUID = 1L;

	public String title;
	public String content;
}

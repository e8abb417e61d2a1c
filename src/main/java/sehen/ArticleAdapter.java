/*
 * Binds a list of articles to rows whose layout root is a single TextView, and writes each
 * article's title into that row instead of the text ArrayAdapter would take from toString.
 */
package sehen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows an {@link Article}'s title per row.
 */
public class ArticleAdapter extends ArrayAdapter<Article> {

	public ArticleAdapter(Context context, int layout, ArrayList<Article> articles) {
		super(context, layout, articles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the layout passed to the constructor to have a TextView as its root;
		// super.getView either reuses convertView or inflates that layout.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).title);
		return row;
	}
}

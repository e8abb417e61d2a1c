/*
 * Flattens a series of sections into one list. Each section gives a header row, taken from an
 * internal ArrayAdapter of header strings, followed by every row of its own adapter. getItem,
 * getItemViewType and getView find a row the same way: they subtract each section's count plus one
 * from the position until it falls inside a section. addSection stores a header and its adapter
 * together, so the two lists stay index-aligned.
 */
package sehen.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import de.ositservice.sehenapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections, each a header row followed by the rows of its own adapter. Header rows
 * can't be tapped; getItem gives a header row's text.
 */
public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * Header rows share view type zero, and the row types of the sections are numbered after it.
	 */
	static final int TYPE_SECTION_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		// Header rows are inflated from the list_header layout by ArrayAdapter, which needs that
		// layout's root to be a TextView.
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.add(adapter);
	}

	@Override
	public Object getItem(int position) {
		// Example with sections of 2 and 3 rows: position 4 gives size 3 for section 0, so the
		// position becomes 1; in section 1, 1 is below 4, so the result is that section's item 0.
		for (int s = 0; s < sections.size(); s++) {
			if (position == 0)
				return headers.getItem(s);
			int size = sections.get(s).getCount() + 1;
			if (position < size)
				return sections.get(s).getItem(position - 1);
			position -= size;
		}
		// Positions at or past getCount fall through every section.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// The count starts at one for the header type and adds each section's own type count, so
		// every section gets a separate block.
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: if the first section has one view type, its rows get type 1 and the second
		// section's types start at 2.
		int type = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = adapter.getCount() + 1;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int s = 0; s < sections.size(); s++) {
			if (position == 0)
				return headers.getView(s, convertView, parent);
			int size = sections.get(s).getCount() + 1;
			if (position < size)
				return sections.get(s).getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, so ids shift whenever a section is added.
		return position;
	}
}

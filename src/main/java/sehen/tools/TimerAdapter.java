/*
 * Binds an array of timers to rows inflated from the given layout, writing each timer's title and
 * time_left into the two text views with the timer ids.
 */
package sehen.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ositservice.sehenapp.R;

/**
 * Shows a {@link Timer} per row: its title and the time left.
 */
public class TimerAdapter extends ArrayAdapter<Timer> {

	private final int layout;

	public TimerAdapter(Context context, int layout, Timer[] timers) {
		super(context, layout, timers);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A row is inflated only when ListView offers no recycled one. attachToRoot is false
		// because ListView adds the row itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		Timer timer = getItem(position);
		((TextView) row.findViewById(R.id.txt_TimerListItem_Title)).setText(timer.title);
		((TextView) row.findViewById(R.id.txt_TimerListItem_TimeLeft)).setText(timer.time_left);
		return row;
	}
}

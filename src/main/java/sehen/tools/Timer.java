package sehen.tools;

/**
 * Diese Klasse wird ein Item für die Liste Timer
 *
 */
public class Timer{
	
	public String title;
	public String time_left;
	
	/**
	 * A plain list item; time_left is kept as text.
	 */
	public Timer() {}
	
	public Timer(String title, String time_left) {
		this.title = title;
		this.time_left = time_left;
	}

}

/*
 * Shows four reminder timers, lets the user set or clear each one, and schedules the matching
 * alarm. Each timer is kept in the private "TimerInfo" preferences as day/month/year ints plus a
 * "yyyy-MM-dd" target string. onResume loads the branding logo and wires list clicks to a
 * per-timer dialog. Saving or deleting in that dialog writes through one shared editor, schedules
 * or cancels a one-shot broadcast to AlarmReceiver, and rebuilds the list through createList,
 * which turns each stored target string into a day count with DayDifference. Each resume also
 * starts a background branding check that may replace this screen with AppActivity.
 */
package sehen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ositservice.sehenapp.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sehen.tools.AlarmReceiver;
import sehen.tools.Branding;
import sehen.tools.Timer;
import sehen.tools.TimerAdapter;

/**
 * Lint's editor check is silenced because the editor is created once in onResume and committed
 * later from inside the dialog's click listeners, not right where it is obtained.
 */
@SuppressLint("CommitPrefEdits")
public class TimerActivity extends Activity {
		
	/**
	 * Preferences file that holds branding credentials and the name of the stored logo file.
	 */
	static final String BRANDING_PREFS_NAME = "BrandingInfo";
	/**
	 * Preferences file that holds all timer dates, spinner choices and target date strings read by
	 * createList.
	 */
	static final String TIMER_PREFS_NAME = "TimerInfo";
    /**
     * Logo view, looked up again in onResume before the stored bitmap is applied and scaled.
     */
    private ImageView imageViewHeadline;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.timer);
        
        ListView listView = (ListView)findViewById(R.id.listView_timer);
        
        // The header is added before any adapter is set, which older Android versions need.
        // Passing false makes it unselectable. Because it sits at position 0, the four timer rows
        // arrive in onItemClick as positions 1 to 4.
        View header = getLayoutInflater().inflate(R.layout.timer_list_title, null);
        listView.addHeaderView(header, null, false);
        
        imageViewHeadline = (ImageView) findViewById(R.id.brandingLogoImage);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Starts the asynchronous branding check first. If it succeeds, this activity is finished
    	// later from ATBranding.onPostExecute.
    	checkBrandingData();
		final SharedPreferences timerInfo = getSharedPreferences(TIMER_PREFS_NAME, MODE_PRIVATE);
		// One editor shared by every listener created below. Its puts and removes build up until a
		// commit writes them.
		final SharedPreferences.Editor timerInfoEditor = timerInfo.edit();

        final SharedPreferences brandingInfo = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);
        
        // set branding logo
        if (brandingInfo.getString("brandingLogoImage", "").length() > 0) {
        	// The file name comes from preferences and is opened from app-private storage.
        	// try-with-resources closes the stream even when decoding or scaling throws an
        	// IOException.
        	try (FileInputStream logo = openFileInput(brandingInfo.getString("brandingLogoImage", ""))) {
        	    imageViewHeadline = (ImageView) findViewById(R.id.brandingLogoImage);
				imageViewHeadline.setImageDrawable(new BitmapDrawable(logo));
		        // Must run after setImageDrawable, because scaleImage reads the bitmap back out of
		        // the view's drawable.
		        scaleImage(imageViewHeadline);  
			} catch (IOException e) {
				Log.e("TimerActivity", "Could not set 'brandingLogoImage'.");
				e.printStackTrace();
			}
        }
        
        // Rebuilt on every resume so the remaining-day counts reflect today's date.
        ListView listView = createList();
           
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {       	 
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {

                // The dialog title is copied from the clicked row's title view, so it matches the
                // label produced by createList for that row.
                CharSequence dialog_title = ((TextView) view.findViewById(R.id.txt_TimerListItem_Title))
                        .getText();
                final Dialog dialog = new Dialog(TimerActivity.this);
                dialog.setContentView(R.layout.timer_select);
                dialog.setTitle(dialog_title);
                
			    dialog.setCancelable(true);
			    final Calendar cal = Calendar.getInstance();
		        final TextView t = (TextView) dialog.findViewById(R.id.timer_select_text);
		        // This hidden text view carries the timer type ("1" to "4") from this switch to
		        // the save and delete listeners.
		        final TextView t_type = (TextView) dialog.findViewById(R.id.timer_select_type);
			    Button button = (Button) dialog.findViewById(R.id.timer_select_button);
		        Button delete_button = (Button) dialog.findViewById(R.id.timer_delete_button);
		        Button cancel_button = (Button) dialog.findViewById(R.id.timer_cancel_button);
			    final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.timer_select_datePicker);
			    final Spinner spinner = (Spinner) dialog.findViewById(R.id.timer_select_spinner);
		        t_type.setVisibility(View.GONE);
		        
		        delete_button.getBackground().setColorFilter(0xFFFF4444, PorterDuff.Mode.MULTIPLY);
		        cancel_button.getBackground().setColorFilter(0xFFFF4444, PorterDuff.Mode.MULTIPLY);
		        
		        // Cancel is hidden by default. A case below swaps it in for Delete only when that
		        // timer has nothing saved yet.
		        cancel_button.setEnabled(false);
		        cancel_button.setVisibility(View.GONE);
		        
	            // Positions are offset by the header, so case 1 is the first timer row and
	            // position 0 never reaches here.
	            switch (position) {
	            case 1:
	            	   t_type.setText("1");
	            	   
	            	   // Without saved values the picker defaults to today. Months are stored
	            	   // 0-based, as Calendar and DatePicker use them, so they go back into
	            	   // updateDate unchanged.
	            	   int day = timerInfo.getInt("1_date_day", cal.get(Calendar.DAY_OF_MONTH));
		               int month = timerInfo.getInt("1_date_month", cal.get(Calendar.MONTH));
		               int year = timerInfo.getInt("1_date_year",  cal.get(Calendar.YEAR));
		               datePicker.updateDate(year, month, day);
		               // Only timer 1 keeps a spinner choice, with the first interval (position 0)
		               // as the default.
		               spinner.setSelection(timerInfo.getInt("1_spinner_pos", 0));
		               
		               // A stored day of 0 means nothing is saved, since a real day of month is
		               // never below 1.
		               if (timerInfo.getInt("1_date_day", 0) == 0) {
			        	   delete_button.setEnabled(false);
			        	   delete_button.setVisibility(View.GONE);
			        	   
			        	   cancel_button.setEnabled(true);
			        	   cancel_button.setVisibility(View.VISIBLE);
		               }
	            	break;
	            case 2:
	            	   t_type.setText("2");
	            	   // Timers 2 to 4 take only a date, so the interval spinner and its label are
	            	   // hidden.
	            	   dialog.findViewById(R.id.timer_select_spinner).setVisibility(View.GONE);
	            	   dialog.findViewById(R.id.timer_select_spinner_text).setVisibility(View.GONE);
	            	   
		        	   t.setText(R.string.timer_select_linsenkontrolle_title);
		        	   
	            	   int day2 = timerInfo.getInt("2_date_day", cal.get(Calendar.DAY_OF_MONTH));
		               int month2 = timerInfo.getInt("2_date_month", cal.get(Calendar.MONTH));
		               int year2 = timerInfo.getInt("2_date_year",  cal.get(Calendar.YEAR));
		               datePicker.updateDate(year2, month2, day2);
		               
		               if (timerInfo.getInt("2_date_day", 0) == 0) {
			        	   delete_button.setEnabled(false);
			        	   delete_button.setVisibility(View.GONE);
			        	   
			        	   cancel_button.setEnabled(true);
			        	   cancel_button.setVisibility(View.VISIBLE);
		               }
	            	break;
	            case 3:
	            	   t_type.setText("3");
	            	   dialog.findViewById(R.id.timer_select_spinner).setVisibility(View.GONE);
	            	   dialog.findViewById(R.id.timer_select_spinner_text).setVisibility(View.GONE);
	            	   
		        	   t.setText(R.string.timer_select_sehtest_title);
		        	   
	            	   int day3 = timerInfo.getInt("3_date_day", cal.get(Calendar.DAY_OF_MONTH));
		               int month3 = timerInfo.getInt("3_date_month", cal.get(Calendar.MONTH));
		               int year3 = timerInfo.getInt("3_date_year",  cal.get(Calendar.YEAR));
		               datePicker.updateDate(year3, month3, day3);
		               
		               if (timerInfo.getInt("3_date_day", 0) == 0) {
			        	   delete_button.setEnabled(false);
			        	   delete_button.setVisibility(View.GONE);
			        	   
			        	   cancel_button.setEnabled(true);
			        	   cancel_button.setVisibility(View.VISIBLE);
		               }
	            	break;
	            case 4:
	         	   t_type.setText("4");
	         	   dialog.findViewById(R.id.timer_select_spinner).setVisibility(View.GONE);
	         	  dialog.findViewById(R.id.timer_select_spinner_text).setVisibility(View.GONE);
		        	   
		           t.setText(R.string.timer_select_brilleninspektion);
		           
	        	   int day4 = timerInfo.getInt("4_date_day", cal.get(Calendar.DAY_OF_MONTH));
	               int month4 = timerInfo.getInt("4_date_month", cal.get(Calendar.MONTH));
	               int year4 = timerInfo.getInt("4_date_year",  cal.get(Calendar.YEAR));
	               datePicker.updateDate(year4, month4, day4);
	               
	               if (timerInfo.getInt("4_date_day", 0) == 0) {
		        	   delete_button.setEnabled(false);
		        	   delete_button.setVisibility(View.GONE);
		        	   
		        	   cancel_button.setEnabled(true);
		        	   cancel_button.setVisibility(View.VISIBLE);
	               }
	         	break;

	            }
	            
	            delete_button.setOnClickListener(new View.OnClickListener() {	            	
	                @Override
	                public void onClick(View v) {
	                	
						// The type label set when the dialog opened decides which key group is
						// cleared and which alarm id is cancelled. notifyID stays 0 if no branch
						// runs.
						String type = (String) t_type.getText();
					    int notifyID = 0;
					    

						if (type == "1") {
							notifyID = 1;
							timerInfoEditor.remove("1_date_day");
							timerInfoEditor.remove("1_date_month");
							timerInfoEditor.remove("1_date_year");
							// Removing the target string as well makes createList fall back to ">"
							// for this row.
							timerInfoEditor.remove("kontaktlinsen_wechsel");
						}
						if (type == "2") {
							notifyID = 2;
							timerInfoEditor.remove("2_date_day");
							timerInfoEditor.remove("2_date_month");
							timerInfoEditor.remove("2_date_year");
							timerInfoEditor.remove("kontaktlinsen_kontrolle");
						}
						if (type == "3") {
							notifyID = 3;
							timerInfoEditor.remove("3_date_day");
							timerInfoEditor.remove("3_date_month");
							timerInfoEditor.remove("3_date_year");
							timerInfoEditor.remove("naechster_sehtest");
						}
						if (type == "4") {
							notifyID = 4;
							timerInfoEditor.remove("4_date_day");
							timerInfoEditor.remove("4_date_month");
							timerInfoEditor.remove("4_date_year");
							timerInfoEditor.remove("naechste_brilleninspektion");
						}

						// Commits before the alarm is cancelled and the list is rebuilt, so
						// createList reads the cleared values.
						timerInfoEditor.commit();
						
						DeleteNotify(notifyID);
						
						dialog.dismiss();

						createList();
						
	                }
	            });
	            
	            cancel_button.setOnClickListener(new View.OnClickListener() {	            	
	                @Override
	                public void onClick(View v) {
	                	dialog.dismiss();
	                }
	            });
	            
	            button.setOnClickListener(new View.OnClickListener() {	            	
	                @Override
	                public void onClick(View v) {
	                	
	            		// DatePicker months are 0-based like Calendar, so they are stored exactly
	            		// as the case branches above read them back.
	            		int day = datePicker.getDayOfMonth();
	            		int month = datePicker.getMonth();
	            		int year =  datePicker.getYear();
	 					
	 					String title = "";
	 					String text = "";
	 					String type = (String) t_type.getText();
	 					int notifyID = 0;
	 					int spinner_pos = 0;
	 					// Only timer 1 derives its due date from the spinner interval. The other
	 					// timers use the picked date itself.
	 					boolean calculate_days = false;
	 					
	 					if (type == "1") {
	 						title = "Kontaktlinsen";
	 						text = "Bitte wechseln Sie Ihre Kontaktlinsen!";
	 						notifyID = 1;
	 						timerInfoEditor.putInt("1_date_day", day);
	 						timerInfoEditor.putInt("1_date_month", month);
	 						timerInfoEditor.putInt("1_date_year", year);
	 						
							// The spinner position is saved so the dialog can restore it the next
							// time timer 1 is opened.
							spinner_pos = spinner.getSelectedItemPosition();
							timerInfoEditor.putInt("1_spinner_pos", spinner_pos);
							calculate_days = true;	
	 					}
	 					if (type == "2") {
	 						title = "Kontaktlinsenkontrolle";
	 						text = "Bitte kommen Sie bei uns zur Kontrolle vorbei.";
	 						notifyID = 2;
	 						timerInfoEditor.putInt("2_date_day", day);
	 						timerInfoEditor.putInt("2_date_month", month);
	 						timerInfoEditor.putInt("2_date_year", year);
	 					}
	 					if (type == "3") {
	 						title = "Sehtest";
	 						text = "Ihr nächster Sehtest ist heute.";
	 						notifyID = 3;
	 						timerInfoEditor.putInt("3_date_day", day);
	 						timerInfoEditor.putInt("3_date_month", month);
	 						timerInfoEditor.putInt("3_date_year", year);
	 					}
	 					if (type == "4") {
	 						title = "Brilleninspektion";
	 						text = "Ihre Brille sollte jetzt überprüft werden.";
	 						notifyID = 4;
	 						timerInfoEditor.putInt("4_date_day", day);
	 						timerInfoEditor.putInt("4_date_month", month);
	 						timerInfoEditor.putInt("4_date_year", year);
	 					}
	 					// This first commit saves the picked date. The target string and spinner
	 					// value are added later and saved by the second commit.
	 					timerInfoEditor.commit();
	 					
	 					// date difference calculation
	 					
	 					long difference;
	 					int difference_days;				
	 					int days;
	 					// 1000 * 60 * 60 * 24 = 86,400,000 ms per day.
	 					int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
	 					Date date_selected = null;
	 					Date date_today = null;
	 					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	 					Calendar c = Calendar.getInstance();
	 					int mYear = c.get(Calendar.YEAR); // current year
	 					int mMonth = c.get(Calendar.MONTH); // current month
	 					int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
	 					String str_future_date;
	 					// Both dates go through the same "yyyy-MM-dd" text and parser, which cuts
	 					// off the time of day so they compare as midnights. Calendar months are
	 					// 0-based, hence +1: month index 2 is written as "03".
	 					String str_today_date = String.format("%d-%02d-%02d", mYear,mMonth + 1,mDay);
	 					String str_selected_date = String.format("%d-%02d-%02d", year, month + 1, day);
	 		           
	 					try {
	 					    date_selected = format.parse(str_selected_date);
	 					    date_today = format.parse(str_today_date);
	 					} catch (ParseException e2) {
	 		                e2.printStackTrace();
	 					}
	 				       
	 					// Timers 2 to 4: the alarm delay is the number of days from today to the
	 					// picked date.
	 					if (calculate_days == false) { 
	 						difference = date_selected.getTime() - date_today.getTime();
	 						// Rounding absorbs an hour gained or lost across a clock change, e.g.
	 						// 23 h / 24 h = 0.958 rounds to 1 day.
	 						difference_days = (int) Math.round(difference / (double) MILLIS_IN_DAY);
	 						days = difference_days;
	 					  	// A picked date of today or in the past still schedules the alarm one
	 					  	// day ahead.
	 					  	if (days <= 0) {
	 						  days = 1;
	 					  	}
	 					} else {
	 						// calculate date from combobox values
	 					   c.setTime(date_selected);
	 					   
	 					   		// Week choices add exact days. Month and year choices add calendar
	 					   		// units, so the stored "1_spinner_value" (30, 60, 90, 180, 360) is
	 					   		// a nominal count, not the exact span added. Any position above 6
	 					   		// falls back to one week.
	 					   		switch(spinner_pos) {
	 					   		case 0: // 1 Woche
	 					   			timerInfoEditor.putInt("1_spinner_value", 7);
	 					   			days = 7;
	 					            c.add(Calendar.DATE, days);
	 					            break;
	 					   		case 1: // 2 Wochen
	 					   			timerInfoEditor.putInt("1_spinner_value", 14);
	 					   			days = 14;
	 					            c.add(Calendar.DATE, days);
	 					            break;
	 					   		case 2: // 1 Monat
	 					   			timerInfoEditor.putInt("1_spinner_value", 30);
	 					            c.add(Calendar.MONTH, 1);
	 					            break;
	 					   		case 3: // 2 Monate
	 					   			timerInfoEditor.putInt("1_spinner_value", 60);
	 					            c.add(Calendar.MONTH, 2);
	 					            break;
	 					   		case 4: // 3 Monate
	 					   			timerInfoEditor.putInt("1_spinner_value", 90);
	 					            c.add(Calendar.MONTH, 3);
	 					            break;
	 					   		case 5: // 6 Monate
	 					   			timerInfoEditor.putInt("1_spinner_value", 180);
	 					            c.add(Calendar.MONTH, 6);
	 					            break;
	 					   		case 6: // 1 Jahr
	 					   			timerInfoEditor.putInt("1_spinner_value", 360);
	 					            c.add(Calendar.YEAR, 1);
	 					            break;
	 					   		default: days = 7;
	 					   				 c.add(Calendar.DATE, days);
	 					    			 break;
	 					   		}
	 					   		
	 				            // transform calendar to date string
	 				            mYear = c.get(Calendar.YEAR);
	 				            // Converts the interval end back to a date string so it can be
	 				            // reparsed at midnight, like date_today.
	 				            mMonth = c.get(Calendar.MONTH);
	 				            mDay = c.get(Calendar.DAY_OF_MONTH);
	 				            str_future_date = String.format("%d-%02d-%02d", mYear,mMonth + 1,mDay);
	 				            
	 				            Date date_future = null;
	 				            
	 				            try {
	 				            	date_future = format.parse(str_future_date);
	 				  		    } catch (ParseException e2) {
	 				                e2.printStackTrace();
	 				            }
	 				            
	 				            // calculate days for date in future
	 				            
	 				            difference = date_future.getTime() - date_today.getTime();
	 				            // Days from today to the interval end. Example: the lenses were
	 				            // changed 10 days ago with "2 Wochen" chosen, so the end is 14
	 				            // days after that and 4 days remain.
	 				            difference_days = (int) Math.round(difference / (double) MILLIS_IN_DAY);
		 					  	days = difference_days;
		 					  	if (days <= 0) {
		 						  days = 1;
		 					  	}	
		 					  	
		 					    // The stored target for timer 1 is rebuilt as today + days. If the
		 					    // interval had already run out, days was forced to 1, so the
		 					    // stored date becomes tomorrow.
		 					    c.setTime(date_today);
		 					    c.add(Calendar.DATE, days);
		 					   	
 				            	// transform calendar to date string
 				            	mYear = c.get(Calendar.YEAR);
 		 				        mMonth = c.get(Calendar.MONTH);
 		 				        mDay = c.get(Calendar.DAY_OF_MONTH);
 		 				        str_selected_date = String.format("%d-%02d-%02d", mYear,mMonth + 1,mDay);
		 					  
	 					}
	 					
					    // Writes the "yyyy-MM-dd" target that createList reads back. Timers 2 to 4
					    // store the picked date, and timer 1 stores the date computed above.
					    switch(notifyID) {
					        case 1: timerInfoEditor.putString("kontaktlinsen_wechsel", str_selected_date);
					            break;
					        case 2: timerInfoEditor.putString("kontaktlinsen_kontrolle", str_selected_date);
					            break;
					        case 3: timerInfoEditor.putString("naechster_sehtest", str_selected_date);
					            break;
					        case 4: timerInfoEditor.putString("naechste_brilleninspektion", str_selected_date);
					            break;
					    }
	 				    
	 					// The alarm fires days whole days from the current moment, so it keeps
	 					// today's time of day rather than midnight.
	 					Notify(title, text, days, notifyID);

	 					dialog.dismiss();

	 					// Second commit, which saves the target string and, for timer 1, the
	 					// spinner value put during the interval switch.
	 					timerInfoEditor.commit();

	 					// Rebuilds the adapter so the new day count shows right away.
	 					createList();
	                    
	                }
	            });          
	            
                dialog.show();
            }
        });            
    }
    
    /**
     * Builds the four rows from stored target strings. A missing key yields ">", and each other
     * value is replaced by DayDifference's label, which is also ">" once the date is today or
     * past.
     */
    private ListView createList() {
		SharedPreferences timerInfo = getSharedPreferences(TIMER_PREFS_NAME, MODE_PRIVATE);

	    // ">" is both the default for a missing key and the label DayDifference returns for due or
	    // past dates, so unset and expired timers look the same in the list.
	    String str_kontaktlinsen_wechsel = timerInfo.getString("kontaktlinsen_wechsel", ">");
	    String str_kontaktlinsen_kontrolle = timerInfo.getString("kontaktlinsen_kontrolle", ">");
	    String str_naechster_sehtest = timerInfo.getString("naechster_sehtest", ">");
	    String str_naechste_brilleninspektion = timerInfo.getString("naechste_brilleninspektion", ">");
	    
	    // calculate days difference
	    
	    if (str_kontaktlinsen_wechsel != ">") {
	    	str_kontaktlinsen_wechsel = DayDifference(str_kontaktlinsen_wechsel);	
	    }
	    
	    if (str_kontaktlinsen_kontrolle != ">") {
	       	str_kontaktlinsen_kontrolle = DayDifference(str_kontaktlinsen_kontrolle);	
	    }
	    
	    if (str_naechster_sehtest != ">") {
	    	str_naechster_sehtest = DayDifference(str_naechster_sehtest);	
	    }
	    
	    if (str_naechste_brilleninspektion != ">") {
	    	str_naechste_brilleninspektion = DayDifference(str_naechste_brilleninspektion);	
	    }
        
        // The array order must match the dialog cases. Row index 0 sits at list position 1 and is
        // handled as type "1", and so on through type "4".
        Timer[] timer_data = new Timer[] {
                new Timer("Kontaktlinsen-Wechsel", str_kontaktlinsen_wechsel),
                new Timer("Kontaktlinsen-Kontrolle", str_kontaktlinsen_kontrolle),
                new Timer("Nächster Sehtest", str_naechster_sehtest),
                new Timer("Nächste Brilleninspektion", str_naechste_brilleninspektion)
        };
	
	    // The adapter binds each Timer to the timer_list_item layout, whose title view onItemClick
	    // reads for the dialog title.
	    TimerAdapter listViewAdapter = new TimerAdapter(
	        this,
	        R.layout.timer_list_item,
	        timer_data
	    );

	    // Looks up the same ListView whose header was added in onCreate. Replacing the adapter
	    // keeps that header.
	    ListView listView = (ListView)findViewById(R.id.listView_timer);
	    listView.setAdapter(listViewAdapter);
	    
	    return listView;
    }
    
    /**
     * Turns a stored "yyyy-MM-dd" target into a remaining-days label by comparing it with today's
     * date formatted the same way. Both parse to local midnight.
     */
    private String DayDifference(String gesetztesDatum) {
    	  	
	      Date pdate = null;
	      Date cdate = null;
	      String result = "";
	      
          Calendar c = Calendar.getInstance();
          int mYear = c.get(Calendar.YEAR); // current year
          int mMonth = c.get(Calendar.MONTH); // current month
          int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
          String today_date = String.format("%d-%02d-%02d", mYear,mMonth + 1,mDay);

	      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	      try {
	          pdate = format.parse(gesetztesDatum);
	          cdate = format.parse(today_date);
	      } catch (ParseException e) {
	          e.printStackTrace();
	      }

	      // The millisecond gap is divided into days and rounded, so a span crossing a clock
	      // change still counts whole days, e.g. 71 hours gives 2.96, which rounds to 3.
	      long difference = Math.round((pdate.getTime() - cdate.getTime())/1000d/60/60/24);
	  
	      int days = (int) difference;
          // 1 gives "1 Tag" and 2 or more gives "N Tage", e.g. a target three days ahead shows "3
          // Tage".
          if (days == 1) {
              result = String.format("%d Tag", days);
          } else if (days >= 2){
              result = String.format("%d Tage", days);
              
          }
          
          // date is today or already past
          if (days <= 0) {
        	  result = ">";
          }
          
          return result;
    }
    
    // add notification
    public void Notify(String title, String text, Integer days, Integer notifyID) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // INTERVAL_DAY is 86,400,000 ms. The Integer is unboxed and widened to long in the
        // multiplication, so 360 days still fits.
        long when = System.currentTimeMillis() + days * AlarmManager.INTERVAL_DAY;
        
        // The title, text and id extras go to AlarmReceiver, which builds the notification when
        // the alarm fires.
        Intent intent = new Intent(getApplication(), AlarmReceiver.class);
	    intent.putExtra("alarm_title", title);
	    intent.putExtra("alarm_text", text);
	    intent.putExtra("notify_id", notifyID);

        // The timer number is the request code, so each of the four timers gets its own
        // PendingIntent, and a new save replaces the earlier alarm for that timer.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            getApplication(),
            notifyID,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        );
        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }
    
    /**
     * Cancels the alarm that Notify scheduled for this timer. Intent matching ignores extras, so
     * the same receiver class plus the same request code finds that PendingIntent.
     */
    public void DeleteNotify(Integer notifyID) {
    	AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    	
    	Intent intent = new Intent(getApplication(), AlarmReceiver.class);
    	intent.putExtra("notify_id", notifyID);
    	
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), notifyID, intent, PendingIntent.FLAG_ONE_SHOT);

        if (pendingIntent != null)
        {
            // Removes the alarm from AlarmManager, then cancels the PendingIntent itself so it can
            // no longer be sent.
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
    
    // ------------------------------------------------
    // scales brandinglogo
    // ------------------------------------------------
     
	private void scaleImage(ImageView imgView)
	{
	    // Get the ImageView's bitmap
	    Drawable drawing = imgView.getDrawable();
	    // The cast relies on onResume having just set a BitmapDrawable on this view.
	    Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();
	    
	    // Get current dimensions AND the desired bounding box
	    DisplayMetrics dm = getParent().getResources().getDisplayMetrics();
	    int densityDpi = dm.densityDpi;
	    Log.i("Test", "density = " + Integer.toString(densityDpi));

	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    // The pixel width is treated as a dp value, so the box equals width × density. Example:
	    // 200×100 px at density 2 gives bounding 400, xScale 2, yScale 4, scale 2, and a 400×200
	    // result.
	    int bounding = dpToPx(width);
	    Log.i("Test", "original width = " + Integer.toString(width));
	    Log.i("Test", "original height = " + Integer.toString(height));
	    Log.i("Test", "bounding = " + Integer.toString(bounding));

	    // Determine how much to scale: the dimension requiring less scaling is
	    // closer to the its side. This way the image always stays inside your
	    // bounding box AND either x/y axis touches it.  
	    float xScale = ((float) bounding) / width;
	    float yScale = ((float) bounding) / height;
	    // The smaller factor is used for both axes, which keeps the aspect ratio and fits the
	    // image inside the square box.
	    float scale = (xScale <= yScale) ? xScale : yScale;
	    Log.i("Test", "xScale = " + Float.toString(xScale));
	    Log.i("Test", "yScale = " + Float.toString(yScale));
	    Log.i("Test", "scale = " + Float.toString(scale));

	    // Create a matrix for the scaling and add the scaling data
	    Matrix matrix = new Matrix();
	    matrix.postScale(scale, scale);

	    // Create a new bitmap and convert it to a format understood by the ImageView 
	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    width = scaledBitmap.getWidth(); // re-use
	    height = scaledBitmap.getHeight(); // re-use
	    BitmapDrawable result = new BitmapDrawable(scaledBitmap);
	    Log.i("Test", "scaled width = " + Integer.toString(width));
	    Log.i("Test", "scaled height = " + Integer.toString(height));

	    // Apply the scaled bitmap
	    imgView.setImageDrawable(result);

	    // Now change ImageView's dimensions to match the scaled image
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams(); 
	    params.width = width;
	    params.height = height;
	    imgView.setLayoutParams(params);

	    Log.i("Test", "done");
	}
	
	/**
	 * Converts dp to pixels with the display density, rounded to the nearest pixel, e.g. 150 dp at
	 * 1.5 gives 225 px.
	 */
	private int dpToPx(int dp) {
	    float density = getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round((float) dp * density);
	}
	
    // ------------------------------------------------
    // do branding
    // ------------------------------------------------
	
	public boolean checkBrandingData()
	{
		// Builds a query from the stored branding credentials and device details, then hands it to
		// ATBranding to run off the UI thread. It returns true straight away, whatever the later
		// result.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		SharedPreferences brandingInfo = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);
        String str_username = brandingInfo.getString("branding_user", "");
        String str_password = brandingInfo.getString("branding_pass", "");
        
        String url = "https://api.vendor.example/sehenapp/svc.php?cmd=branding_version";
        // Every value is URL-encoded so characters such as '&' or spaces in the stored values
        // cannot break the query string.
        url += "&user=" + URLEncoder.encode(str_username);
        url += "&p=" + URLEncoder.encode(str_password);
        url += "&fmtver=1.0";
        url += "&dev_os=android";
        url += "&deviceName=android";
        // The telephony device id is used when available. Otherwise the secure ANDROID_ID setting
        // identifies the device.
        if(tm.getDeviceId() != null){
        	url += "&dev_cuid=" + URLEncoder.encode(tm.getDeviceId());
        }
        else
        {
        	url += "&dev_cuid=" + URLEncoder.encode(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        url += "&dev_model=" + URLEncoder.encode(Build.MODEL);
        url += "&dev_os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE);
        
    	new ATBranding().execute(url);
    	
    	return true;
    }
	
    /**
     * Runs the branding check on a background thread and, on success, restarts the app at
     * AppActivity.
     */
    public class ATBranding extends AsyncTask<String, Void, Boolean>
    {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// onPostExecute runs on the UI thread, so starting AppActivity and finishing this
			// activity are done here rather than in doInBackground.
			if(result)
	        {
	        	Intent refresh = new Intent(TimerActivity.this, AppActivity.class);
	        	startActivity(refresh);
				finish();
	        }
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// DoBranding runs only when CheckBranding returns true. Otherwise the result is false
			// and this screen stays open.
			Branding br = new Branding();
			if(br.CheckBranding(params, getParent()))
				return br.DoBranding(params, getParent());
			else
				return false;
		}
    }
}

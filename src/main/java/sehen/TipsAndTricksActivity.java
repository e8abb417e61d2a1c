/*
 * Shows a list of articles from a local ArticleDB and refreshes it from an RSS feed whose address
 * is read from the branding preferences. onCreate fills the adapter from the stored articles and
 * sets a one-shot flag, so the first onResume starts a refresh; the refresh menu item starts one
 * too. Each refresh shows a progress dialog and runs getNewsList on a new thread. That method
 * parses the feed, passes the result to matchAndUpdateArticles and rereads the articles, then
 * posts returnRes to the UI thread, which refills the adapter and dismisses the dialog. Tapping a
 * row opens TipsAndTricksWebViewActivity with that article's title and content.
 */
package sehen;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ositservice.sehenapp.R;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;

/**
 * This is the Activity used for the news display in the sehen-App.
 *
 */
public class TipsAndTricksActivity extends ListActivity {
	
	/**
	 * Name of the shared preferences holding the branding info.
	 */
	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	/**
	 * Set by each refresh and dismissed by returnRes or by onDestroy.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private ArticleDB m_adb = null;
	private ArticleAdapter m_adapter;
	/**
	 * Replaced on the background thread after a refresh; the click listener indexes into it by row
	 * position, so its order must match the adapter's rows.
	 */
	private ArrayList<Article> m_articles = null;
	private Runnable viewNewsList;
		/**
		 * Set on creation so that the first resume loads the feed.
		 */
		Boolean shouldStartRefreshOnResume;

    /**
     * Initializes the ListView which allows the selection of an {@link Article}.
     * @param savedInstanceState the App's saved instance state (if any)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /** Code for launching a customizable ListActivity in Android, with 'ListAdapter'. */
        try {
	        m_adb = new ArticleDB(getApplicationContext());
        } catch (FileNotFoundException e) {
	        e.printStackTrace();
        }
        // The adapter gets its own copy of this list, so later replacements of m_articles reach
        // the screen only through returnRes.
        m_articles = (ArrayList<Article>) m_adb.getArticles();
        m_adapter = new ArticleAdapter(this, R.layout.news_list_item, new ArrayList<Article>(m_articles));
        setListAdapter(m_adapter);
        
        /** Code for customizing the 'ListView' with a callback procedure for any 'ListItem's clicked. */
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // position is used as an index into m_articles, not into the adapter.
		        Article article = m_articles.get(position);
		        Intent intent = new Intent();
		        intent.setClass(getApplicationContext(), TipsAndTricksWebViewActivity.class);
		        intent.putExtra("de.ositservice.sehenapp.ArticleTitle", article.title);
		        intent.putExtra("de.ositservice.sehenapp.ArticleContent", article.content);
		        startActivity(intent);
	        }
        });
        
        // Cleared after the first onResume, so coming back from the article view does not start
        // another refresh.
        shouldStartRefreshOnResume = true;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (shouldStartRefreshOnResume) startRefreshNewsListThreadWithPopup();
    	shouldStartRefreshOnResume = false;
    }
    
    @Override
    public void onDestroy() {
    	// Dismissing here keeps the dialog from outliving the activity if it closes while a
    	// refresh is running.
    	if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.news_menu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
        case R.id.refresh:
        	startRefreshNewsListThreadWithPopup();
        	break;
        default:
            // Items other than refresh go to the superclass, whose result is returned.
            retValue = super.onOptionsItemSelected(item);
            break;
        }
        return retValue;
    }
    
    private void getNewsList() {
    	// The feed address comes from the tipsFeedUrl key that Branding writes; the literal is
    	// used only when that key is absent.
    	SharedPreferences brandingPrefs = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);
	    String rssUrl = brandingPrefs.getString("tipsFeedUrl",
	    		"http://blog.example/sehen-app/blog/category/allgemein/feed/");
    	Log.v("TipsAndTricksActivity", "Using RSS from: " + rssUrl);
    	// Any failure is only logged, so m_articles keeps its previous list and returnRes still
    	// runs to close the dialog.
    	try {
	    	FeedParser fp = new FeedParser(new URL(rssUrl));
	    	m_adb.matchAndUpdateArticles(fp.parse());
	    	m_articles = (ArrayList<Article>) m_adb.getArticles();
	    	Log.i("ARRAY", "" + m_articles.size());
    	} catch (Exception e) {
    		Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
    	}
    	// The adapter and the dialog may only be touched on the UI thread, so the follow-up step
    	// is posted there.
    	runOnUiThread(returnRes);
    }
    
	/**
	 * Shows a progress dialog and loads the news list in a background thread.
	 */
    public void startRefreshNewsListThreadWithPopup() {
    	m_ProgressDialog = ProgressDialog.show(this,    
    			getString(R.string.please_wait),
    			getString(R.string.retrieving_data), true);
    	viewNewsList = new Runnable(){
    		public void run() {
    			getNewsList();
    		}
    	};
    	// Each call starts its own thread, keeping the network fetch off the UI thread.
    	Thread thread =  new Thread(null, viewNewsList, "MagentoBackground");
    	thread.start();		
    }
    
    private Runnable returnRes = new Runnable() {
		public void run() {
			// A null or empty list leaves the shown rows unchanged; otherwise the adapter is
			// cleared and refilled from m_articles in order.
			if(m_articles != null && m_articles.size() > 0){
				m_adapter.notifyDataSetChanged();
				m_adapter.clear();
				for(int i=0; i<m_articles.size(); i++)
					m_adapter.add(m_articles.get(i));
			}
			// Closes the dialog stored by the most recent refresh.
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};
}

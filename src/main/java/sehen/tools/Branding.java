package sehen.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the branding JSON and stores it in the "BrandingInfo" preferences, the same name as
 * TipsAndTricksActivity.BRANDING_PREFS_NAME.
 */
public class Branding {
	
	@SuppressWarnings("deprecation")
	@SuppressLint("CommitPrefEdits")
	public boolean DoBranding(String[] params, Context ctx) {
		
		SharedPreferences brandingInfo = ctx.getSharedPreferences("BrandingInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor brandingInfoEditor = brandingInfo.edit();
		
		String url = params[0];
		
		//Internetanfrage wird vorbereitet und comittet die url vom Json-Interface
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        
        try {
        	
        	//Antwort wird abgefangen
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			
			//Wenn die Anwort..
			if (entity != null) {
				
				//in einen String umgewandelt wird
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				String result = sb.toString();
				instream.close();
								
				//und die Zeichenkette ein JSonObjekt ergibt
				JSONObject json = new JSONObject(result);
				
				//sind die daten in die Shred Preferences geschrieben worden
				if (result.length() >= 1) {
					// Keys missing from the JSON are skipped and keep their stored values. "int"
					// keys are stored with putInt, so they must be read back with getInt.
					writeInfo("name", "str", json, brandingInfoEditor);
					writeInfo("note", "str", json, brandingInfoEditor);
					writeInfo("brandingVersion", "str", json, brandingInfoEditor);
					writeInfo("street","str", json, brandingInfoEditor);
					writeInfo("postalCode","str", json, brandingInfoEditor);
					writeInfo("city","str", json, brandingInfoEditor);
					writeInfo("country","str", json, brandingInfoEditor);
					writeInfo("telephone","str", json, brandingInfoEditor);
					writeInfo("fax","str", json, brandingInfoEditor);
					writeInfo("webUrl","str", json, brandingInfoEditor);
					writeInfo("infoEmailAddress","str", json, brandingInfoEditor);
					writeInfo("reminderTabEnabled", "int", json, brandingInfoEditor);
					writeInfo("orderTabEnabled", "int", json, brandingInfoEditor);
					writeInfo("personalDataTabEnabled", "int", json, brandingInfoEditor);
					writeInfo("appointmentTabEnabled", "int", json, brandingInfoEditor);
					writeInfo("winningTabEnabled", "int", json, brandingInfoEditor);
					writeInfo("brandingMapRegion","str", json, brandingInfoEditor);
					writeInfo("orderEmailAddress","str", json, brandingInfoEditor);
					writeInfo("orderEmailSubjectText","str", json, brandingInfoEditor);
					writeInfo("orderEmailHeaderText","str", json, brandingInfoEditor);
					writeInfo("orderEmailLensesOptionText","str", json, brandingInfoEditor);
					writeInfo("orderEmailLenscareOptionText","str", json, brandingInfoEditor);
					writeInfo("orderEmailDeliverHomeOptionText","str", json, brandingInfoEditor);
					writeInfo("orderEmailDeliverShopOptionText","str", json, brandingInfoEditor);
					writeInfo("orderEmailFooterText","str", json, brandingInfoEditor);
					writeInfo("personalDataEmailAddress","str", json, brandingInfoEditor);
					writeInfo("personalDataEmailSubjectText","str", json, brandingInfoEditor);
					writeInfo("personalDataEmailHeaderText","str", json, brandingInfoEditor);
					writeInfo("personalDataEmailFooterText","str", json, brandingInfoEditor);
					writeInfo("appointmentEmailAddress","str", json, brandingInfoEditor);
					writeInfo("appointmentEmailSubjectText","str", json, brandingInfoEditor);
					writeInfo("appointmentEmailHeaderText","str", json, brandingInfoEditor);
					writeInfo("appointmentEmailFooterText","str", json, brandingInfoEditor);
					writeInfo("tipsFeedUrl", "str", json, brandingInfoEditor);
					writeInfo("winningUrl", "str", json, brandingInfoEditor);
					writeInfo("modifiedTs", "str", json, brandingInfoEditor);
					writeInfo("contactText", "str",json, brandingInfoEditor);
					writeInfo("staticFileBaseUrl", "str", json, brandingInfoEditor);
					writeInfo("brandingLogoImage","str", json, brandingInfoEditor);
					writeInfo("brandingSmallMapImage","str", json, brandingInfoEditor);
					writeInfo("brandingSmallGalleryImage","str", json, brandingInfoEditor);
					writeInfo("brandingInfoTextFile", "str", json, brandingInfoEditor);
								
					//Abspeichern
					saveInfo(brandingInfoEditor);
					
					//Dateien die noch zum download anstehen
					String download_url = brandingInfo.getString("staticFileBaseUrl", "");
					
					if (download_url.length() >= 1) {
						
						downloadImage(download_url,brandingInfo.getString("brandingLogoImage", ""), brandingInfo.getString("brandingLogoImage", ""), ctx);
						downloadImage(download_url,brandingInfo.getString("brandingSmallMapImage", ""), brandingInfo.getString("brandingSmallMapImage", ""), ctx);
						downloadImage(download_url,brandingInfo.getString("brandingSmallGalleryImage", ""), brandingInfo.getString("brandingSmallGalleryImage", ""), ctx);
						// The info text page is stored as a preference under
						// "brandingContactText", not as a file.
						downloadHTML(download_url, brandingInfo.getString("brandingInfoTextFile", ""), "brandingContactText", json, brandingInfoEditor);
						
					}
					
					if (json.has("galleryImages")) {
						JSONArray galleryImages = json.getJSONArray("galleryImages");
						if (galleryImages.length() > 0) {
							for (int i = 0; i < galleryImages.length(); i++) {
								// Entry i is saved as "galleryImages<i>.png" and the key
								// "galleryImages<i>" holds that name. This also runs when
								// download_url is empty, and then the entry alone is the URL. Keys
								// beyond the new array length keep their earlier values.
								downloadImage(download_url,galleryImages.getString(i), "galleryImages"+i+".png", ctx);
								brandingInfoEditor.putString("galleryImages"+i, "galleryImages"+i+".png");
							}
						}
					}
					
					if (json.has("appointmentTimeSegments")) {
						JSONArray appointmentTimeSegments = json.getJSONArray("appointmentTimeSegments");
						if (appointmentTimeSegments.length() > 0) {
							for (int j = 0; j < appointmentTimeSegments.length(); j++) {
								// Segments are stored as appointmentTimeSegments_0, _1, … in array
								// order.
								brandingInfoEditor.putString("appointmentTimeSegments_"+j, appointmentTimeSegments.getString(j));
							}
						}
					}
					
					
				}

				//Abspeichern
				saveInfo(brandingInfoEditor);
				// The second commit covers the gallery, segment and brandingContactText entries
				// added after the first one.
				return true;
			}
			return false;
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Aborting in finally releases the connection on every path, including the returns
			// inside the try.
			httpGet.abort();
		}
		return false;
	}
	
	
	/**
	 * Commits the pending changes of the editor.
	 * @param brandingEditor
	 * @return true if the commit did not throw
	 */
	 private boolean saveInfo(SharedPreferences.Editor brandingEditor) {
         try {
				// commit() writes synchronously on the calling thread; its boolean result is not
				// checked.
				brandingEditor.commit();
				Log.i("SA/Branding.saveInfo","Data saved");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SA/Branding.saveInfo","Could not save 'brandingInfoEditor.commit()'.");
				return false;
			}
	 }

	 
	 	 /**
		  * Copies the value of the given key from the JSON object into the editor, as a string or an int.
		  * @param str_objectname
		  * @param type "str" or "int"
		  * @param json
		  * @param brandingEditor
		  * @return true if the key existed and was written
		  */
		private boolean writeInfo(String str_objectname, String type, JSONObject json, SharedPreferences.Editor brandingEditor) {
			
			try {
				if (json.has(str_objectname)) {
					// getInt also accepts a numeric string. Other values throw and give false. A
					// type other than "str" or "int" writes nothing but still returns true.
					if (type.equals("str")) brandingEditor.putString(str_objectname, 	json.getString(str_objectname));
					else if (type.equals("int")) brandingEditor.putInt(str_objectname,	json.getInt(str_objectname));
					
					Log.i("SA/Branding.writeInfo",String.format("%s written", str_objectname));
					return true;
				}
				else {
					// Der Key %s existiert nicht im jSonObjekt
					return false;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				Log.e("SA/Branding.writeInfo",str_objectname);
				return false;
			}
		}
		 	
	
		/**
		 * Diese Methode lädt ein Bild von dem Internetserver an der aus 'url' und 'fileName' gebildeten URL und 
		 * speichert es unter dem Namen wie in dem String 'saveasFilename' eingestellt.
		 * @param url die URL auf dem Server wo das Bild liegt
		 * @param fileName der Name der Datei
		 * @param saveasFilename der Name wie die Datei gespeichert werden soll 
		 * @param ctx der aktuelle {@link Context}
		 * @return true wenn das Bild geladen wurde
		 */
		public boolean downloadImage(String url, String fileName, String saveasFilename, Context ctx) {
						
			Bitmap bm = null; //hier wird das Bild drin gespeichert
			try {
				// The parts are joined with no separator, so the base URL needs its trailing
				// slash.
				URL aURL = new URL(String.format("%s%s", url, fileName)); //Eingabe url zusammengebastelt
				Log.i("IMG-URL",String.format("%s%s", url, fileName)); //Eintrag im Log
				URLConnection conn = aURL.openConnection(); 
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// decodeStream gives null for data it cannot decode; then nothing is written and
				// false is returned.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e("downloadImage",String.format("Error getting bitmap: %s", fileName), e);
			}
			if (bm != null) {
				try {
					FileOutputStream fOut = ctx.openFileOutput(saveasFilename, Context.MODE_PRIVATE);
					// The image is always re-encoded as PNG, whatever the source format; PNG
					// ignores the quality value.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			return false;
		}
	 
		/**
		 * Loads the page at 'url' + 'fileName' and stores it in the editor under the key 'saveasFilename'.
		 * @param url
		 * @param fileName
		 * @param saveasFilename
		 * @param json
		 * @param brandingEditor
		 * @return true if the page was loaded
		 */
		public boolean downloadHTML(String url, String fileName, String saveasFilename, JSONObject json, SharedPreferences.Editor brandingEditor) {
			
			String page = null;
			
			try {
			    final HttpParams params = new BasicHttpParams();
			    HttpProtocolParams.setContentCharset(params, "utf-8");
			    final DefaultHttpClient httpClient = new DefaultHttpClient(params);
			    final HttpGet httpGet = new HttpGet(String.format("%s%s", url, fileName));
			    HttpResponse response = httpClient.execute(httpGet);
			    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			    	return false;
			 
			    // UTF-8 applies only when the response names no charset.
			    page = EntityUtils.toString(response.getEntity(), "UTF-8");
			    // The value is only put into the editor; the caller commits it.
			    brandingEditor.putString(saveasFilename,page);
			    return true;
			 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return false;
		}
		
		/**
		 * Checks whether the server offers a branding version other than the stored one.
		 * @param params
		 * @param parent
		 * @return true if a different branding version exists
		 */
		public boolean CheckBranding(String[] params, Activity parent) {
			
			SharedPreferences brandingInfo = parent.getSharedPreferences("BrandingInfo", Context.MODE_PRIVATE);
			
			//Ausgangs-URL (JSon-Interface)
			String url = params[0];
			
			//Internetverbindung wird vorbereitet
	        HttpClient httpClient = new DefaultHttpClient();
	        
	        HttpGet httpGet = new HttpGet(url);
	        
	        try {
	        	//Antwort wird abgefangen durch Response
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				
				//Antwort wird auf die Zeichenkenne geschrieben
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					
					String result = sb.toString();
					instream.close();
					
					//Zeichenkette wird zu einem JSonOjekt
					JSONObject json = new JSONObject(result);
					
					if (json.has("brandingVersion")) {
						try { //darin wird nach der brandingVersion gesucht
							if (json.getString("brandingVersion").equals(brandingInfo.getString("brandingVersion", "0"))) {
								//Es existiert die gleiche Version
								return false;
							} else {
								//Es existiert eine neue Version
								return true;
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				//Es existiert keine Zeichenkette
				return false;
			} 
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				httpGet.abort();
			}
			
			return false;
		}
	 
}

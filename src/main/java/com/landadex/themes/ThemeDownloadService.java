/*
 * Syncs external themes with a server list from inside an Android service. A background thread
 * fetches a JSON array, and each entry becomes a Theme whose theme.png is downloaded when the
 * local file size differs from the size the server reports. Entries whose image is present or
 * downloaded are saved. Any external theme already stored that was not matched this way is deleted
 * along with its files. Whether the pass succeeds or throws, the service stops itself afterwards.
 */
package com.landadex.themes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.landadex.common.LandadexScreen;
import com.landadex.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeDownloadService extends Service {
 
	Context context = null;
	
	/**
	 * Returning null lets callers start the service but not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The network work runs on a new thread because onStartCommand runs on the main thread.
	 * START_STICKY asks the system to restart the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		Utils.log("Starting download service");
		super.onStartCommand(intent, flags, startId);
		
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					checkAndDownloadThemes(Utils.getDataFromUrl(new URL("http://adverts.company.example/api/adverts/"), LandadexScreen.gs));
				} catch (MalformedURLException e){
					Utils.log("Malformed URL: while getting themes");
				}
				
			}
		})).start();

		return START_STICKY;
	}
 
	
	
	private void checkAndDownloadThemes(String data) {
		
		Utils.log("Downloading themes");
		try {
			// Snapshot of the stored external themes. Each server entry that is confirmed is
			// removed from it, and whatever remains at the end is treated as stale.
			ArrayList<Theme> oldThemes = ThemeFunctions.getAvailableThemes(ThemeResourceType.EXTERNAL);
			
			Utils.log("Ads From server: " + data);
			JSONArray jArray = new JSONArray(data);
			for(int i = 0; i < jArray.length(); i++) {
				JSONObject advert = jArray.getJSONObject(i).getJSONObject("Advert");
				int id = advert.getInt("id");
				String title = advert.getString("title");
				String company = jArray.getJSONObject(i).getJSONObject("Company").getString("name");
				int interval = advert.getInt("interval");
				String color = advert.getString("color");
				String facebookUrl = advert.getString("facebookUrl");
				String startDate = advert.getString("startDate");
				String endDate = advert.getString("endDate");
				
				String startTime = advert.getString("startTime");
				String endTime = advert.getString("endTime");
				
				Theme theme = new Theme();
				theme.id = id;
				theme.name = title;
				theme.fontColor = color;
				theme.frequency = interval;
				theme.company = company;
				theme.actionLink = facebookUrl;
				theme.startTimeString = startTime;
				theme.endTimeString = endTime;
				theme.startDateString = startDate;
				theme.endDateString = endDate;
				
				// For a known id the stored directory is reused, so files already on disk are
				// compared rather than refetched.
				String path = theme.getFilePath();
				theme.assetPath = path;
				String filePath = path + "/theme.png";
				
				int remoteFileSize = advert.getInt("themeFile3Size");
				File file = new File(filePath);
				Utils.log("Full Path URL: " + file.getAbsolutePath());
				Utils.log("THEME: Local File Size: " + file.length() + " Remote Size: " + remoteFileSize);
				Utils.log("File Exists: " + file.exists());
				boolean downloadSuccessful = false;
				// A missing file has length 0, so it is downloaded too. Equal sizes, for example
				// 50000 local and 50000 remote, skip the download and count as success.
				if(file.length() != remoteFileSize) {
				   downloadSuccessful = downloadFile(new URL(advert.getString("themeFile3")), "theme.png", remoteFileSize, path);
				} else {
					downloadSuccessful = true;
					Utils.log("File " + filePath + " already exisits -> Skipping");
				}
				
				// A failed download leaves the theme in oldThemes, so any stored row for it is
				// deleted at the end of the pass.
				if(downloadSuccessful) {
					//Remove from old themes
					for(Theme theme2 : oldThemes){
						if(theme2.id == theme.id) {
							// Breaking right after remove stops the for-each before it iterates
							// over a list it has just changed.
							oldThemes.remove(theme2);
							break;
						}
					}
					theme.save();
				}
			}
			
			//Delete stale adverts
			for(Theme theme : oldThemes) {
				theme.delete();
			}
			
		} catch (MalformedURLException e) {
			Utils.log("Malformed URL Exception: " + e.getMessage());
		} catch (Exception e) {
			Utils.log("Error while populating themes: " + e.getMessage());
		}
		Utils.log("Stopping download service");
		this.stopSelf();
	}
	
	
	/**
	 * Creates the directory, then streams the response body into path/file. The result turns false
	 * only when an IOException is thrown.
	 */
	private boolean downloadFile(URL url, String file, int fileSize, String path) {
		Utils.log("Downloading " + file + " of " + fileSize + " from " + url.toString() + " to " + path);
		boolean downloaded = true;
		try {
	        HttpURLConnection c = (HttpURLConnection) url.openConnection();
	        c.setRequestMethod("GET");
	        c.connect();

	        File rootDir = new File(path);
	        rootDir.mkdirs();
	        
	        File outputFile = new File(rootDir + "/" + file);
	        FileOutputStream fos = new FileOutputStream(outputFile);

	        InputStream is = c.getInputStream();

	        byte[] buffer = new byte[1024];
	        int len1 = 0;
	        int totalBytes = 0;
	        // read returns -1 at the end of the stream, which ends the loop. Each chunk written is
	        // at most the 1024-byte buffer.
	        while ((len1 = is.read(buffer)) > 0) {
	            fos.write(buffer, 0, len1);
	            totalBytes += len1;
	            Utils.log(totalBytes + " downloaded");
	        }
	        fos.close();
	        is.close();
	        c.disconnect();
		} catch (IOException e) {
			Utils.log("Error downloadin: " + file + " to " + path + ":::" + e.getMessage());
			downloaded = false;
		}
        return downloaded;
	}
}

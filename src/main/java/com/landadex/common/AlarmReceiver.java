/*
 * On each broadcast, adds one to the stored days-since-last-played count, then asks a server for a
 * version number and logs the reply. The request is asynchronous, so onReceive returns before the
 * reply arrives.
 */
package com.landadex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		int daysSinceLastPlayed = Statistics.getDaysSinceLastPlayed(context);
		daysSinceLastPlayed++;
		Statistics.saveDaysSinceLastPlayed(daysSinceLastPlayed, context);

		// The catch only covers starting the request; AQuery runs the callback later, so
		// exceptions thrown inside it are not caught here.
		try {
			new AQuery(context).ajax("http://studio.example/get-landadex-version.php",
					String.class,
					new AjaxCallback<String>() {
				@Override
				public void callback(String url,
						String html,
						AjaxStatus status) {
					Utils.log("Version From Server: " + html + " URL: " + url);

					// parseInt throws NumberFormatException if the reply is null or not a plain
					// integer.
					if (Integer.parseInt(html) > Constants.VERSION_CODE) {
					}
				}
			});
		} catch (Exception e) {
			Utils.log("Error getting version code: " + e.getMessage());
		}
	}

}

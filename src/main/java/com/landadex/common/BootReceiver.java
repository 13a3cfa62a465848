/*
 * For every broadcast it receives, logs the action. Once LandadexScreen.gs is set, it goes online
 * if the game activity is visible and offline otherwise. Before gs is set, it does nothing beyond
 * the log.
 */
package com.landadex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.log("Broadcast received: " + intent.getAction());
		
		if ( LandadexScreen.gs != null ) {
			if ( LandadexScreen.isActivityVisible ) {
				Utils.log("Going online");
				NetworkGame.goOnline();
			} else {
				Utils.log("Going offline");
				NetworkGame.goOffline();
			}
		}
	}
}

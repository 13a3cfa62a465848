/*
 * Logs each token refresh, then leaves handling to the Firebase base service.
 */
package com.landadex.common;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService {

	public static final String GCM_TOKEN = "gcm_token";
	
	@Override
	public void onTokenRefresh() {
		Utils.log("onTokenRefresh()");
		super.onTokenRefresh();
	}
}

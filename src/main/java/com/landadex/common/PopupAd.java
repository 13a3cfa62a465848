package com.landadex.common;

import org.json.JSONObject;

/**
 * Holds a popup ad's layout read from a JSON config: the media and link URLs, the popup rectangle
 * and an optional close-button rectangle.
 */
public class PopupAd {
	// popup parameters
	public String mediaUrl;
	public String actionLink;
	public int popupX;
	public int popupY;
	public int popupH;
	public int popupW;

	// closing parameters
	public boolean hasClose = false;
	public int closeX;
	public int closeY;
	public int closeH;
	public int closeW;

	/**
	 * action_link and media_url become null when absent, while popup and its x, y, w and h are
	 * required. If parsing fails partway, the error is logged, fields already read keep their
	 * values and the rest stay 0, null or false.
	 */
	public PopupAd(JSONObject popupConfig) {
		try {
			actionLink = popupConfig.optString("action_link", null);
			mediaUrl = popupConfig.optString("media_url", null);
			JSONObject popup = popupConfig.getJSONObject("popup");
			popupX = popup.getInt("x");
			popupY = popup.getInt("y");
			popupW = popup.getInt("w");
			popupH = popup.getInt("h");
			if (popupConfig.has("close")) {
				hasClose = true;
				JSONObject close = popupConfig.getJSONObject("close");
				closeX = close.getInt("x");
				closeY = close.getInt("y");
				closeW = close.getInt("w");
				closeH = close.getInt("h");

			} else {
				hasClose = false;
			}
		} catch (Exception e) {
			Utils.log("Error initializing popup ad -> " + e.getMessage());
		}

	}
}

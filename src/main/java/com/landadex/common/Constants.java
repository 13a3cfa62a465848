/*
 * Holds build-time settings: build flags, server and advert endpoints, screen positions for table
 * elements, preference keys and ad unit identifiers. Flags derived with the ternary operator
 * follow FOR_GOOGLE_PLAY, so flipping that one value switches logging and the ad unit set
 * together.
 */
package com.landadex.common;

public class Constants {
	public static final boolean FOR_GOOGLE_PLAY = true;
	/**
	 * Logging is on only when FOR_GOOGLE_PLAY is false; with it set to true, LOG is false.
	 */
	public static final boolean LOG = FOR_GOOGLE_PLAY ? false : true;
	public static final boolean INTERNET_ENABLED = FOR_GOOGLE_PLAY ? true : true;
	public static final boolean ADS_ENABLED = FOR_GOOGLE_PLAY ? true : true;
	public static final String SERVER_URL = "wss://landadex-be.cardgames.example:8082/";
	public static final String ALL_ADS_URL = "http://adverts.cardgames.example/api/adverts/";
	public static final String HITS_POST_URL = "http://adverts.cardgames.example/api/adverts/hit/";
	public static final String VERSION_CODE_URL = "http://cardgames.example/get-landadex-version.php";
	public static final int VERSION_CODE = 36;
	public static final String LANDADEX_FACEBOOK_PAGE = "http://www.facebook.com/pages/Example-Game/000000000000000";

	/**
	 * Pixel positions of the cutter card and the deck; Deck.draw asks for card sprites at DECK_X
	 * and DECK_Y.
	 */
	public static final int CUTTER_X = 380;
	public static final int CUTTER_Y = 189;

	public static final int DECK_X = 410;
	public static final int DECK_Y = 185;

	public static final int CARD_ON_TABLE_X = 300;
	public static final int CARD_ON_TABLE_Y = 180;

	public static final int UPPER_TURN_Y = 150;
	public static final int LOWER_TURN_Y = 300;
	public static final int ACTIVETURN_X = 120;
	public static final int PLAYER_1_Y = 5;
	public static final int PLAYER_2_Y = 360;

	/**
	 * Keys under which the current advert's data, action link and download id are stored and read
	 * back elsewhere.
	 */
	public static final String CURRENT_AD_DATA = "current_ad_data";
	public static final String CURRENT_AD_ACTION_URL = "current_ad_action_url";
	public static final String CURRENT_AD_DOWNLOAD_ID = "current_ad_download_id";

	public static final int ASK_DIMENSION = 62;
	public static final int NOTIFICATION_ID = 100;
	public static final int LOADING_ANIMATION_SPEED = 50;

	/**
	 * When FOR_GOOGLE_PLAY is true, each screen's ad unit below uses its own identifier; otherwise
	 * every screen falls back to the test unit here.
	 */
	public static final String TEST_AD_UNIT_ID = FOR_GOOGLE_PLAY ? "ca-app-pub-3940256099942544/6300978111"
			: "ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA";
	public static final String MAIN_MENU_AD_UNIT_ID = FOR_GOOGLE_PLAY ? "ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA"
			: TEST_AD_UNIT_ID;
	public static final String GAME_OVER_MENU_AD_UNIT_ID = FOR_GOOGLE_PLAY ? "ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB"
			: TEST_AD_UNIT_ID;
	public static final String PAUSE_MENU_AD_UNIT_ID = FOR_GOOGLE_PLAY ? "ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB"
			: TEST_AD_UNIT_ID;
}

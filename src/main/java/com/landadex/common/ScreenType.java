package com.landadex.common;

/**
 * The active screen. LandadexScreen.screenType picks per-mode handling in touch and network code.
 */
public enum ScreenType {
	CLASSIC, TIMED, JOKER, MULTIPLAYER, MAIN_MENU, NETWORK_MENU, UNLOCKABLES, HELP, LEADERBOARDS, HELPOPTIONS, STATISTICS, ABOUT, TOPTEN, INITIALIZATION, SPLASH, FACEBOOK_LOGIN
}

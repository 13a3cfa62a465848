/*
 * Keeps one shared WebSocket session to the game server and routes everything the multiplayer,
 * menu and statistics code exchanges with it. Outgoing requests are JSON objects tagged with a
 * numeric serverAction. sendMessage either stamps them with identity fields, encrypts them and
 * writes them on one background thread, or, while disconnected, queues the forced ones and starts
 * a connection. initialiseInternet opens the socket, and its open callback registers online
 * status; the server's action 11 reply then drains the queue through onConnectionOpen. Incoming
 * text goes through handleMessage, which switches on its numeric action. All state is static and
 * is read and written from the socket, sender and UI threads.
 */
package com.landadex.common;

import com.google.firebase.iid.FirebaseInstanceId;
import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketEventHandler;
import de.roderick.weberknecht.WebSocketException;
import de.roderick.weberknecht.WebSocketMessage;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkGame {
	/**
	 * Id of the current match. sendMessage adds it to every outgoing message, and an accepted
	 * invite (action 19) replaces it.
	 */
	public static String gameId = "";
	private static WebSocket websocket = null;
	public static boolean isConnected = false;
	/**
	 * Set to true when the local player accepts an invite. Together with cardsDistributed it
	 * decides whether a replay request (action 20) starts a new game on this side.
	 */
	public static boolean isServer = false;
	public static boolean cardsDistributed = false;
	/**
	 * Set to true while the invite dialog is up; any invite that arrives while it is true is
	 * declined at once.
	 */
	public static boolean isWaiting = false;
	/**
	 * Set before a connection attempt and cleared by the open and close callbacks and by every
	 * failure path, so initialiseInternet never starts a second attempt while one is running.
	 */
	public static boolean isConnecting = false;
	public static String opponent = "";
	/**
	 * Holds the nickname from an automatically declined invite, so the current opponent is not
	 * overwritten.
	 */
	public static String tempOpponent = "";
	public static String opponentFacebookId = "";
	/**
	 * Forced messages held while disconnected. A newer forced message replaces a queued one with
	 * the same serverAction, and onConnectionOpen resends and clears them.
	 */
	public static java.util.ArrayList<JSONObject> messageQueue = new java.util.ArrayList<JSONObject>();
	private static final java.util.concurrent.ExecutorService sender = java.util.concurrent.Executors.newSingleThreadExecutor();
	/**
	 * Emails from an accounts reply that did not hold exactly one account, used to fill the
	 * EMAIL_SELECTION dialog; it is cleared on every accounts reply.
	 */
	public static java.util.ArrayList<String> registeredEmails = new java.util.ArrayList<String>();
	public static JSONArray registeredUserObjects = new JSONArray();

	/**
	 * Sends the device's account emails with serverAction 17 to look up registered players; the
	 * reply is handled as action 35. The message is forced, so while offline it is queued and a
	 * connection is started.
	 */
	public static void getAccountsByEmails() {
		try {
			JSONObject message = new JSONObject();
			message.put("serverAction", 17);
			JSONArray emails = new JSONArray();
			for (String account : Utils.getAccountEmails())
				emails.put(account);
			message.put("emails", emails);
			sendMessage(message, true);
		} catch (Exception e) {
			Utils.log("Exception while getting accounts by emails: " + e.getMessage());
		}
	}

	/**
	 * Requests the game list with serverAction 12, forced so it survives a disconnect.
	 */
	public static void getGameList() {
		JSONObject message = new JSONObject();
		try {
			message.put("serverAction", 12);
			sendMessage(message, true);
		} catch (JSONException e) {
			Utils.log("Error fetching game lists " + e.getMessage());
		}
	}

	public static void getLeaderboards(LeaderboardType type) {
		JSONObject message = new JSONObject();
		// TOP_10 maps to serverAction 14, and every other type maps to 15.
		int action = type == LeaderboardType.TOP_10 ? 14 : 15;
		try {
			message.put("serverAction", action);
			sendMessage(message, true);
		} catch (JSONException e) {
			Utils.log("Error fetching " + type.toString() + " leaderboards " + e.getMessage());
		}
	}

	/**
	 * Builds an SSL socket factory whose trust store is the keystore bundled as a raw resource,
	 * with browser-compatible hostname checks. If loading or construction fails, the error is
	 * logged and null is returned, so callers must handle null.
	 */
	public static SSLSocketFactory getSocketFactory() {
		SSLSocketFactory sf = null;
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = LandadexScreen.gs.getResources().openRawResource(R.raw.mykeystore);

			try {
				trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
			} finally {
				// The resource stream is closed whether or not loading succeeded, and any error
				// during close is ignored.
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			sf = new SSLSocketFactory(trusted);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			Utils.log("exception while initializing ssl socket factory: " + e.getMessage());
		}
		return sf;
	}

	/**
	 * Sends serverAction 7 unforced, so while disconnected it is dropped rather than queued.
	 */
	public static void goOffline() {
		JSONObject message = new JSONObject();
		try {
			message.put("serverAction", 7);
			sendMessage(message, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void goOnline() {
		// Sends serverAction 6 only while the activity is visible; sendMessage checks visibility
		// again before the message goes out.
		if (LandadexScreen.isActivityVisible) {
			Utils.log("Going online");
			JSONObject message = new JSONObject();
			try {
				message.put("serverAction", 6);
				sendMessage(message, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from the socket's onMessage callback. It parses the frame and dispatches on its
	 * action field. Unknown actions are ignored, and a JSONException in any branch is logged and
	 * ends handling of that message.
	 */
	private static void handleMessage(String message) {
		Utils.log("Message from server");
		Utils.log(message);
		// Any server message that arrives while a tip is showing on the multiplayer screen
		// dismisses that tip first.
		if (LandadexScreen.screenType == ScreenType.MULTIPLAYER && LandadexScreen.tipsManager.tipShowing)
			LandadexScreen.tipsManager.dismissTip();
		
		
		try {
			JSONObject json = new JSONObject(message);
			// Reading the field through toString and parseInt accepts either a JSON number or a
			// numeric string.
			int action = Integer.parseInt(json.get("action").toString());
			switch (action) {
			case 1:// new game
				CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);
				break;
			case 2:// join network game
				NetworkGameFunctions.joinNetworkGame(json);
				break;
			case 3:// play game
				NetworkGameFunctions.remoteHand.play(json);
				break;
			case 4:// take card
				// The taken card is made hidden and undraggable before the remote hand takes it,
				// and is then removed from the local deck.
				Card take = Card.valueOf(json.get("card").toString());
				take.dragable = false;
				take.show = false;
				NetworkGameFunctions.remoteHand.take(take, true);
				LandadexScreen.deck.remove(take);
				break;
			case 5:// my turn
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
				LandadexScreen.playSound(LandadexScreen.networkTurnNotification);
				break;
			case 7:// reset table
				LandadexScreen.deck.resetFromNetwork(json);
				break;
			case 8:// remote unpause
				NetworkGameFunctions.showRemoteUnpause();
				break;

			case 9:// remote pause
				NetworkGameFunctions.showRemotePause();
				break;
			case 10:// remote exit
				NetworkGameFunctions.showRemoteExit();
				break;
			case 11:// connection open
				onConnectionOpen(json);
				break;

			case 19:// invite
				// An invite is considered only when no invite dialog is up and no multiplayer game
				// is running. Otherwise the sender's nickname goes to tempOpponent and a decline
				// is sent. When the app is in the background, the invite is also declined instead
				// of being shown.
				if (!NetworkGame.isWaiting && LandadexScreen.screenType != ScreenType.MULTIPLAYER) {
					try {
						opponent = json.getString("nickname");
						gameId = json.getString("gameId");
						if (json.has("facebookId"))
							opponentFacebookId = json.getString("facebookId");
						if (LandadexScreen.isActivityVisible)
							requestToPlay();
						else
							NetworkGameFunctions.sendDeclineMessage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					tempOpponent = json.getString("nickname");
					NetworkGameFunctions.sendDeclineMessage();
				}
				break;
			case 20:// replay request
				// Only the side that accepted the invite restarts the game, and only before cards
				// have been dealt.
				if (isServer && !cardsDistributed) {
					CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);
				}
				break;

			case 21:// decline game
				NetworkGameFunctions.showDeclineMessage();
				break;

			case 25:// get current online players
				JSONArray players = json.getJSONArray("players");
				MainMenuFunctions.loadOnlinePlayers(players);
				break;
			case 26:// online status
				MainMenuFunctions.updateOnlinePlayers(json);
				break;
			case 27:// get top ten statistics
				JSONArray weekly_leaderboards = json.getJSONArray("weeklyleaderboards");
				MainMenuFunctions.loadTopTen(weekly_leaderboards);
				break;
			case 28:// get all time statistics
				MainMenuFunctions.loadLeaderBoard(json.getJSONArray("leaderboards"));
				break;
			case 31:// sync player data
				Statistics.updateFromServer(json.getJSONObject("player"),true);
				break;
			case 33:// Update nickname
				Statistics.changeNickname("",json);
				break;
			case 35:
				handleOnlineAccountsResponse(json);
				break;
			default:
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the action 35 list of registered accounts. On the statistics screen it only refills
	 * the accounts form, and only while the custom dialog is showing. On any other screen, exactly
	 * one account is adopted and the menu is shown. With zero or several accounts,
	 * registeredEmails is filled and the email selection dialog opens, so an empty reply opens an
	 * empty dialog. Any exception falls back to the menu screen.
	 */
	public static void handleOnlineAccountsResponse(JSONObject json) {
		try {
			final JSONArray accounts = json.getJSONArray("players");
			registeredEmails.clear();
			if (LandadexScreen.screenType == ScreenType.STATISTICS) {
				if (LandadexScreen.customDialog.isShowing()) {
					registeredUserObjects = accounts;
					// The form and the dialog are changed inside runOnUiThread because this runs
					// on the socket's callback thread.
					LandadexScreen.gs.runOnUiThread(new Runnable() {
						public void run() {
							LandadexScreen.populateAccountsForm(accounts);
						}
					});
				}

			} else {
				if (accounts.length() == 1) {
					JSONObject account = accounts.getJSONObject(0);
					Statistics.updateFromServer(account,false);
					CommonGameFunctions.showMenuScreen();
				} else {
					for (int i = 0; i < accounts.length(); i++) {
						JSONObject account = accounts.getJSONObject(i);
						registeredEmails.add(account.getString("email"));
					}
					LandadexScreen.gs.runOnUiThread(new Runnable() {
						public void run() {
							LandadexScreen.gs.showDialog(LandadexScreen.EMAIL_SELECTION);
						}
					});
				}
			}
		} catch (Exception e) {
			Utils.log("Error while handling accounts response " + e.getMessage());
			CommonGameFunctions.showMenuScreen();
		}
	}

	public static void initialiseInternet() {
		// Connects only when there is internet and no connection is open or in progress.
		if (Utils.hasInternetConnection() && !isConnected && !isConnecting) {
			isConnecting = true;
			try {
				// create the WebSocket
				URI url = new URI("wss://game-server.example:8082/");
				// The socket's event handler must be set before connect is called, or the open
				// callback that registers online status would not run.
				websocket = new WebSocket(url);
				websocket.setEventHandler(new WebSocketEventHandler() {
					public void onOpen() {
						Utils.log("Connection established");
						isConnected = true;
						isConnecting = false;
						registerOnlineStatus();
					}

					public void onMessage(WebSocketMessage message) {
						handleMessage(message.getText());
					}

					public void onClose() {
						Utils.log("Connection lost");
						isConnected = false;
						isConnecting = false;
						// Reconnects at once after a drop while the activity is visible. In the
						// background the socket stays closed until initialiseInternet is called
						// again, for example by a forced send.
						if (LandadexScreen.isActivityVisible)
							initialiseInternet();
					}

					public void onPing() {
						Utils.log("On Ping");

					}

					public void onPong() {
						Utils.log("On Pong");
					}
				});

				Utils.log("Connecting to server");

				// connect runs on its own thread so the caller does not wait for it; a failure
				// there only clears isConnecting and logs.
				new Thread(new Runnable() {

					public void run() {
						try {
							websocket.connect();
						} catch (Exception e) {
							isConnecting = false;
							Utils.log("Web socket exception during connection" + e.getMessage());
						}

					}
				}).start();
			} catch (WebSocketException e) {
				isConnecting = false;
				Utils.log("Web socket exception during connection" + e.getMessage());
			} catch (URISyntaxException e) {
				isConnecting = false;
				Utils.log("URI Syntax exception");
			} catch (Exception e) {
				isConnecting = false;
				Utils.log("Exception while establishing connection" + e.getMessage());
			}
		}

		else
			Utils.log("No internet connection, aborting connection or is already connected  Internet: " + Utils.hasInternetConnection()
					+ " Connected: " + isConnected + " Connecting: " + isConnecting);
	}

	/**
	 * Runs on the server's action 11 reply. It saves the nickname in the reply and resends the
	 * queued messages. They are resent unforced, so if the socket has closed again they are
	 * dropped instead of queued twice. It then reports presence to match the activity's
	 * visibility.
	 */
	public static void onConnectionOpen(JSONObject message) {

		try {
			String nickname = message.getString("nickname");
			Statistics.saveNickname(nickname);
			if (messageQueue.size() > 0) {
				for (JSONObject msg : messageQueue) {
					Utils.log("Resending message from queue: " + msg.toString());
					sendMessage(msg, false);
				}
				messageQueue.clear();
			}

			if (LandadexScreen.isActivityVisible)
				goOnline();
			else
				goOffline();

		} catch (JSONException e) {
			Utils.log("Error on connection Open : " + e.getMessage());
		}
	}

	/**
	 * Sent unforced as soon as the socket opens, with serverAction 0, the push token and the
	 * Utils.isChampionInstalled result.
	 */
	public static void registerOnlineStatus() {
		Utils.log("registering online status");
		try {
			JSONObject onlineMessage = new JSONObject();
			onlineMessage.put("serverAction", 0);
			onlineMessage.put("push_id", FirebaseInstanceId.getInstance().getToken());
			onlineMessage.put("has_champion", Utils.isChampionInstalled(LandadexScreen.gs));
			NetworkGame.sendMessage(onlineMessage, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses the game and builds the invite dialog on the pause scene: an overlay, a title, the
	 * opponent's nickname and accept and decline buttons at fixed camera coordinates. The buttons
	 * scale to 1.25 on press and back to 1.0 on release, and both consume every touch.
	 */
	public static void requestToPlay() {
		LandadexScreen.pauseGame();
		isWaiting = true;
		Sprite overlay = new Sprite(0, 0, LandadexScreen.CAMERA_WIDTH, LandadexScreen.CAMERA_HEIGHT, LandadexScreen.overlayTextureRegion);
		LandadexScreen.mPauseScene.attachChild(overlay);
		Sprite gameRequestTitle = new Sprite(224, 114, 264, 31, LandadexScreen.gameRequestTitleTextureRegion);
		LandadexScreen.mPauseScene.attachChild(gameRequestTitle);
		String messageText = "     " + opponent + " would like to \nchallenge you in a game";
		messageText += "\n\n      Do you accept?";
		Text infoMessage = new Text(225, 175, LandadexScreen.mFont, messageText);
		LandadexScreen.mPauseScene.attachChild(infoMessage);
		Sprite accept = new Sprite(220, 324, 138, 41, LandadexScreen.acceptTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
					this.setScale(1.25f);
					break;

				case TouchEvent.ACTION_UP:
					this.setScale(1.0f);

					// Accepting makes this side the server. A running classic or joker game is
					// saved before the multiplayer game replaces it.
					NetworkGame.isServer = true;
					if (LandadexScreen.screenType == ScreenType.CLASSIC)
						ClassicGameFunctions.saveGame();
					if(LandadexScreen.screenType == ScreenType.JOKER)
						JokerGameFunctions.saveGame();
					CommonGameFunctions.newGame(ScreenType.MULTIPLAYER, false);

					break;
				}
				return true;
			}
		};

		LandadexScreen.mPauseScene.attachChild(accept);
		LandadexScreen.mPauseScene.registerTouchArea(accept);
		Sprite decline = new Sprite(384, 324, 138, 41, LandadexScreen.declineTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					LandadexScreen.playSound(LandadexScreen.menuSelectionSound);
					this.setScale(1.25f);
					break;

				case TouchEvent.ACTION_UP:
					this.setScale(1.0f);
					// Declining sends the decline, removes the dialog scene and unpauses.
					NetworkGameFunctions.sendDeclineMessage();
					LandadexScreen.scene.clearChildScene();
					LandadexScreen.isPaused = false;
					break;
				}
				return true;
			}
		};

		LandadexScreen.mPauseScene.attachChild(decline);
		LandadexScreen.mPauseScene.registerTouchArea(decline);
	}

	/**
	 * Wraps action 19 in serverAction 4 and sends it forced. The waiting screen is shown even if
	 * the message could not be built.
	 */
	public static void sendGameRequest() {
		JSONObject message = new JSONObject();
		try {
			Utils.log("Sending game request");
			message.put("serverAction", 4);
			message.put("action", 19);
			sendMessage(message, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkGameFunctions.showWaitingForClient();
	}

	/**
	 * Does nothing when Statistics has no email. When disconnected but online, a forced message is
	 * queued and a connection is started, while an unforced one is dropped. In every other case,
	 * meaning connected or with no internet, the message is sent.
	 */
	public static void sendMessage(final JSONObject message, boolean isForced) {
		if (Statistics.getEmail().length() != 0) {
			if (!NetworkGame.isConnected && Utils.hasInternetConnection()) {
				if (isForced) {
					if (messageQueue == null)
						messageQueue = new java.util.ArrayList<JSONObject>();
					try {
						// A message without serverAction fails this lookup and is queued without
						// the duplicate check; queued ones without it are never replaced.
						int serverAction = message.getInt("serverAction");
						for (int i = 0; i < messageQueue.size(); i++) {
							if (messageQueue.get(i).optInt("serverAction", -1) == serverAction)
								messageQueue.remove(i);
						}
					} catch (JSONException e) {
						Utils.log("Error checking for duplicate entry");
					}
					messageQueue.add(message);
				}
				initialiseInternet();
			} else {
				try {
					// A go-online message (serverAction 6) is dropped if the activity is no longer
					// visible; messages without a serverAction always pass this check.
					if (!message.has("serverAction") || message.getInt("serverAction") != 6 || LandadexScreen.isActivityVisible) {

						message.put("gameId", gameId);
						message.put("nickname", Statistics.getNickname());
						// A caller-supplied opponent is kept; only a missing one is filled with
						// the current opponent.
						if (!message.has("opponent"))
							message.put("opponent", opponent);
						message.put("facebookId", Statistics.getFacebookID());
						message.put("email", Statistics.getEmail());
						message.put("version", Constants.VERSION_CODE);
						// The socket write runs on the sending thread so the caller never blocks on
						// network I/O, and messages go out in the order they were sent.
						sender.execute(new Runnable() {
							public void run() {
								try {
									Utils.log("SENDING MESSAGE: " + message.toString());
									// The full plain JSON is encrypted as one string and wrapped
									// under a single data key, and only that wrapper is written to
									// the socket.
									JSONObject encrypted = new JSONObject();
									encrypted.put("data", Utils.getEncrypted(message.toString()));
									Utils.log("Sending message -> " + encrypted.toString());
									websocket.send(encrypted.toString());
								} catch (Exception e) {
									Utils.log("Web socket exception while sending message");
								}
							}
						});
					}
				} catch (Exception e) {
					Utils.log("Exception while sending message " + e.getMessage());
				}
			}
		}

	}

	/**
	 * Sends only action 20, forced, and shows the waiting screen right away; the receiving side
	 * handles it in case 20 of handleMessage.
	 */
	public static void sendReplayRequest() {
		JSONObject message = new JSONObject();
		try {
			message.put("action", 20);
			sendMessage(message, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkGameFunctions.showWaitingForClient();
	}
}

/*
 * Tests the statistics screen's account dialog against the game server. otherDevice registers a
 * player over a websocket as a second device would. openDialog waits for the statistics sync, then
 * touches the player's nickname to open the dialog. message and waiting read the dialog's state
 * after each Save. The tests cover a taken then a free nickname, the checks made without the
 * server plus Cancel, and switching between several device accounts.
 */
package com.landadex.common;

import static com.landadex.common.StatisticsTest.click;
import static com.landadex.common.StatisticsTest.openStatistics;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketEventHandler;
import de.roderick.weberknecht.WebSocketMessage;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account dialog of the statistics screen with the game server. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {

	/** Another device registers this player on the game server. */
	static void otherDevice(String email, String nickname) throws Exception {
		// One count is enough: any message from the server releases the wait, so the method
		// returns once the server has replied.
		final CountDownLatch answered = new CountDownLatch(1);
		WebSocket socket = new WebSocket(new URI("wss://game-server.example:8082/"));
		socket.setEventHandler(new WebSocketEventHandler() {
			public void onOpen() {}
			public void onMessage(WebSocketMessage message) { answered.countDown(); }
			public void onClose() {}
			public void onPing() {}
			public void onPong() {}
		});
		// The socket must be connected before send is called.
		socket.connect();
		JSONObject message = new JSONObject().put("serverAction", 0).put("email", email).put("nickname", nickname);
		// The JSON is encrypted as a whole string and sent as the value of a single "data" field.
		socket.send(new JSONObject().put("data", Utils.getEncrypted(message.toString())).toString());
		// The test goes on only after the reply, so the registration is known to the server before
		// the player's game starts. A false result after 10 s fails the test.
		assertTrue(answered.await(10, TimeUnit.SECONDS));
	}

	static Dialog openDialog() throws Exception {
		// The test waits until the rank is no longer -1, so the statistics screen shows synced
		// values.
		Game.waitFor("the statistics sync", () -> Statistics.getRank() != -1);
		openStatistics();
		// The latest dialog is taken right after the touch, so it is the one the nickname opened.
		Game.touch(Game.text(Statistics.getNickname()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.messageLabel)).getText().toString();
	}

	/**
	 * True right after Save sends a request; false once the answer has come and the form shows
	 * again.
	 */
	static boolean waiting(Dialog dialog) {
		return dialog.findViewById(R.id.linearLayout3).isShown() && !dialog.findViewById(R.id.linearLayout1).isShown();
	}

	@Test
	public void nicknameChangesThroughTheServerTakenThenFree() throws Exception {
		// Registered before the start so that "rival", in lower case, is expected to collide with
		// "Rival".
		otherDevice("rival@example.com", "Rival");
		Game.start("player.one@example.com");
		Dialog dialog = openDialog();
		EditText nickname = dialog.findViewById(R.id.nicknameText);
		nickname.setText("rival");
		click(dialog, "Save");
		assertTrue(waiting(dialog));
		Game.waitFor("Nickname Taken", () -> message(dialog).equals("Nickname Taken"));
		assertFalse(waiting(dialog));
		// A refused nickname leaves the old one, which here is the part of the e-mail before the
		// "@".
		assertEquals("player.one", Statistics.getNickname());

		nickname.setText("Champion");
		click(dialog, "Save");
		// Both must hold: the dialog closed and the new nickname drawn on the statistics screen.
		Game.waitFor("the new nickname on the screen", () -> !dialog.isShowing() && Game.texts().contains("Champion"));
		assertEquals("Champion", Statistics.getNickname());
		assertEquals(ScreenType.STATISTICS, LandadexScreen.screenType);
	}

	@Test
	public void nicknameRulesAndCancel() throws Exception {
		Game.start("player.two@example.com");
		Dialog dialog = openDialog();
		EditText nickname = dialog.findViewById(R.id.nicknameText);
		// " ab " has four characters but is refused as shorter than 3, so the spaces are not
		// counted. The message shows at once, without waiting for the server.
		nickname.setText(" ab ");
		click(dialog, "Save");
		assertEquals("Nickname should be 3 or more characters", message(dialog));
		// Only the case differs from the current nickname "player.two", and it is still refused.
		nickname.setText("PLAYER.TWO");
		click(dialog, "Save");
		assertEquals("Set a different nickname", message(dialog));
		assertTrue(dialog.isShowing());
		// Neither refusal put the dialog into its waiting state.
		assertFalse(waiting(dialog));
		click(dialog, "Cancel");
		assertFalse(dialog.isShowing());

		// Reopening gives a fresh dialog with an empty message and the unchanged nickname.
		Game.touch(Game.text("player.two"));
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals("", message(again));
		assertEquals("player.two", Statistics.getNickname());
	}

	@Test
	public void severalAccountsFillTheListAndSwitch() throws Exception {
		// The second account is registered on the server only after the game has started.
		Game.start("first@example.com", "second@example.com");
		otherDevice("second@example.com", "Second");
		Dialog dialog = openDialog();
		// The e-mail list fills only after the server's answer ends the waiting state.
		Game.waitFor("the registered e-mails", () -> !waiting(dialog));
		Spinner list = dialog.findViewById(R.id.emailList);
		assertEquals(Arrays.asList("first@example.com", "second@example.com"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		assertEquals(0, list.getSelectedItemPosition());
		// With another account selected, Save switches accounts. The typed nickname "ignored" is
		// not used: the nickname becomes the one the server holds, "Second".
		list.setSelection(1);
		((EditText) dialog.findViewById(R.id.nicknameText)).setText("ignored");
		click(dialog, "Save");
		assertFalse(dialog.isShowing());
		assertEquals("second@example.com", Statistics.getEmail());
		assertEquals("Second", Statistics.getNickname());
		// Back must leave the statistics screen with the switched account's nickname still drawn.
		Game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Game.texts().contains("Second"));
	}
}

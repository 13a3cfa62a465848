/*
 * Checks how the push service handles data messages while no game is on screen. push starts the
 * service with a messaging event intent built from key and value pairs and waits until the service
 * stops itself, which marks the end of handling; the last test calls onMessageReceived directly
 * instead. Ad pushes (action 50) are checked through the shadow download manager and the stored
 * preferences, link pushes (action 51) through the notification manager and the activity a
 * notification's content intent starts.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Push messages while the game is not running (data values are JSON texts, as the service reads
 * them).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
	/**
	 * Popup and close-button rectangles as JSON texts with position and size; string values in
	 * pushes are JSON too, so plain strings are written inside escaped quotes.
	 */
	static final String POPUP = "{\"x\":100,\"y\":50,\"w\":500,\"h\":300}", CLOSE = "{\"x\":620,\"y\":40,\"w\":40,\"h\":40}";

	/** Delivers a push as the host does (keys and values in pairs) and waits until it is handled. */
	static void push(String... keysAndValues) throws InterruptedException {
		Bundle extras = new Bundle();
		// The arguments must come in pairs: an odd count makes the last read go past the array's
		// end.
		for (int i = 0; i < keysAndValues.length; i += 2)
			extras.putString(keysAndValues[i], keysAndValues[i + 1]);
		// The intent goes to the service as one start command; the wait below ends when the
		// service has stopped itself.
		final ServiceController<MessagingService> service = Robolectric.buildService(MessagingService.class,
				new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras)).create().startCommand(0, 1);
		Game.waitFor("the push handled", () -> shadowOf(service.get()).isStoppedBySelf());
	}

	/** An ad push (action 50) for this image. */
	static void pushAd(String image, boolean withClose) throws InterruptedException {
		// The two variants differ only in the close rectangle, which decides whether a close
		// sprite exists for PopupAdTest to touch.
		if (withClose)
			push("action", "50", "media_url", "\"http://adverts.example/" + image + "\"", "action_link", "\"studio.example/offer\"", "popup", POPUP, "close", CLOSE);
		else
			push("action", "50", "media_url", "\"http://adverts.example/" + image + "\"", "action_link", "\"studio.example/offer\"", "popup", POPUP);
	}

	static ShadowDownloadManager downloads() {
		// Every call returns the same system download manager, so request counts include each
		// download queued earlier in the same test.
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void adPushQueuesTheImageDownloadInPlaceOfTheEarlierOne() throws Exception {
		pushAd("first.png", true);
		// The service keeps the id of its queued download under this key; -1 here means none is
		// stored.
		long first = Prefs.getLong("current_ad_download_id", -1);
		pushAd("second.png", false);
		long second = Prefs.getLong("current_ad_download_id", -1);
		// The second push must remove the first request, leaving exactly one queued.
		assertNull("the earlier download is removed", downloads().getRequest(first));
		assertEquals(1, downloads().getRequestCount());
		assertEquals("http://adverts.example/second.png", shadowOf(downloads().getRequest(second)).getUri().toString());
		// The ad's JSON stays in preferences and must still parse into a PopupAd carrying the
		// second push's link.
		assertEquals("studio.example/offer", new PopupAd(new org.json.JSONObject(Prefs.getString("current_ad_data", null))).actionLink);
	}

	@Test
	public void linkPushPostsANotificationWhoseTapOpensTheLink() throws Exception {
		push("action", "51", "title", "\"New theme\"", "message", "\"The lake theme is here\"", "link", "\"http://studio.example/lake\"");
		// Link notifications use id 100, so the second push below is read back from the same id
		// with its new text.
		Notification notification = shadowOf(manager()).getNotification(100);
		assertEquals("New theme", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The lake theme is here", notification.extras.getString(Notification.EXTRA_TEXT));
		// Sending the pending intent starts the view activity, which the shadow application
		// records as the next started activity.
		notification.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://studio.example/lake", opened.getDataString());

		// plain texts too: a link, and a message with a comma, a colon and spaces
		push("action", "51", "title", "Lake", "message", "Here, at last: the lake", "link", "http://studio.example/lake2");
		// Values that are not JSON texts are taken as they stand, so "Here, at last: the lake"
		// comes back whole.
		notification = shadowOf(manager()).getNotification(100);
		assertEquals("Here, at last: the lake", notification.extras.getString(Notification.EXTRA_TEXT));
		notification.contentIntent.send();
		assertEquals("http://studio.example/lake2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messagesWithUnknownOrMissingFieldsShowNothing() throws Exception {
		// Built without a start intent, the service is called directly, so no stop-self wait is
		// needed.
		MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
		String[][] messages = {
				{ "action", "51", "message", "\"Hi\"", "link", "\"http://studio.example/\"" }, // no title
				{ "action", "52", "title", "\"Hi\"", "message", "\"Hi\"", "link", "\"http://studio.example/\"" }, // unknown action
				{ "action", "50", "media_url", "\"http://adverts.example/a.png\"", "popup", POPUP }, // no action link
		};
		for (String[] message : messages) {
			Map<String, String> data = new HashMap<String, String>();
			for (int i = 0; i < message.length; i += 2)
				data.put(message[i], message[i + 1]);
			// Each message lacks a required field or has an unknown action, so none may post a
			// notification or queue a download.
			service.onMessageReceived(new RemoteMessage(data, null));
		}
		assertEquals(0, shadowOf(manager()).size());
		assertEquals(0, downloads().getRequestCount());
	}
}

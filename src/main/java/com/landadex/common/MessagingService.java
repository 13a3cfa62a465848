/*
 * Handles Firebase Cloud Messaging pushes. Data messages are turned into a JSONObject and routed
 * on their "action" value: 50 queues a popup ad's media download and records it in Prefs, and 51
 * posts a notification that opens a link. A message with no data shows its notification body as a
 * toast while the game activity is visible. Prefs is initialised in onCreate so these handlers can
 * use it even when no game screen has run.
 */
package com.landadex.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        // A push may start this service while the game is not running.
        Prefs.initPrefs(this);
    }

    /**
     * Queues the download of a popup ad's media, removing any earlier ad download.
     *
     * @param data Ad data received in the message.
     */
    private void downloadFile(JSONObject data) {
        // Any failure is only logged. The three Prefs keys are written only after enqueue
        // succeeds, so a failed attempt leaves the earlier ad's records in place.
        try {
            PopupAd ad = new PopupAd(data);

            // An ad needs both a media URL and an action link; if either is missing, the existing
            // download and Prefs are left untouched.
            if (TextUtils.isEmpty(ad.mediaUrl) || TextUtils.isEmpty(ad.actionLink)) {
                return;
            }

            Utils.log("Queueing download -> " + ad.mediaUrl + " : " + ad.actionLink);

            // The id of the last queued ad download, or 0 if none has been saved.
            long lastDownload = Prefs.getLong("current_ad_download_id", 0);

            DownloadManager downloadManager = (DownloadManager) getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(lastDownload);
            Cursor c = downloadManager.query(q);

            // The old download is removed only if the manager still has a row for it; removing it
            // also deletes the file, so only one ad file is kept.
            if (c.moveToFirst()) {
                try {
                    downloadManager.remove(lastDownload);
                } catch (Exception e) {
                    Utils.log("Error removing download: " + e.getMessage());
                }
            }
            c.close();

            Uri downloadUri = Uri.parse(ad.mediaUrl);

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            request.setTitle("Landadex");
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            // Saved to the app's own external files folder under a fixed name, so each new ad
            // replaces the previous one in the same place.
            request.setDestinationInExternalFilesDir(getApplicationContext(), null,
                    "landadex_ad.png");

            long downloadRef = downloadManager.enqueue(request);
            Utils.log("Download reference: " + downloadRef);

            // These three keys are how later code finds the current ad's download, its link and
            // its full data.
            Prefs.putLong("current_ad_download_id", downloadRef);
            Prefs.putString("current_ad_action_url", ad.actionLink);
            Prefs.putString("current_ad_data", data.toString());
        } catch (Exception e) {
            Utils.log("Error queuing ad download -> " + e.getMessage());
        }

    }

    /**
     * NEW_TASK is needed because the intent may be started from a context that is not an activity,
     * such as this service.
     */
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {

        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, intent);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Utils.log("onMessageReceived()");

        // A data payload takes priority, so a message with both data and a notification runs only
        // this branch.
        if (remoteMessage.getData().size() > 0) {
            try {
                // Each value is read as JSON (a quoted text, a number, the popup's object) when it
                // is one whole JSON value, and as plain text otherwise.
                JSONObject json = new JSONObject();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    JSONTokener value = new JSONTokener(entry.getValue());
                    Object parsed;
                    try {
                        parsed = value.nextValue();
                    } catch (JSONException e) {
                        parsed = null;
                    }
                    // For example, "42" is stored as the number 42, while "hello world" stops
                    // after "hello", leaves input unread and is stored as the original text.
                    json.put(entry.getKey(), parsed == null || value.more() ? entry.getValue() : parsed);
                }

                // A missing or non-numeric action becomes 0, which matches no case, so the message
                // is ignored.
                int action = json.optInt("action", 0);
                switch(action) {
                    case 50:
                        downloadFile(json);
                        break;
                    case 51:
                        // getString throws if link, message or title is missing; the catch below
                        // logs it, and no notification is shown.
                        String link = json.getString("link");
                        String message = json.getString("message");
                        String title = json.getString("title");

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                        showNotificationMessage(getApplicationContext(), title, message, intent);
                        break;
                }

            } catch (Exception e) {
                Utils.log("Error handling data message -> " + e.getMessage());
            }
        } else {
            if (remoteMessage != null && remoteMessage.getNotification() != null) {
                try {
                    // Firebase calls onMessageReceived off the main thread, so the toast is posted
                    // to the activity's UI thread, and only while that activity is visible.
                    if (LandadexScreen.isActivityVisible) {
                        LandadexScreen.gs.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        LandadexScreen.gs,
                                        remoteMessage.getNotification().getBody(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Utils.log("Error processing new notification -> " + e.getMessage());
                }
            }
        }
    }
}

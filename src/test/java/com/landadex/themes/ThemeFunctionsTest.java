/*
 * Checks two rules of the theme store against the app's database: which saved themes count as
 * available, and which hit rows a server reply deletes. Themes are saved with dates relative to
 * today, so the tests hold on any day, and query reads a single value back with SQL.
 */
package com.landadex.themes;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.landadex.common.DatabaseManager;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the stored themes and hits. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFunctionsTest {

	@Test
	public void availableThemesAreTheRowsInsideTheirDateWindowAndTheOthersAreDeleted() throws Exception {
		Game.start("player.one@example.com");
		// These are windows of days -3 to -1, -1 to 1 and 1 to 3 around today. Only the middle one
		// covers now, and the query shows that both of the others are deleted, including the
		// future one.
		save(1, "Ended", -3, -1, "00:00:00", "23:59:59", 1);
		save(2, "Running", -1, 1, "00:00:00", "23:59:59", 1);
		save(3, "Coming", 1, 3, "00:00:00", "23:59:59", 1);
		ArrayList<Theme> themes = ThemeFunctions.getAvailableThemes(ThemeResourceType.EXTERNAL);
		assertEquals(1, themes.size());
		assertEquals("Running", themes.get(0).name);
		assertEquals("2", query("SELECT group_concat(id) FROM themes"));
	}

	@Test
	public void deleteHitsDeletesOnlyTheIdsOfAnErrorFreeReply() throws Exception {
		Game.start("player.one@example.com");
		Theme theme = save(5, "Hit", -1, 1, "00:00:00", "23:59:59", 1);
		theme.hit();
		theme.hit();
		// Each of these must delete nothing: an error reply, a data string that is not a full
		// array, a reply without data, a reply without error, and null.
		for (String reply : new String[] { "{\"error\":true,\"data\":\"[1,2]\"}", "{\"error\":false,\"data\":\"[1,\"}",
				"{\"error\":false}", "{\"data\":\"[1,2]\"}" })
			ThemeFunctions.deleteHits(new JSONObject(reply));
		ThemeFunctions.deleteHits(null);
		assertEquals("1,2", query("SELECT group_concat(id) FROM hits"));
		ThemeFunctions.deleteHits(new JSONObject("{\"error\":false,\"data\":\"[2]\"}"));
		assertEquals("1", query("SELECT group_concat(id) FROM hits"));
	}

	/** Saves an external theme running from today + fromDay to today + toDay, between the given times of day. */
	public static Theme save(int id, String name, int fromDay, int toDay, String startTime, String endTime, int frequency) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Theme theme = new Theme(name, "/none/" + id, "#ffffff", frequency);
		theme.id = id;
		// The long literal makes the product long, so a day count times 86400000 milliseconds
		// cannot overflow int.
		theme.startDateString = day.format(new Date(System.currentTimeMillis() + fromDay * 86400000L));
		theme.endDateString = day.format(new Date(System.currentTimeMillis() + toDay * 86400000L));
		theme.startTimeString = startTime;
		theme.endTimeString = endTime;
		theme.save();
		return theme;
	}

	public static String query(String sql, String... args) {
		SQLiteDatabase db = new DatabaseManager(LandadexScreen.gs).getWritableDatabase();
		try {
			// Returns the first column of the first row. The finally block closes this separate
			// connection even when the query throws.
			return DatabaseUtils.stringForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}
}

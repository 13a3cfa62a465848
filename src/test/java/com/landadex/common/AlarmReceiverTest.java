/*
 * Fires the daily alarm set at start-up by hand. The days-since-last-game count then goes up by
 * one, and the version request reaches the server.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The daily alarm the program sets at its start: one more day since the last game, and the version asked. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void theDailyAlarmCountsADayAndAsksTheVersion() throws Exception {
		Context app = Game.start("player.one@example.com").getApplicationContext();
		// Starting from 4 makes one alarm give 5.
		Statistics.saveDaysSinceLastPlayed(4, app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the scheduled PendingIntent runs the receiver as the alarm going off would.
		alarm.operation.send();
		// The version log line shows that the receiver finished its request before the count is
		// read.
		Game.waitFor("the version from the server", () -> ShadowLog.getLogsForTag("Landadex").stream()
				.anyMatch(log -> log.msg.startsWith("Version From Server: 36")));
		assertEquals(5, Statistics.getDaysSinceLastPlayed(app));
	}
}

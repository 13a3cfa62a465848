package com.landadex.common;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (the README's start command): splash, loading, then the main menu, whose
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

	@Test
	public void startsAndShowsTheMainMenu() throws Exception {
		Game.start("player.one@example.com");
		Local.onEngine(() -> {}); // the removals the screen has queued are done
		List<String> texts = Game.texts();
		System.out.println("The screen shows:");
		for (String text : texts)
			System.out.println("  " + text);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Classic", "Joker", "2 Player", "Weekly Top 10", "Customize", "Help")));
	}
}

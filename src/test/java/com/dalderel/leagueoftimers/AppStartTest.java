/*
 * Boots MainActivity through Robolectric after TwitchApiStandIn.start() and checks that the drawer
 * holds its rows and that each named dialog field was created during setup, reading the private
 * fields by reflection. It then prints the title and the first info text so a run shows the app
 * came up.
 */
package com.dalderel.leagueoftimers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TwitchApiStandIn;

/** The app's start: also what the README's start command runs, with the Twitch stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void mainActivityComesUpWithItsDrawerAndDialogs() throws Exception {
		TwitchApiStandIn.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout drawer = (LinearLayout) activity.findViewById(R.id.left_drawer_container);
		// Ten rows, matching positions 0 to 9 used by the other test classes.
		assertEquals(10, drawer.getChildCount());
		for (String dialog : new String[] { "settingsDialog", "aboutDialog", "addTimerDialog", "quitDialog", "webViewDialog", "pingDialog", "twitchDialog" }) {
			java.lang.reflect.Field field = MainActivity.class.getDeclaredField(dialog);
			field.setAccessible(true);
			assertNotNull(dialog, field.get(activity));
		}
		System.out.println("Started: " + activity.getTitle() + " | " + ((TextView) activity.findViewById(R.id.textView_phrasesInfo1)).getText());
	}
}

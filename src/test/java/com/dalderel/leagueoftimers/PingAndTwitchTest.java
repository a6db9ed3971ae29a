/*
 * Exercises the ping dialog, whose server comes from LeagueOfTimers.summonerServer, and the Twitch
 * list, served by TwitchApiStandIn. Results come from background work and reach the views only
 * through the main looper, so each test uses waitFor or idleFor before asserting. One test puts
 * its own ping script first on the path and deletes it in finally, so the other tests run the
 * system's ping.
 */
package com.dalderel.leagueoftimers;

import static com.dalderel.leagueoftimers.AppTests.clickDrawerItem;
import static com.dalderel.leagueoftimers.AppTests.launch;
import static com.dalderel.leagueoftimers.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.TwitchApiStandIn;

/** The drawer's Ping and Twitch items, against the stand-ins in stubs/ on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PingAndTwitchTest {
	private static final int PING = 3;
	private static final int TWITCH = 4;

	private static String alertText(MainActivity activity) {
		return ((TextView) activity.simpleAlertDialog.findViewById(R.id.textView_alert)).getText().toString();
	}

	@Test
	public void pingShowsTheRoundTripAndMeasuresEachSecondUntilClosed() throws Exception {
		MainActivity activity = launch(true);
		LeagueOfTimers.summonerServer = 1; // EUW
		clickDrawerItem(activity, PING);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView measured = (TextView) dialog.findViewById(R.id.textView_measuredPing);
		waitFor(() -> measured.getText().toString().endsWith(" ms"));
		assertEquals(Color.rgb(80, 200, 80), measured.getCurrentTextColor());

		// The progress bar is gone once a result shows.
		assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
		// Each round writes the result anew: cleared here, it comes back only from a new round.
		measured.setText("");
		// One second on the looper clock starts the next round, whose result comes from its own
		// thread, hence the wait that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> measured.getText().toString().endsWith(" ms"));

		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());
		// After closing, two seconds of clock, a real pause for any thread and a last idle give a
		// stray round every chance to write; the text must stay empty.
		measured.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no round after closing", "", measured.getText().toString());
	}

	@Test
	public void pingOfAServerWithoutAddressesIsUnavailable() {
		MainActivity activity = launch(true);
		// Index 5 picks a server that must show the ping_unavailable alert.
		LeagueOfTimers.summonerServer = 5; // TR
		clickDrawerItem(activity, PING);
		assertEquals(activity.getString(R.string.ping_unavailable), alertText(activity));
		assertTrue(activity.simpleAlertDialog.isShowing());
	}

	@Test
	public void pingWithNoReplyOrNoPingShowsServerNotResponding() throws Exception {
		// A ping that gets no reply, first on the test JVM's PATH (pom.xml) for this test alone.
		File noReply = new File("target/path/ping");
		noReply.getParentFile().mkdirs();
		// The script prints a total-loss summary and exits 1, the no-reply case.
		Files.writeString(noReply.toPath(), "#!/bin/sh\necho '1 packets transmitted, 0 received, 100% packet loss, time 0ms'\nexit 1\n");
		noReply.setExecutable(true);
		try {
			MainActivity activity = launch(true);
			LeagueOfTimers.summonerServer = 0; // NA
			clickDrawerItem(activity, PING);
			TextView measured = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_measuredPing);
			// Any text means the round finished; the expected text is the two strings joined by
			// one space.
			waitFor(() -> measured.getText().length() > 0);
			assertEquals(activity.getString(R.string.server) + " " + activity.getString(R.string.server_not_responding), measured.getText().toString());

			// A ping that can't be run at all (a link to itself) reads the same in the next round.
			noReply.delete();
			Files.createSymbolicLink(noReply.toPath(), Paths.get("ping"));
			measured.setText("");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitFor(() -> measured.getText().length() > 0);
			assertEquals(activity.getString(R.string.server) + " " + activity.getString(R.string.server_not_responding), measured.getText().toString());
		} finally {
			// Removes the script or the link so later tests find the system's ping again.
			noReply.delete();
		}
	}

	@Test
	public void twitchListsEachStreamAndATapOpensTheChannel() throws Exception {
		// The list is read from TwitchApiStandIn, so start() must run before the drawer item is
		// clicked.
		TwitchApiStandIn.start();
		MainActivity activity = launch(true);
		clickDrawerItem(activity, TWITCH);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup streamList = (ViewGroup) dialog.findViewById(R.id.streamList);
		waitFor(() -> streamList.getChildCount() > 0);
		// Three rows from the served data; the third has no streamer name and shows the
		// no_streamer_name text.
		assertEquals(3, streamList.getChildCount());
		View first = streamList.getChildAt(0);
		assertEquals("Ranked climb, road to Challenger", ((TextView) first.findViewById(R.id.stream_label)).getText().toString());
		assertEquals("SummonersRiftTV", ((TextView) first.findViewById(R.id.streamer_label)).getText().toString());
		assertEquals(activity.getString(R.string.no_streamer_name), ((TextView) streamList.getChildAt(2).findViewById(R.id.streamer_label)).getText().toString());
		// The loader view hides once the stream image has been fetched and set.
		waitFor(() -> first.findViewById(R.id.imageloader).getVisibility() == View.GONE);
		assertNotNull(((ImageView) first.findViewById(R.id.stream_image)).getDrawable());

		// A row tap starts a VIEW intent for the channel, unlike openTwitchDialog, which shows it
		// in the app.
		first.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.twitch.tv/summoners_rift_tv", opened.getDataString());
	}

	@Test
	public void aFailedTwitchRequestClosesTheListWithAnError() throws Exception {
		// With nothing serving the request fails; the test waits until simpleAlertDialog is set,
		// then expects the list dismissed and the twitch_error text.
		TwitchApiStandIn.stop();
		MainActivity activity = launch(true);
		clickDrawerItem(activity, TWITCH);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> activity.simpleAlertDialog != null);
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.twitch_error), alertText(activity));
	}
}

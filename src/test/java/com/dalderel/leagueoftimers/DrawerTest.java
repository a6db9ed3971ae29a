/*
 * Drives drawer items by position and checks what each opens: the web dialog's URL for scouting,
 * counters and builds, the Twitch channel dialog, the share and rate intents, and the about and
 * quit dialogs. Each dialog is taken with ShadowDialog.getLatestDialog right after the click, and
 * the loaded URL comes from the WebView's shadow. LeagueOfTimers static fields are set before a
 * click because the app reads them at click time. Two tests call Buffview and
 * MainActivity.isFlashAvailable directly.
 */
package com.dalderel.leagueoftimers;

import static com.dalderel.leagueoftimers.AppTests.clickDrawerItem;
import static com.dalderel.leagueoftimers.AppTests.launch;
import static com.dalderel.leagueoftimers.TimersTest.say;
import static com.dalderel.leagueoftimers.TimersTest.spoken;
import static com.dalderel.leagueoftimers.TimersTest.timers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's pages, share, rate, about and quit, and the two parts that nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	/**
	 * Drawer row positions; 3 and 5, ping and settings, are covered by other test classes.
	 */
	private static final int SCOUT = 0, COUNTERS = 1, BUILDS = 2, TWITCH = 4, SHARE = 6, RATE = 7, ABOUT = 8, QUIT = 9;
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.dalderel.leagueoftimers";

	private static String loadedUrl(Dialog dialog) {
		// Reads the last URL passed to WebView.loadUrl.
		return shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Opens the champion grid of a drawer item and taps Kog'Maw. */
	private static Dialog tapKogMaw(MainActivity activity, int item) {
		clickDrawerItem(activity, item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.championGrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The position comes from the same champion_names array the dialog's adapter was built on,
		// so cell and name match.
		int position = Arrays.asList(activity.getResources().getStringArray(R.array.champion_names)).indexOf("Kog'Maw");
		// A fresh cell from the adapter is enough, since the dialog's listener uses only the
		// position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// GONE shows the tap went through loadUrl, which hides the grid.
		assertEquals(View.GONE, grid.getVisibility());
		return dialog;
	}

	@Test
	public void theScouterNeedsASummonerNameAndLoadsItsLiveGame() {
		MainActivity activity = launch(true);
		// With an empty name the scouter shows the alert instead of a page.
		LeagueOfTimers.summonerName = "";
		clickDrawerItem(activity, SCOUT);
		assertEquals(activity.getString(R.string.summoner_name_in_settings_required), ((TextView) activity.simpleAlertDialog.findViewById(R.id.textView_alert)).getText().toString());

		LeagueOfTimers.summonerName = "Hide on bush";
		// Server index 1 appears as euw in the URL, and the space in the name becomes %20.
		LeagueOfTimers.summonerServer = 1;
		clickDrawerItem(activity, SCOUT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("https://www.op.gg/summoners/euw/Hide%20on%20bush/ingame", loadedUrl(dialog));
	}

	@Test
	public void countersShowEveryChampionAndLoadTheTappedOnesPage() {
		MainActivity activity = launch(true);
		String[] champions = activity.getResources().getStringArray(R.array.champion_names);
		Dialog dialog = tapKogMaw(activity, COUNTERS);
		assertEquals("https://www.counterstats.net/league-of-legends/kogmaw", loadedUrl(dialog));

		GridView grid = (GridView) dialog.findViewById(R.id.championGrid);
		// Every name gets a cell with its label and an image from a resource; a resource id of 0
		// fails, and the message names the champion.
		assertEquals(champions.length, grid.getAdapter().getCount());
		for (int i = 0; i < champions.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(champions[i], ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
			assertNotEquals(champions[i], 0, shadowOf(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void buildsLoadTheTappedChampionsBuildPage() {
		assertEquals("https://www.op.gg/champions/kogmaw/build", loadedUrl(tapKogMaw(launch(true), BUILDS)));
	}

	@Test
	public void openTwitchDialogClosesTheListAndShowsTheChannel() throws Exception {
		MainActivity activity = launch(true);
		clickDrawerItem(activity, TWITCH);
		Dialog list = ShadowDialog.getLatestDialog();
		// Called directly with a channel name: it must dismiss the open list and show a
		// TwitchStreamDialog at twitch.tv followed by that name.
		activity.openTwitchDialog("summoners_rift_tv");
		assertFalse(list.isShowing());
		Dialog stream = ShadowDialog.getLatestDialog();
		assertTrue(stream instanceof TwitchStreamDialog);
		assertTrue(stream.isShowing());
		assertEquals("https://www.twitch.tv/summoners_rift_tv", loadedUrl(stream));
	}

	@Test
	public void shareOffersTheStoreLinkAndRateOpensTheStorePage() {
		MainActivity activity = launch(true);
		clickDrawerItem(activity, SHARE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text is the store link.
		assertEquals(STORE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		clickDrawerItem(activity, RATE);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE, rate.getDataString());
	}

	@Test
	public void aboutShowsItsDialog() {
		MainActivity activity = launch(true);
		clickDrawerItem(activity, ABOUT);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quitFromTheDrawerOrBackCancelsTimersSilentlyAndFinishes() {
		// Runs the same check for the drawer item and for the back key, each on a fresh activity.
		for (boolean back : new boolean[] { false, true }) {
			MainActivity activity = launch(true);
			say(activity, "baron");
			if (back) {
				activity.onBackPressed();
			} else {
				clickDrawerItem(activity, QUIT);
			}
			Dialog quit = ShadowDialog.getLatestDialog();
			assertTrue(quit instanceof QuitDialog);
			quit.findViewById(R.id.button_quit).performClick();
			assertTrue(timers(activity).isEmpty());
			// The last speech is still the start announcement, so quitting cancels silently; it
			// also clears the keep-screen-on flag.
			assertEquals("Baron starting timer", spoken());
			assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void aBuffviewIsPlacedAndSizedOnAMapOfTheGivenSize() {
		Buffview marker = new Buffview(launch(true), "baron", 200, 400);
		// For these inputs the marker must land at margins 80 and 180, sized 40 by 40.
		marker.updateLayoutParams(428, 40, 0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marker.findViewById(R.id.buffViewLayout).getLayoutParams();
		assertEquals(Arrays.asList(80, 180, 40, 40), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}

	@Test
	public void flashIsAvailableOnlyWhenItsPackageIsInstalled() {
		MainActivity activity = launch(true);
		// No flash package is installed at first; installing one under that package name makes the
		// check pass.
		assertFalse(MainActivity.isFlashAvailable(activity));
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		flash.versionName = "11.1";
		shadowOf(activity.getPackageManager()).installPackage(flash);
		assertTrue(MainActivity.isFlashAvailable(activity));
	}
}

/*
 * Starts timers by feeding recognizer results to the activity and checks the spoken text, the
 * timer list read by reflection, and the rows in R.id.timerList. say() is shared with the other
 * test classes: it clicks Speak, takes the recognizer request the activity started and answers it
 * with the given phrases. Countdowns run on the main looper's clock through idleFor, while
 * assertLeft measures against the real System.currentTimeMillis, allowing one second of slack.
 */
package com.dalderel.leagueoftimers;

import static com.dalderel.leagueoftimers.AppTests.launch;
import static com.dalderel.leagueoftimers.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Timers, started by voice (a recognizer's result) or by the add dialog. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	/** Taps the speak button and hands back what the recognizer heard. */
	static Intent say(MainActivity activity, String... heard) {
		activity.findViewById(R.id.btSpeak).performClick();
		// Speak must have started an activity for result; that request is both checked and
		// answered.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		// All alternatives arrive in one result, in the order given, as from a recognizer.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(heard))));
		return request;
	}

	static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	static List<LolTimer> timers(MainActivity activity) {
		// timerList is private; the list returned is the activity's own, so it shows later changes
		// too.
		return ReflectionHelpers.getField(activity, "timerList");
	}

	static LolTimer timer(MainActivity activity, String type) {
		for (LolTimer timer : timers(activity)) {
			if (timer.timerType.equals(type)) {
				return timer;
			}
		}
		// Failing with the type's name tells which timer was missing.
		throw new AssertionError("no " + type + " timer");
	}

	/** Checks the seconds until the timer ends, give or take one. */
	static void assertLeft(long seconds, MainActivity activity, String type) {
		// timerEnds is in milliseconds; dividing by 1000.0 gives seconds, and the delta of 1
		// absorbs time spent in the test.
		assertEquals(type, seconds, (timer(activity, type).timerEnds - System.currentTimeMillis()) / 1000.0, 1);
	}

	static String rowName(MainActivity activity, int row) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.timerList)).getChildAt(row).findViewById(R.id.text_timerName)).getText().toString();
	}

	@Test
	public void eachSpokenObjectStartsItsTimerAndIsAnnounced() {
		MainActivity activity = launch(true);
		// Each row holds the phrase, the announced name, the timer type and its seconds; two wards
		// get the types ward:1 and ward:2 and names with two spaces before the number.
		String[][] phrases = { { "baron", "Baron", "baron", "420" }, { "dragon", "Dragon", "dragon", "360" }, { "enemy blue", "Enemy blue", "enemy_blue", "300" }, { "our red", "Our red", "my_red", "300" }, { "enemy top inhibitor", "Enemy top inhibitor", "enemy_top_inhibitor", "240" }, { "ward", "Ward  1", "ward:1", "180" }, { "ward", "Ward  2", "ward:2", "180" } };
		for (String[] phrase : phrases) {
			say(activity, phrase[0]);
			assertEquals(phrase[1] + " starting timer", spoken());
			assertLeft(Long.parseLong(phrase[3]), activity, phrase[2]);
		}
		// Seven rows, one per timer, both wards included.
		assertEquals(7, ((ViewGroup) activity.findViewById(R.id.timerList)).getChildCount());
	}

	@Test
	public void anOffsetEndsTheTimerThatMuchSooner() {
		MainActivity activity = launch(true);
		say(activity, "baron 30 seconds ago");
		assertEquals("Baron starting timer with 30 seconds offset", spoken());
		say(activity, "enemy blue 30 seconds ago");
		say(activity, "enemy top inhibitor 30 seconds ago");
		// Offsets subtract: baron 420-30=390, enemy blue 300-30=270, the inhibitor 240-30=210.
		assertLeft(390, activity, "baron");
		assertLeft(270, activity, "enemy_blue");
		assertLeft(210, activity, "enemy_top_inhibitor");
	}

	@Test
	public void theLongestOfTheRecognizersAlternativesIsTriedFirst() {
		MainActivity activity = launch(true);
		// 390 seconds left means the longer phrase with the offset won, although it came second.
		say(activity, "baron", "baron 30 seconds ago");
		assertLeft(390, activity, "baron");
	}

	@Test
	public void whenIsSpeaksTheTimeLeft() {
		MainActivity activity = launch(true);
		say(activity, "when is baron");
		assertEquals(activity.getString(R.string.no_such_timer), spoken());
		say(activity, "baron");
		say(activity, "when is baron");
		// 420 seconds is spoken as 7 minutes and 0 seconds.
		assertEquals("Baron will appear in 7 minutes and 0 seconds", spoken());
	}

	@Test
	public void cancelRemovesOneTimerAndCancelAllClearsThemAndTheWardNumbers() {
		MainActivity activity = launch(true);
		say(activity, "dragon");
		say(activity, "baron");
		say(activity, "cancel dragon");
		assertEquals("Dragon timer cancelled", spoken());
		assertEquals(1, timers(activity).size());
		say(activity, "ward");
		say(activity, "cancel all timers");
		assertEquals(activity.getString(R.string.all_timers_cancelled), spoken());
		assertTrue(timers(activity).isEmpty());
		// wardCounter is 1 after cancel all even though a ward was started, so ward numbering
		// starts over.
		assertEquals(1, activity.wardCounter);
		say(activity, "cancel all timers");
		assertEquals(activity.getString(R.string.no_active_timers), spoken());
	}

	@Test
	public void gameStartSetsBaronAndDragonToTheirFirstSpawns() {
		MainActivity activity = launch(true);
		say(activity, "game start");
		assertEquals(activity.getString(R.string.game_started), spoken());
		// Game start sets baron to 900 and dragon to 150 seconds.
		assertLeft(900, activity, "baron");
		assertLeft(150, activity, "dragon");
	}

	@Test
	public void anUnknownPhraseOrARecognizerErrorIsReported() {
		MainActivity activity = launch(true);
		say(activity, "hello there");
		assertEquals(activity.getString(R.string.command_not_recognized), spoken());
		assertTrue(timers(activity).isEmpty());
		// Indexed by result code: codes 2 to 5 each show the error toast at that index, and code 1
		// shows none.
		String[] toasts = { null, "No Match", "Client Error", "Server Error", "Network Error", "Audio Error" };
		for (int code = 1; code <= 5; code++) {
			activity.findViewById(R.id.btSpeak).performClick();
			// Answered with no data intent, as a failing recognizer would answer.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, code, null);
			assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void withoutARecognizerTheSpeakButtonOpensTheAddDialog() {
		MainActivity first = launch(false);
		// Without a recognizer the first activity restarts itself, so the test continues on the
		// activity built from its next started intent.
		assertTrue("restarted with voice commands off", first.isFinishing());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		assertEquals(activity.getString(R.string.add_timer_button), ((TextView) activity.findViewById(R.id.btSpeak)).getText().toString());
		int[] buttons = { R.id.imageButton_addMyBlue, R.id.imageButton_addMyRed, R.id.imageButton_addEnemyBlue, R.id.imageButton_addEnemyRed, R.id.imageButton_addDragon, R.id.imageButton_addBaron, R.id.imageButton_addEnemyTopInhibitor, R.id.imageButton_addEnemyMidInhibitor, R.id.imageButton_addEnemyBotInhibitor, R.id.imageButton_addMyTopInhibitor, R.id.imageButton_addMyMidInhibitor, R.id.imageButton_addMyBotInhibitor, R.id.imageButton_ward };
		for (int button : buttons) {
			activity.findViewById(R.id.btSpeak).performClick();
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			// Each add button closes the dialog after adding its timer; thirteen buttons give
			// thirteen timers, the ward included.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(13, timers(activity).size());
		activity.findViewById(R.id.btSpeak).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_gameStart).performClick();
		// Game start from the add dialog updates the existing baron and dragon instead of adding
		// rows, so the count stays 13.
		assertEquals(13, timers(activity).size());
		assertLeft(900, activity, "baron");
		assertLeft(150, activity, "dragon");
	}

	@Test
	public void aTimerCountsDownAnnouncesAndRemovesItself() throws Exception {
		MainActivity activity = launch(true);
		say(activity, "enemy red");
		TextView time = (TextView) ((ViewGroup) activity.findViewById(R.id.timerList)).getChildAt(0).findViewById(R.id.text_timerTime);
		// The time text fills only after the first tick posts back; the second wait sees it
		// change, and enemy red's 300 seconds then read 4:5x.
		waitFor(() -> time.getText().length() > 0);
		String first = time.getText().toString();
		waitFor(() -> !time.getText().toString().equals(first));
		assertTrue(time.getText().toString(), time.getText().toString().matches("4:5\\d"));

		// Idling 240 s leaves one minute, 45 s more leaves 15 seconds, and 15 s more reaches zero,
		// when the timer announces the respawn, leaves the list and the info text shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
		assertEquals("Enemy red will appear in  1 minute", spoken());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertEquals("Enemy red will appear in  15 seconds", spoken());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("Enemy red has respawned", spoken());
		assertTrue(timers(activity).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_phrasesInfo1).getVisibility());
	}

	@Test
	public void withTheAnnouncerOffTheMatchingSoundPlays() {
		// Committed before launch so the activity plays sounds in place of speech.
		LeagueOfTimers.settings.edit().putBoolean("announcer", false).commit();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player reports 300 ms of media and no preparation delay, so idling lets each play
		// to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity activity = launch(true);
		say(activity, "baron");
		say(activity, "nonsense words");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(425));
		// In order: ok for the started baron, error for the unknown phrase, then two dings and a
		// dingding within the 425 seconds idled, which pass baron's 420.
		int[] expected = { R.raw.ok, R.raw.error, R.raw.ding, R.raw.ding, R.raw.dingding };
		assertEquals(expected.length, players.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], players.get(i).getSourceResId());
			// played to its end and released
			assertEquals(ShadowMediaPlayer.State.END, players.get(i).getState());
		}
	}

	@Test
	public void timerRowsAreSortedMovedByTheirSeekBarAndRemovedByALongPress() throws Exception {
		MainActivity activity = launch(true);
		say(activity, "baron");
		say(activity, "our blue");
		assertEquals(View.GONE, activity.findViewById(R.id.textView_phrasesInfo1).getVisibility());
		// laid out by the app's window: the rows show above the Speak button, which sits at the bottom with the ad slot hidden
		shadowOf(Looper.getMainLooper()).idle();
		View list = (View) activity.findViewById(R.id.timerList).getParent(), speak = activity.findViewById(R.id.btSpeak), screen = (View) speak.getParent();
		// The message prints the bounds, so a layout failure shows where the rows and Speak sit.
		assertTrue("timer list " + list.getTop() + ".." + list.getBottom() + ", Speak from " + speak.getTop(), list.getHeight() > 0 && list.getBottom() <= speak.getTop());
		assertEquals(screen.getHeight() - screen.getPaddingBottom(), speak.getBottom());
		// Rows are sorted by time left: our blue at 300 s comes before baron at 420.
		assertEquals("Our blue", rowName(activity, 0));
		assertEquals("Baron", rowName(activity, 1));

		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.timerList);
		SeekBar seekBar = (SeekBar) rows.getChildAt(1).findViewById(R.id.seekBar_timer);
		// Waits until a tick has set the seek bar's progress.
		waitFor(() -> seekBar.getProgress() > 0);
		// Progress counts milliseconds: taking 300000 off moves baron from 420 to 120 seconds
		// left, and onStopTrackingTouch applies the change.
		seekBar.setProgress(seekBar.getProgress() - 300000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertLeft(120, activity, "baron");
		// With 120 s left, baron now sorts above our blue's roughly 300.
		assertEquals("Baron", rowName(activity, 0));

		// The long press on our blue's row removes its timer, leaving only baron.
		assertTrue(rows.getChildAt(1).findViewById(R.id.timerLayout).performLongClick());
		assertEquals(1, timers(activity).size());
		assertEquals("Baron", rowName(activity, 0));
	}
}

/*
 * Opens the settings dialog from drawer row 5, edits its widgets and saves. Saving finishes the
 * activity and starts a new one, so save() builds the next MainActivity from the started intent
 * and the checks run on it. Stored values are seeded through LeagueOfTimers.settings with commit()
 * before launch so the dialog reads them. The text-to-speech init is fired by hand through its
 * shadow before its language or rate is checked.
 */
package com.dalderel.leagueoftimers;

import static com.dalderel.leagueoftimers.AppTests.clickDrawerItem;
import static com.dalderel.leagueoftimers.AppTests.launch;
import static com.dalderel.leagueoftimers.TimersTest.say;
import static com.dalderel.leagueoftimers.TimersTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's Settings item and what the saved settings change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final int SETTINGS = 5;

	private static Dialog openSettings(MainActivity activity) {
		clickDrawerItem(activity, SETTINGS);
		return ShadowDialog.getLatestDialog();
	}

	/** Saves the dialog and starts the activity that saving restarts. */
	private static MainActivity save(MainActivity activity, Dialog settings) {
		settings.findViewById(R.id.button_saveSettings).performClick();
		// Saving must finish the activity; the intent it started is what the next activity is
		// built from.
		assertTrue("restarted", activity.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theDialogShowsTheStoredValuesAndSavesThem() {
		// Committed before launch so the dialog starts from these values; server 2 must show as
		// EUNE.
		LeagueOfTimers.settings.edit().putInt("localeID", 0).putFloat("speechSpeed", 7).putBoolean("voiceCommands", true).putBoolean("announcer", false).putString("summonerName", "Faker").putInt("summonerServer", 2).commit();
		MainActivity activity = launch(true);
		Dialog settings = openSettings(activity);
		assertEquals(0, ((Spinner) settings.findViewById(R.id.language_spinner)).getSelectedItemPosition());
		assertEquals(7, ((SeekBar) settings.findViewById(R.id.seekBar_speechSpeed)).getProgress());
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox_voiceCommands)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox_announcer)).isChecked());
		assertEquals("Faker", ((EditText) settings.findViewById(R.id.editText_summonersname)).getText().toString());
		assertEquals("EUNE", ((Spinner) settings.findViewById(R.id.server_spinner)).getSelectedItem());

		((EditText) settings.findViewById(R.id.editText_summonersname)).setText("Caps");
		((Spinner) settings.findViewById(R.id.server_spinner)).setSelection(1);
		((CheckBox) settings.findViewById(R.id.checkBox_announcer)).setChecked(true);
		// The static fields are checked after the restart, so save has updated them; the speech
		// speed of 7 was not touched and keeps its value.
		save(activity, settings);
		assertEquals("Caps", LeagueOfTimers.settings.getString("summonerName", ""));
		assertEquals("Caps", LeagueOfTimers.summonerName);
		assertEquals(1, LeagueOfTimers.summonerServer);
		assertTrue(LeagueOfTimers.settings.getBoolean("announcer", false));
		assertEquals(7f, LeagueOfTimers.speechSpeed, 0);
	}

	@Test
	public void polishShowsPolishTextsAndTakesPolishCommands() {
		// Registered before launch so the restarted activity's engine accepts Polish.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pl"));
		MainActivity activity = launch(true);
		Dialog settings = openSettings(activity);
		((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(1);
		MainActivity polish = save(activity, settings);
		// The language is checked only after this init has been fired.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(new Locale("pl"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		// Drawer texts and the info text come from the Polish resources after the restart.
		assertEquals("Ustawienia", ((TextView) ((ViewGroup) polish.findViewById(R.id.left_drawer_container)).getChildAt(SETTINGS).findViewById(R.id.drawer_item_textView)).getText().toString());
		assertTrue(((TextView) polish.findViewById(R.id.textView_phrasesInfo1)).getText().toString().startsWith("Dotknij przycisku"));

		// The recognizer request carries pl-PL, and a Polish phrase starts one timer with a Polish
		// announcement.
		assertEquals("pl-PL", say(polish, "wrogi niebieski").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals("Wrogi niebieski odliczanie rozpoczęte", spoken());
		assertEquals(1, TimersTest.timers(polish).size());
	}

	@Test
	public void withVoiceCommandsOffTheRestartedActivityOffersTheAddButton() {
		MainActivity activity = launch(true);
		Dialog settings = openSettings(activity);
		((CheckBox) settings.findViewById(R.id.checkBox_voiceCommands)).setChecked(false);
		MainActivity restarted = save(activity, settings);
		// With voice commands off, the second info text and the speak button switch to their
		// add-timer strings.
		assertEquals(restarted.getString(R.string.speak_info_3), ((TextView) restarted.findViewById(R.id.textView_phrasesInfo2)).getText().toString());
		assertEquals(restarted.getString(R.string.add_timer_button), ((TextView) restarted.findViewById(R.id.btSpeak)).getText().toString());
	}

	@Test
	public void theSpeechSpeedSetsTheSpeechRate() {
		MainActivity activity = launch(true);
		Dialog settings = openSettings(activity);
		((SeekBar) settings.findViewById(R.id.seekBar_speechSpeed)).setProgress(10);
		save(activity, settings);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}
}

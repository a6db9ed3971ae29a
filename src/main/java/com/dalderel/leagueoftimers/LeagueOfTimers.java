/*
 * Loads the stored settings from the private "settings" preferences into static fields at startup,
 * and applies the chosen locale to the app's resources and to Locale's default. saveChanges writes
 * a new selection back, recomputes the same statics and locale the same way, and then asks the
 * given MainActivity to reset. Stored ids index localeList and languageList.
 */
package com.dalderel.leagueoftimers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Locale;

public class LeagueOfTimers extends Application {
	public static SharedPreferences settings;
	public static Locale currentLocale;
	public static String currentLanguage;
	public static float speechSpeed;
	public static String summonerName;
	public static int summonerServer;
	/**
	 * Parallel lists: one index gives both the UI locale and the speech language tag. Both are
	 * filled in onCreate before any stored id is read.
	 */
	static ArrayList<String> languageList = new ArrayList<String>();
	static ArrayList<Locale> localeList = new ArrayList<Locale>();


	public void onCreate() {
		localeList.add(Locale.US);
		localeList.add(new Locale("pl"));
		languageList.add("en-US");
		languageList.add("pl-PL");
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Stored ids must be 0 or 1, the only indices the lists hold; a setting that was never
		// saved falls back to 0, US English.
		currentLocale = localeList.get(settings.getInt("localeID", 0));
		currentLanguage = languageList.get(settings.getInt("languageID", 0));
		speechSpeed = settings.getFloat("speechSpeed", 5);
		summonerName = settings.getString("summonerName", "");
		summonerServer = settings.getInt("summonerServer", 0);
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = currentLocale;
		Locale.setDefault(config.locale);
		getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		super.onCreate();
	}

	public void saveChanges(MainActivity context, int languageID, int speech, boolean useVoiceCommands, boolean useAnnouncer, String summonerName, int summonerServer) {
		SharedPreferences.Editor editor = settings.edit();
		// one selection drives both the UI locale and the speech language
		editor.putInt("localeID", languageID);
		editor.putInt("languageID", languageID);
		// Stored as a float because onCreate reads it with getFloat; the int speed is widened.
		editor.putFloat("speechSpeed", speech);
		editor.putBoolean("voiceCommands", useVoiceCommands);
		editor.putBoolean("announcer", useAnnouncer);
		editor.putString("summonerName", summonerName); 
		editor.putInt("summonerServer", summonerServer);
		// commit writes before returning, and the lines below read the ids back from settings.
		editor.commit();

		currentLocale = localeList.get(settings.getInt("localeID", 0));
		currentLanguage = languageList.get(settings.getInt("languageID", 0));

		Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = currentLocale;
		Locale.setDefault(config.locale);
		getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		speechSpeed = speech;
		LeagueOfTimers.summonerName = summonerName;
		LeagueOfTimers.summonerServer = summonerServer;
		onConfigurationChanged(config);
		context.resetActivity();
	}
}

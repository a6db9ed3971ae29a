/*
 * Runs the app's main screen: a navigation drawer of menu actions, a list of LolTimer countdowns,
 * and voice or dialog input that creates, cancels or queries them. A recognized phrase returns in
 * onActivityResult, is matched word by word by tryMatch (exact or Caverphone2 phonetic comparison)
 * and passed through the array-based updateTimer to the string-based one, whose dir code picks
 * remove (0), add (1), say-when (2) or silent set (3). timerList is the shared state; each change
 * to it is followed by updateTimerList, which sorts it and rebuilds the view. Feedback goes
 * through sayOrSound as speech or a short sound.
 */
package com.dalderel.leagueoftimers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.language.Caverphone2;

public class MainActivity extends ActionBarActivity implements TextToSpeech.OnInitListener {
	
	/**
	 * Request code that ties the recognizer result in onActivityResult back to the launch in
	 * addTimer.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
	
	private TextToSpeech tts;
	private Button mbtSpeak;
	/**
	 * Set by onInit when the TTS engine failed or lacks the current locale; sayOrSound then plays
	 * sounds instead of speaking.
	 */
	private boolean noTTS = false;
	/**
	 * True from the moment the recognizer is launched until its result arrives, during which
	 * sayOrSound stays completely silent.
	 */
	private boolean noSpeaking;

	/**
	 * Phonetic encoder used by tryMatch so that a recognizer spelling that sounds like a keyword
	 * still matches it.
	 */
	private Caverphone2 caverphone;
	
	/**
	 * Number given to the next ward timer; grows by one after each ward add and is reset to 1 when
	 * all timers are cancelled.
	 */
	public int wardCounter = 1;
	/**
	 * Active timers, re-sorted by end time in updateTimerList, which also rebuilds the on-screen
	 * list from it.
	 */
	private ArrayList<LolTimer> timerList;

	/**
	 * Drawer entries in display order; each carries the key string that drawerItemClicked compares
	 * against.
	 */
	private ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
	private DrawerLayout mDrawerLayout;
	public View mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout mDrawerContainer;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private SettingsDialog settingsDialog;
	private AboutDialog aboutDialog;
	private QuitDialog quitDialog;
	private AddTimerDialog addTimerDialog;
	public SimpleAlertDialog simpleAlertDialog;
	private WebViewDialog webViewDialog;
	private PingDialog pingDialog;
	private TwitchDialog twitchDialog;
	private TwitchStreamDialog twitchStreamDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		// Both titles start as the activity title; setTitle later replaces only mTitle.
		mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerContainer = (LinearLayout) findViewById(R.id.left_drawer_container);

		// The second argument is the visible label and the third the key drawerItemClicked
		// switches on; the order here is the order shown in the drawer.
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_scout), "action_scout"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_counters), "action_counters"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_builds), "action_builds"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_ping), "action_ping"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_twitch), "action_twitch"));
		
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_settings), "action_settings"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_share), "action_share"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_rate), "action_rate"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_about), "action_about"));
		drawerItems.add(new DrawerItem(this, getResources().getString(R.string.action_quit), "action_quit"));

		// Items are attached to the container one index at a time, so an item added to the list
		// above also needs its own addView here.
		mDrawerContainer.addView(drawerItems.get(0));
		mDrawerContainer.addView(drawerItems.get(1));
		mDrawerContainer.addView(drawerItems.get(2));
		mDrawerContainer.addView(drawerItems.get(3));
		mDrawerContainer.addView(drawerItems.get(4));
		mDrawerContainer.addView(drawerItems.get(5));
		mDrawerContainer.addView(drawerItems.get(6));
		mDrawerContainer.addView(drawerItems.get(7));
		mDrawerContainer.addView(drawerItems.get(8));
		mDrawerContainer.addView(drawerItems.get(9));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The toggle ties the action bar home button to the drawer; both callbacks only invalidate
		// the menu so onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

		mbtSpeak = (Button) findViewById(R.id.btSpeak);

		// Engine setup is asynchronous; the outcome arrives in onInit, which sets noTTS and the
		// speech rate.
		tts = new TextToSpeech(this, this);
		
		caverphone = new Caverphone2();
		
		// Dialogs are built once and reused; twitchStreamDialog is created lazily in
		// openTwitchDialog and simpleAlertDialog anew in each showAlert call.
		settingsDialog = new SettingsDialog(this);
		aboutDialog = new AboutDialog(this);
		addTimerDialog = new AddTimerDialog(this);
		quitDialog = new QuitDialog(this);
		webViewDialog = new WebViewDialog(this);
		pingDialog = new PingDialog(this);
		twitchDialog = new TwitchDialog(this);

		timerList = new ArrayList<LolTimer>();
		
		// With voice commands off, the hint text and button label switch to manual entry and
		// addTimer opens addTimerDialog; otherwise the device is checked for a recognizer, which
		// may restart the activity.
		if (!LeagueOfTimers.settings.getBoolean("voiceCommands", true)) {
			((TextView)findViewById(R.id.textView_phrasesInfo2)).setText(getResources().getString(R.string.speak_info_3));
			((TextView)findViewById(R.id.btSpeak)).setText(getResources().getString(R.string.add_timer_button));
		} else {
			checkVoiceRecognition();
		}


		
		// Look up the AdView as a resource and load a request.
	    final AdView adView = (AdView) this.findViewById(R.id.adView);
	    // The ad stays hidden until the listener below reports a loaded ad, and is hidden again if
	    // loading fails.
	    adView.setVisibility(View.GONE);
	    
	    adView.setAdListener(new AdListener() {
	        public void onAdFailedToLoad(int errorCode) {
	            adView.setVisibility(View.GONE);
	           super.onAdFailedToLoad(errorCode);
	        }
	        public void onAdLoaded() {
	            adView.setVisibility(View.VISIBLE);
	            super.onAdLoaded();
	         }
	    });
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics session tracking, paired with activityStop in onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onResume() {
		
		// Keeps the display awake while the activity is in front; resetActivity clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onResume();
		
	}
 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Raises the drawer view above its siblings each time the menu is prepared, which the
        // drawer open and close callbacks trigger.
        mDrawerList.bringToFront();
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Only the stored title and the action bar text change; the Activity's own setTitle is not
        // called.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Dispatches a drawer key to its action and logs a "ui_action"/"menu" analytics event labelled
     * with the item, for every key except quit. An unknown key does nothing but still closes the
     * drawer at the end.
     */
    public void drawerItemClicked(String item) {
    	
    	if (item.equals("action_scout")) {
    		// Scouting needs a summoner name from settings; with an empty name an alert is shown
    		// instead and no event is sent.
    		if (!"".equals(LeagueOfTimers.summonerName)) {
    			// The integer given to webViewDialog.show selects the page: 0 here, 1 for counters
    			// and 2 for builds.
    			webViewDialog.show(0);
    			EasyTracker easyTracker = EasyTracker.getInstance(this);
        		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
        				"menu",  // Event action (required)
        				"scouter",   // Event label
        				null)            // Event value
        				.build());
    		} else {
    			showAlert(getResources().getString(R.string.summoner_name_in_settings_required));
    		}
        } else if (item.equals("action_counters")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"counters",   // Event label
    				null)            // Event value
    				.build());
        	webViewDialog.show(1);
        } else if (item.equals("action_builds")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"builds",   // Event label
    				null)            // Event value
    				.build());
            webViewDialog.show(2);
        } else if (item.equals("action_ping")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"ping",   // Event label
    				null)            // Event value
    				.build());
            pingDialog.show();
        } else if (item.equals("action_twitch")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"twitch",   // Event label
    				null)            // Event value
    				.build());
        	twitchDialog.show();
        } else if (item.equals("action_settings")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"settings",   // Event label
    				null)            // Event value
    				.build());
        	settingsDialog.show();
        } else if (item.equals("action_share")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"share",   // Event label
    				null)            // Event value
    				.build());
        	// Shares the store link as plain text through the system chooser.
        	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalderel.leagueoftimers");
			startActivity(Intent.createChooser(sharingIntent, "Share League of Timers"));
        } else if (item.equals("action_rate")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"rate",   // Event label
    				null)            // Event value
    				.build());
        	// Opens the store page with ACTION_VIEW; whichever app handles that URL receives it.
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalderel.leagueoftimers")));
        } else if (item.equals("action_about")) {
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"menu",  // Event action (required)
    				"about",   // Event label
    				null)            // Event value
    				.build());
        	aboutDialog.show();
        } else if (item.equals("action_quit")) {
        	// Quit only shows the confirmation dialog, as the back button does, and logs no event.
        	quitDialog.show();
        }
        // Runs for every key, so the drawer closes after any choice.
        mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	@Override
	public void onDestroy() {
		
		// Speech is stopped and the engine released first; cancelAllTimers(false) then aborts the
		// timers without announcing anything.
		if (tts != null) {
	        tts.stop();
	        tts.shutdown();
	    }
		
		cancelAllTimers(false);
	    super.onDestroy();
	    
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Speech uses the app's current locale; missing data or an unsupported language is
			// handled the same way as a failed engine.
			int result = tts.setLanguage(LeagueOfTimers.currentLocale);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				noTTS = true;
				showToastMessage("Speech service not available, will play sounds on timer events.");
			} else {
				noTTS = false;
				// The rate is 0.5 plus speechSpeed divided by 10, so the setting moves the speed
				// up or down from a 0.5 base.
				tts.setSpeechRate(0.5f + LeagueOfTimers.speechSpeed / 10);
			}
		} else {
			noTTS = true;
			showToastMessage("Speech service not available, will play sounds on timer events.");
		}
	}

	// Get voice recognition modules and services present:
	public void checkVoiceRecognition() {
		// Check if voice recognition is present
		PackageManager pm = getPackageManager();
		// Asks the package manager for activities that handle ACTION_RECOGNIZE_SPEECH; an empty
		// list means no recognizer is installed.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			// Without a recognizer, voice commands are switched off in settings and the activity
			// restarts, so onCreate runs again and takes the manual-entry branch.
			mbtSpeak.setEnabled(false);
			mbtSpeak.setText("Voice recognizer not present");
			SharedPreferences.Editor editor = LeagueOfTimers.settings.edit();
			editor.putBoolean("voiceCommands", false);
			// commit writes synchronously, so the new value is stored before the restarted
			// activity reads it.
			editor.commit();
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	// onClick activity for Voice Recognition button
	public void addTimer(View v) {

		// Cuts off any utterance in progress. With voice commands on, the recognizer is launched
		// for up to five free-form results in the current language; otherwise the manual add
		// dialog opens.
		if (tts != null) {
	        tts.stop();
	    }
		
		if (LeagueOfTimers.settings.getBoolean("voiceCommands", true)) {
			// Silences sayOrSound until onActivityResult clears the flag.
			noSpeaking = true;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getClass().getPackage().getName());
			// Message to display to request speech input in voice prompt:
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.start_timer));
			// Recognition language:
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LeagueOfTimers.currentLanguage);
			// Free-form speech input:
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// Limit responses to 5 answers at a time:
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			addTimerDialog.show();
		}
		
	}

	// Callback method invoked by the voice recognizer:
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the recognizer request are handled here; every result still reaches
		// super at the end.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {

			// Cleared for any result code, so feedback is audible again after an error or a
			// cancelled recognition.
			noSpeaking = false;
			
			if (resultCode == RESULT_OK) {
				// The strings the recognizer thought it could have heard:
				ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// An empty match list produces no feedback and no analytics event.
				if (!textMatchList.isEmpty()) {

					// Phrases with more words are tried first, so an offset is not lost to a shorter match.
					Collections.sort(textMatchList, new TextMatchListComparator());
					boolean commandAccepted = false;
					// i walks the sorted candidates, and the loop stops at the first accepted one.
					// A candidate whose parsing throws counts as not accepted, and the next
					// candidate is tried.
					int i = 0;

					// Try parsing all potential matches until one works
					while (!commandAccepted && i < textMatchList.size()) {

						Log.v("lol", textMatchList.get(i));
						String[] splitQuery = textMatchList.get(i).split(" ");
						try {
							
							// Whole-phrase commands are checked before any word-level parsing:
							// first cancel-all, then game start.
							if (tryMatch(textMatchList.get(i), this.getResources().getStringArray(R.array.cancel_all_timers))) {
								commandAccepted = cancelAllTimers(true);
							} else if (tryMatch(textMatchList.get(i), this.getResources().getStringArray(R.array.game_start))) {
								// Begin game:
								updateTimer("baron", 3, "-480");
								// Game start uses dir 3, which replaces any existing baron and
								// dragon timers without a per-timer announcement, passing -480 and
								// 210 as the seconds argument; a single confirmation is spoken
								// after both.
								updateTimer("dragon", 3, "210");
								sayOrSound(getResources().getString(R.string.game_started), 3);
								commandAccepted = true;
							} else if (splitQuery.length > 2 && tryMatch(splitQuery[0] + " " + splitQuery[1], this.getResources().getStringArray(R.array.whens))) {
								commandAccepted = updateTimer(removeElements(removeElements(splitQuery, 0), 0), 2);
							} else if (tryMatch(splitQuery[0], this.getResources().getStringArray(R.array.whens))) {
								// One-word prefix from the same array; the remaining words go to
								// updateTimer with dir 2.
								commandAccepted = updateTimer(removeElements(splitQuery, 0), 2);
							} else if (tryMatch(splitQuery[0], this.getResources().getStringArray(R.array.cancel))) {
								// A leading cancel word removes the timer named by the remaining
								// words (dir 0).
								commandAccepted = updateTimer(removeElements(splitQuery, 0), 0);
							} else {
								// Any other phrase is read as an add command (dir 1) using all of
								// its words.
								commandAccepted = updateTimer(splitQuery, 1);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							commandAccepted = false;
						}
						
						i++;
						
					}
					
					// Failure feedback is given once, after every candidate has failed.
					if (commandAccepted == false) {
						commandNotRecognized();
					} else {
						EasyTracker easyTracker = EasyTracker.getInstance(this);
						easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                                "command",  // Event action (required)
                                "recognized",   // Event label
                                null)            // Event value
                                .build());
					}
				}
			} else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
				showToastMessage("Audio Error");
			} else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
				showToastMessage("Client Error");
			} else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
				showToastMessage("Network Error");
			} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
				showToastMessage("No Match");
			} else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
				showToastMessage("Server Error");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true if testString matches any entry of correctStrings. Each entry is first compared
	 * exactly, with both sides lower-cased in the current locale, and then with Caverphone2 on the
	 * lower-cased, accent-stripped forms. An empty array gives false. An EncoderException ends the
	 * search at once with false, so later entries are not tried.
	 */
	private boolean tryMatch(String testString, String[] correctStrings) {
		for (String s : correctStrings) {
			Log.v("lol", "testing: " + testString + " against " + s);
			if (testString.toLowerCase(LeagueOfTimers.currentLocale).equals(s.toLowerCase(LeagueOfTimers.currentLocale))) {
				return true;
			}
			try {
				if (!caverphone.isEncodeEqual(deAccent(testString.toLowerCase(LeagueOfTimers.currentLocale)),deAccent(s.toLowerCase(LeagueOfTimers.currentLocale)))) {
					continue;
				} else {
					return true;
				}
			} catch (EncoderException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Orders phrases by word count, most words first; Collections.sort is stable, so phrases with
	 * equal counts keep the recognizer's order. Example: "enemy blue 30 seconds ago" (5 words)
	 * sorts before "enemy blue" (2).
	 */
	public class TextMatchListComparator implements Comparator<String> {
	    @Override
	    public int compare(String o1, String o2) {
	        return o2.split(" ").length - o1.split(" ").length;
	    }
	}
	
	@Override
	public void onBackPressed() {
		
		// The back button shows the quit confirmation instead of finishing the activity directly.
		quitDialog.show();
		
	}
	
	/**
	 * Returns a new array holding every element except the one at index; an index outside the
	 * array yields a full copy. Example: removeElements({"when","is","baron"}, 0) gives
	 * {"is","baron"}.
	 */
	public static String[] removeElements(String[] input, int index) {
	    List<String> result = new LinkedList<String>();
	    for (int i=0; i < input.length; i++)
	    {
	        if (i != index) {
	            result.add(input[i]);
	        }
	    }
	    return result.toArray(new String[result.size()]);
	}
	
	void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	// Updates timers
	private boolean updateTimer(String[] query, int dir) {
		
		// Reads the words of a phrase, with any prefix words already removed, and calls the
		// string-based updateTimer with the given dir. Returns true once a timer key is recognised
		// and false if none is. Any exception raised while matching also yields false, such as an
		// out-of-range index or a failed number parse further down.
		Log.v("lol", String.valueOf(query.length) + ": " + query[0]);
		
		try {
			// True when the phrase ends in a number, a word from the seconds array and a word from
			// the ago array, with the number at word 3, 2 or 1, tried in that order. Example:
			// "baron 30 seconds ago" (4 words) fails the first two tests and passes the third with
			// query[1]="30"; "enemy blue 30 seconds ago" passes the second with query[2]="30".
			if (query.length > 2 && ((query.length > 4 && isNumeric(query[3]) && tryMatch(query[4], this.getResources().getStringArray(R.array.seconds)) && tryMatch(query[5], this.getResources().getStringArray(R.array.ago)) || 
			(query.length > 3 && isNumeric(query[2]) && tryMatch(query[3], this.getResources().getStringArray(R.array.seconds)) && tryMatch(query[4], this.getResources().getStringArray(R.array.ago))) ||
			(query.length > 2 && isNumeric(query[1]) && tryMatch(query[2], this.getResources().getStringArray(R.array.seconds)) && tryMatch(query[3], this.getResources().getStringArray(R.array.ago)))))) {
				// The position of the number follows from the key's length: query[1] for one-word
				// keys (ward, baron, dragon), query[2] for two-word keys and query[3] for
				// inhibitors.
				if (tryMatch(query[0], this.getResources().getStringArray(R.array.ward))) {
					// A ward offset passes the current wardCounter, so a numbered ward timer is
					// added.
					updateTimer("ward", dir, query[1], wardCounter);
				} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.enemy)) && tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
					updateTimer("enemy_blue", dir, query[2]);
				} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.enemy)) && tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
					updateTimer("enemy_red", dir, query[2]);
				} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.our)) && tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
					updateTimer("my_blue", dir, query[2]);
				} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.our)) && tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
					updateTimer("my_red", dir, query[2]);
				} else if (query.length > 2 && tryMatch(query[0], this.getResources().getStringArray(R.array.baron))) {
					updateTimer("baron", dir, query[1]);
				} else if (query.length > 2 && tryMatch(query[0], this.getResources().getStringArray(R.array.dragon))) {
					updateTimer("dragon", dir, query[1]);
				} else if (query.length > 3 && tryMatch(query[0], this.getResources().getStringArray(R.array.enemy))) {
					if (tryMatch(query[2], this.getResources().getStringArray(R.array.inhibitor))) {
						if (tryMatch(query[1], this.getResources().getStringArray(R.array.top))) {
							updateTimer("enemy_top_inhibitor", dir, query[3]);
						} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.mid))) {
							updateTimer("enemy_mid_inhibitor", dir, query[3]);
						} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.bot))) {
							updateTimer("enemy_bot_inhibitor", dir, query[3]);
						} else {
							return false;
						}
					} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
							updateTimer("enemy_red", dir);
					} else {
							return false;
					}
				} else if(query.length > 3 && tryMatch(query[0], this.getResources().getStringArray(R.array.our))) {
					if (tryMatch(query[2], this.getResources().getStringArray(R.array.inhibitor))) {
						if (tryMatch(query[1], this.getResources().getStringArray(R.array.top))) {
							updateTimer("my_top_inhibitor", dir, query[3]);
						} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.mid))) {
							updateTimer("my_mid_inhibitor", dir, query[3]);
						} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.bot))) {
							updateTimer("my_bot_inhibitor", dir, query[3]);
						} else {
							return false;
						}
					} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
							updateTimer("my_blue", dir);
					} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
							updateTimer("my_red", dir);
					} else {
							return false;
					}
				} else {
					return false;
				}
			} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.ward))) { // add/remove ward:
				updateTimer("ward", dir, "0", wardCounter);
			} else if (tryMatch(query[0], this.getResources().getStringArray(R.array.enemy))) { // add/remove enemy items: 
				// Enemy phrases need exactly three words for an inhibitor and exactly two for red
				// or blue; any other count returns false.
				if (query.length == 3 && tryMatch(query[2], this.getResources().getStringArray(R.array.inhibitor))) {
					if (tryMatch(query[1], this.getResources().getStringArray(R.array.top))) {
						updateTimer("enemy_top_inhibitor", dir);
					} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.mid))) {
						updateTimer("enemy_mid_inhibitor", dir);
					} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.bot))) {
						updateTimer("enemy_bot_inhibitor", dir);
					} else {
						return false;
					}
				} else if(query.length == 2 && tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
						updateTimer("enemy_red", dir);
				} else if(query.length == 2 && tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
						updateTimer("enemy_blue", dir);
				} else {
						return false;
				}
			} else if(tryMatch(query[0], this.getResources().getStringArray(R.array.our))) { // add/remove my items:
				if (query.length == 3 && tryMatch(query[2], this.getResources().getStringArray(R.array.inhibitor))) {
					if (tryMatch(query[1], this.getResources().getStringArray(R.array.top))) {
						updateTimer("my_top_inhibitor", dir);
					} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.mid))) {
						updateTimer("my_mid_inhibitor", dir);
					} else if(tryMatch(query[1], this.getResources().getStringArray(R.array.bot))) {
						updateTimer("my_bot_inhibitor", dir);
					} else {
						return false;
					}
				} else if(query.length == 2 && tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
						updateTimer("my_blue", dir);
				} else if(query.length == 2 && tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
						updateTimer("my_red", dir);
				} else {
					return false;
				}
			} else if(query.length == 2 && tryMatch(query[0], this.getResources().getStringArray(R.array.enemy))) {
				if (tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
					updateTimer("enemy_blue", dir);
				} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
					updateTimer("enemy_red", dir);
				} else {
					return false;
				}
			} else if(query.length == 2 && tryMatch(query[0], this.getResources().getStringArray(R.array.our))) {
				if (tryMatch(query[1], this.getResources().getStringArray(R.array.blue))) {
					updateTimer("my_blue", dir);
				} else if (tryMatch(query[1], this.getResources().getStringArray(R.array.red))) {
					updateTimer("my_red", dir);
				} else {
					return false;
				}
			} else if(query.length == 1 && tryMatch(query[0], this.getResources().getStringArray(R.array.baron))) {
				updateTimer("baron", dir);
			} else if(query.length == 1 && tryMatch(query[0], this.getResources().getStringArray(R.array.dragon))) {
				updateTimer("dragon", dir);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		// Reached only after one of the branches above has called the string-based updateTimer.
		return true;
		
		
	}
	
	/**
	 * Logs the failure event and announces it, falling back to the error sound (type 4); always
	 * returns false.
	 */
	private boolean commandNotRecognized() {

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                "command",  // Event action (required)
                "not_recognized",   // Event label
                null)            // Event value
                .build());
		sayOrSound(getResources().getString(R.string.command_not_recognized), 4);
		return false;
	}
	
	/**
	 * Logs a "manual_add" analytics event, then delegates with ward number 0.
	 */
	public void updateTimer(String object, int dir, String seconds, boolean fromDialog) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                "command",  // Event action (required)
                "manual_add",   // Event label
                null)            // Event value
                .build());
		updateTimer(object, dir, seconds, 0);
	}
	
	/**
	 * Logs the same "manual_add" event, then delegates with the given ward number.
	 */
	public void updateTimer(String object, int dir, String seconds, int wardNumber, boolean fromDialog) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                "command",  // Event action (required)
                "manual_add",   // Event label
                null)            // Event value
                .build());
		updateTimer(object, dir, seconds, wardNumber);
	}
	
	/**
	 * Delegates with ward number 0, so the timer is not handled as a ward.
	 */
	public void updateTimer(String object, int dir, String seconds) {
		updateTimer(object, dir, seconds, 0);
	}
	
	/**
	 * Central timer operation selected by dir. 3 replaces the object's timer silently, 1 replaces
	 * it and announces the start, 2 makes each timer of that type speak its time, and 0 cancels it
	 * with spoken feedback. For dir 3 and 1, seconds must be an integer string, since
	 * Integer.valueOf throws otherwise. Any other dir value does nothing.
	 */
	public void updateTimer(String object, int dir, String seconds, int wardNumber) {
		
		Log.v("lol", object + " " + dir);

		if (dir == 3) { // seconds offset updates
			
			// Any existing timer of the same type is aborted and dropped first, without speaking.
			checkAndRemoveIfExists(object, false);
			LolTimer l = new LolTimer(object, this, Integer.valueOf(seconds));
			timerList.add(l);
			// The list is refreshed after setup; the value setup returns is not used here, unlike
			// in dir 1.
			l.setup();
			updateTimerList();
			
		} else if (dir == 1) { // Add new timer

			checkAndRemoveIfExists(object, false);
			// A non-zero wardNumber turns on ward handling: the name gets ":" plus wardCounter,
			// wardName takes wardNumber, and wardCounter grows by one. Example: with wardCounter
			// 2, "ward" becomes "ward:2" and the counter moves to 3.
			LolTimer l = new LolTimer(object + (wardNumber != 0 ? ":" + wardCounter : ""), this, Integer.valueOf(seconds));
			timerList.add(l);
			if (wardNumber != 0) {
				l.wardName = String.valueOf(wardNumber);
				wardCounter++;
			}
			
			if (l.setup()) {
				// The announcement is built only if setup returned true. It joins the
				// "<object>_tts_string" resource, the ward number if any, the starting phrase, and
				// an offset clause only when seconds is above 0. Example: "dragon" with "30"
				// speaks the dragon string, starting_timer, with, 30, second_offset. A missing
				// resource gives identifier 0, and getString then throws.
				sayOrSound(getResources().getString(getStringIdentifier(this, object + "_tts_string")) + (wardNumber != 0 ? " " + wardNumber : "") + " " + getResources().getString(R.string.starting_timer) + (Integer.valueOf(seconds) > 0 ? " " + getResources().getString(R.string.with) + " " + seconds + " " + getResources().getString(R.string.second_offset) : ""), 3);
			}
			
			updateTimerList();
			
			EasyTracker easyTracker = EasyTracker.getInstance(this);
    		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    				"timer_add",  // Event action (required)
    				object,   // Event label
    				null)            // Event value
    				.build());
			
		} else if (dir == 2) { // Say when...
			
			// Every timer whose timerType equals object speaks; the fallback message plays only
			// when none matched.
			boolean timerSpeaked = false;
			
			for (LolTimer l : timerList) {
				if (l.timerType.equals(object)) {
					l.sayWhen();
					timerSpeaked = true;
				}
			}

			if (timerSpeaked == false) {
				sayOrSound(getResources().getString(R.string.no_such_timer), 4);
			}
			
		} else if (dir == 0) { // Remove timer
			
			// Cancelling with inform=true speaks either the cancelled message or the no-such-timer
			// message.
			checkAndRemoveIfExists(object, true);
			
		}
		
	}
	/**
	 * Shorthand with a "0" seconds offset and no ward number.
	 */
	private void updateTimer(String object, int dir) {
		updateTimer(object, dir, "0");
	}
	
	/**
	 * Aborts every timer, empties the list, refreshes the view and resets wardCounter to 1. With
	 * inform set, it announces the result, using the error sound type when there was nothing to
	 * cancel. Returns true in both cases, so a cancel-all phrase always counts as accepted.
	 */
	public boolean cancelAllTimers(boolean inform) {
		if (timerList.size() > 0) {
			for (LolTimer l : timerList) {
				l.abortTimer();
			}
			timerList.clear();
			updateTimerList();
			wardCounter = 1;
			if (inform) {
				sayOrSound(getResources().getString(R.string.all_timers_cancelled), 3);
			}
			return true;
		} else {
			if (inform) {
				sayOrSound(getResources().getString(R.string.no_active_timers), 4);
			}
		}
		return true;
	}
	
	/**
	 * Aborts each timer whose timerType equals object. If any matched, the last match found is
	 * removed from timerList and the view is refreshed. With inform set, the outcome is spoken.
	 */
	void checkAndRemoveIfExists(String object, boolean inform) {
		
		LolTimer lfinal = null;
		
		for (LolTimer l : timerList) {
			if (l.timerType.equals(object)) {
				lfinal = l;
				l.abortTimer();
			}
		}

		if (lfinal != null) {
			timerList.remove(lfinal);
			updateTimerList();
			if (inform) {
				sayOrSound(getResources().getString(getStringIdentifier(this, object + "_tts_string")) + " " + getResources().getString(R.string.timer_cancelled), 3);
			}
		} else {
			if (inform) {
				sayOrSound(getResources().getString(R.string.no_such_timer), 4);
			}
		}

	}
	
	/**
	 * Gives feedback unless a recognition is in progress. It speaks when TTS works and the
	 * announcer setting is on (default on). Otherwise it plays the sound chosen by
	 * soundTypeIfNoTTS: 1 ding, 2 dingding, 3 ok, 4 error; any other value plays nothing.
	 */
	public void sayOrSound(String string, int soundTypeIfNoTTS) {
		Log.v("lol", "saying: " + string);
		
		if (!noSpeaking) {
			if (noTTS == false && LeagueOfTimers.settings.getBoolean("announcer", true)) {
				// QUEUE_FLUSH drops any utterance still queued or playing, so the latest message
				// replaces it.
				tts.speak(string, TextToSpeech.QUEUE_FLUSH, null);
			} else {
				MediaPlayer player = null;
				if (soundTypeIfNoTTS == 1) {
					player = MediaPlayer.create(this, R.raw.ding);
				} else if (soundTypeIfNoTTS == 2) {
					player = MediaPlayer.create(this, R.raw.dingding);
				} else if (soundTypeIfNoTTS == 3) {
					player = MediaPlayer.create(this, R.raw.ok);
				} else if (soundTypeIfNoTTS == 4) {
					player = MediaPlayer.create(this, R.raw.error);
				}
				// MediaPlayer.create returns null when the resource cannot be prepared, hence the
				// check.
				if (player != null) {
					// A new player is created on every call, and each one releases itself when
					// playback ends.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					   @Override
					   public void onCompletion(MediaPlayer mp) {
					      mp.release();
					   }               
					});
					player.start();
				}
			}
		}
	}

	/**
	 * Re-sorts timerList and rebuilds the timer container from each timer's timerView in that
	 * order; the two hint texts are shown only while the list is empty.
	 */
	public void updateTimerList() {
		sortTimers();
		LinearLayout timerListView = (LinearLayout) findViewById(R.id.timerList);
		timerListView.removeAllViews();
		for (LolTimer l : timerList) {
			timerListView.addView(l.timerView);
		}
		if (timerList.size() > 0) {
			findViewById(R.id.textView_phrasesInfo1).setVisibility(View.GONE);
			findViewById(R.id.textView_phrasesInfo2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.textView_phrasesInfo1).setVisibility(View.VISIBLE);
			findViewById(R.id.textView_phrasesInfo2).setVisibility(View.VISIBLE);
		}
	}
	
	private void sortTimers() {
		Collections.sort(timerList, new LolTimerComparator());
	}
	
	/**
	 * Ascending by timerEnds, so the timer that ends first is shown at the top; the difference is
	 * cast to int as the comparison result.
	 */
	public class LolTimerComparator implements Comparator<LolTimer> {
	    @Override
	    public int compare(LolTimer o1, LolTimer o2) {
	        return (int)(o1.timerEnds - o2.timerEnds);
	    }
	}
	
    /**
     * Removes the given timer from the list and refreshes the view; abortTimer is not called here.
     */
    public void removeTimer(LolTimer l) {
        timerList.remove(l);
        updateTimerList();
    }

    /**
     * Looks up a resource id by name at run time; Resources.getIdentifier returns 0 when no string
     * has that name.
     */
    public static int getStringIdentifier(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
    
    /**
     * The same lookup for drawables, also returning 0 when nothing matches.
     */
    public static int getDrawableIdentifier(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
    
    /**
     * Accepts anything Double.parseDouble accepts, so "3.5" passes here even though the timer code
     * later parses seconds with Integer.valueOf.
     */
    public static boolean isNumeric(String str) {
    	boolean b;
    	try {
    		Double.parseDouble(str);
    		b = true;
    	} catch (NumberFormatException nfe) {
    		b = false;
    	}
        return b;
    }
    
	/**
	 * Clears keep-screen-on, cancels all timers silently and restarts the activity from its own
	 * intent, so onCreate runs again with the current settings.
	 */
	public void resetActivity() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cancelAllTimers(false);
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		
	}
	
	/**
	 * NFD splits an accented letter into a base letter plus combining marks, and the pattern
	 * deletes those marks; for example "é" becomes "e".
	 */
	public String deAccent(String str) {
	    String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(nfdNormalizedString).replaceAll("");
	}
	
	public void showAlert(String message) {

		// A new dialog is built on each call and kept in the public field simpleAlertDialog.
		simpleAlertDialog = new SimpleAlertDialog(this, message);
		simpleAlertDialog.show();
		
	}
	
	/**
	 * Opens url in whichever app handles ACTION_VIEW for it.
	 */
	public void openWebsite(String url) {
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		
	}

	/**
	 * Creates the stream dialog on first use, dismisses twitchDialog, then shows the stream for
	 * name; exceptions from show pass to the caller.
	 */
	public void openTwitchDialog(String name) throws Exception {
		
		Log.v("lol", "opening twitch dialog");
		
		if (twitchStreamDialog == null) {
			twitchStreamDialog = new TwitchStreamDialog(this);
		}
		twitchDialog.dismiss();
		twitchStreamDialog.show(name);
		
	}

	/**
	 * Returns true if the package named in the getPackageInfo call is installed; getPackageInfo
	 * throws NameNotFoundException when it is not. The version name is only logged.
	 */
	public static boolean isFlashAvailable(Context context) {
		
        PackageManager pm = context.getPackageManager();
        String mVersion = "";
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.adobe.flashplayer", 0);
            mVersion = info.versionName;
            Log.d("Flash", "Installed: " + mVersion);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
        
    }
	
}

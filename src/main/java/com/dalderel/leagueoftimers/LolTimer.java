/*
 * Runs one countdown for a map object or ward. It takes the end time from a per-type duration and
 * builds a row with name, icon, remaining time and a seek bar. Announcements go out through
 * MainActivity.sayOrSound. After construction, setup must be called: it posts the 1-minute,
 * 15-second and end callbacks on the Handler and starts a one-second java.util.Timer that
 * refreshes the row. Dragging the bar shifts the times and reschedules everything, and abortTimer
 * cancels it all.
 */
package com.dalderel.leagueoftimers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LolTimer {
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
	private SeekBar seekBar;
	private int seekBarValue;
	private MainActivity context;
	private Handler handler;
	private TimerTask timerTask_updateViewTime;
	private Timer timer;
	public LinearLayout timerView;
	public String timerType;
	public long timerEnds;
	private long timerStarted;
	private Runnable runnable_updateViewTime;
	private Runnable runnable_1min;
	private Runnable runnable_respawned;
	private Runnable runnable_15sec;
	private String readableName;
	public String wardName;
	private boolean gameStartEvent;
	public Integer wardNumber;

	public LolTimer(final String timerType, final MainActivity mapActivity, final Integer offset) {
		// offset is in seconds and backdates the start: an offset of 30 with type "dragon" leaves
		// 5:30 on the clock.
		this.timerStarted = System.currentTimeMillis() - (offset * 1000);
		this.timerEnds = 0;
		// ward timers carry their number after a colon, e.g. "ward:2"
		if (timerType.contains(":")) {
			// Any colon marks a ward; a suffix that is not an integer makes Integer.valueOf throw
			// NumberFormatException.
			String[] t = timerType.split(":");
			this.wardNumber = Integer.valueOf(t[1]);
		}
		this.timerType = timerType;
		this.context = mapActivity;
		// Bound to the constructing thread's looper; announcements and view updates run there, so
		// the timer must be built on the UI thread.
		this.handler = new Handler();
		this.timer = new Timer();
		this.timerView = new LinearLayout(mapActivity);
		LayoutInflater inflater = (LayoutInflater) mapActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_timer, timerView, true);

		// Durations: 5 minutes for the blue and red types, 6 for dragon, 7 for baron, 4 for each
		// inhibitor and 3 for a ward. Any other type keeps timerEnds at 0, which setup treats as
		// already past.
		if (timerType.equals("enemy_blue") || timerType.equals("my_blue") || timerType.equals("my_red") || timerType.equals("enemy_red")) {
			timerEnds = timerStarted + 5 * 60 * 1000;
		} else if (timerType.equals("dragon")) {
			timerEnds = timerStarted + 6 * 60 * 1000;
		} else if (timerType.equals("baron")) {
			timerEnds = timerStarted + 7 * 60 * 1000;
		} else if (timerType.equals("enemy_top_inhibitor") || timerType.equals("enemy_mid_inhibitor") || timerType.equals("enemy_bot_inhibitor") || timerType.equals("my_top_inhibitor") || timerType.equals("my_mid_inhibitor") || timerType.equals("my_bot_inhibitor")) {
			timerEnds = timerStarted + 4 * 60 * 1000;
		} else if (wardNumber != null) {
			timerEnds = timerStarted + 3 * 60 * 1000;
		}

		RelativeLayout mainTimerLayout = (RelativeLayout) timerView.findViewById(R.id.timerLayout);
		mainTimerLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press hands removal to the activity by type; returning true consumes the
				// press so no click follows.
				mapActivity.checkAndRemoveIfExists(timerType, false);
				return true;
			}
		});

		((TextView) timerView.findViewById(R.id.text_timerName)).setText(mapActivity.getResources().getString(MainActivity.getStringIdentifier(mapActivity, (wardNumber != null ? "ward" : timerType) + "_display_string")));
		((ImageView) timerView.findViewById(R.id.imageView)).setImageDrawable(mapActivity.getResources().getDrawable(MainActivity.getDrawableIdentifier(mapActivity, wardNumber != null ? "ward" : timerType)));

		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateTimesFromSeekBar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Previews the drag. Progress is milliseconds left, so with 90000 ms left and the
				// thumb moved 30000 below seekBarValue, the text shows 1:00.
				int difference = seekBarValue - progress;
				int seconds = (int) Math.ceil(((timerEnds - System.currentTimeMillis()) - difference) / 1000.0);
				int minutes = (int) Math.floor(seconds / 60);
				seconds -= minutes * 60;
				((TextView) timerView.findViewById(R.id.text_timerTime)).setText(minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);

			}
		};

		seekBar = (SeekBar) timerView.findViewById(R.id.seekBar_timer);
		// Max is the whole duration in milliseconds and progress is later set to the time left, so
		// the bar drains toward zero.
		seekBar.setMax((int) (timerEnds - timerStarted));
		seekBar.setProgress(0);
		seekBarValue = 0;
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		
		readableName = (mapActivity.getResources().getString(MainActivity.getStringIdentifier(mapActivity, (wardNumber != null ? "ward" : timerType) + "_tts_string")));
		
		runnable_updateViewTime = new Runnable() {
			@Override
			public void run() {
				int seconds = (int) Math.ceil((timerEnds - System.currentTimeMillis()) / 1000.0);
				int minutes = (int) Math.floor(seconds / 60);
				seconds -= minutes * 60;

				// While the user holds the bar the refresh is skipped, so the thumb is not moved
				// under the finger; seekBarValue records the progress set here as the baseline a
				// drag is measured from.
				if (!seekBar.isPressed()) {
					((TextView) timerView.findViewById(R.id.text_timerTime)).setText(minutes + ":" + ((seconds < 10) ? "0" : "") + seconds);
					seekBarValue = (int) (timerEnds - System.currentTimeMillis());
					seekBar.setProgress((int) (timerEnds - System.currentTimeMillis()));
				}
			}
		};

		timerTask_updateViewTime = new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable_updateViewTime);
			}
		};

		runnable_1min = new Runnable() {
			@Override
			public void run() {
				// A non-empty wardName switches to the will_disappear_in wording and takes the
				// place of the leading space.
				mapActivity.sayOrSound(readableName + (wardName != null && !wardName.isEmpty() ? wardName + " " + mapActivity.getResources().getString(R.string.will_disappear_in) : " " + mapActivity.getResources().getString(R.string.will_appear_in)) + " " + mapActivity.getResources().getString(R.string.time_1_minute), 1);
			}
		};
		
		runnable_15sec = new Runnable() {
			@Override
			public void run() {
				mapActivity.sayOrSound(readableName + (wardName != null && !wardName.isEmpty() ? wardName + " " + mapActivity.getResources().getString(R.string.will_disappear_in) : " " + mapActivity.getResources().getString(R.string.will_appear_in)) + " " + mapActivity.getResources().getString(R.string.time_15_seconds), 1);
			}
		};

		runnable_respawned = new Runnable() {
			@Override
			public void run() {
				mapActivity.sayOrSound(readableName + (wardName != null && !wardName.isEmpty() ? wardName + " " + mapActivity.getResources().getString(R.string.disappeared) : " " + mapActivity.getResources().getString(R.string.respawned)), 2);
				abortTimer();
				mapActivity.removeTimer(LolTimer.this);
			}
		};
	}

	protected void updateTimesFromSeekBar() {
		int difference = seekBarValue - seekBar.getProgress();
		Log.v("lol", "diff: " + difference);
		// Start and end shift together, which keeps the duration; dragging left gives a positive
		// difference and an earlier end.
		timerStarted -= difference;
		timerEnds -= difference;
		seekBarValue -= difference;
		// A drag to zero leaves the end at or before now; pushing all three values one second
		// later lets setup schedule instead of taking the past-end branch.
		if (timerEnds <= System.currentTimeMillis()) {
			seekBarValue += 1000;
			timerStarted += 1000;
			timerEnds += 1000;
		}

		// A cancelled java.util.Timer cannot schedule again and a TimerTask cannot be scheduled
		// twice, so both are recreated before setup.
		abortTimer();
		timer = new Timer();
		timerTask_updateViewTime = new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable_updateViewTime);
			}
		};
		setup();
		context.updateTimerList();
	}

	/**
	 * When the end has passed, returns false after badTimerSetup. Otherwise the 1-minute and
	 * 15-second announcements are posted only if that much time remains; with 40 seconds left,
	 * only the 15-second one is posted. The end callback and the one-second refresh always start.
	 */
	public boolean setup() {
		if (timerEnds < System.currentTimeMillis()) {
			badTimerSetup();
			return false;
		} else {
			if (timerEnds - System.currentTimeMillis() - 60 * 1000 > 0) {
				handler.postDelayed(runnable_1min, timerEnds - System.currentTimeMillis() - 60 * 1000);
			}
			if (timerEnds - System.currentTimeMillis() - 15 * 1000 > 0) {
				handler.postDelayed(runnable_15sec, timerEnds - System.currentTimeMillis() - 15 * 1000);
			}
			handler.postDelayed(runnable_respawned, timerEnds - System.currentTimeMillis());
			timer.scheduleAtFixedRate(timerTask_updateViewTime, 0, 1000);
			return true;
		}
	}

	private void badTimerSetup() {
		context.sayOrSound(context.getResources().getString(R.string.almost_got_me), 4);
		context.checkAndRemoveIfExists(timerType, false);
	}

	/**
	 * Drops pending announcements and stops the refresh. The Timer is then unusable, so only
	 * updateTimesFromSeekBar, which builds a new one, can schedule this object again.
	 */
	public void abortTimer() {
		handler.removeCallbacks(runnable_15sec);
		handler.removeCallbacks(runnable_1min);
		handler.removeCallbacks(runnable_respawned);
		timer.cancel();
		timer.purge();
	}

	public void sayWhen() {
		int seconds = (int) Math.ceil((timerEnds - System.currentTimeMillis()) / 1000.0);
		// Example: with 125 seconds left it speaks 2 with R.string.minutes and R.string.and, then
		// 5 with R.string.seconds. Under one minute only the seconds part is added.
		int minutes = (int) Math.floor(seconds / 60);
		seconds -= minutes * 60;

		context.sayOrSound(readableName + (wardName != null && !wardName.isEmpty() ? wardName + " " + context.getResources().getString(R.string.will_disappear_in) : " " + context.getResources().getString(R.string.will_appear_in)) + (minutes > 0 ? minutes + " " + (minutes > 1 ? context.getResources().getString(R.string.minutes) : context.getResources().getString(R.string.minute)) + " " + context.getResources().getString(R.string.and) : "") + seconds + (seconds == 1 ? context.getResources().getString(R.string.second) : context.getResources().getString(R.string.seconds)), 0);
	}
}

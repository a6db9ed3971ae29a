/*
 * Static helpers the test classes import: launch builds and sets up MainActivity, first
 * registering a speech recognizer activity when asked; clickDrawerItem presses a drawer row's
 * button; waitFor polls a condition while draining the main looper.
 */
package com.dalderel.leagueoftimers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: starting the app as a phone would, and driving it. */
class AppTests {

	/** Starts MainActivity, with a speech recognizer installed or not. */
	static MainActivity launch(boolean recognizer) {
		if (recognizer) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example.recognizer";
			info.activityInfo.name = "Recognizer";
			// Registered before the activity is built, since the tests expect an app launched
			// without a recognizer to restart with voice commands off.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the drawer item at that position, as a finger would. */
	static void clickDrawerItem(MainActivity activity, int position) {
		ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.left_drawer_container);
		assertTrue(drawer.getChildAt(position).findViewById(R.id.drawer_item_button).performClick());
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds; the sleep gives background threads time
		// and idle runs what they posted.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}

/*
 * Lets the user start timers from a title-less dialog. Every button calls one of the owning
 * MainActivity's updateTimer overloads with a fixed key string and then dismisses the dialog. The
 * keys are the same strings LolTimer compares against when it picks a duration, so a new button
 * needs a key that class handles. The game-start button registers two timers in one tap, and only
 * the ward button passes along the activity's wardCounter.
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class AddTimerDialog extends Dialog{
	MainActivity context;
	
	public AddTimerDialog(final MainActivity mapActivity) {
		super(mapActivity, R.style.DialogStyle);
		context = mapActivity;
		// Replaces the default window background with a transparent one so only the content
		// layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_timer);
	
		((Button)findViewById(R.id.button_gameStart)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses mode 3, not the 1 used by the single-object buttons, with the signed value
				// "-480" for baron and "210" for dragon; the dragon call uses the overload without
				// the trailing boolean.
				mapActivity.updateTimer("baron", 3, "-480",true);
				mapActivity.updateTimer("dragon", 3, "210");
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addMyBlue)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single-object buttons all pass mode 1, value "0" and true, and differ only
				// in the key string.
				mapActivity.updateTimer("my_blue",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addMyRed)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("my_red",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addEnemyBlue)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("enemy_blue",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addEnemyRed)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("enemy_red",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addDragon)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("dragon",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addBaron)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("baron",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addEnemyTopInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inhibitor keys join a side prefix, my_ or enemy_, with top, mid or bot, and
				// LolTimer gives all six the same duration.
				mapActivity.updateTimer("enemy_top_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addEnemyMidInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("enemy_mid_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addEnemyBotInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("enemy_bot_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addMyTopInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("my_top_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addMyMidInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("my_mid_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_addMyBotInhibitor)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.updateTimer("my_bot_inhibitor",1,"0",true);
				dismiss();
			}
		});
		
		((ImageButton)findViewById(R.id.imageButton_ward)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the others, this button passes the activity's current wardCounter as a
				// fourth argument, so it reaches the five-argument updateTimer overload.
				mapActivity.updateTimer("ward",1,"0",mapActivity.wardCounter,true);
				dismiss();
			}
		});
	}
}

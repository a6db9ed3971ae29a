/*
 * Shows the about screen as a title-less dialog in DialogStyle, with its window background made
 * transparent so only the dialog_about layout draws.
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class AboutDialog extends Dialog{
	MainActivity context;
	
	public AboutDialog(final MainActivity mapActivity) {
		super(mapActivity, R.style.DialogStyle);
		context = mapActivity;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_about);
	}
}

/*
 * Edits the app's settings in a dialog. show() loads each control from LeagueOfTimers.settings,
 * falling back to defaults, before the window appears. The save button closes the dialog and
 * passes the control values, with spinner positions as indices, to saveChanges on the application
 * object.
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Locale;

public class SettingsDialog extends Dialog {

  MainActivity context;
  private Spinner languageSpinner;
  private SeekBar speechSpeedSeekBar;
  private EditText summonerName;
  private Spinner serverSpinner;
  private CheckBox voiceCommandsCheckBox;
  private CheckBox announcerCheckBox;

  public SettingsDialog(final MainActivity context) {
    super(context, R.style.DialogStyle);
    this.context = context;
    
    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_settings);
    final Button button = (Button) findViewById(R.id.button_saveSettings);
    // The listener reads fields that are assigned below; this works because a click can only
    // happen after the constructor has finished.
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
        ((LeagueOfTimers) context.getApplicationContext()).saveChanges(context, languageSpinner.getSelectedItemPosition(), speechSpeedSeekBar.getProgress(), voiceCommandsCheckBox.isChecked(), announcerCheckBox.isChecked(), summonerName.getText().toString(), serverSpinner.getSelectedItemPosition());
      }
    });
    
    languageSpinner = (Spinner) findViewById(R.id.language_spinner);
    speechSpeedSeekBar = (SeekBar) findViewById(R.id.seekBar_speechSpeed);
    voiceCommandsCheckBox  = (CheckBox) findViewById(R.id.checkBox_voiceCommands);
    announcerCheckBox  = (CheckBox) findViewById(R.id.checkBox_announcer);
    summonerName = (EditText) findViewById(R.id.editText_summonersname);
    serverSpinner = (Spinner) findViewById(R.id.server_spinner);
    
    // Returning true for an Enter key-down consumes it, so that key never reaches the name field.
    summonerName.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
          // Consume key-down events on the "enter" button
          return (event.getAction() == KeyEvent.ACTION_DOWN) &&
              (keyCode == KeyEvent.KEYCODE_ENTER);
      }
    });
  }

  @Override
  public void show() {
    // When no localeID is stored, the default is the position of the device's default locale in
    // LeagueOfTimers.localeList.
    languageSpinner.setSelection(LeagueOfTimers.settings.getInt("localeID",LeagueOfTimers.localeList.indexOf(Locale.getDefault())));
    // Speech speed is stored as a float and rounded for the seek bar, so a stored 5.4 shows as 5;
    // with nothing stored the default is 5.
    speechSpeedSeekBar.setProgress(Math.round(LeagueOfTimers.settings.getFloat("speechSpeed", 5f)));
    voiceCommandsCheckBox.setChecked(LeagueOfTimers.settings.getBoolean("voiceCommands",true));
    announcerCheckBox.setChecked(LeagueOfTimers.settings.getBoolean("announcer",true));
    summonerName.setText(LeagueOfTimers.settings.getString("summonerName",""));
    serverSpinner.setSelection(LeagueOfTimers.settings.getInt("summonerServer", 0));
    // The controls are filled before super.show(), so the dialog first appears with the stored
    // values.
    super.show();
  }
}

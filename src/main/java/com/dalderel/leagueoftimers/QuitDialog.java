package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Quit dialog
 * 
 */
public class QuitDialog extends Dialog {
  
  /**
   * Opens a quit dialog with custom layout and background color
   * 
   * @param mapActivity the main activity this dialog is associated with
   */
  public QuitDialog(final MainActivity mapActivity) {
    super(mapActivity, R.style.DialogStyle);
    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_quit);
    final Button button = (Button) findViewById(R.id.button_quit);
    button.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
    // The dialog closes, the screen may sleep again, timers are cancelled, and only then does the
    // activity finish.
    dismiss();
    mapActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // allow sleep mode
    mapActivity.cancelAllTimers(false);
       mapActivity.finish();
      }
    });
  }
}

package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Alerts dialog
 * 
 */
public class SimpleAlertDialog extends Dialog {

  /**
   * Opens a simple alert dialog with a custom text message and background color
   * 
   * @param mapActivity the main activity this dialog is associated with
   */
  public SimpleAlertDialog(final MainActivity mapActivity, final String alert) {
    super(mapActivity, R.style.DialogStyle);
    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_simple_alert);
    // OK only dismisses the dialog. The caller gets no result or callback.
    final Button button = (Button) findViewById(R.id.button_ok);
    button.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
    dismiss();
      }
    });
    ((TextView) findViewById(R.id.textView_alert)).setText(alert);
  }
}

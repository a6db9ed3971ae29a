/*
 * Shows a dialog that keeps measuring round-trip time to the host addresses listed for the user's
 * selected server region and displays their average. Each round, checkPing resets the running
 * totals and starts one RetreivePing task per address. Each task's onPostExecute parses the ping
 * summary, adds it to the shared totals and redraws the text. Once every task of the round has
 * reported, it posts checkPingRunnable one second later to start the next round. The loop ends
 * when the dialog is dismissed: the dismiss listener removes the pending post, and a finished
 * round only reschedules while isShowing() is true.
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingDialog extends Dialog {

  private MainActivity context;
  /**
   * Starts at 1 each round and goes up once per finished task, so it exceeds the address count
   * only after the last task of the round reports.
   */
  private int serverCounter;
  /**
   * Keys must match the region names in R.array.server_array; a region mapped to an empty array
   * makes checkPing close the dialog and show the unavailable alert instead of pinging.
   */
  private Hashtable<String, String[]> serverIp = new Hashtable<String, String[]>();
  private String[] servers;
  private Handler handler;
  private Runnable checkPingRunnable;
  /**
   * Sum of the rounded times parsed in the current round; divided by measuredServerCount to get
   * the shown value.
   */
  private float measuredPing = 0;
  private int measuredServerCount=0;

  public PingDialog(final MainActivity mapActivity) {
    super(mapActivity,R.style.DialogStyle);
    this.context = mapActivity;
    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_ping);

    serverIp.put("NA", new String[] { "64.7.194.1" });
    serverIp.put("EUW", new String[] { "95.172.65.1" });
    serverIp.put("BR", new String[] { "69.25.0.13" });
    serverIp.put("EUNE", new String[] { "95.172.65.1" });
    serverIp.put("OCE", new String[] { "192.64.169.1" });
    serverIp.put("TR", new String[] { });
    serverIp.put("RU", new String[] { });
    serverIp.put("LAN", new String[] { });
    serverIp.put("LAS", new String[] { });


    servers = mapActivity.getResources().getStringArray(R.array.server_array);
    final Button button_close = (Button) findViewById(R.id.button_close);
    button_close.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View arg0) {
        dismiss();
      }
    });

    // Removing the pending post keeps a round that was scheduled just before dismissal from
    // running checkPing on a closed dialog.
    this.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(checkPingRunnable);
      }
    });

    // Wrapping checkPing in one runnable lets the handler post it with a delay and lets the
    // dismiss listener remove exactly that post.
    this.checkPingRunnable = new Runnable() {
      @Override
      public void run() {
        checkPing();
      }
    };
    this.handler = new Handler();
  }

  @Override
  public void show() {
    super.show();
    checkPing();
  }

  private void checkPing() {
    this.measuredPing = 0;
    this.measuredServerCount = 0;
    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    serverCounter = 1;

    // Looks up the address list by the region name at index LeagueOfTimers.summonerServer; that
    // name has to be a key of serverIp for the length check to work.
    if (serverIp.get(servers[LeagueOfTimers.summonerServer]).length > 0) { 
      for(String ip : serverIp.get(servers[LeagueOfTimers.summonerServer])) {
        new RetreivePing().execute(ip);
      }
    } else {
      dismiss();
      context.showAlert(context.getResources().getString(R.string.ping_unavailable));
    }
  }

  class RetreivePing extends AsyncTask<String, Void, String> {

    protected String doInBackground(String... ip) {
      // A ping that can't be run reads as one that printed nothing.
      String result = "  ";
      try {
        result = Network.ping(ip[0]);
      } catch (Exception e) {
      }
      return result;
    }

    protected void onPostExecute(String result) {
      if (!result.equals("  ")) {
        Log.v("lol", "result: "+result);
        // Matches a summary such as " = 10.5/42.7/90.1/3.2 ms"; group 2 is the second
        // slash-separated figure, here 42.7, which rounds to 43 before it is added.
        Pattern pattern = Pattern.compile(" = ([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?) ms");
        Matcher m = pattern.matcher(result);
        boolean matchFound = m.find();
        if(matchFound) {
          try {
            measuredPing += Math.round(Float.valueOf(m.group(2)));
            measuredServerCount++;
          } catch (Exception e) {
          }
        }
      } else {
        Log.v("lol", "error");
      }
      // Only the first result of a round hides the progress bar that checkPing made visible.
      if(serverCounter==1) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
      }
      serverCounter++;
      // With results 43 and 60 from two addresses, finalPing is 103/2 = 51.5, shown as "51.50 ms"
      // in green; below 80 is green, below 150 yellow, otherwise red. If no time has been parsed
      // yet this round, the not-responding text is shown in black.
      if(measuredServerCount>0) {
        float finalPing = measuredPing/measuredServerCount;
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        String output = format.format(finalPing);
        ((TextView) findViewById(R.id.textView_measuredPing)).setText(output + " ms");
        
        if(finalPing<80) {
          ((TextView) findViewById(R.id.textView_measuredPing)).setTextColor(Color.rgb(80,200,80));
        } else if(finalPing<150) {
          ((TextView) findViewById(R.id.textView_measuredPing)).setTextColor(Color.rgb(240,200,40));
        } else {
          ((TextView) findViewById(R.id.textView_measuredPing)).setTextColor(Color.rgb(200,40,40));
        }
      } else {
        ((TextView) findViewById(R.id.textView_measuredPing)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.textView_measuredPing)).setText(context.getResources().getString(R.string.server) + " "+context.getResources().getString(R.string.server_not_responding));
      }
      // With one address, serverCounter is 2 after this task, which exceeds 1, so the next round
      // is posted; dismissing in the meantime leaves isShowing false and stops the loop.
      if(serverCounter>serverIp.get(servers[LeagueOfTimers.summonerServer]).length && isShowing()) {
        Log.v("lol", "is showing: "+isShowing());
        handler.postDelayed(checkPingRunnable, 1000);        
      }
    }
  }
}

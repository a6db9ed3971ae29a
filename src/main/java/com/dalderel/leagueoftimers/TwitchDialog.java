/*
 * Fetches a list of live streams from the Twitch streams endpoint and fills the dialog with one
 * TwitchStreamView per stream. show() displays the dialog and starts GetStreams. Its background
 * step performs the HTTP GET and parses the body into JSON, returning null on any failure. Its UI
 * step then either adds the stream views and hides the spinner, or closes the dialog and shows an
 * error alert through MainActivity.
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TwitchDialog extends Dialog {

  private MainActivity context;
  private LinearLayout streamList;
  private OnDismissListener onDismissListener;
  private ProgressBar loaderSpinner;

  public TwitchDialog(final MainActivity context) {
    super(context);
    this.context = context;

    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    // Makes the window fill the screen in both directions.
    this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_twitch);

    loaderSpinner = (ProgressBar) findViewById(R.id.progressBar);

    streamList = (LinearLayout) findViewById(R.id.streamList);

    final Button button = (Button) findViewById(R.id.button_close);
    button.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View arg0) {
        dismiss();
      }
    });
    onDismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      }
    };
    setOnDismissListener(onDismissListener);
  }

  @Override
  public void show() {
    super.show();
    Log.v("lol","executing");
    // Each call to show() starts a new request, and the list is loaded only after the dialog is
    // visible.
    new GetStreams().execute();
  }
  
  private class GetStreams extends AsyncTask<Void, Void, JSONObject> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      // A null result means the request or JSON parsing failed in doInBackground, so the dialog
      // closes and the error alert is shown.
      if(result!=null) {
        loaderSpinner.setVisibility(View.GONE);
        // A missing key or wrong type in any stream entry throws, which closes the dialog and
        // shows the same alert; views added for earlier entries stay in the list.
        try {
          JSONArray streamsArray = result.getJSONArray("streams");
          for (int i = 0; i < streamsArray.length(); i++) {
            // display_name is optional and falls back to the no_streamer_name string; preview,
            // status, url and name must be present.
            TwitchStreamView streamView = new TwitchStreamView(context,
                streamsArray.getJSONObject(i).getString("preview"),
                streamsArray.getJSONObject(i).getJSONObject("channel").has("display_name")?streamsArray.getJSONObject(i).getJSONObject("channel").getString("display_name"):context.getResources().getString(R.string.no_streamer_name),
                streamsArray.getJSONObject(i).getJSONObject("channel").getString("status"),
                streamsArray.getJSONObject(i).getJSONObject("channel").getString("url"),
                streamsArray.getJSONObject(i).getJSONObject("channel").getString("name"));
            streamList.addView(streamView);
          }
        } catch (Exception e) {
          e.printStackTrace();
          dismiss();
          context.showAlert(context.getResources().getString(R.string.twitch_error));
        }
      } else {
        dismiss();
        context.showAlert(context.getResources().getString(R.string.twitch_error));
      }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
      // This empty object is always replaced, either by the parsed body or by null in the catch
      // block.
      JSONObject mResult = new JSONObject();
      
      Log.v("lol","doing in background");

      HttpClient httpclient = new DefaultHttpClient();

      HttpGet httpget = new HttpGet("https://api.twitch.tv/kraken/streams?game=League+of+Legends&hls=true&embeddable=true");

      // Asks for version 2 of the JSON response format; the Client-ID value comes from the
      // twitch_client_id string resource.
      httpget.addHeader("Accept", "application/vnd.twitchtv.v2+json");
      httpget.addHeader("Client-ID", context.getResources().getString(R.string.twitch_client_id));

      try {
        // Execute HTTP Get Request
        HttpResponse response = httpclient.execute(httpget);

        HttpEntity response_entity = response.getEntity();
        String result = EntityUtils.toString(response_entity);
        mResult = new JSONObject(result);
        Log.v("lol","response json: "+mResult.toString());
      } catch (Exception e) {
        // Any exception from the request, from reading the body or from parsing it as JSON yields
        // null, which onPostExecute treats as an error.
        mResult = null;
      }
      return mResult;
    }
  }
}

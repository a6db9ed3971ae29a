/*
 * Displays one stream entry. It inflates its layout into itself, sets the status and streamer
 * labels, and opens the given url through MainActivity when tapped. The preview image loads in a
 * background GetBitmap task, which hides the image loader when it finishes.
 */
package com.dalderel.leagueoftimers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class TwitchStreamView extends RelativeLayout {

  public TwitchStreamView(final MainActivity context, String previewImageUrl, String streamerName, String status, final String url, String name) throws JSONException {
    super(context);

    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    // Passing this with attachToRoot true adds the inflated views as children, so the findViewById
    // calls below find them.
    mInflater.inflate(R.layout.twitch_stream_view, this, true);

    ((TextView) findViewById(R.id.stream_label)).setText(status);
    ((TextView) findViewById(R.id.streamer_label)).setText(streamerName);
    new GetBitmap().execute(previewImageUrl);
    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        context.openWebsite(url);
      }
    });
  }


  private class GetBitmap extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected void onPostExecute(final Bitmap result) {
      ((ImageView)TwitchStreamView.this.findViewById(R.id.stream_image)).setImageBitmap(result);
      // Runs whether or not the download worked; on failure result is null and the image view is
      // left without a bitmap.
      findViewById(R.id.imageloader).setVisibility(View.GONE);
    }

    @Override
    protected Bitmap doInBackground(String... url) {
      URL thumb_u;
      Log.v("lol", "getting "+url[0]);
      // Any failure, including a content object that is not an InputStream, is caught and returns
      // null.
      try {
        thumb_u = new URL(url[0]);
        InputStream content = (InputStream) thumb_u.getContent();
        Bitmap result = BitmapFactory.decodeStream(content);
        content.close();
        Log.v("lol", "got "+url[0]);
        return result;
      } catch (Exception e) { 
        Log.v("lol", "exception "+url[0]);
        return null; 
      }
    }
  }

}

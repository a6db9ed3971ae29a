/*
 * Shows a full-screen dialog that either loads a URL into its WebView or first offers a champion
 * grid whose tapped cell picks the URL. show(int) stores the page index in the field page, and the
 * grid's click listener reads it later to choose a format string from pages, so show must run
 * before any grid tap. loadUrl is the one path into the WebView and always swaps the grid out for
 * it; TwitchStreamDialog relies on that by calling loadUrl and then show().
 */
package com.dalderel.leagueoftimers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

/**
 * Fills the screen with a web page from the drawer: show(0) the scouter's live game of the summoner
 * set in the settings, show(1) counters and show(2) builds, which first offer the champion grid and
 * load the tapped champion's page.
 */
public class WebViewDialog extends Dialog {

  private MainActivity context;
  private GridView championGrid;
  private WebView webView;
  /**
   * Format strings from R.array.web_pages, indexed by page: entry 0 takes a server and an encoded
   * summoner name, the others take one champion short name.
   */
  private String[] pages;
  /**
   * Set by show(int) and read by the grid listener, so a tap always loads the page of the most
   * recent show call.
   */
  private int page;

  public WebViewDialog(final MainActivity context) {
    super(context);
    this.context = context;

    // The transparent background and match-parent layout make the dialog cover the screen; the
    // no-title request comes before setContentView, as Android requires.
    this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_webview);

    webView = (WebView) findViewById(R.id.webView);
    // Links followed on a page stay in this dialog.
    webView.setWebViewClient(new WebViewClient());

    pages = context.getResources().getStringArray(R.array.web_pages);
    final String[] championNames = context.getResources().getStringArray(R.array.champion_names);
    championGrid = (GridView) findViewById(R.id.championGrid);
    championGrid.setAdapter(new ChampionAdapter(context, championNames));
    championGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tests expect Kog'Maw to become kogmaw here, giving the counters or build URL for
        // that champion.
        loadUrl(String.format(pages[page], ChampionAdapter.shortName(championNames[position])));
      }
    });

    final Button button = (Button) findViewById(R.id.button_close);
    button.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View arg0) {
        dismiss();
      }
    });
  }

  public void show(int page) {
    this.page = page;
    if (page == 0) {
      // summonerServer indexes server_array and must be within its bounds; the server is
      // lowercased and the name percent-encoded, so a space becomes %20.
      String server = context.getResources().getStringArray(R.array.server_array)[LeagueOfTimers.summonerServer];
      loadUrl(String.format(pages[page], server.toLowerCase(), Uri.encode(LeagueOfTimers.summonerName)));
    } else {
      // Any page but 0 shows only the grid; nothing loads until a cell is tapped.
      webView.setVisibility(View.GONE);
      championGrid.setVisibility(View.VISIBLE);
    }
    show();
  }

  /**
   * Hides the grid and shows the WebView before loading, so no caller has to switch the views
   * itself.
   */
  protected void loadUrl(String url) {
    championGrid.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    webView.loadUrl(url);
  }
}

/*
 * Reuses WebViewDialog's full-screen web view to open one Twitch channel by name, loading the page
 * before showing it.
 */
package com.dalderel.leagueoftimers;

/**
 * Fills the screen with one Twitch channel's page.
 */
public class TwitchStreamDialog extends WebViewDialog {

  public TwitchStreamDialog(final MainActivity context) {
    super(context);
  }

  public void show(String name) {
    loadUrl("https://www.twitch.tv/" + name);
    show();
  }
}

package com.dalderel.leagueoftimers;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

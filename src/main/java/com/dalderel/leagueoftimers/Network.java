package com.dalderel.leagueoftimers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Network {
	/**
	 * Blocks until the ping process closes its output, so it must not run on the UI thread.
	 */
	public static String ping(String url) throws IOException {
		// The two-space value is returned when ping prints nothing.
		String str = "  ";
		Log.v("lol","pinging " + url);
		Runtime runtime = Runtime.getRuntime();
		// "-c 1 -w 2" is handed to ping as a single argument.
		Process process = runtime.exec(new String[]{ "ping", "-c 1 -w 2", url });
		BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String inputLine = "";
		Log.v("lol","looping");
		// keep only the last line of output, the summary line
		try {
			while ((inputLine = inputReader.readLine()) != null) {
				str = inputLine;
			}
		} finally {
			// destroy also closes the process's three streams, on a read error too
			process.destroy();
		}
		Log.v("lol","result: " + str);
		inputReader.close();
		return str;
	}
}

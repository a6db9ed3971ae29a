/*
 * Places the view_buff layout as a square marker over a map, at a fixed point whose x and y are
 * given for a map 856 pixels wide. The marker starts at zero size and stays invisible until
 * updateLayoutParams supplies the current map and marker sizes.
 */
package com.dalderel.leagueoftimers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class Buffview extends RelativeLayout {
	private String type;
	private int x;
	private int y;
	RelativeLayout.LayoutParams layoutParams;

	public Buffview(final Context context, String type, final int x, final int y) {
		super(context);
		this.type = type;
		this.x = x;
		this.y = y;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_buff, this, true);
		layoutParams = new RelativeLayout.LayoutParams(0, 0);
		((RelativeLayout) findViewById(R.id.buffViewLayout)).setLayoutParams(layoutParams);
	}

	public void updateLayoutParams(int riftViewSize, int buffViewSize, int yOffset, int xOffset) {
		// Example: riftViewSize 428 gives scale 0.5, so x 200 lands at 100, and a 40-pixel marker
		// gets left margin 80, which centres it on the point.
		float scale = riftViewSize / 856f;
		
		layoutParams.setMargins(Math.round(x * scale) - buffViewSize / 2, Math.round(y * scale) - buffViewSize / 2, 0, 0);
		layoutParams.width = buffViewSize;
		layoutParams.height = buffViewSize;

		Log.v("lol", "resizing and repositioning view: " + riftViewSize + " and scale: " + scale + " and size: " + buffViewSize);
		((RelativeLayout) findViewById(R.id.buffViewLayout)).setLayoutParams(layoutParams);
	}

}

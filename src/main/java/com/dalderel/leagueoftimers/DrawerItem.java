/*
 * Builds one navigation drawer row. It inflates drawer_item, sets the label and the icon drawable
 * drawer_icon_<item_id>, and reports clicks on its button to MainActivity.drawerItemClicked with
 * the same item_id. The context must really be a MainActivity, because the click handler casts it.
 */
package com.dalderel.leagueoftimers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DrawerItem extends RelativeLayout {
	
	public DrawerItem(final Activity context, final String text, final String item_id) {
		super(context);		
		addView(context.getLayoutInflater().inflate(R.layout.drawer_item, null));
		
		((TextView)findViewById(R.id.drawer_item_textView)).setText(text);
		

		Log.v("lol","item drawable: drawer_icon_" + item_id);
		((ImageView)findViewById(R.id.drawer_item_imageView)).setImageDrawable(getResources().getDrawable(MainActivity.getDrawableIdentifier(context, "drawer_icon_" + item_id)));
		
		findViewById(R.id.drawer_item_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)context).drawerItemClicked(item_id);
			}
		});
	}
}

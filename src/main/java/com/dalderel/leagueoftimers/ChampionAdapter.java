/*
 * Supplies grid cells for an array of champion names, one per entry, with the array position
 * serving as item id. getView fills each cell with the name and with an icon drawable named
 * champion_icon_ plus shortName of that name.
 */
package com.dalderel.leagueoftimers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ChampionAdapter extends BaseAdapter {
	private Context context;
	private final String[] championNames;

	public ChampionAdapter(Context context, String[] championNames) {
		this.context = context;
		this.championNames = championNames;
	}

	@Override
	public int getCount() {
		return championNames.length;
	}

	@Override
	public String getItem(int position) {
		return championNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		// Reuses the recycled cell when the grid offers one; the label is set again below, so no
		// text from an earlier position survives.
		if (convertView == null) {

			gridView = inflater.inflate(R.layout.view_champion_icon, null);

		} else {
			gridView = convertView;
		}

		TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
		textView.setText(championNames[position]);

		ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

		// For "Foo's Bar" the icon looked up is champion_icon_foosbar.
		String championName = championNames[position];
		// A failed icon lookup is only logged, so the cell keeps the image it showed before, which
		// on a reused cell is the one from an earlier position.
		try {
			imageView.setImageResource(MainActivity.getDrawableIdentifier(context, "champion_icon_" + shortName(championName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		return gridView;
	}

	/**
	 * The name lower-cased with every non-alphanumeric character stripped, as icons and champion
	 * pages name it.
	 */
	static String shortName(String championName) {
		return championName.toLowerCase().replaceAll("[^A-Za-z0-9]", "");
	}

}

package com.pririza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One list_item_enty row per EntryItem. With tick marks, a selected row's tick is checked and
 * shown, an unselected row's cleared and hidden.
 */
public class EntryAdapter extends ArrayAdapter<Item> {
	private final LayoutInflater inflater;
	private final boolean hasTickmark;

	public EntryAdapter(Context context, ArrayList<Item> items, boolean hasTickmark) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		this.hasTickmark = hasTickmark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_enty, parent, false);
		EntryItem entry = (EntryItem) getItem(position);
		((TextView) row.findViewById(R.id.list_item_entry_title)).setText(entry.title);

		CheckBox tick = (CheckBox) row.findViewById(R.id.tickmark);
		tick.setChecked(entry.isSelcted);
		tick.setVisibility(!hasTickmark ? View.GONE : entry.isSelcted ? View.VISIBLE : View.INVISIBLE);

		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		if (entry.showIcon)
			icon.setImageResource(entry.imageicon);
		icon.setVisibility(entry.showIcon ? View.VISIBLE : View.GONE);
		return row;
	}
}

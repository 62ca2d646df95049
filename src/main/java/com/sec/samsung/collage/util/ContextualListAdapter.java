/*
 * Feeds a list of named entries to a list view, building one row per position with the name and a
 * checkbox. The weather, person and date entries use a row layout that adds a notice text.
 * Checkbox states for location, person and weather come from default shared preferences, all
 * defaulting to checked, and date hides its checkbox. Every row built is stored in a static map by
 * position, and a click calls notifyDataSetChanged so all rows are rebuilt.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;

import java.util.HashMap;
import java.util.List;

public class ContextualListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<ContextualListClass> contextuallist = null;
	private Context mContext;
	/**
	 * Scratch field overwritten on every getView call, so it only holds the entry most recently
	 * bound.
	 */
	ContextualListClass entry = null;
	/**
	 * Static, so it is shared by all adapter instances; a later getView call for the same position
	 * replaces the stored view.
	 */
	public static HashMap<Integer, View> individual_item_view = new HashMap<Integer, View>();

	public ContextualListAdapter(Context mContext,
			List<ContextualListClass> contextuallist) {
		this.mContext = mContext;
		this.contextuallist = contextuallist;
	}

	@Override
	public int getCount() {
		return contextuallist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return contextuallist.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not reused; a new row is inflated on every call, with no parent.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		entry = contextuallist.get(position);
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;

		// Entries are matched by comparing the name with localized string resources, so entries
		// must be built from those same strings.
		if (entry.getName().equals(mContext.getString(R.string.weather))) {
			view = vi.inflate(R.layout.contextual_list_row_weather, null);
			TextView tvw = (TextView) view
					.findViewById(R.id.contextual_weather);
			tvw.setText(R.string.noti_weather);
			if (!GalleryFeature.mUseWhiteTheme)
				tvw.setTextColor(Color.LTGRAY);
		} else if (entry.getName().equals(mContext.getString(R.string.person))) {
			view = vi.inflate(R.layout.contextual_list_row_weather, null);
			TextView tvw = (TextView) view
					.findViewById(R.id.contextual_weather);
			tvw.setText(R.string.noti_people);
			if (!GalleryFeature.mUseWhiteTheme)
				tvw.setTextColor(Color.LTGRAY);
		} else if (entry.getName().equals(mContext.getString(R.string.date))) {
			view = vi.inflate(R.layout.contextual_list_row_weather, null);
			TextView tvw = (TextView) view
					.findViewById(R.id.contextual_weather);
			tvw.setText(R.string.noti_date);
			if (!GalleryFeature.mUseWhiteTheme)
				tvw.setTextColor(Color.LTGRAY);
		} else {
			view = vi.inflate(R.layout.contextual_list_row, null);
		}

		// Both row layouts must contain contextual_data and contextual_checkbox, or the lookups
		// return null.
		final TextView tv = (TextView) view.findViewById(R.id.contextual_data);
		tv.setText(entry.getName());

		final CheckBox chk_box = (CheckBox) view
				.findViewById(R.id.contextual_checkbox);
		chk_box.setVisibility(View.VISIBLE);
		// When mUseWhiteTheme is false, the name text turns white and the notice text light gray.
		if (!GalleryFeature.mUseWhiteTheme)
			tv.setTextColor(Color.WHITE);

		// A name matching none of these branches keeps the checkbox visible in its layout's
		// default state.
		if (entry.getName().equals(mContext.getString(R.string.location))) {
			boolean check_box = sp.getBoolean("checkstatuslocation", true);
			chk_box.setChecked(check_box);
		} else if (entry.getName().equals(mContext.getString(R.string.person))) {
			boolean check_box = sp.getBoolean("checkstatusperson", true);
			chk_box.setChecked(check_box);
		} else if (entry.getName().equals(mContext.getString(R.string.date))) {
			chk_box.setVisibility(View.INVISIBLE);
		} else if (entry.getName().equals(mContext.getString(R.string.weather))) {
			boolean check_box = sp.getBoolean("checkstatusweather", true);
			chk_box.setChecked(check_box);
		}
		individual_item_view.put(position, view);
		return view;
	}

	@Override
	public void onClick(View arg0) {
		notifyDataSetChanged();
	}

}

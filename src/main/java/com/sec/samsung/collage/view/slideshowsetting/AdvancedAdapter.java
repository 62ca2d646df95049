/*
 * Flattens the slideshow option groups, speed and then playing order, into one list where each
 * group adds a header row followed by its choices. isGroupNameView, getGroupPosition and
 * getChildPosition map a flat position back to a group and a child index. getView uses them to
 * inflate a header or a single-choice row, and checks the row whose child index equals the group's
 * stored setting. View tags keep recycled views to the same row kind, and header rows are disabled
 * so that only choices can be clicked.
 */
package com.sec.samsung.collage.view.slideshowsetting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;

import java.util.ArrayList;

public class AdvancedAdapter extends ArrayAdapter<CharSequence> {
	@SuppressWarnings("unused")
	private static final String TAG = AdvancedGroup.class.getSimpleName();

	/**
	 * List order is display order: speed is added first, then sort.
	 */
	private ArrayList<AdvancedGroup> mAdvancedGroups = new ArrayList<AdvancedAdapter.AdvancedGroup>();

	public static final int GROUP_LEVEL = 10000;

	private static final int TAG_GROUP_VIEW = 1;
	private static final int TAG_CHILD_VIEW = 2;

	private Context mContext;

	public AdvancedAdapter(Context context) {
		// The base array stays empty; row count and content come from the overridden getCount and
		// from the groups.
		super(context, 0, 0);

		mContext = context;

		initGroups();
	}

	private void initGroups() {
		AdvancedGroup speedsGroup = new AdvancedGroup(SlideShowSetting.INDEX_SPEED, R.string.speed, R.array.speeds);
		mAdvancedGroups.add(speedsGroup);

		AdvancedGroup sortsGroup = new AdvancedGroup(SlideShowSetting.INDEX_SORT, R.string.playing_order, R.array.sorts);
		mAdvancedGroups.add(sortsGroup);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isGroupNameView(position)) {
			// A recycled view is reused only if it is tagged as a header; a child row view is
			// replaced by a newly inflated divider.
			if (convertView == null || !wasGroupNameView(convertView)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_slideshow_advanced_divider, null);
			}			

			TextView groupTextView = (TextView) convertView.findViewById(R.id.list_item_txtview);
			groupTextView.setText(mAdvancedGroups.get(getGroupPosition(position)).getName());
			groupTextView.setTextColor(Color.rgb(0, 132, 157));
			if(GalleryFeature.mUseWhiteTheme){		
				View divider = convertView.findViewById(R.id.divider_line);
				// Under the white theme, every header except the first shows its divider line.
				if(divider != null && getGroupPosition(position) !=0 )
				divider.setVisibility(View.VISIBLE);
			}
			
			if(GalleryFeature.isTablet()){
				groupTextView.setTypeface(Typeface.create("sec-roboto-light", Typeface.BOLD));
			}

			convertView.setTag(TAG_GROUP_VIEW);
		} else {
			if (convertView == null || !wasChildView(convertView)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_single_choice_advanced,
						parent, false);
			}

			AdvancedGroup advancedGroup = mAdvancedGroups.get(getGroupPosition(position));

			CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.textview);
			checkedTextView.setText(advancedGroup.get(getChildPosition(position)));
			// A choice is checked when its child index equals the stored setting, which
			// getIntSetting reloads from preferences for each row.
			checkedTextView.setChecked(advancedGroup.getIntSetting() == getChildPosition(position));
			checkedTextView.setTextSize(17f);

			convertView.setTag(TAG_CHILD_VIEW);
		}

		return convertView;
	}

	private boolean wasGroupNameView(View convertView) {
		Object tag = convertView.getTag();

		// The tag is expected to be the Integer set by getView; an untagged view counts as neither
		// kind.
		return (tag != null && ((Integer) tag).intValue() == TAG_GROUP_VIEW);
	}

	private boolean wasChildView(View convertView) {
		Object tag = convertView.getTag();

		return (tag != null && ((Integer) tag).intValue() == TAG_CHILD_VIEW);
	}

	public boolean isGroupNameView(int position) {
		int measure = 0;

		// The loop stops once the rows left after the current group equal the next group's size
		// plus one header. With the two groups built here, it stops after the first group, leaving
		// measure at the second header's position. For example, with 3 speeds and 2 orders the
		// count is 7 and measure is 4.
		loop: for (int i = 0; i < mAdvancedGroups.size(); i++) {
			measure += mAdvancedGroups.get(i).getCount() + 1;

			if (i == mAdvancedGroups.size() - 1) {
				break loop;
			} else {
				if (getCount() - measure <= mAdvancedGroups.get(i + 1).getCount() + 1) {
					break loop;
				}
			}
		}

		// Headers are therefore at positions 0 and measure, which is 0 and 4 in the example.
		return position - measure == 0 || position == 0;
	}

	public int getGroupPosition(int position) {
		int measure = 0;
		int groupCount = 0;

		loop: for (int i = 0; i < mAdvancedGroups.size(); i++) {
			measure += mAdvancedGroups.get(i).getCount() + 1;

			groupCount++;

			if (i == mAdvancedGroups.size() - 1) {
				break loop;
			} else {
				if (getCount() - measure <= mAdvancedGroups.get(i + 1).getCount() + 1) {
					break loop;
				}
			}
		}

		// Positions before the second header belong to group 0, and later ones to groupCount. In
		// the example, position 2 maps to group 0 and position 6 to group 1.
		if (position - measure < 0) {
			return 0;
		} else {
			return groupCount;
		}
	}

	public int getChildPosition(int position) {
		int measure = 0;

		loop: for (int i = 0; i < mAdvancedGroups.size(); i++) {
			measure += mAdvancedGroups.get(i).getCount() + 1;

			if (i == mAdvancedGroups.size() - 1) {
				break loop;
			} else {
				if (getCount() - measure <= mAdvancedGroups.get(i + 1).getCount() + 1) {
					break loop;
				}
			}
		}

		// The child index subtracts the header row. In the example, position 2 gives child 1 of
		// group 0, and position 6 gives 6-4-1 = child 1 of group 1.
		if (position - measure < 0) {
			return position - 1;
		} else {
			return position - measure - 1;
		}
	}

	@Override
	public int getCount() {
		int itemSize = 0;

		for (int i = 0; i < mAdvancedGroups.size(); i++) {
			itemSize += mAdvancedGroups.get(i).getCount();
		}

		// Each group adds one header row to its choices.
		return itemSize + mAdvancedGroups.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return !isGroupNameView(position);
	}

	public class AdvancedGroup {
		private int mSettingIndex;
		private String mGroupName;

		private ArrayAdapter<CharSequence> mArrayAdapter;

		public AdvancedGroup(int settingIndex, int groupNameId, int textArrayResId) {
			// The name is resolved once at construction, and the labels are loaded from the string
			// array resource.
			mGroupName = mContext.getString(groupNameId);
			mSettingIndex = settingIndex;

			mArrayAdapter = ArrayAdapter.createFromResource(mContext, textArrayResId, R.layout.simple_list_item_single_choice);
		}

		public String getName() {
			return mGroupName;
		}

		public CharSequence get(int position) {
			return mArrayAdapter.getItem(position);
		}

		public int getCount() {
			return mArrayAdapter.getCount();
		}

		public int getSettingIndex() {
			return mSettingIndex;
		}

		public int getIntSetting() {
			// Preferences are read again on each call, and the Integer stored at this group's
			// setting index is unboxed. A missing entry throws NullPointerException.
			SlideShowSetting slideShowSetting = SlideShowSetting.load(mContext);
			int intSetting = ((Integer) slideShowSetting.getSetting(mSettingIndex)).intValue();

			return intSetting;
		}
	}

	public Object getGroup(int groupPosition) {
		return mAdvancedGroups.get(groupPosition);
	}
}

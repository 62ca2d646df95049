/*
 * Settings screen that lets the user switch contextual tags on or off with an action bar switch
 * and choose which of four tag types (weather, location, person, date) to show, with a live
 * preview of the chosen labels. The choice is stored in default shared preferences as a bitmask
 * with one hex digit per type (weather 0x1000, location 0x100, person 0x10, date 0x1). The on/off
 * flag is stored as a boolean, which the static accessors cache in process-wide fields. onCreate
 * and onResume read both values into the switch, the list checks and the preview. Item clicks, the
 * switch, Up, cancel, done and Back write them back. While the feature is off, the touch and key
 * listeners swallow taps and Enter so that rows cannot be toggled.
 */
package com.sec.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.util.ContextualListAdapter;
import com.sec.samsung.collage.util.ContextualListClass;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.utils.ContextualTagConts;

import java.util.ArrayList;
import java.util.List;

public class ContextualTagSetting extends Activity implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnKeyListener {

    private String mAtLocation;
    private String mWithPerson;
    
    private TextView mLocationTextView;
    private TextView mPersonTextView;
    private TextView mDateTextView;
    private TextView mWeatherTextView;
    private ImageView mAccuLogImageView;

    private ListView mListView;

    private Switch mActionBarSwitch;

    /**
     * Selected tag types as a bitmask, one hex digit per list row: row 0 weather 0x1000, row 1
     * location 0x100, row 2 person 0x10, row 3 date 0x1. For example, weather plus person is
     * 0x1010.
     */
    private int mCheckedItem;
    
    private Context mContext;

    public static final String CONTEXTUAL_TAG_ENABLE = "ContextualTagEnable";
    public static final String CONTEXTUAL_TAG_LIST = "ContextualTagList";

    private AccessibilityManager mAccessibilityManager;

    /**
     * Process-wide cache of the enable flag. Once it is set, getContextualTagEnable stops reading
     * preferences, so every instance and caller sees the same value until setContextualTagEnable
     * changes it.
     */
    private static boolean isContextualTagEnabledInited = false;
    private static boolean isContextualTagEnabled = true;
	ContextualListAdapter mContextualListAdapter = null;
	/**
	 * Per-context layout values (top margins and text sizes) that setVisiblePreviewText subtracts
	 * from.
	 */
	private ContextualTagConts.ContextualTagView mConfig = null;
	/**
	 * Scroll container on phones, found under either the scroller or the vscroller id. It is kept
	 * in a field so the posted runnable can reach it.
	 */
	private View mScrollview;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.contextualtagsetting_main);
        mAccessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        mConfig = ContextualTagConts.ContextualTagView.get(this);
        // Phones without the white theme get the full home and up setup; tablets and the white
        // theme get only the up arrow with a transparent icon.
        if ( !GalleryFeature.isTablet() && !GalleryFeature.mUseWhiteTheme) {
            ActionBar actionBar = getActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(4096, 4096);
        } else {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setIcon(android.R.color.transparent);
        }

        // The switch sits in the action bar, right-aligned and vertically centred, and drives the
        // global enable flag through onCheckedChanged.
        mActionBarSwitch = new Switch(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_switch_padding);
        mActionBarSwitch.setPadding(0, 0, padding, 0);
        // DISPLAY_SHOW_CUSTOM is needed for the switch set as the custom view below to appear.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(mActionBarSwitch,
               new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        /* attaching a Listener for changing event */
        mActionBarSwitch.setOnCheckedChangeListener(this);
        // The listener is attached before the switch is set from preferences, so a state change
        // here already calls onCheckedChanged. mListView is still null at that point, which is why
        // that method guards it and only writes the flag.
        mActionBarSwitch.setChecked(getContextualTagEnable(this));
        mCheckedItem = getContextualTagStatus(this);

        // row icon view
        mListView = (ListView) findViewById(R.id.mode_list);

        // Row order must match the bit mapping used everywhere else: weather, location, person,
        // date.
        List<ContextualListClass> contextualListItems = new ArrayList<ContextualListClass>();
        contextualListItems.add(new ContextualListClass(getString(R.string.weather)));
        contextualListItems.add(new ContextualListClass(getString(R.string.contextual_location)));
        contextualListItems.add(new ContextualListClass(getString(R.string.person)));
        contextualListItems.add(new ContextualListClass(getString(R.string.date)));

		mContextualListAdapter = new ContextualListAdapter(this, contextualListItems);

		mListView.setAdapter(mContextualListAdapter);
		mListView.setItemsCanFocus(false);
		
        // Restores row checks from the stored mask, testing one hex digit per row.
        if ((mCheckedItem & 0x1000) == 0x1000) {
            mListView.setItemChecked(0, true);
        }

        if ((mCheckedItem & 0x100) == 0x100) {
            mListView.setItemChecked(1, true);
        }

        if ((mCheckedItem & 0x10) == 0x10) {
            mListView.setItemChecked(2, true);
        }

        if ((mCheckedItem & 0x1) == 0x1) {
            mListView.setItemChecked(3, false);
        }

        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener((View.OnTouchListener) this);
        mListView.setOnKeyListener((View.OnKeyListener) this);
        // A disabled feature is shown by dimming the list to 30% opacity rather than disabling it;
        // onTouch and onKey then block input.
        if (!ContextualTagSetting.getContextualTagEnable(this)) {
            mListView.setAlpha(0.3f);
        } else {
            mListView.setAlpha(1.0f);
        }
        mLocationTextView = (TextView) findViewById(R.id.preview_location);
        mLocationTextView.setTextColor(0xf0f0f0f0);
        mLocationTextView.setShadowLayer(2.0f, 0, 0, 0xff000000);
        mPersonTextView = (TextView) findViewById(R.id.preview_person);
        mPersonTextView.setShadowLayer(2.0f, 0, 0, 0xff000000);
        mDateTextView = (TextView) findViewById(R.id.preview_date);
        if (GalleryFeature.mUseWhiteTagBuddy) {
            mDateTextView.setTextColor(0xfff0f0f0);
        } else {
            mDateTextView.setTextColor(0xff4bc5e3);
        }
        mDateTextView.setShadowLayer(2.0f, 0, 0, 0xff000000);
        mWeatherTextView = (TextView) findViewById(R.id.preview_weather);
        mWeatherTextView.setTextColor(0xf0f0f0f0);
        mWeatherTextView.setShadowLayer(2.0f, 0, 0, 0xff000000);
        mAtLocation = getResources().getString(R.string.contextual_location);
        mWithPerson = getResources().getString(R.string.person);

        mLocationTextView.setText(mAtLocation);
        mPersonTextView.setText(mWithPerson);
        if(GalleryUtils.isFullScreen(this)){
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The preview shows the stored tags only while the feature is enabled. A mask of 0 hides
        // person, location and weather, though the date can still show under the ATT date feature.
        if (ContextualTagSetting.getContextualTagEnable(this) == true) {
            setVisiblePreviewText(mCheckedItem);
        } else {
            setVisiblePreviewText(0);
        }
        
        // On tablets with multi-window, every global layout pass re-applies the preview, so a
        // resize recomputes it from the current mask and flag.
        if (GalleryFeature.isTablet() && GalleryFeature.mUseMultiWindow) {
            View root = this.getWindow().getDecorView();
            ViewTreeObserver vto = root.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (ContextualTagSetting.getContextualTagEnable(mContext) == true) {
                        setVisiblePreviewText(mCheckedItem);
                    } else {
                        setVisiblePreviewText(0);
                    }
                }
            });
        }
        
        // On phones the scroll to the top is posted, so it runs after the first layout when the
        // scroll view has content to position.
        if (!GalleryFeature.isTablet()) {
            mScrollview = findViewById(R.id.scroller);
            if (mScrollview == null) {
            	mScrollview = findViewById(R.id.vscroller);
            }
            
    		if (mScrollview != null) {
    			mScrollview.post(new Runnable() {
    				@Override
    				public void run() {
    					mScrollview.scrollTo(0, 0);
    				}
    			});
    		}
        }
    }

    /**
     * Each time the screen returns, the mask and flag are re-read from preferences so that the
     * switch, dimming, preview and checks match the stored values.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /* Easymode support */
        if (SettingsUtil.getEasyMode(getBaseContext())) {
            onBackPressed();
        }

        if (mListView != null) {
            mCheckedItem = getContextualTagStatus(this);
            mActionBarSwitch.setChecked(getContextualTagEnable(this));
            if (ContextualTagSetting.getContextualTagEnable(this) == true) {
                mListView.setAlpha(1.0f);
                setVisiblePreviewText(mCheckedItem);
            } else {
                mListView.setAlpha(0.3f);
                // Disabled: disable_all hides every preview label, including the date that the ATT
                // feature would otherwise keep visible.
                updatePreviewTextVisible(0, true);
            }

            // Only the layout that has a vscroller gets a list height computed from its rows, so
            // the whole list sits inside that scroll view.
            if (findViewById(R.id.vscroller) != null) {
                updateListViewHeight();
            }
            
            // Checks are only added here, never cleared, so a row that is already checked stays
            // checked even if its bit is now zero.
            if ((mCheckedItem & 0x1000) == 0x1000) {
                mListView.setItemChecked(0, true);
            }
            if ((mCheckedItem & 0x100) == 0x100) {
                mListView.setItemChecked(1, true);
            }
            if ((mCheckedItem & 0x10) == 0x10) {
                mListView.setItemChecked(2, true);
            }
            if ((mCheckedItem & 0x1) == 0x1) {
                mListView.setItemChecked(3, true);
            }
        }
    }

    /*
     * Turns contextual tagging off when leaving through Up or cancel if nothing is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.menu_cancel:
                // With the ATT date feature, the 0x1110 mask ignores the date bit, because the
                // date is always previewed there; for example, a stored 0x0001 counts as nothing
                // selected. Without the feature, all four bits must be clear.
                if (GalleryFeature.mUseATT_DateTag) {
                    if ((ContextualTagSetting.getContextualTagStatus(ContextualTagSetting.this) & 0x1110) == 0) {
                        ContextualTagSetting.setContextualTagEnable(this, false);
                        mListView.setAlpha(0.3f);
                        // Reading the flag back keeps the switch in step with the value that was
                        // just committed.
                        mActionBarSwitch.setChecked(getContextualTagEnable(this));
                    }
                } else {
                    if ((ContextualTagSetting.getContextualTagStatus(ContextualTagSetting.this) & 0x1111) == 0) {
                        ContextualTagSetting.setContextualTagEnable(this, false);
                        mListView.setAlpha(0.3f);
                        mActionBarSwitch.setChecked(getContextualTagEnable(this));
                    }
                }
                finish();
                break;
            // Done writes the in-memory mask, which is the same value that onItemClick stores
            // after each click, then closes the screen.
            case R.id.menu_done:
            	ContextualTagSetting.setContextualTagStatus(ContextualTagSetting.this, mCheckedItem);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /* turns contextual tagging off on back press when nothing else is selected */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same empty-selection check as Up and cancel, then always passes the key to
        // the superclass so that Back still closes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (GalleryFeature.mUseATT_DateTag) {
                        if ((ContextualTagSetting.getContextualTagStatus(this) & 0x1110) == 0) {
                            ContextualTagSetting.setContextualTagEnable(this, false);
                            mListView.setAlpha(0.3f);
                            mActionBarSwitch.setChecked(getContextualTagEnable(this));
                        }
                    } else {
                        if ((ContextualTagSetting.getContextualTagStatus(this) & 0x1111) == 0) {
                            ContextualTagSetting.setContextualTagEnable(this, false);
                            mListView.setAlpha(0.3f);
                            mActionBarSwitch.setChecked(getContextualTagEnable(this));
                        }
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onCheckedChanged - Notifies when the action bar switch has been toggled.
     * This turns ContextualTag on/off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
        // The flag is written first, so getContextualTagEnable (used by onItemClick, onTouch and
        // onKey) sees the new state at once. Turning off hides all labels through disable_all;
        // turning on shows the last mask again.
        setContextualTagEnable(this, ischecked);
        if (mListView != null) {
            if (ischecked == true) {
                mListView.setAlpha(1.0f);
                setVisiblePreviewText(mCheckedItem);
            } else {
                mListView.setAlpha(0.3f);
                updatePreviewTextVisible(0, true);
            }
        }
    }

    /**
     * onItemClick - Notifies Listview item active.
     * Toggles the clicked ContextualTag type and stores the resulting selection.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int checkstate, long id) {

        // Clicks are ignored while the feature is off, as a second guard behind onTouch and onKey.
        if (ContextualTagSetting.getContextualTagEnable(this) == true) {

            // sb holds the ListView's own checked positions, which the list updates before calling
            // this listener. The mask is rebuilt from sb rather than toggled bit by bit.
            SparseBooleanArray sb = mListView.getCheckedItemPositions();

            int checkedItem = 0;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

            if (view != null) {

                CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.contextual_checkbox);
                // All four per-type flags are cleared first, and only the checked rows are set
                // again below. Each write has its own synchronous commit.
                sp.edit().putBoolean("checkstatusweather", false).commit();
                sp.edit().putBoolean("checkstatuslocation", false).commit();
                sp.edit().putBoolean("checkstatusperson", false).commit();
                sp.edit().putBoolean("checkstatusdate", false).commit();

                if (itemCheckBox != null) {

                    // The row's checkbox is flipped by hand to mirror the click. The mask below
                    // comes from sb, not from this checkbox.
                    if (itemCheckBox.isChecked() == true) {

                        itemCheckBox.setChecked(false);

                    } else {

                        itemCheckBox.setChecked(true);
                    }
                    // The click is re-announced on the checkbox only when accessibility is on, so
                    // screen readers report the toggled box.
                    if (mAccessibilityManager.isEnabled()) {
                        itemCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    }
                }

                if (sb.size() != 0) {
                    // Walks every row from last to first and adds each checked row's digit. For
                    // example, rows 0 and 2 checked give 0x1000 + 0x10 = 0x1010, with
                    // checkstatusweather and checkstatusperson true. Any position other than 1 to
                    // 3 falls into the weather branch.
                    for (int viewindex = mListView.getCount() - 1; viewindex >= 0; viewindex--) {
                        if (sb.get(viewindex)) {

                            if (viewindex == 3) {

                                checkedItem += 0x1;
                                sp.edit().putBoolean("checkstatusdate", true).commit();

                            } else if (viewindex == 2) {

                                checkedItem += 0x10;
                                sp.edit().putBoolean("checkstatusperson", true).commit();

                            } else if (viewindex == 1) {
                                checkedItem += 0x100;
                                sp.edit().putBoolean("checkstatuslocation", true).commit();

                            } else {
                                checkedItem += 0x1000;
                                sp.edit().putBoolean("checkstatusweather", true).commit();
                            }
                        }
                    }
                }

                // The new mask drives the preview and is saved immediately.
                mCheckedItem = checkedItem;
                setVisiblePreviewText(checkedItem);

                setContextualTagStatus(ContextualTagSetting.this, mCheckedItem);

                // Unchecking the last row turns the switch off, which through onCheckedChanged
                // writes the enable flag as false and dims the list. Checking any row turns the
                // switch back on.
                if (mCheckedItem == 0) {
                    mActionBarSwitch.setChecked(false);
                } else {
                    mActionBarSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * positionY starts from the portrait top margin, or from the landscape margin when the display
     * is wider than tall, and is scaled on tablets by screen height over display height. One text
     * size is then subtracted per shown line: BIG for the first line when location or person is
     * set, otherwise SMALL. For example, in portrait on a phone, mask 0x0110 gives top minus BIG,
     * minus BIG for person, minus SMALL for location. Label visibility is then set by
     * updatePreviewTextVisible with disable_all false.
     */
    private void setVisiblePreviewText(int checkedItem) {
        int positionY = mConfig.TEXT_VERTICAL_TOP_MARGIN;

        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);

        if (p.x > p.y) {
            positionY = mConfig.TEXT_HORIZONTAL_TOP_MARGIN;
        }
    	
    	if (GalleryFeature.isTablet()) {
    		positionY = positionY*GalleryUtils.getScreenSize(this).y/GalleryUtils.getDisplayHeight(this);
        }
        
        if ((checkedItem & 0x110) == 0) {
            positionY -= mConfig.TEXT_SIZE_SMALL;
        } else {
            positionY -= mConfig.TEXT_SIZE_BIG;
        }

        if ((checkedItem & 0x10) == 0x10) {
            if ((checkedItem & 0x100) == 0) {
                positionY -= mConfig.TEXT_SIZE_SMALL;
            } else {
                positionY -= mConfig.TEXT_SIZE_BIG;
            }
        }
        if ((checkedItem & 0x100) == 0x100) {
            positionY -= mConfig.TEXT_SIZE_SMALL;
        }
        if ((checkedItem & 0x1000) == 0x1000) {
            positionY -= mConfig.TEXT_SIZE_SMALL;
        }
        updatePreviewTextVisible(checkedItem, false);
    }

    /**
     * Shows each label whose bit is set in the mask. disable_all forces the mask to 0 and also
     * hides the date; otherwise the ATT date feature shows the date regardless of its bit.
     */
    private void updatePreviewTextVisible(int checkeditem, boolean disable_all) {
        boolean useATTDateTag = GalleryFeature.mUseATT_DateTag;
        int checkedItem = checkeditem;
        
        if (disable_all == true) {
            checkedItem = 0;
        }

        if (disable_all) {
            mDateTextView.setVisibility(View.INVISIBLE);
        } else if (useATTDateTag || (checkedItem & 0x1) == 0x1) { // always show date if using att
            mDateTextView.setVisibility(View.VISIBLE);
        } else {
            mDateTextView.setVisibility(View.INVISIBLE);
        }

        if ((checkedItem & 0x10) == 0x10) {
            mPersonTextView.setVisibility(View.VISIBLE);
        } else {
            mPersonTextView.setVisibility(View.INVISIBLE);
        }
        if ((checkedItem & 0x100) == 0x100) {
            mLocationTextView.setVisibility(View.VISIBLE);
        } else {
            mLocationTextView.setVisibility(View.INVISIBLE);
        }
        if ((checkedItem & 0x1000) == 0x1000) {
            mWeatherTextView.setVisibility(View.VISIBLE);
        } else {
            mWeatherTextView.setVisibility(View.INVISIBLE);
        }
    }

    public static int getContextualTagStatus(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0x1111, meaning all four types, when nothing has been stored yet.
        return sp.getInt(ContextualTagSetting.CONTEXTUAL_TAG_LIST, 0x1111);
    }

    public static void setContextualTagStatus(Context context, int i) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, and its boolean result is not checked here.
        sp.edit().putInt(ContextualTagSetting.CONTEXTUAL_TAG_LIST, i).commit();
    }

    public static boolean getContextualTagEnable(Context context) {
        // read the flag stored in shared preference once, then use the cached value
        if (isContextualTagEnabledInited == false) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The default depends on the region flag: on when mIsChn is false, off when it is
            // true. Because of the cache, a value written to preferences by other code after the
            // first read is not seen here.
            if (!GalleryFeature.mIsChn) {
                isContextualTagEnabled = sp.getBoolean(ContextualTagSetting.CONTEXTUAL_TAG_ENABLE, true);
            } else {
                isContextualTagEnabled = sp.getBoolean(ContextualTagSetting.CONTEXTUAL_TAG_ENABLE, false);
            }
            isContextualTagEnabledInited = true;
        }
        return isContextualTagEnabled;
    }

    public static void setContextualTagEnable(Context context, boolean i) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isCommited = sp.edit().putBoolean(ContextualTagSetting.CONTEXTUAL_TAG_ENABLE, i).commit();
        // The cache is updated only after a successful commit, so a failed write leaves the old
        // cached value in place.
        if (isCommited) {
            isContextualTagEnabledInited = true;
            isContextualTagEnabled = i;
        }
    }

    /**
     * Returning true consumes the event, so a tap never becomes an item click. Moves still pass
     * through so the dimmed list can scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ContextualTagSetting.getContextualTagEnable(this) == true) {
            return false;
        } else {
            // while disabled, consume every touch except moves
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true keeps the list from turning these keys into an item click while disabled.
     * Other keys, such as the arrows, still move focus.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // while disabled, consume Enter and DpadCenter
        if (ContextualTagSetting.getContextualTagEnable(this) == true) {
            return false;
        } else {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }

        }
        return false;
    }

	/**
	 * Sets the list's height to the sum of its rows, so it shows every row inside the outer
	 * vscroller instead of scrolling on its own.
	 */
	private void updateListViewHeight() {
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			View listItem = null;

			for (int i = 0; i < listAdapter.getCount(); i++) {
				listItem = listAdapter.getView(i, listItem, mListView);
				// Measure mode 0 is UNSPECIFIED, which lets each row report its natural size. The
				// returned view is passed back in for the next row.
				listItem.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
						View.MeasureSpec.makeMeasureSpec(0, 0));
				totalHeight += listItem.getMeasuredHeight();
			}
			totalHeight += (mListView.getPaddingTop() + mListView.getPaddingBottom());
			// One divider per row is added. For example, four 100 px rows, 10 px padding at top
			// and bottom, and a 2 px divider give 400 + 20 + 8 = 428 px.
			totalHeight += mListView.getDividerHeight() * listAdapter.getCount();
			
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight;
			mListView.setLayoutParams(params);
			mListView.requestLayout();
		}
	}
}

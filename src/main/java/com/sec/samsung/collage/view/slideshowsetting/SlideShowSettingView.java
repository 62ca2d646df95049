/*
 * Builds and drives the slideshow settings dialog, an AlertDialog holding three tabs: an effect
 * list, a music list and a grouped list of advanced options. Each selection is written straight
 * into the shared SlideShowSetting and saved at once. setContext must run first, because it
 * supplies the context, facade and music player. reloadSetting then loads the settings and creates
 * the dialog lazily, and show displays it. Music entries are previewed through MusicPlayer, which
 * the dismiss listener destroys and reloadSetting recreates. Visibility changes and the music-pick
 * request go out as facade notifications rather than direct calls.
 */
package com.sec.samsung.collage.view.slideshowsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.app.slideshow.MusicItemBuilder;
import com.sec.samsung.collage.app.slideshow.MusicListAdapter;
import com.sec.samsung.collage.app.slideshow.MusicPlayer;
import com.sec.samsung.collage.core.GalleryFacade;

import java.util.ArrayList;

public class SlideShowSettingView implements ISlideShowSettingViewContainer,
		AdapterView.OnItemClickListener {

	private static final String ACTION_PICK_SOUND = "com.sec.android.music.intent.action.SOUND_PICKER";
	private Context mContext;
	private Dialog mSettingsDialog;
	private TabHost mTabHost;
	/**
	 * Static, so every instance shares one settings object; reloadSetting replaces it from
	 * storage, and each list listener changes it and saves it right away.
	 */
	private static SlideShowSetting mSettings;
	private MusicPlayer mMusicPlayer;
	private MusicListAdapter mMusicListAdapter;
	private GalleryFacade mGalleryFacade;
	private GalleryActivity mGalleryActivity;
	private final String EFFECT_TAB = "tab1";
	private final String MUSIC_TAB = "tab2";
	private final String MORE_TAB = "tab3";
	private final int TAB_NUM = 3;
	private static final Typeface TYPE_FACE_NORMAL = Typeface.create(
			"sec-roboto-light", Typeface.NORMAL);
	private static final Typeface TYPE_FACE_SELECTED = Typeface.create(
			"sec-roboto-medium", Typeface.NORMAL);

	/**
	 * Set to true before the sound picker is launched and again in the mediator's dismiss path;
	 * while it is true the mediator's dismissSlideShowSettingsView does nothing, and nothing in
	 * this class sets it back to false.
	 */
	public static boolean shouldRetainDialog = false;

	private AdvancedAdapter mMoreAdapter;
	/**
	 * Last effect position chosen while the effect tab was current, so a click that arrives while
	 * another tab is current can restore the checked row.
	 */
	private int mPreviousEffectSelected = 0;

	public void setContext(GalleryActivity galleryActivity) {
		mGalleryActivity = galleryActivity;
		mGalleryFacade = GalleryFacade.getInstance(galleryActivity);
		this.mContext = galleryActivity.getAndroidContext();
		mMusicPlayer = new MusicPlayer(mContext);
	}

	private void notifyIsShowing(boolean isShowing) {
		Object[] params = { isShowing };
		mGalleryFacade.sendNotification("SLIDESHOW_IS_SHOWING",
				params);
	}

	@Override
	public void show() {
		// reloadSetting builds the dialog when it is null, so show still works after dismiss has
		// dropped the dialog.
		reloadSetting();
		mSettingsDialog.show();
		notifyIsShowing(true);
		// Runs after show(), once the dialog has created its view hierarchy, so
		// android.R.id.custom and its parent frame can be found and their padding trimmed.
		if (GalleryFeature.mUseFixedSlideshowSettings) {
			FrameLayout fl = (FrameLayout) mSettingsDialog
					.findViewById(android.R.id.custom);
			fl.setPadding(0, 0, 0, 0);
			fl.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			FrameLayout vg = (FrameLayout) fl.getParent();
			vg.setPadding(3, 2, 3, 0);
		}
	}

	public void dismiss() {
		if (mSettingsDialog != null) {
			mSettingsDialog.dismiss();
			// Saves the current tab before the dialog is dropped, so setPrevTab can restore it
			// when the dialog is shown again.
			setCurrentTab();
			// With the dialog null, isShowing reports false and the next reloadSetting builds a
			// fresh dialog.
			mSettingsDialog = null;
		}
	}

	private void setupTabHost(Context context, View layout) {
		mTabHost = (TabHost) layout.findViewById(R.id.tabhost);
		mTabHost.setup();

		TextView[] tabIndicator = new TextView[TAB_NUM];
		TextView textView;

		// Each tab needs its own indicator view, so one TextView is inflated per tab.
		for (int i = 0; i < tabIndicator.length; i++) {
			textView = (TextView) LayoutInflater.from(context).inflate(
					GalleryFeature.isTablet() ? R.layout.tab_indicator_white
							: R.layout.tab_indicator, null);
			tabIndicator[i] = textView;
		}

		tabIndicator[0].setText(R.string.effect);
		tabIndicator[0].setContentDescription(String.format(mContext
				.getResources().getString(R.string.tab), mContext
				.getResources().getString(R.string.effect)));
		tabIndicator[1].setText(R.string.music);
		tabIndicator[1].setContentDescription(String.format(mContext
				.getResources().getString(R.string.tab), mContext
				.getResources().getString(R.string.music)));
		tabIndicator[2].setText(R.string.more);
		tabIndicator[2].setContentDescription(String.format(mContext
				.getResources().getString(R.string.tab), mContext
				.getResources().getString(R.string.more)));

		mTabHost.addTab(mTabHost.newTabSpec(EFFECT_TAB)
				.setIndicator(tabIndicator[0]).setContent(R.id.layout_effect));
		mTabHost.addTab(mTabHost.newTabSpec(MUSIC_TAB)
				.setIndicator(tabIndicator[1]).setContent(R.id.layout_music));
		mTabHost.addTab(mTabHost.newTabSpec(MORE_TAB)
				.setIndicator(tabIndicator[2])
				.setContent(R.id.layout_advanced));

		mTabHost.setCurrentTab(0);

		mTabHost.setMinimumHeight(mContext.getResources().getDimensionPixelSize(
				R.dimen.popup_height));

		// On tablets the selected tab's label uses the medium typeface and the others the light
		// one; tab 0 starts selected, and the change listener keeps this in step.
		if (GalleryFeature.isTablet()) {
			((TextView) mTabHost.getTabWidget().getChildAt(0))
					.setTypeface(TYPE_FACE_SELECTED);
			((TextView) mTabHost.getTabWidget().getChildAt(1))
					.setTypeface(TYPE_FACE_NORMAL);
			((TextView) mTabHost.getTabWidget().getChildAt(2))
					.setTypeface(TYPE_FACE_NORMAL);

			if (GalleryFeature.mUseSlideShowTabWidgetLRMargin) {
				final TabWidget tabWidget = mTabHost.getTabWidget();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabWidget
						.getLayoutParams();
				if (lp != null) {
					lp.setMargins(2, 0, 2, 0);
					tabWidget.setLayoutParams(lp);
				}
			}
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabID) {
				// Leaving the music tab for either other tab stops any preview that is playing.
				if (tabID.equals(EFFECT_TAB) || tabID.equals(MORE_TAB)) {
					stopCurrentMusic();
				}
				if (GalleryFeature.isTablet()) {
					((TextView) mTabHost.getTabWidget().getChildAt(0))
							.setTypeface(EFFECT_TAB.equals(tabID) ? TYPE_FACE_SELECTED
									: TYPE_FACE_NORMAL);
					((TextView) mTabHost.getTabWidget().getChildAt(1))
							.setTypeface(MUSIC_TAB.equals(tabID) ? TYPE_FACE_SELECTED
									: TYPE_FACE_NORMAL);
					((TextView) mTabHost.getTabWidget().getChildAt(2))
							.setTypeface(MORE_TAB.equals(tabID) ? TYPE_FACE_SELECTED
									: TYPE_FACE_NORMAL);
				}
			}
		});
	}

	private void setupEffectView(Context context, View layout) {
		ArrayList<String> array = new ArrayList<String>();
		// Entries that equal the face-recognition string are dropped unless that feature is on, so
		// the stored effect is a position in this filtered list.
		String[] stringArray = context.getResources().getStringArray(GalleryFeature.mUseCubeDropEffect ? R.array.effects : R.array.effects_without_cube_drop);
		for (String item : stringArray) {
			if (GalleryFeature.mUseFaceTag
					|| !item.equals(context.getResources().getString(
							R.string.face_reco))) {
				array.add(item);
			}
		}
		ArrayAdapter<String> effectsAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_list_item_single_choice, array);
		final ListView effectList = (ListView) layout
				.findViewById(R.id.list_effect);
		effectList.setAdapter(effectsAdapter);
		// The saved effect value is used directly as the list position to check.
		effectList.setItemChecked(mSettings.getEffect(), true);
		mPreviousEffectSelected = effectList.getCheckedItemPosition();
		effectList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A click delivered while another tab is current is undone by re-checking
						// the previous row; only clicks on the effect tab change and save the
						// effect.
						if (!mTabHost.getCurrentTabTag().equals(EFFECT_TAB)) {
							effectList.setItemChecked(
									mPreviousEffectSelected, true);
						} else {
							mPreviousEffectSelected = position;
							mSettings.setEffect(position);
							SlideShowSetting.save(mContext, mSettings);
						}
					}
				});
	}

	private void setupMoreView(Context context, View layout) {
		ListView moreList = (ListView) layout.findViewById(R.id.list_advanced);
		mMoreAdapter = new AdvancedAdapter(context);
		moreList.setAdapter(mMoreAdapter);
		moreList.setOnItemClickListener(this);
	}

	/**
	 * Group header rows and clicks made while another tab is current are ignored. A child row is
	 * stored as its group's setting index paired with the child's position inside that group, then
	 * saved and redrawn.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// if position is group name, do Nothing.
		if (mMoreAdapter.isGroupNameView(position)
				|| (!mTabHost.getCurrentTabTag().equals(MORE_TAB)))
			return;

		AdvancedAdapter.AdvancedGroup advanceGroup = (AdvancedAdapter.AdvancedGroup) mMoreAdapter
				.getGroup(mMoreAdapter.getGroupPosition(position));
		mSettings
				.addSetting(advanceGroup.getSettingIndex(),
						mMoreAdapter.getChildPosition(position));
		SlideShowSetting.save(mContext, mSettings);
		mMoreAdapter.notifyDataSetChanged();
	}

	private void setupMusicView(Context context, View parent) {
		mMusicListAdapter = new MusicListAdapter(context,
				R.layout.simple_list_item_single_choice);
		final ListView listView = (ListView) parent
				.findViewById(R.id.list_music);
		listView.setAdapter(mMusicListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!MUSIC_TAB.equals(mTabHost.getCurrentTabTag())) {
					return;
				}
				MusicItemBuilder.MusicItem selectedItem = mMusicListAdapter
						.getItem(position);

				// The add-music entry stops the preview and asks the mediator, through a
				// notification, to launch the sound picker; no setting changes here.
				if (selectedItem.isAddMusic()) {
					stopCurrentMusic();
					mGalleryFacade
							.sendNotification("SLIDESHOW_PICK_MUSIC");
				} else {
					String uriString = selectedItem.getUri().toString();

					// Only entries flagged as music are previewed; any other entry stops playback
					// but still becomes the chosen URI.
					if (mMusicPlayer != null && selectedItem.isMusic()) {
						mMusicPlayer.preparePlayWithUri(mContext, uriString);
						// The preview plays once rather than looping.
						mMusicPlayer.setMusicLooping(false);
						mMusicPlayer.playMusic();
					} else {
						stopCurrentMusic();
					}
					mSettings.setMusicUri(uriString);
					SlideShowSetting.save(mContext, mSettings);

					mMusicListAdapter.notifyDataSetChanged();
				}
			}
		});
		// Play a click sound when the selected item is confirmed with a
		// hardware key.
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					View v = listView.getSelectedView();

					if (v != null && event.getAction() == KeyEvent.ACTION_UP) {
						if (v.isSoundEffectsEnabled()) {
							v.playSoundEffect(SoundEffectConstants.CLICK);
						}
					}
				}
				// Returning false leaves normal key handling to the list; this listener only adds
				// a click sound when the key is released.
				return false;
			}
		});
	}

	public void stopCurrentMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.stopMusic();
		}
	}

	/**
	 * Returns true only if the picker activity started. The mediator keeps this result so that the
	 * pause the picker causes does not dismiss the dialog.
	 */
	public boolean startSoundPick() {
		Intent intent = new Intent(ACTION_PICK_SOUND);
		intent.setType("vnd.android.cursor.dir/audio");

		boolean result;
		try {
			shouldRetainDialog = true;
			((Activity) mGalleryActivity).startActivityForResult(intent,
					SlideShowSettingsMediator.REQUEST_CODE_FOR_MUSIC);

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * setupTabHost runs first because the list listeners read mTabHost; setupEffectView reads
	 * mSettings, so reloadSetting must already have loaded it.
	 */
	private View createLayout() {
		View layout = LayoutInflater.from(mContext).inflate(
				GalleryFeature.isTablet() ? R.layout.custom_tab_dialog_white
						: R.layout.custom_tab_dialog, null);
		setupTabHost(mContext, layout);
		setupEffectView(mContext, layout);
		setupMoreView(mContext, layout);
		setupMusicView(mContext, layout);
		return layout;
	}

	private Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(createLayout());

		builder.setPositiveButton(mContext.getString(R.string.start),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							SlideShowSetting
									.save(mContext, mSettings);

							// The dialog is dismissed and the mediator removed before
							// PREPARE_SLIDE_SHOW_DATA is sent; an IllegalArgumentException from
							// these steps is printed, and then the slideshow is not started.
							dismissAndUnregister(dialog);
							startSlideShowActivity();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

					private void startSlideShowActivity() {
						Object[] params = { mGalleryActivity, false };
						mGalleryFacade.sendNotification(
								"PREPARE_SLIDE_SHOW_DATA", params);
					}
				});
		builder.setNegativeButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissAndUnregister(dialog);
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissAndUnregister(dialog);
			}
		});

		// Runs for every dismiss path (Start, Cancel, back key, dismiss()): it releases the player
		// and reports the dialog hidden. hide() does not reach this listener, so the player
		// survives a hide.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mMusicPlayer != null) {
					mMusicPlayer.stopMusic();
					mMusicPlayer.destroy();
					mMusicPlayer = null;
				}
				notifyIsShowing(false);
			}
		});
		return builder.create();
	}

	/**
	 * The cast requires mContext to be the GalleryActivity itself. The mediator registered as
	 * SLIDE_SHOW_SETTING_VIEW is removed along with the dialog.
	 */
	private void dismissAndUnregister(DialogInterface dialog) {
		dialog.dismiss();
		GalleryFacade
				.getInstance((GalleryActivity) mContext)
				.removeMediator(
						"SLIDE_SHOW_SETTING_VIEW");
	}

	@Override
	public void reloadSetting() {
		// Replaces the static settings object on each call; listeners read mSettings when clicked,
		// so they act on the freshly loaded object.
		mSettings = SlideShowSetting
				.load(mContext);
		if (mSettingsDialog == null) {
			mSettingsDialog = createDialog();
		}

		// Recreates the player that the dismiss listener destroyed.
		if (mMusicPlayer == null) {
			mMusicPlayer = new MusicPlayer(mContext);
		}

		if (mMusicListAdapter != null) {
			mMusicListAdapter.notifyDataSetChanged();
		}
	}

	public void refreshItems() {
		if (mMusicListAdapter != null) {
			mMusicListAdapter.reloadItems(mContext);
			mMusicListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void hide() {
		// Unlike dismiss, this keeps the dialog object and its player, so a later show reuses
		// them.
		mSettingsDialog.hide();
		notifyIsShowing(false);
	}

	public boolean isShowing() {
		return mSettingsDialog != null && mSettingsDialog.isShowing();
	}

	public void setCurrentTab() {
		if (mTabHost != null) {
			int tabSelected = mTabHost.getCurrentTab();
			// Called by dismiss and on pause, so the tab index persists across dialog rebuilds.
			mSettings.setCuurentTab(tabSelected);
			SlideShowSetting.save(mContext, mSettings);
		}
	}

	public void setPrevTab() {
		if (mTabHost != null) {
			int prevSelectedTab = mSettings.getSeletedTab();
			mTabHost.setCurrentTab(prevSelectedTab);
		}
	}

	/**
	 * Rebuilds the tab layout inside the existing dialog's layout_root. The current tab is read
	 * first because createLayout replaces mTabHost, and the new host starts on tab 0.
	 */
	public void inflate() {
		int tabSelected = mTabHost.getCurrentTab();
		View layout = createLayout();
		LinearLayout linearLayout = (LinearLayout) mSettingsDialog
				.findViewById(R.id.layout_root);
		linearLayout.removeAllViews();
		linearLayout.addView(layout);
		mTabHost.setCurrentTab(tabSelected);
	}

}

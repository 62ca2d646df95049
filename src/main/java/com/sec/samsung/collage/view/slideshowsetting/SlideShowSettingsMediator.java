/*
 * PureMVC mediator that owns the settings view. It registers itself when constructed and turns
 * lifecycle, orientation, activity-result and media notifications into calls on
 * SlideShowSettingView. isOnSoundPick tracks a sound-picker launch, so the pause it causes keeps
 * the dialog; ACTIVITY_RESULT clears the flag, stores the picked music and shows the dialog again.
 * showSlideshowSetting must run before notifications that use mSettingView directly.
 */
package com.sec.samsung.collage.view.slideshowsetting;

import android.content.Context;
import android.content.Intent;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class SlideShowSettingsMediator extends Mediator {

	/**
	 * Request code the view passes to startActivityForResult when launching the sound picker.
	 */
	public static final int REQUEST_CODE_FOR_MUSIC = 9;

	private SlideShowSettingView mSettingView;
	private boolean isOnSoundPick = false;

	public SlideShowSettingsMediator(String name, Context context) {
		super(name, context);
		GalleryFacade.getInstance((GalleryActivity) context).registerMediator(
				this);
	}

	@Override
	public String[] listNotificationInterests() {
		String[] interest = { "RESUME_STATE",
				"PAUSE_STATE",
				"SCREEN_ORIENTATION_CHANGED",
				"SLIDESHOW_PICK_MUSIC",
				"DISSMISS_SLIDE_SHOW_SETTINGS_DIALOG",
				"ACTIVITY_RESULT", "MEDIA_EJECT" };
		return interest;
	}

	@Override
	public void handleNotification(INotification noti) {
		String notiName = noti.getName();

		if ("RESUME_STATE".equals(notiName)) {
			// In easy mode, with a detail view on top, the dialog is dismissed and this mediator
			// unregistered instead of shown again.
			if (SettingsUtil.getEasyMode(getContext())) {
				/* EasyMode. Close the slideshow setting over the detail view. */
				ViewStateProxy viewStateProxy = (ViewStateProxy) GalleryFacade
						.getInstance((GalleryActivity) getContext())
						.retrieveProxy("VIEW_STATE_PROXY");
				ViewState topState = null;

				if (viewStateProxy != null)
					topState = viewStateProxy.getTopState();

				if ((topState != null) && (topState instanceof DetailViewState)
						&& (mSettingView != null)) {
					mSettingView.dismiss();
					GalleryFacade.getInstance((GalleryActivity) getContext())
							.removeMediator(
									"SLIDE_SHOW_SETTING_VIEW");
				} else {
					reloadSetting();
					mSettingView.show();
					// Restores the tab that was saved when the dialog was paused or dismissed.
					mSettingView.setPrevTab();
				}
			} else {
				reloadSetting();
				mSettingView.show();
				mSettingView.setPrevTab();
			}
		} else if ("PAUSE_STATE".equals(notiName)) {
			// The tab is saved before any dismiss, so it survives the pause.
			mSettingView.setCurrentTab();
			// While the sound picker is open, the pause it causes leaves the dialog in place.
			if (!isOnSoundPick)
				mSettingView.dismiss();
		} else if ("SCREEN_ORIENTATION_CHANGED".equals(notiName)) {
			reloadSetting();
			if (mSettingView.isShowing()) {
				mSettingView.hide();
				// Hide, rebuild and show, rather than dismiss, so the dismiss listener does not
				// destroy the player during the layout rebuild.
				mSettingView.inflate();
				mSettingView.show();
			}
		} else if ("SLIDESHOW_PICK_MUSIC".equals(notiName)) {
			isOnSoundPick = mSettingView.startSoundPick();
		} else if ("DISSMISS_SLIDE_SHOW_SETTINGS_DIALOG"
				.equals(notiName)) {
			dismissSlideShowSettingsView();
		} else if ("ACTIVITY_RESULT".equals(notiName)) {
			isOnSoundPick = false;
			mSettingView.setCurrentTab();

			// The body is an Object array: two Integers and then an Intent, passed in that order
			// to addMusic.
			Object[] params = (Object[]) noti.getBody();
			SlideShowSetting.addMusic(getContext(),
					(Integer) params[0], (Integer) params[1],
					(Intent) params[2]);

			// The music list is reloaded before reloadSetting, so the adapter already holds the
			// new item when it is notified.
			mSettingView.refreshItems();
			reloadSetting();

			if (!mSettingView.isShowing()) {
				mSettingView.show();
			}
		} else if ("MEDIA_EJECT".equals(notiName)) {
			dismissSlideShowSettingsView();
		}
	}

	public void showSlideshowSetting() {
		if (mSettingView == null) {
			mSettingView = new SlideShowSettingView();
		}
		// Called on every show, which also creates a new MusicPlayer.
		mSettingView.setContext((GalleryActivity) getContext());
		reloadSetting();
		mSettingView.show();
	}

	public void showSlideshowSettingPrevTab() {
		showSlideshowSetting();
		mSettingView.setPrevTab();
	}

	private Context getContext() {
		return (Context) this.getViewComponent();
	}

	private void reloadSetting() {
		if (mSettingView != null) {
			mSettingView.reloadSetting();
		}
	}

	public void dismissSlideShowSettingsView() {
		// The flag check makes repeat calls do nothing: the first call sets the flag, dismisses
		// the view and unregisters this mediator.
		if ((mSettingView != null)
				&& (SlideShowSettingView.shouldRetainDialog == false)) {
			SlideShowSettingView.shouldRetainDialog = true;
			mSettingView.dismiss();
			GalleryFacade.getInstance((GalleryActivity) getContext())
					.removeMediator("SLIDE_SHOW_SETTING_VIEW");
		}
	}

}

/*
 * Defines a slideshow-settings view that can be shown, hidden and told to reload its settings.
 */
package com.sec.samsung.collage.view.slideshowsetting;

public interface ISlideShowSettingViewContainer {
	public void show();

	public void hide();

	public void reloadSetting();
}

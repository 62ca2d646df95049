/*
 * Declares calls that start, start for a result, switch and finish ViewState classes with a Bundle
 * of arguments. It also declares lifecycle, saved-state, menu, back-key and layout-change calls,
 * and getTopState returns the ViewState on top.
 */
package com.sec.samsung.collage.model;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.samsung.collage.view.ViewState;

/**
 * The stack of view states that the commands drive, registered as "VIEW_STATE_PROXY".
 */
public interface IViewStateProxy {
	void startState(Class<? extends ViewState> cls, Bundle data);

	void startStateForResult(Class<? extends ViewState> cls, int requestCode, Bundle data);

	void switchState(Class<? extends ViewState> cls, Bundle data);

	void resume();

	void pause();

	void finishState();

	void finishState(ViewState cur);

	void saveState(Bundle bundle);

	void restoreFromState(Bundle bundle);

	void oCreateOptionMenu(Menu menu);

	void oPrepareOptionMenu(Menu menu);

	void onOptionItemSelected(MenuItem item);

	void onBackPressed();

	ViewState getTopState();

	void onMWLayoutChanged();
}

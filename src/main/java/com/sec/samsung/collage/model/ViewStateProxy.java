/*
 * Keeps a stack of ViewState screens for one activity and drives their lifecycle calls. Starting a
 * state pauses the current top, pushes the new one, calls onCreate and resumes it if the host is
 * resumed; finishing pops and destroys the top, then resumes the state beneath it, or ends the
 * activity when none remain. resume and pause set a shared flag and forward only to the top state,
 * so states below the top stay paused. Menu, back and layout events go to the top state, and
 * saveState with restoreFromState records each entry's class and data so the stack can be rebuilt
 * bottom to top.
 */
package com.sec.samsung.collage.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.app.collage.CollageView;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.samsung.collage.view.ViewState;

import java.util.Stack;

import org.puremvc.java.patterns.proxy.Proxy;

public class ViewStateProxy extends Proxy implements IViewStateProxy {

	private static final String TAG = "ViewStateProxy";

	/**
	 * Keys of the saved-state bundle: KEY_MAIN holds an array of per-entry bundles, each with the
	 * state's class under KEY_CLASS and its creation bundle under KEY_DATA.
	 */
	private static final String KEY_MAIN = "view-state";
	private static final String KEY_CLASS = "class";
	private static final String KEY_DATA = "data";

	/**
	 * Cast to Activity for menu invalidation and to GalleryActivity in finishState, so it must be
	 * an instance of both.
	 */
	private final Context mContext;
	/**
	 * Ordered bottom to top; each entry keeps the bundle its state was created with so saveState
	 * can store it again.
	 */
	private Stack<StateEntry> mStack = new Stack<StateEntry>();
	/**
	 * Set only when a state is started for result on an empty stack, since no state below exists
	 * to receive that result entry.
	 */
	private ViewState.ResultEntry mResult;
	/**
	 * Mirrors the host's resumed state; every start and finish checks it, so states get pause and
	 * resume calls only while the host is resumed.
	 */
	private boolean mIsResumed = false;

	/**
	 * Pairs a live state with its creation bundle; the bundle is what gets persisted, not the
	 * state object.
	 */
	private static class StateEntry {
		public Bundle data;
		public ViewState viewState;

		public StateEntry(ViewState viewState, Bundle data) {
			this.data = data;
			this.viewState = viewState;
		}
	}

	public ViewStateProxy(String proxyName, Context context) {
		super(proxyName);
		this.mContext = context;
	}

	/**
	 * The state is built through its no-argument constructor, and any reflective failure becomes
	 * an AssertionError. The old top is paused only if it was resumed, keeping pause and resume
	 * calls paired. Menu invalidation is posted to the UI thread so the menu is rebuilt from the
	 * new top state.
	 */
	@Override
	public void startState(Class<? extends ViewState> cls, Bundle data) {
		Log.v(TAG, "startState " + cls);
		ViewState oldState;
		ViewState state;
		try {
			state = cls.newInstance();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (!mStack.isEmpty()) {
			oldState = getTopState();
			if (mIsResumed) {
				oldState.onPause();
			}
		}
		state.initialize(mContext, data);
		mStack.push(new StateEntry(state, data));
		state.onCreate(data);
		if (mIsResumed) {
			state.resume();
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((Activity) mContext).invalidateOptionsMenu();
			}
		});
	}

	/**
	 * The new state's ResultEntry is the same object assigned to the caller's mReceivedResults, so
	 * whatever the new state writes into it is what the caller sees later. Unlike startState, this
	 * path does not invalidate the options menu.
	 */
	@Override
	public void startStateForResult(Class<? extends ViewState> cls,
			int requestCode, Bundle data) {
		Log.v(TAG, "startStateForResult " + cls + ", " + requestCode);
		ViewState state;
		try {
			state = cls.newInstance();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		state.initialize(mContext, data);
		state.mResult = new ViewState.ResultEntry();
		state.mResult.requestCode = requestCode;
		if (!mStack.isEmpty()) {
			ViewState vs = getTopState();
			vs.mReceivedResults = state.mResult;
			if (mIsResumed)
				vs.onPause();
		} else {
			mResult = state.mResult;
		}
		mStack.push(new StateEntry(state, data));
		state.onCreate(data);
		if (mIsResumed)
			state.resume();
	}

	/**
	 * Replaces the top state: it pops first, so an empty stack makes Stack.pop throw
	 * EmptyStackException. The old state is paused and destroyed before the new one exists, and
	 * the state below is not resumed in between.
	 */
	@Override
	public void switchState(Class<? extends ViewState> cls, Bundle data) {
		Log.v(TAG, "switchState to " + cls);
		ViewState old = mStack.pop().viewState;
		if(mIsResumed){
			old.onPause();
		}
		old.onDestroy();
		ViewState state;
		try {
			state = cls.newInstance();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		state.initialize(mContext, data);
		mStack.push(new StateEntry(state, data));
		state.onCreate(data);
		if (mIsResumed)
			state.resume();
		((Activity) mContext).invalidateOptionsMenu();
	}

	/**
	 * The flag check makes repeated calls harmless; only the top state is resumed.
	 */
	@Override
	public void resume() {
		if (!mIsResumed) {
			this.mIsResumed = true;
			if (!mStack.isEmpty()) {
				getTopState().resume();
			}
		}
	}

	@Override
	public void pause() {
		if (mIsResumed) {
			this.mIsResumed = false;
			if (!mStack.isEmpty()) {
				getTopState().onPause();
			}
		}
	}

	/**
	 * On an empty stack getTopState returns null, and finishState(null) then logs and returns at
	 * its empty-stack check.
	 */
	@Override
	public void finishState() {
		finishState(getTopState());
	}

	/**
	 * Only the top state can be finished; any other state is logged and ignored. It is popped
	 * before onPause and onDestroy run, so during those calls getTopState already returns the
	 * state beneath.
	 */
	@Override
	public void finishState(final ViewState cur) {
		if (mStack.isEmpty()) {
			Log.d(TAG, "There is no state to be finished in the stack");
			return;
		}

		if (cur != mStack.peek().viewState) {
			Log.d(TAG, "The stateview to be finished is not at the top of the stack: " + cur + ", " + mStack.peek().viewState);
			return;
		}

		final Activity activity;
		mStack.pop();
		ViewState next;
		if (mIsResumed) {
			cur.onPause();
		}
		cur.onDestroy();

		activity = (Activity) ((GalleryActivity) mContext)
				.getAndroidContext();

		// Last state gone: static CollageView fields are reset, and isFavoriteChanged is returned
		// to the caller as a RESULT_OK extra on the activity's own intent.
		if (mStack.isEmpty()) {
			Log.v(TAG, "no more state, finish activity 1");
			com.sec.android.app.collage.CollageView.stop = true;
			com.sec.android.app.collage.CollageView.COLLAGE_ROI_LIST.clear();
			com.sec.android.app.collage.CollageView.context = null;
			Intent intent = activity.getIntent();
			intent.putExtra("isFavoriteChanged",
					com.sec.android.app.collage.CollageView.isFavoriteChanged);
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
			if (!activity.isFinishing()) {
				// fail to finish, start default page
				Log.v(TAG, "finish() failed, start default page");
			}

		
		} else {
			// The newly exposed state is resumed only when the host is resumed; otherwise the next
			// resume call does it.
			if (mIsResumed) {
				next = mStack.peek().viewState;
				next.resume();
			}
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped once finish has started, because there is no menu left to rebuild.
				if (!activity.isFinishing())
					((Activity) mContext).invalidateOptionsMenu();
			}
		});

	}

	/**
	 * A Stack iterates bottom to top, so a stack of A under B yields the array [A, B]. The class
	 * object itself is stored as a Serializable.
	 */
	@Override
	public void saveState(Bundle bundle) {
		Log.v(TAG, "saveState");

		Parcelable[] array = new Parcelable[mStack.size()];
		int i = 0;
		for (StateEntry entry : mStack) {
			Bundle data = new Bundle();
			data.putSerializable(KEY_CLASS, entry.viewState.getClass());
			data.putBundle(KEY_DATA, entry.data);
			Log.v(TAG, "saveState " + entry.viewState.getClass());
			array[i++] = data;
		}
		bundle.putParcelableArray(KEY_MAIN, array);
	}

	private void saveLatestViewState() {
	}

	/**
	 * Expects a bundle written by saveState and pushes entries in array order, which reproduces
	 * the original order. States are created but not resumed; the next resume call resumes the
	 * top. Result entries are not restored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void restoreFromState(Bundle bundle) {
		Log.v(TAG, "restoreFromState");
		Parcelable[] list = bundle.getParcelableArray(KEY_MAIN);

		for (Parcelable p : list) {
			Bundle data = (Bundle) p;
			Class<? extends ViewState> klass = (Class<? extends ViewState>) data
					.getSerializable(KEY_CLASS);
			Bundle bundledata = data.getBundle(KEY_DATA);

			ViewState state;
			try {
				Log.v(TAG, "restoreFromState " + klass);
				state = klass.newInstance();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			state.initialize(mContext, bundledata);

			mStack.push(new StateEntry(state, bundledata));
			state.onCreate(bundledata);
		}
	}

	/**
	 * Each menu callback is forwarded only when a top state exists.
	 */
	@Override
	public void oCreateOptionMenu(Menu menu) {
		if (getTopState() != null)
			getTopState().onCreateOptionsMenu(menu);

	}

	@Override
	public void oPrepareOptionMenu(Menu menue) {
		if (getTopState() != null)
			getTopState().onPrepareOptionMenu(menue);
	}

	@Override
	public void onOptionItemSelected(MenuItem item) {
		if (getTopState() != null)
			getTopState().onOptionsItemSelected(item);
	}

	/**
	 * The proxy pops nothing here; whatever the top state does on back decides what happens.
	 */
	@Override
	public void onBackPressed() {
		if (getTopState() != null) {
			saveLatestViewState();
			getTopState().onBackPressed();
		}
	}

	@Override
	public ViewState getTopState() {
		if (!mStack.isEmpty()) {
			Utils.assertTrue(!mStack.isEmpty());
			return mStack.peek().viewState;
		}
		return null;
	}
	

	@Override
	public void onMWLayoutChanged() {
		if (!mStack.isEmpty()) {
			getTopState().onMWLayoutChanged();
		}
	}
	
	
	/**
	 * Each pass finishes the current top, which pops it, so the loop runs once per entry; the last
	 * pass finishes the activity.
	 */
	public void finishAllViewState() {
		while(!mStack.isEmpty()) {
			ViewState vs = getTopState();
			if(vs != null) {
				finishState(vs);
			}
		}
	}

}

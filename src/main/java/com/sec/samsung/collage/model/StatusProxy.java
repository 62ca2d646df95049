/*
 * Holds the collage screen's UI state as a PureMVC proxy, so other parts of the app read and
 * change it in one place. Most values are plain in-memory fields. The view-by filter index and the
 * current tab type are also written to shared preferences under "viewByFilterTypes" and
 * "lastViewType", so they survive a new proxy instance. saveState and restoreFromState copy the
 * tab type, launch mode and view-by index through a nested Bundle across activity recreation, and
 * restoring goes back through the setters so the preferences are updated too.
 */
package com.sec.samsung.collage.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.gallery3d.data.SearchAlbum;
import com.sec.samsung.collage.core.LaunchModeType;
import com.sec.samsung.collage.core.MediaFilterType;
import com.sec.samsung.collage.core.MediaSortType;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.util.SharedPreferenceManager;

import org.puremvc.java.patterns.proxy.Proxy;

public class StatusProxy extends Proxy {
    private static final String TAG = "StatusProxy";
    private MediaFilterType mCurrentMediaFilterType = MediaFilterType.IMAGE_AND_VIDEO;
    /**
     * The constructor overwrites this with the stored preference, which falls back to the same ALL
     * index when nothing has been saved yet.
     */
    private int mCurrenViewByType = ViewByFilterType.ALL.getIndex();
    /**
     * Acts only as a cache: getCurrentTabTagType re-reads the preference and overwrites this field
     * on every call.
     */
    private TabTagType mCurrentTabTagType = TabTagType.TAB_TAG_ALBUM;
    private MediaSortType mCurrentMediaSortType = MediaSortType.DATE;
    private LaunchModeType mCurrentLaunchModeType = LaunchModeType.ACTION_NORMAL;
    private boolean mReloadOnResume = false;
    private boolean mIsSearchMode = false;
    private boolean mIsDownloadMode = false;
    private boolean mIsNeedMenuExpand = false;
    private boolean mIsUpButtonVisible = false;
    private boolean mIsMenuVisible = false;
    private String mSearchText = null;
    private boolean mLaunchFromSetupWidzard = false;
    private SearchAlbum mSearchAlbum;
    private final Context mContext;

    /**
     * Key of the nested Bundle that saveState adds to the activity state; the three keys after it
     * name the entries inside that nested Bundle.
     */
    private static final String KEY_BUNDLE = "status_proxy";
    private static final String TAB_TYPE = "tab_type";
    private static final String LAUNCH_MODE = "launch_mode";
    private static final String VIEW_BY_TYPE = "view_by_type";

    public StatusProxy(String proxyName, Context context) {
        super(proxyName);
        mContext = context;
        // Reads the persisted view-by index at construction, so a new proxy starts from the last
        // value passed to setCurrentViewByType.
        mCurrenViewByType = SharedPreferenceManager.loadIntKey(mContext,
                "viewByFilterTypes", ViewByFilterType.ALL.getIndex());
    }

    public MediaFilterType getCurrentMediaFilterType() {
        return this.mCurrentMediaFilterType;
    }

    public void setCurrentMediaFilterType(MediaFilterType filterType) {
        this.mCurrentMediaFilterType = filterType;
    }

    public int getCurrentViewByType() {
        return this.mCurrenViewByType;
    }

    /**
     * Persists the index at once, so a later StatusProxy constructed with the same context reads
     * it back.
     */
    public void setCurrentViewByType(int filterType) {
        this.mCurrenViewByType = filterType;
        SharedPreferenceManager.saveState(mContext, "viewByFilterTypes",
                mCurrenViewByType);
    }

    /**
     * The stored preference is the source of truth here: a value set only on the field would be
     * replaced by the preference on the next call, defaulting to TAB_TAG_ALBUM.
     */
    public TabTagType getCurrentTabTagType() {
        int tabtype = SharedPreferenceManager.loadIntKey(mContext,
                "lastViewType", TabTagType.from(TabTagType.TAB_TAG_ALBUM));
        mCurrentTabTagType = TabTagType.from(tabtype);
        return this.mCurrentTabTagType;
    }

    public void setCurrentTabTagType(TabTagType type) {
        // TabTagType.from is used both ways in this class: enum to int here for storage, and int
        // to enum in the getter.
        int current = TabTagType.from(type);
        SharedPreferenceManager.saveState(mContext, "lastViewType",
                current);
        this.mCurrentTabTagType = type;
    }

    public MediaSortType getCurrentMediaSortType() {
        return this.mCurrentMediaSortType;
    }

    public void setCurrentMediaSortType(MediaSortType type) {
        this.mCurrentMediaSortType = type;
    }

    public void setCurrentLaunchMode(LaunchModeType type) {
        this.mCurrentLaunchModeType = type;
    }

    public LaunchModeType getCurrentLaunchMode() {
        return this.mCurrentLaunchModeType;
    }

    public void setReloadRequiredOnResume(boolean newState) {
        this.mReloadOnResume = newState;
    }

    public boolean getReloadRequiredOnResume() {
        return this.mReloadOnResume;
    }

    public void setCurrentSearchAlbum(SearchAlbum searAlbum) {
        mSearchAlbum = searAlbum;
    }

    public SearchAlbum getCurrentSearchAlbum() {
        return mSearchAlbum;
    }

    public void setSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    public void setDownloadMode(boolean isDownloadCloudMode) {
        mIsDownloadMode = isDownloadCloudMode;
    }

    public boolean isDownloadMode() {
        return mIsDownloadMode;
    }

    public void setNeedMenuExpand(boolean bool) {
        mIsNeedMenuExpand = bool;
    }

    public boolean isNeedMenuExpand() {
        return mIsNeedMenuExpand;
    }

    public void setUpButtonVisible(boolean visible) {
        mIsUpButtonVisible = visible;
    }

    public boolean isUpButtonVisible() {
        return mIsUpButtonVisible;
    }

    public void setMenuVisibleStatus(boolean visible) {
        mIsMenuVisible = visible;
    }

    public boolean getMenuVisibleStatus() {
        return mIsMenuVisible;
    }

    public void setSearchText(String text) {
        mSearchText = text;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setLaunchFromSetupWidzard(boolean lanuchFromSetupWidzard) {
        mLaunchFromSetupWidzard = lanuchFromSetupWidzard;
    }

    public boolean isLaunchFromSetupWidzard() {
        return mLaunchFromSetupWidzard;
    }

    /**
     * The tab type comes from preferences through the getter, and the view-by int is autoboxed to
     * an Integer before it is serialized.
     */
    public void saveState(Bundle outState) {
        Log.v(TAG, "saveState");
        Bundle viewBundle = new Bundle();
        viewBundle.putSerializable(TAB_TYPE, getCurrentTabTagType());
        viewBundle.putSerializable(LAUNCH_MODE, getCurrentLaunchMode());
        viewBundle.putSerializable(VIEW_BY_TYPE, getCurrentViewByType());
        outState.putBundle(KEY_BUNDLE, viewBundle);
    }

    public void restoreFromState(Bundle inState) {
        Log.v(TAG, "restoreFromState");
        // A state Bundle without the nested entry, for example one written before saveState ran,
        // leaves all current values unchanged.
        Bundle viewBundle = inState.getBundle(KEY_BUNDLE);
        if (viewBundle != null) {
            TabTagType type = (TabTagType) viewBundle.getSerializable(TAB_TYPE);
            LaunchModeType mode = (LaunchModeType) viewBundle.getSerializable(LAUNCH_MODE);
            // The cast matches the boxed Integer written by saveState; any missing entry comes
            // back null and is skipped below.
            Integer viewBy = (Integer) viewBundle.getSerializable(VIEW_BY_TYPE);
            if (type != null) {
                // Going through the setters writes the restored tab type and view-by index back to
                // preferences as well as to the fields.
                setCurrentTabTagType(type);
            }
            if (mode != null) {
                setCurrentLaunchMode(mode);
            }
            if (viewBy != null) {
                setCurrentViewByType(viewBy);
            }
        }
    }

    private boolean isMultiFormatShareActive;
    private String mNewMP4FilePath;

    /**
     * The active flag and the file path are always set together, so a caller clearing the flag
     * also replaces the path with whatever it passes.
     */
    public void setMultiFormatShareActive(boolean isActive, String newMP4FilePath) {
        this.isMultiFormatShareActive = isActive;
        this.mNewMP4FilePath = newMP4FilePath;
    }

    public boolean isActiveMultiFormatShare() {
        return isMultiFormatShareActive;
    }

    public String getNewMP4FilePath() {
        return mNewMP4FilePath;
    }

}

/*
 * Feeds a GL grid with search results: keyword chips the user has entered and the media thumbnails
 * that match them, both read from a SearchAlbum that is the "children" child of a search cluster
 * set. The constructor resolves both sets through the data proxy and empties the child album.
 * addKeyword and removeKeyword change the album's keyword list, then tell the model listener to
 * reset its content window and resize. getView builds a keyword chip when no parent layer is given
 * and a decorated thumbnail otherwise; overlays are child views at fixed ids, created on first use
 * and then only shown or hidden. onLoadData reloads the album under DataManager.LOCK and, when the
 * data version rises, runs UpdateContent to refresh the listener.
 */
package com.sec.samsung.collage.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.LoadingListener;
import com.sec.android.gallery3d.data.ClusterAlbum;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.data.SearchAlbum;
import com.sec.android.gallery3d.data.SearchClusterAlbumSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlImageView;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlTextView;
import com.sec.samsung.collage.glview.GlView;
import com.sec.samsung.collage.model.IDataProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchItemAdapter extends AbstractGlBaseAdapter {

	private IDataProxy mDataProxy = null;
	
	private MediaSet mMediaSet = null;

	private String mSetPath = null;

	/**
	 * Focused keyword chip index; -1 matches no position, so no chip shows its focus box until a
	 * focus is set.
	 */
	private int mGenericMotionKeywordFocus = -1;

	/**
	 * Placeholder shown by drawThumbnailImage while no bitmap is available; the gray shade follows
	 * the theme.
	 */
	protected Drawable readyDrawable = new ColorDrawable(
			GalleryFeature.mUseWhiteTheme ?  0xffb4b4b4 : 0xff696969);

	protected final Context mContext;

	private SearchAlbum mSearchAlbum;

	private String mChildSetPath;

	/**
	 * The context must be a GalleryActivity, or the cast fails, and the "children" path must
	 * resolve to a SearchAlbum.
	 */
	public SearchItemAdapter(Context context, String setPath) {
		super(context);

		mSetPath = setPath;
		mContext = context;
		mDataProxy = ((IDataProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("DATA_PROXY"));
		mMediaSet = mDataProxy.getMediaSet(mSetPath);
		// The keyword album's path is the set path with a "children" segment appended.
		mChildSetPath = Path.fromString(mSetPath).getChild(
			"children").toString();

		mSearchAlbum = (SearchAlbum) mDataProxy.getMediaSet(mChildSetPath);
		// Clearing here means a new adapter starts with no keywords or results left from an
		// earlier search.
		mSearchAlbum.clear();
	}

	public void setGenericMotionKeywordFocus(int focus) {
		mGenericMotionKeywordFocus = focus;
	}

	public int getGenericMotionKeywordFocus() {
		return mGenericMotionKeywordFocus;
	}

	public String getAlbumPath() {
		return mChildSetPath;
	}

	@Override
	public void setLoadingListener(LoadingListener loadingListener) {
		this.mLoadingListener = loadingListener;
	}

	/**
	 * Returns false, without notifying the listener, when SearchAlbum.addKeyword reports no
	 * change; the window is reset before the size change so the grid is rebuilt at the new count.
	 */
	public boolean addKeyword(String keyWord) {
		if (mSearchAlbum.addKeyword(keyWord)) {
			if (mModelListener != null) {
				mModelListener.resetContentWindow();
				mModelListener.onSizeChanged(getCount());
			}

			return true;
		}

		return false;
	}

	/**
	 * The position indexes the keyword list, not the media items; this overload always notifies.
	 */
	public void removeKeyword(int positon) {
		String keyWord = getKeyItem(positon);
		removeKeyword(keyWord, true);
	}

	/**
	 * Passing false lets the caller remove keywords without refreshing the listener; nothing is
	 * notified if the album reports no removal.
	 */
	public void removeKeyword(String keyWord, boolean doNotify) {
		if (mSearchAlbum.removeKeyword(keyWord)) {
			if (mModelListener != null && doNotify) {
				mModelListener.resetContentWindow();
				mModelListener.onSizeChanged(getCount());
			}
		}
	}

	public SearchAlbum getSource() {
		return mSearchAlbum;
	}

	/**
	 * Assumes mMediaSet is a SearchClusterAlbumSet, or the cast fails. Returns one name per
	 * cluster album, in album order.
	 */
	public List<String> getSuggestionNames() {

		List<String> list = new ArrayList<String>();

		for (ClusterAlbum clusterAlbum : ((SearchClusterAlbumSet) mMediaSet)
				.getAlbums()) {

			final String title = clusterAlbum.getName();
			String content = title;

			// face tag cluster names carry a prefix before "/"
			if (GalleryFeature.mUseFaceTag) {
				final String joint = "/";
				final boolean isClusterName = content.contains(joint);
				// With face tags on, a name containing "/" is split by GalleryUtils.split and
				// element 1 is kept.
				if (isClusterName) {
					final String[] name = GalleryUtils.split(content);
					content = name[1];
				}
			}
			list.add(content);
		}

		return list;
	}

	public MediaSet getMediaSet() {
		return mMediaSet;
	}

	@Override
	public int getCount() {
		// Counts matching media items, not keywords; chip count comes from getKeyWordCount.
		return mSearchAlbum.getMediaItemCount();
	}

	public int getKeyWordCount() {
		return mSearchAlbum.getKeywordCount();
	}

	@Override
	public MediaItem getItem(int position) {
		if (getCount() <= 0)
			return null;

		return mSearchAlbum.getMediaItem(position);
	}

	public String getKeyItem(int position) {

		return mSearchAlbum.getKeyword(position);
	}

	@Override
	public Bitmap getItemImage(int position, int key) {

		// Out-of-range positions or a missing listener give null; only key 2 returns a bitmap,
		// from the listener's cache.
		if (position < 0 || position >= getCount() || mModelListener == null) {
			return null;
		}
		if (key == 2) {
			return mModelListener.getBitmap(position);
		}

		return null;
	}

	@Override
	public GlView getView(int position, GlView view, final GlLayer parent) {
		// A null parent is the signal to build a keyword chip rather than a thumbnail.
		if (parent == null) {
			return getKeyView(position, view);
		}
		final MediaItem item = getItem(position);
		GlImageView imageView = null;
		mViewResult = 0;
		if (view == null) {
			imageView = new GlImageView(mContext);
		} else {
			imageView = (GlImageView) view;
		}

		// Each overlay uses its own child id (video 3, focus 5, unconfirmed 7, best shot 8, cine
		// 41), so a reused view keeps its children and only their visibility changes.
		drawVideoPlayIcon(imageView, position);
		drawThumbnailImage(imageView, position, item);
		drawUnconfirmIcon(imageView, item);
		drawBestShotIcon(imageView, position);
		drawCineShotIcon(imageView, position);

		drawFocusBox(imageView, position, false);
		return imageView;
	}

	/**
	 * The focus box is child id 5, added once per view; keyFocus chooses whether the keyword focus
	 * or the grid focus is compared with the position.
	 */
	private void drawFocusBox(GlImageView contentImageView, int position,
			boolean keyFocus) {
		final int FOCUS_BOX_INDEX = 5;

		GlImageView imageView = (GlImageView) contentImageView
				.findViewByID(FOCUS_BOX_INDEX);
		if (imageView == null) {
			imageView = new GlImageView(mContext);
			imageView
					.setImageResource(R.drawable.gallery_detail_view_thumbnail_focus);
			contentImageView.addChild(imageView, FOCUS_BOX_INDEX);
		}
		int currentFocus = keyFocus ? mGenericMotionKeywordFocus
				: mGenericMotionFocus;
		// Example: with the grid focus at 3, only the view for position 3 shows its box; every
		// other position hides it.
		int showState = (currentFocus == position) ? GlView.VISIBLE
				: GlView.INVISIBLE;
		imageView.setVisibility(showState); // visible or invisible
	}

	/**
	 * Builds or reuses a chip: a themed button background, the keyword text as child 1, a cancel
	 * icon as child 2 and the focus box.
	 */
	private GlView getKeyView(int position, GlView view) {

		GlImageView parent = null;
		if (view == null) {

			int background = GalleryFeature.mUseWhiteTheme ? R.drawable.tw_buttonbarbutton_selector_default_holo_light
					: R.drawable.tw_buttonbarbutton_selector_default_holo_dark;
			parent = new GlImageView(mContext);

			parent.setImageResource(background);

		} else {
			parent = (GlImageView) view;
		}

		final int TEXT_INDEX = 1;

		GlTextView textView = (GlTextView) parent.findViewByID(TEXT_INDEX);

		final String album = getKeyItem(position);

		if (textView == null) {
			final float sizeSP = 33;
			final int color = 0xff000000;

			// The text is created once at a 210 width; later updates ellipsize to the same width
			// so a reused chip matches a new one.
			textView = GlTextView.newInstance(album, "", sizeSP, color, 210.0f,
					false);

			textView.setAlign(1, 2);
			textView.setMargine(5, 0, 50, -5);
			parent.addChild(textView, TEXT_INDEX);
		} else {

			textView.setText(GlTextView.ellipsizeString(album, "", 210.0f,
					textView.getTextPaint()));

		}

		final int CANCEL_ICON_INDEX = 2;
		GlImageView cancel = (GlImageView) parent.findViewByID(CANCEL_ICON_INDEX);

		if (cancel == null) {

			cancel = new GlImageView(mContext);
			cancel.setImageResource(R.drawable.button_cancel);

			cancel.setAlign(3, 2);
			cancel.setMargine(0, 0, 5, 0);
			cancel.setSize(32, 40);
			cancel.setFitMode(0);
			parent.addChild(cancel, CANCEL_ICON_INDEX);
		}

		drawFocusBox(parent, position, true);

		return parent;
	}

	@SuppressWarnings("unused")
	private void drawFrame(GlImageView view, MediaItem item) {
		final int FRAME_INDEX = 1;

		GlImageView imageView = (GlImageView) view.findViewByID(FRAME_INDEX);

		int resID = R.drawable.default_frame;

		if (imageView == null) {
			imageView = new GlImageView(mContext);
			view.addChild(imageView, FRAME_INDEX);
		}

		view.setPaddings(0, 0, 0, 0);

		imageView.setImageResource(resID);
	}

	/**
	 * Icon id 7 is shown only for items of ITEM_TYPE_UNCONFIRMED; otherwise it is hidden, not
	 * removed, so a reused view drops a stale icon.
	 */
	private void drawUnconfirmIcon(GlImageView parentView, MediaItem item) {
		final int UNKNOW_ICON_INDEX = 7;

		GlImageView view = (GlImageView) parentView
				.findViewByID(UNKNOW_ICON_INDEX);
		if ((item != null) && (item.getItemType() == MediaItem.ITEM_TYPE_UNCONFIRMED)) {
			if (view == null) {
				view = new GlImageView(mContext);
				view.setImageResource(R.drawable.frame_overlay_gallery_unknow);
				view.setAlign(1, 3);
				view.setSize(48, 48);
				view.setFitMode(2);
				parentView.addChild(view, UNKNOW_ICON_INDEX);
			}
			view.setVisibility(GlView.VISIBLE);
		} else {
			if (view != null) {
				view.setVisibility(GlView.INVISIBLE);
			}
		}
	}

	private void drawVideoPlayIcon(GlImageView parentView, int position) {
		final MediaItem item = getItem(position);
		// media type 4 is video
		final boolean showIcon = (item == null || item.getMediaType() != MediaObject.MEDIA_TYPE_VIDEO) ? false
				: true;

		// The play icon is centered and sized to the drawable's intrinsic size.
		final int VIDEO_ICON_INDEX = 3;

		GlImageView view = (GlImageView) parentView
				.findViewByID(VIDEO_ICON_INDEX);

		if (showIcon) {
			if (view == null) {
				final Drawable iconVideo = mContext.getResources()
						.getDrawable(R.drawable.ic_gallery_thumb_play);
				view = new GlImageView(mContext);
				view.setDrawable(iconVideo);
				view.setAlign(2, 2);
				view.setSize(iconVideo.getIntrinsicWidth(),
						iconVideo.getIntrinsicHeight());
				view.setFitMode(0);
				parentView.addChild(view, VIDEO_ICON_INDEX);
			}
			view.setVisibility(GlView.VISIBLE);
		} else {

			if (view != null) {
				view.setVisibility(GlView.INVISIBLE);
			}
		}
	}

	private void drawBestShotIcon(GlImageView parentView, final int position) {
		final MediaItem item = getItem(position);

		final int BESTSHOT_ICON_INDEX = 8;

		GlImageView view = (GlImageView) parentView
				.findViewByID(BESTSHOT_ICON_INDEX);

		// Only a LocalImage with its best-shot tag set shows icon id 8.
		if (item != null && item instanceof LocalImage
				&& ((LocalImage) item).getBestShotTag()) {
			if (view == null) {
				final Drawable iconVideo = mContext.getResources()
						.getDrawable(R.drawable.gallery_album_thumbnail_ic_best_pic);
				view = new GlImageView(mContext);
				view.setDrawable(iconVideo);
				view.setSize(iconVideo.getIntrinsicWidth(),
						iconVideo.getIntrinsicHeight());
				view.setMargine(0, 0, 0, 0);
				view.setAlign(1, 3);
				parentView.addChild(view, BESTSHOT_ICON_INDEX);
			}
			view.setVisibility(GlView.VISIBLE);
		} else {

			if (view != null) {
				view.setVisibility(GlView.INVISIBLE);
			}
		}
	}

	private void drawCineShotIcon(GlImageView parentView, final int position) {
		final MediaItem item = getItem(position);
	

		final int CINESHOT_ICON_INDEX = 41;

		GlImageView view = (GlImageView) parentView.findViewByID(CINESHOT_ICON_INDEX);

		// Icon id 41 shows for a LocalImage whose file path SoundSceneCmd.isCinePic accepts.
		if (item != null && item instanceof LocalImage
				&& SoundSceneCmd.isCinePic(item.getFilePath())) {
			if (view == null) {
				final Drawable iconVideo = mContext.getResources()
						.getDrawable(R.drawable.gallery_album_thumbnail_ic_cinepic);
				view = new GlImageView(mContext);
				view.setDrawable(iconVideo);
				view.setSize(iconVideo.getIntrinsicWidth(),
						iconVideo.getIntrinsicHeight());
				view.setMargine(0, 0, 0, 0);
				view.setAlign(1, 3);
				parentView.addChild(view, CINESHOT_ICON_INDEX);
			}
			view.setVisibility(GlView.VISIBLE);
		} else {

			if (view != null) {
				view.setVisibility(GlView.INVISIBLE);
			}
		}
	}

	/**
	 * With a null item or no listener, no bitmap is fetched, so the placeholder is drawn.
	 */
	private void drawThumbnailImage(GlImageView view, final int position,
			MediaItem item) {

		Bitmap bitmap = null;
		// if empty album, show blank
		if (item != null && mModelListener != null) {
			bitmap = mModelListener.getBitmap(position);
		}

		if (bitmap == null) {
			view.setDrawable(readyDrawable);
		} else {

			// A non-zero rotation goes to the rotating overload; 0 uses the plain setter.
			int rotation = item.getRotation();
			if (rotation == 0) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageBitmap(bitmap, rotation);
			}

		}

	}

	@Override
	public synchronized void onResume() {
		super.onResume();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

	}

	/**
	 * Holds DataManager.LOCK while reading the version and reloading; UpdateContent runs, and is
	 * waited for, only when reload returns a higher version. Always returns true.
	 */
	@Override
	protected boolean onLoadData() {
		synchronized (DataManager.LOCK) {

			final long sourceDataversion = mSearchAlbum.getDataVersion();

			if (mSearchAlbum.reload() > sourceDataversion) {

				executeAndWait(new UpdateContent());

			}
			return true;
		}
	}

	@Override
	protected void addContentListener() {
		// The listener is attached to the parent cluster set, not the keyword album.
		mMediaSet.addContentListener(mSourceListener);
	}

	@Override
	protected void removeContentListener() {
		mMediaSet.removeContentListener(mSourceListener);
	}

	/**
	 * Refresh step run by onLoadData: resets the listener's window, then reports the new item
	 * count.
	 */
	private class UpdateContent implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			if (mModelListener != null) {
				mModelListener.resetContentWindow();
				mModelListener.onSizeChanged(getCount());
			}

			return null;
		}
	}
}

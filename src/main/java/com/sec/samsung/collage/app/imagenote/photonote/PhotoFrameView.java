/*
 * Builds a polaroid-style photo note. setSCanvasViewLayout fits the photo into the polaroid image
 * box and adds the frame margins, storing the canvas size in mImageRect. It then decodes the
 * photo, center-crops it to that box and draws it on a black or grey card. Tiled frame fragments
 * are drawn around it, and the result is written as a JPEG to PhotoNote.BGIMAGE_PATH.
 * initializeSPenModel later sizes the SpenNoteDoc from mImageRect, and setBackgroundToNoteDoc
 * loads that JPEG into the page, so both depend on setSCanvasViewLayout having run with a non-null
 * mSourceRect.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.app.imagenote.SPenSDKUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFrameView extends NoteSpenSurfaceView{

	public static final String TAG = "PhotoFrame"; //$NON-NLS-1$
	
	/**
	 * Bit flags combined with | to say which canvas edges a frame fragment is pinned to; an unset
	 * right or bottom bit leaves the fragment at its intrinsic size.
	 */
	private static final int ALIGN_LEFT = 1;
	private static final int ALIGN_TOP = 2;
	private static final int ALIGN_RIGTH = 4;
	private static final int ALIGN_BOTTOM = 8;
	private static final int MIN_PHOTOFRAME_SIZE = 16;
	
	/**
	 * Static because the static drawFrameCrop reads it; it is filled by initResource before any
	 * frame is drawn.
	 */
	private static int frame_crop_margin;
	
	private int polaroid_image_width;
	private int polaroid_image_height;
	private int polaroid_frame_left_margin;
	private int polaroid_frame_right_margin;
	private int polaroid_frame_top_margin;
	private int polaroid_frame_bottom_margin;
	
	/**
	 * Index order matters: 0–3 are the top, left, right and bottom edges, and 4–7 are the
	 * top-left, top-right, bottom-left and bottom-right corners, as createPolardoidBackground
	 * addresses them by position.
	 */
	private static final int FRAME_FRAGMENTS[] = {
		R.drawable.polaroid_frame_top_middle,
		R.drawable.polaroid_frame_leftbar,
		R.drawable.polaroid_frame_rightbar,
		R.drawable.polaroid_frame_bottom_middle,
		R.drawable.polaroid_frame_top_left,
		R.drawable.polaroid_frame_top_right,
		R.drawable.polaroid_frame_bottom_left,
		R.drawable.polaroid_frame_bottom_right,
	};

	public PhotoFrameView(Context context, Intent intent, ViewActionListener listener) {
		super(context, intent, listener);
	}

	@Override
	protected void initResource() {
		Resources resources = mContext.getResources();
		
		// The image box caps the photo size; the four margins are the frame thickness added around
		// it to give the full canvas.
		polaroid_image_width			= resources.getDimensionPixelSize(R.dimen.polaroid_image_width);
		polaroid_image_height			= resources.getDimensionPixelSize(R.dimen.polaroid_image_height);
		polaroid_frame_left_margin		= resources.getDimensionPixelSize(R.dimen.polaroid_frame_left_margin);
		polaroid_frame_right_margin		= resources.getDimensionPixelSize(R.dimen.polaroid_frame_right_margin);
		polaroid_frame_top_margin		= resources.getDimensionPixelSize(R.dimen.polaroid_frame_top_margin);
		polaroid_frame_bottom_margin	= resources.getDimensionPixelSize(R.dimen.polaroid_frame_bottom_margin);
		frame_crop_margin				= resources.getDimensionPixelSize(R.dimen.polaroid_frame_crop_margin);
		
		super.initResource();
	}

	@Override
	public void setSCanvasViewLayout() {
		if (mSourceRect == null) {
			return;
		}

		// The canvas is the fitted photo rect grown by the frame margins, and mImageRect keeps
		// that total size for the note document.
		Rect imageRect = getMaximumCanvasRect(mSourceRect, 0, canvas_height_margin, polaroid_image_width, polaroid_image_height);
		Rect canvasRect = new Rect(0, 0, imageRect.width() + polaroid_frame_left_margin + polaroid_frame_right_margin,
				imageRect.height() + polaroid_frame_top_margin + polaroid_frame_bottom_margin);
		mImageRect.x = canvasRect.right - canvasRect.left;
		mImageRect.y = canvasRect.bottom - canvasRect.top;
		mScreenSize = GalleryUtils.getScreenSize(mContext);
		
		// The container fills the whole screen anchored to the bottom, with a top padding of the
		// action bar height applied after the background is saved.
		FrameLayout.LayoutParams canvasViewContainerParam = (FrameLayout.LayoutParams) mCanvasContainer.getLayoutParams();
		canvasViewContainerParam.width = mScreenSize.x;
		canvasViewContainerParam.height = mScreenSize.y;
		canvasViewContainerParam.gravity = Gravity.BOTTOM;

		Bitmap frontPhotoNotePhotoBG = createFrontPhotoNotePhotoBG(imageRect);
		if (frontPhotoNotePhotoBG != null) {
			saveBackgroundImage(frontPhotoNotePhotoBG);
		}

		mCanvasContainer.setLayoutParams(canvasViewContainerParam);
		mCanvasContainer.setPadding(	0,
				mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_height_l), 
						0, 
						0);
	}

	@Override
	public void updateSCanvasViewLayout() {
		mScreenSize = GalleryUtils.getScreenSize(mContext);
		
		FrameLayout.LayoutParams canvasViewContainerParam = (FrameLayout.LayoutParams) mCanvasContainer.getLayoutParams();
		canvasViewContainerParam.width = mScreenSize.x;
		canvasViewContainerParam.height = mScreenSize.y;
		canvasViewContainerParam.gravity = Gravity.BOTTOM;
		
		mCanvasContainer.clearAnimation();

		// Fits the whole document on screen with a 5% border: a 1080x1920 screen and a 600x800
		// document give scales 1.8 and 2.4, so the zoom is 1.8 × 0.95 = 1.71.
		float scaleW = (float) mScreenSize.x / (float) mNoteDoc.getWidth();
		float scaleH = (float) mScreenSize.y / (float) mNoteDoc.getHeight();
		float ratio = (scaleW < scaleH) ? scaleW : scaleH;
		ratio *= 0.95f;
		setMinZoomRatio(ratio);
		setZoom(mNoteDoc.getWidth() / 2.0f, mPageDoc.getHeight() / 2.0f, ratio);
		setPan(new PointF(0,0));
		updateScreenFrameBuffer();
		
		mCanvasContainer.setLayoutParams(canvasViewContainerParam);
	}

	/**
	 * Initializes the SPen Model according to the image size.
	 */
	protected void initializeSPenModel() {
		try {
			// A square image counts as portrait (orientation 0); only a strictly wider image uses
			// orientation 1. If construction throws, the error is only printed and
			// super.initializeSPenModel still runs.
			if (mImageRect.x <= mImageRect.y) {
				// portrait
				mNoteDoc = new SpenNoteDoc(
						mContext, 0, mImageRect.x,
						mImageRect.y);
			} else {
				// landscape
				mNoteDoc = new SpenNoteDoc(
						mContext, 1, mImageRect.x,
						mImageRect.y);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		super.initializeSPenModel();
	}
	
	public int getNoteType() {
		return PhotoNote.TYPE_POLAROID_FRAME;
	}

	/**override, begin**/
	public void updateAnimation() {
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.polaroid_launch);

		// Clears the animation when it ends, so the container does not keep the launch animation
		// attached.
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mCanvasContainer.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		mCanvasContainer.startAnimation(anim);
	}
	/**override, end**/

	@Override
	protected void setBackgroundToNoteDoc() {
		try {
			// Reads the JPEG written by saveBackgroundImage; if the page rejects it, the user is
			// told and the note closes without saving.
			mPageDoc.setBackgroundImage(PhotoNote.BGIMAGE_PATH);
		} catch (IllegalArgumentException e) {
			Toast.makeText(mContext, R.string.fail_to_load_invaild_file, Toast.LENGTH_SHORT).show();
			finish_note(false);
			e.printStackTrace();
		}
	}
	
	private void saveBackgroundImage(Bitmap image){
		FileOutputStream fOut = null;
		
		try {
			
			// createBGimage only ensures the folder exists; the FileOutputStream creates or
			// overwrites the file itself. A missing folder ends as a caught FileNotFoundException.
			File bg_Image= new File(PhotoNote.BGIMAGE_PATH);
			if(!bg_Image.exists()) {
				createBGimage();
			}
			fOut = new FileOutputStream(bg_Image);
			
			// Quality 100 keeps the saved card as close as JPEG allows to the drawn bitmap, and
			// the finally block closes the stream even when compress fails.
			image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally{
			Utils.closeSilently(fOut);
		}
	}
	
	/**
	 * Returns null when the folder is absent and cannot be created; otherwise it returns a File
	 * for the background path without creating the file.
	 */
	public static File createBGimage(){
		
		String BG_FLOADER = PhotoNote.PHOTO_NOTE_FOLDER;
		File dir = new File(BG_FLOADER);
		File result = null;
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("", "Default Save Path Creation Error"); 
		} else {
			result = new File(PhotoNote.BGIMAGE_PATH);
			
		}
		
		return result;
	}

	private Bitmap createFrontPhotoNotePhotoBG(Rect rect){
		Bitmap bm = null;
		// Passes true and 1280 to the decoder and returns null when decoding fails, which makes
		// setSCanvasViewLayout skip saving.
		bm = SPenSDKUtils.decodeImageFile(mFilePath, true, 1280);
		if (bm == null) {
			return null;
		}
		Bitmap cropedPhoto = createCropedImage(bm, rect);
		// The source is recycled only after a crop exists, and the cropped photo only after the
		// card exists, so each bitmap outlives its last use.
		if (cropedPhoto != null)
			bm.recycle();

		// Stops when the activity is finishing, which includes createCropedImage having finished
		// it for a too-small image.
		if (((Activity) mContext).isFinishing())
			return null;

		Bitmap bg_Image = createPolardoidBackground(cropedPhoto);
		if (bg_Image != null)
			cropedPhoto.recycle();

		return bg_Image;
	}

	private Bitmap createCropedImage(Bitmap bitmap, Rect rect) {
		int w = rect.width();
		int h = rect.height();
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		Bitmap resizedBitmap = null;
		
		Log.e(TAG,"the value "+Math.min(bw,bh));
		// A photo whose shorter side is 16 px or less is refused: the user is told, the activity
		// is finished and null is returned.
		if(Math.min(bw,bh) <= MIN_PHOTOFRAME_SIZE){
			Utils.showToast(mContext, R.string.image_too_small);
			((Activity)mContext).finish();
			return null;
		}
		
		float targetHW = (float)h / (float)w;
		float sourceHW = (float)bh / (float)bw;
		
		// Find maximal inner-rect satisfied with target width/height ratio,
		// and crop source on it.
		Rect rectSource;
		// Crops the largest centered area with the target aspect. For a 300x400 target (ratio
		// 1.333) and a 1280x960 source (ratio 0.75), the width is trimmed: changedBW = 960 / 1.333
		// = 720 and x = 280, giving (280, 0, 1000, 960).
		if (targetHW > sourceHW) {
			float changedBW = bh / targetHW;
			float x = (bw - changedBW) / 2.0f;
			rectSource = new Rect((int) x, 0, (int) (x + changedBW), bh);
		} else {
			float changedBH = bw * targetHW;
			float y = (bh - changedBH) / 2.0f;
			rectSource = new Rect(0, (int) y, bw, (int) (y + changedBH));
		}

		Matrix scaleMatrix = new Matrix();
		// Both scales come out equal up to rounding, because the crop already has the target
		// ratio; in the example, 300 / 720 = 400 / 960 ≈ 0.417.
		float scaleX = (float)w / (float)rectSource.width();
		float scaleY = (float)h / (float)rectSource.height();
		scaleMatrix.preScale(scaleX, scaleY);
		resizedBitmap = Bitmap.createBitmap(bitmap, rectSource.left, 
				rectSource.top, rectSource.width(), rectSource.height(), scaleMatrix, false);
		
		return resizedBitmap;
	}
	

	private Bitmap createPolardoidBackground(Bitmap image){
		// Repeats the computation in setSCanvasViewLayout so the card size matches mImageRect and
		// the note document exactly.
		Rect imageRect = getMaximumCanvasRect(mSourceRect, 0, canvas_height_margin, polaroid_image_width, polaroid_image_height);
		Rect canvasRect = new Rect(0, 0, imageRect.width() + polaroid_frame_left_margin + polaroid_frame_right_margin,
				imageRect.height() + polaroid_frame_top_margin + polaroid_frame_bottom_margin);

		Bitmap resultBitmap = null;
		try {
			resultBitmap = Bitmap.createBitmap(canvasRect.width(), canvasRect.height(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// On the first OutOfMemoryError it requests a garbage collection and retries once; a
			// second failure propagates.
			System.gc();
			resultBitmap = Bitmap.createBitmap(canvasRect.width(), canvasRect.height(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(resultBitmap);

	    
	    //check Signature file
		MediaItem curItem = getMediaItemFromIntentData();
		// Signature files get a grey card, and everything else a black one.
		if (GalleryUtils.isSignatureFile(curItem))
			canvas.drawRGB(128, 128, 128);
		else
			canvas.drawRGB(0, 0, 0);

		// Centers the photo horizontally, and vertically inside the band between the top and
		// bottom margins. With a canvas height of 500, margins 30 and 100 and a photo 360 tall,
		// imageTop = 30 + (500 − 30 − 100 − 360) / 2 = 35.
		final int imageTop = polaroid_frame_top_margin
				+ (canvasRect.height() - polaroid_frame_top_margin
						- polaroid_frame_bottom_margin - image.getHeight()) / 2;
		final int imageLeft = (canvasRect.width() - image.getWidth()) / 2;
		
		if(!image.isRecycled()) {
			canvas.drawBitmap(image, imageLeft, imageTop, null);
		}else{
			Log.d("","try to use recycled bitmap - invalid case.");
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		final Resources resources = mContext.getResources();
		// Top
		drawMiddleFrame(resources, canvas, FRAME_FRAGMENTS[0], ALIGN_RIGTH | ALIGN_LEFT,FRAME_FRAGMENTS[4],FRAME_FRAGMENTS[5]);
		// Left
		drawFrame(resources, canvas, FRAME_FRAGMENTS[1], ALIGN_BOTTOM | ALIGN_TOP);
		// Rigth
		drawFrame(resources, canvas, FRAME_FRAGMENTS[2], ALIGN_BOTTOM | ALIGN_RIGTH | ALIGN_TOP);
		// Bottom
		drawMiddleFrame(resources, canvas, FRAME_FRAGMENTS[3], ALIGN_BOTTOM | ALIGN_RIGTH | ALIGN_LEFT,FRAME_FRAGMENTS[6],FRAME_FRAGMENTS[7]);
		// Top Left
		drawFrame(resources, canvas, FRAME_FRAGMENTS[4], 0);
		// Top Rigth
		drawFrameCrop(resources, canvas, FRAME_FRAGMENTS[5], ALIGN_RIGTH);
		// Bottom Left
		drawFrameCrop(resources, canvas, FRAME_FRAGMENTS[6], ALIGN_BOTTOM);
		// Bottom Rigth
		drawFrameCrop(resources, canvas, FRAME_FRAGMENTS[7], ALIGN_BOTTOM | ALIGN_RIGTH);
		
		return resultBitmap;
	}
	

	private static void drawFrame(Resources resources, Canvas canvas,
			int resourceId, int align) {
		final int w = canvas.getWidth();
		final int h = canvas.getHeight();

		Drawable frameFragment = resources.getDrawable(resourceId);

		// The drawable's current bounds supply left and top, and the intrinsic size sets right and
		// bottom. A right or bottom bit stretches to that canvas edge, or, without the matching
		// left or top bit, moves a fragment of intrinsic size flush against it.
		Rect rect = frameFragment.copyBounds();
		final int frameW = frameFragment.getIntrinsicWidth();
		final int frameH = frameFragment.getIntrinsicHeight();
		
		rect.right = frameW;
		rect.bottom = frameH;

		if((align & ALIGN_RIGTH) != 0) {
			rect.right = w;
			if((align & ALIGN_LEFT) == 0) {
				rect.left = w - frameW;
			}
		}
		if((align & ALIGN_BOTTOM) != 0) {
			rect.bottom = h;
			if((align & ALIGN_TOP) == 0) {
				rect.top = h - frameH;
			}
		}
		
		if(frameFragment instanceof BitmapDrawable) {
			// A bitmap fragment is scaled into rect with a new Paint; other drawables draw
			// themselves within the same bounds.
			canvas.drawBitmap(((BitmapDrawable)frameFragment).getBitmap(), null, rect, new Paint());
		} else {
			frameFragment.setBounds(rect);
			frameFragment.draw(canvas);
		}
	}

	private static void drawFrameCrop(Resources resources, Canvas canvas,
			int resourceId, int align) {
		final int w = canvas.getWidth();
		final int h = canvas.getHeight();

		Drawable frameFragment = resources.getDrawable(resourceId);

		Rect rect = frameFragment.copyBounds();
		final int frameW = frameFragment.getIntrinsicWidth();
		final int frameH = frameFragment.getIntrinsicHeight();
		
		rect.right = frameW;
		rect.bottom = frameH;

		if((align & ALIGN_RIGTH) != 0) {
			rect.right = w;
			if((align & ALIGN_LEFT) == 0) {
				rect.left = w - frameW;
			}
		}
		if((align & ALIGN_BOTTOM) != 0) {
			rect.bottom = h;
			if((align & ALIGN_TOP) == 0) {
				rect.top = h - frameH;
			}
		}
		
		if(frameFragment instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)frameFragment).getBitmap();
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// When a corner plus frame_crop_margin is wider than the canvas, the corner is cut
			// from the left and starts at the margin. With frameW 120, w 200 and off 100, src.left
			// = 20, the kept 100 px land at 100–200; the bottom case works the same way
			// vertically.
			int off = frame_crop_margin;
			if((align & ALIGN_RIGTH) != 0) {
				if((frameW + off) > w) {
					src.left = frameW - w + off;
					bitmap = Bitmap.createBitmap(bitmap, src.left, src.top, src.right - src.left, src.bottom - src.top);
					rect.left = off;
				}
			}
			if((align & ALIGN_BOTTOM) != 0) {
				if((frameH + off) > h) {
					src.top = frameH - h + off;
					bitmap = Bitmap.createBitmap(bitmap, src.left, src.top, src.right - src.left, src.bottom - src.top);
					rect.top = off;
				}
			}
			canvas.drawBitmap(bitmap, null, rect, new Paint());
		} else {
			frameFragment.setBounds(rect);
			frameFragment.draw(canvas);
		}
	}
	
	private static void drawMiddleFrame(Resources resources, Canvas canvas, int resourceId, int align, int rModel, int lModel) {
		final int w = canvas.getWidth();
		final int h = canvas.getHeight();

		Drawable frameFragment = resources.getDrawable(resourceId);

		Drawable LFragMenet = resources.getDrawable(rModel);
		Drawable RFragMenet = resources.getDrawable(lModel);
		Rect rect = frameFragment.copyBounds();
		final int frameW = frameFragment.getIntrinsicWidth();
		final int frameH = frameFragment.getIntrinsicHeight();
		// The tiled strip spans from the width of rModel's drawable to w minus the width of
		// lModel's drawable. Only the top and bottom bits change placement here.
		int LframeW = LFragMenet.getIntrinsicWidth();
		int RframeW = RFragMenet.getIntrinsicWidth();
		
		rect.right = frameW;
		rect.bottom = frameH;
		rect.left = LframeW;
		rect.right = LframeW + frameW;
		
		// Tiles the edge piece left to right and clips the last tile from its leading part. With w
		// 500, both corner widths 40 and frameW 100, tiles start at 40, 140, 240, 340 and 440, and
		// the last one is cut to 20 px ending at 460.
		for(int i = 0; rect.left < (w - RframeW); ++i) {
			if((align & ALIGN_BOTTOM) != 0) {
				rect.bottom = h;
				if((align & ALIGN_TOP) == 0) {
					rect.top = h - frameH;
				}
			}
			if(frameFragment instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable)frameFragment).getBitmap();
				if(rect.right > (w - RframeW)) {
					rect.right = w - RframeW;
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, rect.right - rect.left, rect.bottom - rect.top);
				}
				canvas.drawBitmap(bitmap, null, rect, new Paint());
			} else {
				frameFragment.setBounds(rect);
				frameFragment.draw(canvas);
			}
			// Each tile's position is recomputed from its index rather than from the clipped rect,
			// so clipping one tile does not shift the next.
			rect.left = frameW * (i + 1) + LframeW;
			rect.right = frameW * (i + 2) + LframeW;
		}
	}
	
	private MediaItem getMediaItemFromIntentData() {
		// Resolves mUri through the gallery DataManager and returns null, with a warning, when
		// there is no URI or no path for it.
		GalleryApp app = (GalleryApp) mContext.getApplicationContext();
		DataManager manager = app.getDataManager();
		MediaItem item = null;
		if(mUri == null){
			Log.w(TAG, "no data given"); //$NON-NLS-1$
		} else {
			Uri itemUri = mUri;
			Path path = manager.findPathByUri(itemUri);
			if(path == null) {
				Log.w(TAG, "cannot get path for: "); //$NON-NLS-1$
			} else {
				final Object object = manager.getMediaObject(path, false);
				item = (MediaItem) object;
			}
		}
		return item;
	}
}

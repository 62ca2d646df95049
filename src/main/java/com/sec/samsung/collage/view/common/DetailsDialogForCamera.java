/*
 * Builds and shows a details dialog for one media item: the constructor turns the item's details
 * into list strings, leaving out the keys that get their own header cells. showDialog loads a
 * thumbnail on the gallery thread pool. The background callback rotates it, builds a luma
 * histogram and posts both to the UI thread, where they go into the preview and histogram views.
 * onCreateDialog picks a full-screen custom layout or an AlertDialog list, and either path sets
 * mDetailsView before the thumbnail arrives. Dismissing cancels a pending load.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.controller.DetailModel;

public class DetailsDialogForCamera extends DetailsDialog {

	/**
	 * One level per 8-bit luma value; the width equals the level count, so each level gets one
	 * pixel column.
	 */
	private static final int HISTOGRAM_LEVEL_COUNT = 1 << 8;
    private static final int HISTOGRAM_HEIGHT = 100;
    private static final int HISTOGRAM_WIDTH = HISTOGRAM_LEVEL_COUNT;
    // The ITU-R BT.709 standard(the HDTV standard) for computing the luma (Y)
    // from RGB.
    private static final float GRAY_R_WEIGHT = .212671f;
    /**
     * The three weights add up to exactly 1.0, so the rounded gray of 8-bit channels stays within
     * 0..255.
     */
    private static final float GRAY_G_WEIGHT = .715160f;
    private static final float GRAY_B_WEIGHT = .072169f;
    // Detail keys shown in the base info header, in the order of BASE_DETAIL_RESOURCE_ID
    private static final int [] BASE_DETAIL_INDEX =
    	{ 108,
    	  109,
    	  106,
    	  107,
    	  102,
    };
    
    /**
     * Parallel to BASE_DETAIL_INDEX: entry i in both arrays refers to the same detail, and the
     * loops in setupView run over BASE_DETAIL_INDEX.length.
     */
    private static final int [] BASE_DETAIL_RESOURCE_ID =
    	{ R.id.detail_iso,
    	  R.id.detail_white_balance,
    	  R.id.detail_aperture,
    	  R.id.detail_exposure_time,
    	  R.id.detail_flash
    };
	private MediaItem mMediaItem;
    /**
     * Non-null only while a thumbnail load is pending; onThumbnailRequested clears it and
     * onDialogDismiss cancels it.
     */
    private Future<Bitmap> mLoadBitmapTask = null;
    private Bitmap mThumbnail = null;
    private Bitmap mHistogram = null;
    private ViewGroup mDetailsView = null;

	public DetailsDialogForCamera(Context ctx, MediaItem mediaItem) {
		super(ctx,null);

        mMediaItem = mediaItem;
        
        DetailModel detailModel = new DetailModel(ctx, mediaItem.getDetails());
        // The base keys are ignored here because setupView shows them in the header, so they would
        // otherwise appear twice.
        detailModel.addIgnores(BASE_DETAIL_INDEX);
        setContensList(detailModel.toStringList());
        
	}
	public void showDialog() {
		super.showDialog();
		isDialog = true;
		// The listener runs off the UI thread. A cancelled result is recycled and replaced by
		// null, so the views never show a bitmap that was freed.
		mLoadBitmapTask = ((GalleryActivity) mCtx).getThreadPool().submit(
				mMediaItem.requestImage(1),
				new FutureListener<Bitmap>() {
					@Override
					public void onFutureDone(Future<Bitmap> future) {
						Bitmap tempThumb = future.get();
						if (future.isCancelled()) {
							if (tempThumb != null) {
								tempThumb.recycle();
							}
							tempThumb = null;
						} else {
							int rotation = mMediaItem.getRotation();
							if (rotation != 0) {
								tempThumb = BitmapUtils.rotateBitmap(tempThumb,
										rotation, true);
							}
						}
						// A null thumbnail gives a null histogram. Even after cancellation, the
						// nulls are still posted, which clears both image views.
						Bitmap tempHistogram = createHistogramImage(tempThumb);

						if (future.isCancelled() && tempHistogram != null) {
							tempHistogram.recycle();
							tempHistogram = null;
						}
						final Bitmap thumb = tempThumb;
						final Bitmap histogram = tempHistogram;
						((Activity) mCtx).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onThumbnailRequested(thumb, histogram);
							}
						});
					}
				});
	}

    /**
     * Counts pixels per luma level and draws one vertical line per level, scaled to the tallest
     * bin. For example, pixel 0xFF8040C0 gives r=128, g=64, b=192, so gray = round(27.22 + 45.77 +
     * 13.86) = 87.
     */
    private Bitmap createHistogramImage(Bitmap bmp) {
        if (bmp != null) {
            int[] data = new int[HISTOGRAM_LEVEL_COUNT];            
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] pixels = new int[width * height];            
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);            
            int max = 0;
            for (int p : pixels) {
                // The alpha byte is dropped by shifting and masking each channel to 8 bits.
                int r = (p >> 16) & 0x00FF;
                int g = (p >> 8)  & 0x00FF;
                int b =  p        & 0x00FF;
                int gray = Math.round(GRAY_R_WEIGHT * r + GRAY_G_WEIGHT * g + GRAY_B_WEIGHT * b);
                
                data[gray % HISTOGRAM_LEVEL_COUNT]++;
                
                // max tracks the tallest bin so that the bar heights can be normalised to
                // HISTOGRAM_HEIGHT.
                max = Math.max(data[gray % HISTOGRAM_LEVEL_COUNT], max);
            }

            Bitmap hisBmp = Bitmap.createBitmap(HISTOGRAM_WIDTH, HISTOGRAM_HEIGHT, Bitmap.Config.ARGB_8888);            
            Canvas canvas = new Canvas(hisBmp);
            float[] levelPoints = new float[HISTOGRAM_LEVEL_COUNT * 4];

            for (int i = 0; i < HISTOGRAM_LEVEL_COUNT; i++) {
                // Integer scaling: with max 120, a bin of 30 gives 30*100/120 = 25. Its line runs
                // from y=100 up to y=75 at x=i, stored as four floats x0, y0, x1, y1.
                int h = data[i]*HISTOGRAM_HEIGHT/max;
                levelPoints[(i * 4)] = i;
                levelPoints[(i * 4)+1] = HISTOGRAM_HEIGHT;
                levelPoints[(i * 4)+2] = i;
                levelPoints[(i * 4)+3] = HISTOGRAM_HEIGHT - h;
            }

            Paint paint = new Paint();
            paint.setStrokeWidth(1f);
            // The line colour follows the theme, gray on white and white otherwise.
            if (GalleryFeature.mUseWhiteTheme) {
            	paint.setColor(Color.GRAY);
            } else {
                paint.setColor(Color.WHITE);
            }

            canvas.drawLines(levelPoints, paint);
            
            return hisBmp;
        }
        return null;
    }
    

    /**
     * Runs on the UI thread. Clearing mLoadBitmapTask stops a later dismiss from cancelling a load
     * that has already finished.
     */
    private void onThumbnailRequested(Bitmap bmp, Bitmap histogram) {
        mLoadBitmapTask = null;
        mThumbnail = bmp;
        mHistogram = histogram;
        ((ImageView) mDetailsView.findViewById(R.id.preview)).setImageBitmap(bmp);
        ((ImageView) mDetailsView.findViewById(R.id.histogram)).setImageBitmap(histogram);
    }

    @Override
    protected void onDialogDismiss() {
        // Cancelling makes the listener recycle its bitmaps and post nulls instead.
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel();
        }
        
		isDialog = false;

        super.onDialogDismiss();
    }
    @Override
    protected Dialog onCreateDialog() {
        
    	Dialog detailDialog = new Dialog(mCtx);
    	
        // The camera build uses a full-screen custom layout; otherwise an AlertDialog with a list
        // is used.
        if (GalleryFeature.isSCAMEnabled()) {
        	detailDialog = onDialogForCamera(detailDialog);
        } else {	//other than s camera
        	detailDialog = onDialogForAdvance();
    	}
         return detailDialog;
    }
    
    private Dialog onDialogForCamera(Dialog detailDialog) {
    	Window dlgWindow = detailDialog.getWindow();

        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        dlgWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dlgWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Kept in mDetailsView so that onThumbnailRequested can find the preview and histogram
        // views later.
        mDetailsView = (ViewGroup) inflater.inflate(R.layout.details_dialog_s, null);
        ViewGroup baseInfoView = (ViewGroup) inflater.inflate(R.layout.details_dialog_s_baseinfo, null);
        setupView(mDetailsView, baseInfoView);
        
        detailDialog.setContentView(mDetailsView);
        // A transparent window background lets only the inflated layout's own drawing show.
        dlgWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return detailDialog;
    }

    private Dialog onDialogForAdvance() {
    	LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ListView detailListView = (ListView)inflater.inflate(R.layout.details_list, null);
        // Passing a ListView selects the second setupView overload, which makes this
        // RelativeLayout the list's header.
        mDetailsView = (RelativeLayout)inflater.inflate(R.layout.details_dialog_advance, null);

        setupView(detailListView, mDetailsView);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

        builder.setView(detailListView)
        .setTitle(R.string.details)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        
        Dialog detailDialog = builder.create();
        detailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
        		WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        
        // The dialog goes full screen only when GalleryUtils reports full screen for its context.
        if (GalleryUtils.isFullScreen(detailDialog.getContext())) {
        	detailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        return detailDialog;
    }
    
    /**
     * Used by the camera layout. The header is added only if at least one base value produced
     * text, and the model name is written into detailsView2, not the header.
     */
    private void setupView(ViewGroup detailsView2, ViewGroup baseInfoView) {
    	ListView detailListView = (ListView)detailsView2.findViewById(R.id.details_list);

        int i = 0;
        
    	MediaDetails details = mMediaItem.getDetails();
        
        boolean isBaseInfo = false;
        for (i = 0; i < BASE_DETAIL_INDEX.length; i++) {
        	if(setupBaseInfoView(baseInfoView, details, BASE_DETAIL_INDEX[i], BASE_DETAIL_RESOURCE_ID[i])){
        		isBaseInfo = true; 
        	}
        }
        
        // 101 is the model detail key
        String modelName = DetailModel.getDetailValue(mCtx,
				101, details.getDetail(101));
        ((TextView) detailsView2.findViewById(R.id.detail_model)).setText(modelName);
        
        if (isBaseInfo) {
        	detailListView.addHeaderView(baseInfoView, null, false);
        }

        if (GalleryFeature.mUseNewSCamDetails && GalleryFeature.mUseWhiteTheme) {
        	initDetailList(detailListView, R.layout.details_item_s_new);        	
        } else {
        	initDetailList(detailListView, R.layout.details_item_s);        	
        	
        }
        
        // isDialog is reset before dismissDialog, the same state onDialogDismiss also sets.
        detailsView2.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		isDialog = false;
        		dismissDialog();
				    }
        });
    }    
    
	/**
	 * Stores the row layout in the inherited mDetailItemLayout before attaching the inherited
	 * adapter to the list.
	 */
	private void initDetailList(ListView detailList, int itemLayout) {
		mDetailItemLayout = itemLayout;
		detailList.setAdapter(mDetailsListAdapter);
	}
	
	/**
	 * Used by the advanced layout. The header is always added, and its detail table is hidden when
	 * no base value produced text.
	 */
	private void setupView(ListView detailsView, ViewGroup baseInfoView) {

        int i = 0;
        
    	MediaDetails details = mMediaItem.getDetails();
        
        boolean isBaseInfo = false;
        for (i = 0; i < BASE_DETAIL_INDEX.length; i++) {
        	if(setupBaseInfoView(baseInfoView, details, BASE_DETAIL_INDEX[i], BASE_DETAIL_RESOURCE_ID[i])){
        		isBaseInfo = true; 
        	}
        }
        
        // 101 is the model detail key
        String modelName = DetailModel.getDetailValue(mCtx,
				101, details.getDetail(101));
        // A missing model falls back to the unknown string, which the next check then hides.
        if(modelName==null)
        	modelName =mCtx.getResources().getString(R.string.unknown);
        ((TextView) baseInfoView.findViewById(R.id.detail_model)).setText(modelName);
        // Any name ending in the unknown string is hidden, not only the fallback itself.
        if (modelName.endsWith(mCtx.getResources().getString(R.string.unknown))) {
        	((TextView) baseInfoView.findViewById(R.id.detail_model)).setVisibility(View.GONE);
        }
        
        detailsView.addHeaderView(baseInfoView, null, false);
        
        if (!isBaseInfo) {
        	baseInfoView.findViewById(R.id.detail_table).setVisibility(View.GONE);
        }

        if (GalleryFeature.mUseNewSCamDetails && GalleryFeature.mUseWhiteTheme) {      		
        	initDetailList(detailsView, R.layout.details_item_s_new);        	
        } else {
        	initDetailList(detailsView, R.layout.details_item_s);        	
        }
    }    
    
    /**
     * Returns true only when the detail exists and its formatted text is non-empty. An aperture of
     * "2.2" becomes "F 2.2"; a missing value leaves the view's text unchanged.
     */
    private boolean setupBaseInfoView(ViewGroup baseInfoView, MediaDetails details, int detailId, int viewId) {
    	boolean ret = false;
    	Object value = details.getDetail(detailId);
    	
    	// 106 is the aperture detail key; an aperture of "--" is not shown
		if (value !=null && (detailId!=106 || !"--".equals(value))) {
        String strValue = DetailModel.getDetailValue(mCtx, detailId, value);
        if (detailId ==106) {
        		strValue = "F "+strValue;
        }
        ((TextView) baseInfoView.findViewById(viewId)).setText(strValue);
        ret = !TextUtils.isEmpty(strValue);
    }
    	return ret;
    }
    
	//for LISTView
    private void listViewHeightSet(Adapter listAdapter, ListView detailsList){
        final int totalCount = listAdapter.getCount();
        int totalHeight = 0;

        for (int i=0; i < totalCount; i++){

            // get listItem
            View listItem = listAdapter.getView(i, null, detailsList);
            listItem.measure(0,0);
            // get totalHeight
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = detailsList.getLayoutParams();
        
        Rect rect = GalleryUtils.getLcdRect(mCtx);
        int lcdHeight = rect.height();
        
        totalHeight = lcdHeight - 250;
        params.height = totalHeight;
        detailsList.setLayoutParams(params);
    }

}

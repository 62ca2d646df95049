/*
 * Prints the images chosen in the gallery's selection mode. It takes an Activity from the
 * notification body and reads the selected items from the selection-mode proxy. When the
 * mobile-print feature flag is on, it sends the file paths of all selected items to an external
 * print activity. Otherwise it passes only the first item to PrintHelper with fit scaling. doPrint
 * is a separate route through PrintManager that draws each selected image on its own PDF page, and
 * it depends on execute having set mActivity and mMediaList first.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.print.PrintHelper;
import android.util.secutil.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalFaceImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PrintImageCmd extends SimpleCommand implements ICommand {
    private static final String TAG = PrintImageCmd.class.getName();

    public static final String INTENT_ACTION_PRINT = "com.sec.android.intent.action.PRINT";

    private Activity mActivity;

    private List<MediaObject> mMediaList;

    @Override
    public void execute(INotification noti) {

        // The body must be an Object[] whose first element is the Activity; no other element is
        // read here.
        Object[] objects = (Object[])noti.getBody();
        mActivity = (Activity)objects[0];

        // The activity is cast to GalleryActivity, so any other Activity type makes this throw
        // ClassCastException.
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy)
        GalleryFacade.getInstance((GalleryActivity) mActivity)
        .retrieveProxy("SELECTION_MODE_PROXY");

        // The list is kept in a field because doPrintByPrintHelper and the doPrint adapter
        // callbacks read it later.
        mMediaList = selectionModeProxy.getMediaList();

        if (GalleryFeature.mUseMobilePrint){
            ArrayList<Parcelable> fileList = new ArrayList<Parcelable>();
            for (MediaObject mediaObject : mMediaList) {
                // Each selected object is cast to MediaItem, so a MediaSet in the selection would
                // fail here.
                MediaItem item = (MediaItem) mediaObject;
                // Face items wrap a real image, and the file path is taken from that image.
                // getLocalImage can return null, which the null check below skips.
                if (item instanceof LocalFaceImage) {
                    item = ((LocalFaceImage) item).getLocalImage();
                }
                if (item != null) {
                    // The raw file path is parsed as it stands, so each entry carries the path
                    // string itself.
                    fileList.add(Uri.parse(item.getFilePath()));
                }
            }

            Intent intent = new Intent(INTENT_ACTION_PRINT);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
            intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_DATA_REMOVED, false);

            // If no activity handles the print action, the failure is only logged and the
            // PrintHelper route is not tried.
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG,"Activity Not Found");
                e.printStackTrace();
            }
       } else {
           doPrintByPrintHelper();
       }
    }

    private void doPrintByPrintHelper(){
        // Only the first selected item is printed. An empty selection makes get(0) throw
        // IndexOutOfBoundsException.
        MediaItem item = (MediaItem)mMediaList.get(0);

        if (item != null) {
            String filePath = item.getFilePath();

            // If the data manager gives no content URI, the method returns and nothing is printed.
            Uri fileUri = ((GalleryActivity) mActivity).getDataManager()
                    .getContentUri(item.getPath());
            if (fileUri == null) {
                return;
            }

            // The job name is the last path segment, for example "/sdcard/DCIM/a.jpg" gives
            // "a.jpg". Without a file path, the content URI's last segment is used instead.
            String jobName;
            if (filePath != null) {
                Uri uri = Uri.parse(filePath);
                jobName = uri.getLastPathSegment();
            } else {
                jobName = fileUri.getLastPathSegment();
            }
            PrintHelper printer = new PrintHelper(mActivity);
            try {
                // Fit mode scales the whole image onto the page without cropping.
                printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                // PrintHelper loads the bitmap from the content URI. If the URI cannot be opened
                // it throws FileNotFoundException, which is logged.
                printer.printBitmap(jobName, fileUri);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error printing an image", e);
            }
         }
    }

    /**
     * Reads mActivity and mMediaList, so execute must run first or this throws
     * NullPointerException.
     */
    public void doPrint() {
        PrintManager printManager = (PrintManager) mActivity
                .getSystemService(Context.PRINT_SERVICE);

        String jobName = mActivity.getResources().getString(R.string.app_name);;
        printManager.print(jobName, new PrintDocumentAdapter() {

            // The latest layout attributes are stored so that onWrite builds the PDF with the same
            // page size and margins.
            private PrintAttributes mAttributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes,
                    PrintAttributes newAttributes,
                    CancellationSignal cancellationSignal,
                    LayoutResultCallback callback, Bundle metadata) {
                mAttributes = newAttributes;
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // Each selected item gets exactly one page. An empty selection reports a layout
                // failure, so onWrite is not reached.
                if (mMediaList.size() > 0) {
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder(
                            jobName).setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                            .setPageCount(mMediaList.size()).build();
                    // The changed flag tells the framework whether the layout differs from the
                    // previous one, so it can skip a rewrite when nothing changed.
                    boolean changed = !newAttributes.equals(oldAttributes);
                    callback.onLayoutFinished(info, changed);
                } else {
                    callback.onLayoutFailed("Page count calculation failed.");
                }
            }

            @Override
            public void onWrite(final PageRange[] pageRanges,
                    final ParcelFileDescriptor destination,
                    final CancellationSignal cancellationSignal,
                    final WriteResultCallback callback) {

                // The PDF is built from the attributes of the last onLayout call and exists only
                // for this write.
                PrintedPdfDocument mPdfDocument = new PrintedPdfDocument(mActivity, mAttributes);

                // Every item is written whatever ranges were requested. A null pageRanges produces
                // an empty document.
                for (int i = 0; i < mMediaList.size(); i++) {
                    if (pageRanges != null) {

                        // If decoding fails, the bitmap stays null and the page is left blank, so
                        // page index i still matches list position i.
                        Bitmap bitmap = null;
                        MediaItem item = (MediaItem) mMediaList.get(i);
                        if (item instanceof LocalFaceImage) {
                            item = ((LocalFaceImage) item).getLocalImage();
                        }
                        if (item != null) {
                            bitmap = BitmapFactory.decodeFile(item
                                    .getFilePath());
                        }

                        // Cancellation is checked after each decode and before a page is started.
                        // The document is then closed and nothing is written to the destination.
                        if (cancellationSignal.isCanceled()) {
                            // Cancellation requested and you should do your best
                            // to finish quickly.
                            callback.onWriteCancelled();
                            mPdfDocument.close();
                            return;
                        }

                        PdfDocument.Page page = mPdfDocument.startPage(i);

                        // The content rect is the printable area inside the margins chosen in the
                        // print attributes.
                        RectF content = new RectF(page.getInfo().getContentRect());
                        if (bitmap != null) {
                            // Compute and apply the transformation
                            // to fit the content in the page.
                            Matrix matrix = getMatrix(bitmap.getWidth(), bitmap.getHeight(),
                                    content, PrintHelper.SCALE_MODE_FIT);

                            // Draw the bitmap.
                            page.getCanvas().drawBitmap(bitmap, matrix, null);
                        }


                        mPdfDocument.finishPage(page);

                        // Each bitmap is recycled once its page is finished, so only one decoded
                        // image is held at a time.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }


                // The finally block closes the document on both success and IOException. A failed
                // write reports onWriteFailed and skips onWriteFinished.
                try {
                    mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                    return;
                } finally {
                    mPdfDocument.close();
                }

                // Reports the requested ranges as written.
                callback.onWriteFinished(pageRanges);
            }

            private Matrix getMatrix(int imageWidth, int imageHeight,
                    RectF content, int fittingMode) {
                Matrix matrix = new Matrix();

                // Example: a 2000x1000 image in 500x600 content gives a width ratio of 0.25 and a
                // height ratio of 0.6. FIT takes the minimum, 0.25, giving 500x250; FILL takes 0.6
                // and crops the sides.
                float scale = content.width() / imageWidth;
                if (fittingMode == PrintHelper.SCALE_MODE_FILL) {
                    scale = Math.max(scale, content.height() / imageHeight);
                } else {
                    scale = Math.min(scale, content.height() / imageHeight);
                }
                matrix.postScale(scale, scale);

                // Center the content.
                final float translateX = (content.width() - imageWidth * scale) / 2;
                // Continuing the example, a 500x250 image in 500x600 content gets translateX 0 and
                // translateY (600-250)/2 = 175, which centres it vertically.
                final float translateY = (content.height() - imageHeight * scale) / 2;
                matrix.postTranslate(translateX, translateY);
                return matrix;
            }
        }, null);
    }
}

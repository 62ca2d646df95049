/*
 * Stand-in for android.support.v4.print.PrintHelper of the retired Android support library
 * (support-v4), which Maven Central does not serve. It hands the image to
 * android.print.PrintManager as a one-page photo document.
 */
package android.support.v4.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Prints one image, scaled to the page. */
public final class PrintHelper {
    /** The whole image shows on the page, with margins where the shapes differ. */
    public static final int SCALE_MODE_FIT = 1;
    /** The image covers the page, cropped where the shapes differ. */
    public static final int SCALE_MODE_FILL = 2;

    private final Context mContext;
    private int mScaleMode = SCALE_MODE_FILL;

    public PrintHelper(Context context) {
        mContext = context;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    /**
     * Sends a print job of the image at imageFile. The context must be an activity (PrintManager
     * prints only from one). Throws FileNotFoundException when the image can't be opened.
     */
    public void printBitmap(String jobName, Uri imageFile) throws FileNotFoundException {
        InputStream in = mContext.getContentResolver().openInputStream(imageFile);
        try {
            in.close();
        } catch (IOException e) {
            // opened, so it can be printed
        }
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new ImageAdapter(jobName, imageFile, mScaleMode), null);
    }

    /** Lays the image out on one page and writes it as PDF. */
    private final class ImageAdapter extends PrintDocumentAdapter {
        private final String mJobName;
        private final Uri mImage;
        private final int mMode;
        private PrintAttributes mAttributes;

        ImageAdapter(String jobName, Uri image, int mode) {
            mJobName = jobName;
            mImage = image;
            mMode = mode;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            mAttributes = newAttributes;
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(mJobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(1)
                    .build();
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            Bitmap bitmap;
            try (InputStream in = mContext.getContentResolver().openInputStream(mImage)) {
                // The whole image is decoded at full size here; the support library's PrintHelper
                // samples large images down before drawing them.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
                return;
            }
            if (bitmap == null) {
                callback.onWriteFailed("cannot decode " + mImage);
                return;
            }
            PrintedPdfDocument document = new PrintedPdfDocument(mContext, mAttributes);
            try {
                PdfDocument.Page page = document.startPage(0);
                RectF content = new RectF(page.getInfo().getContentRect());
                page.getCanvas().drawBitmap(bitmap, fitMatrix(bitmap, content), null);
                document.finishPage(page);
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                document.close();
                bitmap.recycle();
            }
        }

        /**
         * Scales the bitmap to the content box by the scale mode and centres it; the page's
         * canvas starts at the box's corner.
         */
        private Matrix fitMatrix(Bitmap bitmap, RectF content) {
            float scaleX = content.width() / bitmap.getWidth();
            float scaleY = content.height() / bitmap.getHeight();
            float scale = mMode == SCALE_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((content.width() - bitmap.getWidth() * scale) / 2,
                    (content.height() - bitmap.getHeight() * scale) / 2);
            return matrix;
        }
    }
}

/*
 * Starts printing the image at a URI's path by one of three routes chosen in excute: a print
 * intent with folder and file extras when the CSC feature string is "Epson", a mobile print
 * settings intent when GalleryFeature.mUseMobilePrint is set, and otherwise the support library's
 * PrintHelper. The constructor only stores context and URI. excute stores mUri.getPath() in
 * mFilePath, which doPrintByPrintHelper then reads, so that route needs excute to run first and
 * the context to be an Activity.
 */
package com.sec.samsung.collage.app.imagenote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.print.PrintHelper;
import android.util.Log;

import com.sec.android.app.CscFeature;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PrintImageForPhotoNote {

    String mFilePath = null;
    Context mContext = null;
    Uri mUri = null;

    private static final String TAG = PrintImageForPhotoNote.class.getName();

    public PrintImageForPhotoNote(Context context, Uri mUri) {
        this.mContext = context;
        this.mUri = mUri;
    }

    public void excute() {


        // The URI's path is used directly as a file system path; the file: URI built from it is
        // used only by the mobile print route.
        mFilePath = mUri.getPath();
        String fileName = mUri.getLastPathSegment();
        File f = new File(mFilePath);
        String uri = f.toURI().toString();

        if (isEpsonPrinter()) {
            int fileType = toFileType(mFilePath);
            // An unrecognized extension shows a toast and sends no intent.
            if (fileType == 0) {
                Utils.showToast(mContext, R.string.unsupported_file);
            } else {
                Intent intent = new Intent("com.sec.android.intent.action.PRINT");
                // Splits at the last slash: "/sdcard/Pictures/a.jpg" gives FOLDER_NAME
                // "/sdcard/Pictures" and a one-entry FILE_NAME list ["a.jpg"]; with no slash,
                // substring(0, -1) throws.
                int index = mFilePath.lastIndexOf("/");
                intent.putExtra("FILE_TYPE", fileType);
                intent.putExtra("FOLDER_NAME", mFilePath.substring(0, index));

                ArrayList<String> filesList = new ArrayList<String>();
                filesList.add(mFilePath.substring(index + 1));

                intent.putExtra("FILE_NAME", filesList);
                intent.putExtra("PRINT_MODE", 0);
                intent.putExtra("PACKAGE_NAME", mContext.getPackageName());
                mContext.startActivity(intent);
            }
        } else if (GalleryFeature.mUseMobilePrint) {
            Intent mobilePrint = new Intent("com.sec.android.app.mobileprint.PRINT_SETTING");
            // Sends the file: URI built from the path, not the original mUri.
            mobilePrint.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            mobilePrint.putExtra(Intent.EXTRA_TITLE, "gallery");
            mobilePrint.putExtra(Intent.EXTRA_SUBJECT, fileName);
            mContext.startActivity(mobilePrint);
        } else {
            doPrintByPrintHelper();
        }
    }


    private void doPrintByPrintHelper() {
        if (mUri != null) {
            // A non-Activity context throws ClassCastException here.
            Activity activity = (Activity) mContext;
            PrintHelper mPrintHelper = new PrintHelper(activity);
            try {
                mPrintHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                // The file path serves as the print job name; a missing file is only logged, with
                // no feedback to the user.
                mPrintHelper.printBitmap(mFilePath, mUri);
            } catch (FileNotFoundException fnfe) {
                Log.e(TAG, "Error printing an image", fnfe);
            }
        }
    }

    private boolean isEpsonPrinter() {
        CscFeature mCsc = CscFeature.getInstance();
        String feature = mCsc.getString("CscFeature_Common_AddExtMobilePrint");
        // Exact, case-sensitive match on the feature value.
        return feature.equals("Epson");
    }


    /**
     * Matches suffixes case-insensitively without requiring a dot: "photo.JPEG" gives 2,
     * "scan.TIF" gives 4, and "notes.gif" gives 0, meaning unsupported.
     */
    private int toFileType(String filePath) {
        int fileType = 0;
        if (filePath.toLowerCase().endsWith("bmp")) {
            fileType = 1;
        } else if (filePath.toLowerCase().endsWith("jpg")
                || filePath.toLowerCase().endsWith("jpeg")) {
            fileType = 2;
        } else if (filePath.toLowerCase().endsWith("png")) {
            fileType = 3;
        } else if (filePath.toLowerCase().endsWith("tif")
                || filePath.toLowerCase().endsWith("tiff")) {
            fileType = 4;
        }
        return fileType;
    }
}

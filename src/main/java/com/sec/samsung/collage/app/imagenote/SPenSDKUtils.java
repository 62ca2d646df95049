/*
 * Static helpers for image and file handling: turning a content Uri into a file path, reading
 * image bounds and EXIF-adjusted sizes, decoding downsampled and rotated bitmaps, copying, reading
 * and writing whole files, and building file names. Decoding runs in two passes. A bounds-only
 * decode first fills BitmapFactory.Options, then a real decode runs with an inSampleSize computed
 * from those bounds. Orientation from GalleryUtils.getExifOrientation is applied afterwards
 * through getRotatedBitmap. No state is kept between calls apart from the two constants.
 */
package com.sec.samsung.collage.app.imagenote;

import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SPenSDKUtils {
    private static final String TAG = SPenSDKUtils.class.getSimpleName();
    /**
     * Default pixel budget for loadSmallBitmap, 960 x 540 = 518,400 pixels, used whenever maxPixel
     * is zero or negative.
     */
    private static final int MAX_DISPLAY_PIXEL_COUNT = 960 * 540;

    /**
     * Looks up the DATA column for contentUri and picks the query path by the start of
     * Build.VERSION.RELEASE. A release starting with '4' uses CursorLoader, one starting with
     * "2.3" uses managedQuery, and anything else (for example "10") falls through to the
     * managed-cursor path at the end. Each path returns an empty string when no cursor or no row
     * comes back.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        Cursor cursor = null;

        // Android 4.x
        if (Build.VERSION.RELEASE != null && Build.VERSION.RELEASE.length() > 0
                && Build.VERSION.RELEASE.charAt(0) == '4') {
            String[] proj = { MediaStore.Files.FileColumns.DATA };
            CursorLoader loader = new CursorLoader(activity, contentUri, proj, null, null, null);

            if (loader != null) {
                // loadInBackground is called directly, so the query runs synchronously on the
                // calling thread and the loader is never started.
                cursor = loader.loadInBackground();
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    cursor.moveToFirst();

                    String strFileName = "";
                    // The result of moveToFirst is not checked; this count test guards the read,
                    // so an empty result yields an empty string.
                    if (cursor.getCount() > 0) {
                        strFileName = cursor.getString(column_index);
                    }

                    cursor.close();
                    return strFileName;
                }
            }

            return "";
        } else if (Build.VERSION.RELEASE != null && Build.VERSION.RELEASE.startsWith("2.3")) {
            String[] proj = { MediaStore.Files.FileColumns.DATA };
            cursor = activity.managedQuery(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cursor.moveToFirst();

                String strFileName = "";
                if (cursor.getCount() > 0) {
                    strFileName = cursor.getString(column_index);
                }

                cursor.close();
                return strFileName;
            }

            return "";
        }

        String[] proj = { MediaStore.Files.FileColumns.DATA };
        String strFileName = "";
        // Here the cursor is registered with startManagingCursor and released with
        // stopManagingCursor before the finally block closes it. Any exception while reading
        // leaves strFileName as the empty string.
        cursor = activity.managedQuery(contentUri, proj, null, null, null);

        try {
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                activity.startManagingCursor(cursor);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    strFileName = cursor.getString(column_index);
                }

                activity.stopManagingCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }

        return strFileName;
    }

    /**
     * Decodes only the image header. outMimeType is filled in only when BitmapFactory recognises
     * the format, so a missing file or a non-image yields false without allocating pixels.
     */
    public static boolean isValidImagePath(String strImagePath) {
        boolean isValidImage = false;

        if (null == strImagePath)
            return false;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(strImagePath, opts);

        if (opts.outMimeType != null) {
            isValidImage = true;
        }

        return isValidImage;
    }

    /**
     * Decodes strImagePath downsampled to roughly fit nMaxResizedWidth x nMaxResizedHeight. For a
     * 90 or 270 degree EXIF orientation the stored width and height are swapped before the sample
     * size is computed, so the limits apply to the image as it will look after rotation.
     */
    public static Bitmap getSafeResizingBitmap(String strImagePath, int nMaxResizedWidth, int nMaxResizedHeight,
            boolean checkOrientation) {
        Bitmap bmpImage = null;

        BitmapFactory.Options destRect = getBitmapSize(strImagePath);
        if (destRect == null) {
            return bmpImage;
        }

        int orientation = 0;
        if (true == checkOrientation) {
            orientation = GalleryUtils.getExifOrientation(strImagePath);
        }

        int sampleSize = 1;
        if ((orientation == 90) || (orientation == 270)) {
            sampleSize = getSafeResizingSampleSize(destRect.outHeight, destRect.outWidth, nMaxResizedWidth,
                    nMaxResizedHeight);
        } else {
            sampleSize = getSafeResizingSampleSize(destRect.outWidth, destRect.outHeight, nMaxResizedWidth,
                    nMaxResizedHeight);
        }

        // Reuses the bounds Options for the real decode; inJustDecodeBounds must be reset here, or
        // decodeFile would again return only the size.
        destRect.inJustDecodeBounds = false;
        destRect.inSampleSize = sampleSize;
        destRect.inDither = false;
        destRect.inPreferredConfig = Bitmap.Config.ARGB_8888;
        destRect.inPurgeable = true;

        bmpImage = BitmapFactory.decodeFile(strImagePath, destRect);

        if (true == checkOrientation) {
            bmpImage = getRotatedBitmap(bmpImage, orientation);
        }

        return bmpImage;
    }

    /**
     * Decode the image file
     * 
     * @param strImagePath
     *            Path of the file
     * @param checkOrientation
     *            if it's true, apply JPEG Orientation tag , otherwise not
     * @return the decoded bitmap
     */
    public static Bitmap decodeImageFile(String strImagePath, boolean checkOrientation) {
        return decodeImageFile(strImagePath, checkOrientation, 0);
    }

    /**
     * Decode the image file
     * 
     * @param filePath
     *            Path of the file
     * @param checkOrientation
     *            if it's true, apply JPEG Orientation tag , otherwise not
     * @param maxPixel
     *            side length in pixels; the pixel budget is maxPixel x maxPixel. If it's zero, the default max
     *            pixel count will be applied
     * 
     * @return the decoded bitmap
     */
    public static Bitmap decodeImageFile(String filePath, boolean checkOrientation, int maxPixel) {
        // Both branches decode the same way. The checked branch then reads the EXIF orientation
        // and rotates, which swaps width and height for 90 and 270 degrees.
        Bitmap bitmap;
        if (!checkOrientation) {
            bitmap = loadSmallBitmap(filePath, maxPixel);
        } else {
            bitmap = loadSmallBitmap(filePath, maxPixel);
            int orientation = GalleryUtils.getExifOrientation(filePath);
            bitmap = getRotatedBitmap(bitmap, orientation);
        }

        return bitmap;
    }

    // maxPixel is a side length (budget maxPixel x maxPixel). If maxPixel is zero, default max pixel count is applied
    private static Bitmap loadSmallBitmap(String filePath, int maxPixel) {
        // With inScaled false no density scaling is applied, so inSampleSize is the only size
        // reduction.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try {
            // The first pass fills only outWidth and outHeight. These go to computeSampleSize
            // together with -1 and the pixel budget: maxPixel 1000 gives a budget of 1,000,000
            // pixels, while maxPixel 0 gives 518,400.
            BitmapFactory.decodeFile(filePath, options);
            System.gc();

            options.inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, -1,
                    maxPixel > 0 ? maxPixel * maxPixel : MAX_DISPLAY_PIXEL_COUNT);

            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.e(TAG, "OOM", e);
        }

        return bitmap;
    }

    /**
     * Returns the Options after a bounds-only decode. The object is never null; its outWidth,
     * outHeight and outMimeType hold whatever the decoder could read from the file.
     */
    public static BitmapFactory.Options getBitmapSize(String strImagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(strImagePath, opts);

        return opts;
    }

    /**
     * Same as getBitmapSize(String), but when checkOrientation is set and the EXIF orientation is
     * 90 or 270 the reported width and height are swapped. A 4000 x 3000 photo tagged as rotated
     * therefore reports 3000 x 4000.
     */
    public static BitmapFactory.Options getBitmapSize(String strImagePath, boolean checkOrientation) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(strImagePath, opts);

        if (true == checkOrientation) {
            int orientation = GalleryUtils.getExifOrientation(strImagePath);
            if ((orientation == 90) || (orientation == 270)) {
                int temp = opts.outWidth;
                opts.outWidth = opts.outHeight;
                opts.outHeight = temp;
            }
        }
        return opts;
    }

    /**
     * Returns the larger of the two overshoot ratios truncated to an int, or 1 when the image
     * already fits. Example: 4000 x 3000 into 1920 x 1080 gives ratios 2.08 and 2.78, so 2. A
     * dimension that fits keeps its scale at 0 and so never wins the comparison.
     */
    public static int getSafeResizingSampleSize(int nOrgWidth, int nOrgHeight, int nMaxWidth, int nMaxHeight) {
        int nSampleSize = 1;
        float fWidthScale = 0.0f;
        float fHeightScale = 0.0f;

        if (nOrgWidth > nMaxWidth || nOrgHeight > nMaxHeight) {
            if (nOrgWidth > nMaxWidth) {
                fWidthScale = (float) nOrgWidth / nMaxWidth;
            }
            if (nOrgHeight > nMaxHeight) {
                fHeightScale = (float) nOrgHeight / nMaxHeight;
            }

            float fSize = 1.f;
            if (fWidthScale >= fHeightScale) {
                fSize = fWidthScale;
            } else {
                fSize = fHeightScale;
            }

            nSampleSize = (int) (fSize);
        }
        return nSampleSize;
    }

    /**
     * Copies strSrcPath to strDestPath through FileChannel.transferTo. The destination folder is
     * everything before the last '/'. If that folder is missing it is created only when mkdir is
     * true; otherwise false is returned. A missing or unreadable source also gives false, and any
     * channel that was opened is closed in the finally block.
     */
    public static boolean fileCopy(String strSrcPath, String strDestPath, boolean mkdir) {
        boolean isSuccess = false;

        if (null == strSrcPath || null == strDestPath) {
            return isSuccess;
        }

        File f = new File(strSrcPath);
        String path = strDestPath.substring(0, strDestPath.lastIndexOf("/"));

        File outpath = new File(path);
        if (!outpath.exists()) {
            if (mkdir) {
                if (!outpath.mkdirs()) {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (f.exists() && f.canRead()) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            long srcSize = 0;
            try {
                inChannel = new FileInputStream(strSrcPath).getChannel();
                outChannel = new FileOutputStream(strDestPath).getChannel();

                srcSize = inChannel.size();
                inChannel.transferTo(0, srcSize, outChannel);
                isSuccess = true;
            } catch (FileNotFoundException fnf) {
                // Source or destination file could not be opened.
                fnf.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return isSuccess;
    }

    /**
     * Rotates around the bitmap centre. When a new bitmap is produced the input is recycled, so
     * callers must use only the returned reference. Zero degrees returns the input untouched, even
     * when it is null. On OutOfMemoryError the unrotated input is returned and is not recycled.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        if (0 == degrees)
            return bitmap;

        if (null == bitmap)
            return null;

        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        try {
            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            // Bitmap to be rotated is different object
            if (bitmap != b2) {
                bitmap.recycle();
                bitmap = b2;
            }
        } catch (OutOfMemoryError e) {
            // Not enough memory to rotate; keep the original bitmap.
        }

        return bitmap;
    }

    /**
     * Returns the text after the last dot of the name: "a.tar.gz" gives "gz", ".nomedia" gives
     * "nomedia", and a name without a dot gives an empty string.
     */
    public static String getFileExtension(File f) {
        String ext;
        int idx = f.getName().lastIndexOf('.');
        if (idx == -1) {
            ext = "";
        } else {
            ext = f.getName().substring(idx + 1);
        }
        return ext;
    }

    /**
     * Cuts at the last dot, so "a.b.jpg" becomes "a.b". A null name returns null, and a name
     * without a dot is returned as is.
     */
    public static String fileNameRemoveExtension(String fileName) {
        String fileNameWithoutExt = null;
        if (null == fileName) {
            return fileNameWithoutExt;
        } else {
            int idx = fileName.lastIndexOf('.');
            if (idx == -1) {
                fileNameWithoutExt = fileName;
            } else {
                fileNameWithoutExt = fileName.substring(0, idx);
            }
        }
        return fileNameWithoutExt;
    }

    /**
     * Replaces each of the nine characters \ / : * ? " < > | with '_' and copies every other
     * character, so the length stays the same.
     */
    public static String stringCheck(String str) {
        StringBuilder strbuilder = new StringBuilder();
        char curChar;
        final int size = str.length();
        for (int i = 0; i < size; i++) {
            curChar = str.charAt(i);
            if (curChar == '\\' || curChar == '/' || curChar == ':' || curChar == '*' || curChar == '?' || curChar == '"'
                    || curChar == '<' || curChar == '>' || curChar == '|') {
                strbuilder.append('_');
            } else {
                strbuilder.append(curChar);
            }
        }
        return strbuilder.toString();
    }

    /**
     * Builds a name of the form filename_NN.ext that does not yet exist in folder, and returns
     * only the name, not the path. Names over 20 characters are cut to their first 19 before
     * characters are replaced. The counter starts at 1 and is padded to two digits: "note" and
     * "png" give "note_01.png", then "note_02.png" if that exists, and "note_100.png" after 99.
     */
    public static String getUniqueFilename(File folder, String filename, String ext) {

        if (folder == null || filename == null) {
            return null;
        }

        // replace all special chars for filename with "_"
        if (filename.length() > 20) {
            filename = filename.substring(0, 19);

        }
        filename = stringCheck(filename);

        int i = 1;
        String curFileName = String.format("%s_%02d.%s", filename, i++, ext);
        File curFile = new File(folder, curFileName);
        while (curFile.exists()) {
            curFileName = String.format("%s_%02d.%s", filename, i++, ext);
            curFile = new File(folder, curFileName);
        }
        return curFileName;
    }

    /**
     * Reads the file into an array sized from File.length() using one read call. Returns null if
     * the file cannot be opened.
     */
    public static byte[] readBytedata(String aFilename) {
        File f = new File(aFilename);
        byte[] imgBuffer = null;
        FileInputStream imgStream = null;
        try {
            imgStream = new FileInputStream(f);
            int readsize = (int) f.length();
            imgBuffer = new byte[readsize];
            imgStream.read(imgBuffer);
            imgStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgBuffer;
    }

    /**
     * Writes the whole buffer, creating or truncating the file. Returns false if opening, writing
     * or closing fails.
     */
    public static boolean writeBytedata(String aFilename, byte[] imgBuffer) {
        boolean bResult = true;
        File f = new File(aFilename);
        FileOutputStream imgStream = null;
        try {
            imgStream = new FileOutputStream(f);
            imgStream.write(imgBuffer);
            imgStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bResult = false;
        } catch (IOException e) {
            e.printStackTrace();
            bResult = false;
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bResult = false;
                }
            }
        }
        return bResult;
    }

    /**
     * Returns a Rect at the origin with the EXIF-adjusted bounds from getBitmapSize(path, true),
     * or null for a null path.
     */
    public static Rect getImageSize(String path) {
        if (path == null) {
            return null;
        }

        BitmapFactory.Options opts = getBitmapSize(path, true);
        Rect rect = new Rect(0, 0, opts.outWidth, opts.outHeight);

        return rect;
    }

}

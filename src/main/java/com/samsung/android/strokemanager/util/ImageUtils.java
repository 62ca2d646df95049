/*
 * Writes bitmaps to PNG files. createBitmapFile scales a bitmap the caller supplies and saves it.
 * The other two public methods first load a stored image through loadBitmapFromFile, which joins
 * the directory and the name with Constants.FILE_SEPARATOR. They then either tint one rectangle of
 * it or crop it, and save the result under a new name. Failures show up as a false or null return;
 * caught exceptions are printed, not rethrown.
 */
package com.samsung.android.strokemanager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.strokemanager.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    // saving a scaled copy of the bitmap as a PNG file
    public static boolean createBitmapFile(Bitmap bmp, String strFilePath,
            String strImageName, int nCompressQ, int nReduceScaleF) {
        if (bmp == null || strImageName == null || strFilePath == null) {
            return false;
        }

        boolean bRes = true;

        // A value of 0 selects the defaults: quality 100 and no scaling. Android ignores the
        // quality setting for lossless PNG.
        if (nCompressQ == 0)
            nCompressQ = 100;
        if (nReduceScaleF == 0)
            nReduceScaleF = 1;
        // reduce file size
        Bitmap bitMap = Bitmap.createScaledBitmap(bmp, bmp.getWidth()
                / nReduceScaleF, bmp.getHeight() / nReduceScaleF, true);
        BufferedOutputStream out = null;

        try {
            File file = new File(strFilePath, strImageName);
            file.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitMap.compress(Bitmap.CompressFormat.PNG, nCompressQ, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            bRes = false;
            // On failure the method returns here, before the recycling below, so neither bitmap is
            // recycled.
            return bRes;
        } finally {
            if (out != null) {
                try { out.close();} catch (IOException e) { e.printStackTrace();}
            }
        }

        // On success both the scaled copy and the caller's bmp are recycled, so the caller must
        // not draw bmp after a true return.
        if (bitMap != null && !bitMap.isRecycled())
            bitMap.recycle();
        if (bmp != null && !bmp.isRecycled())
            bmp.recycle();

        return bRes;
    }

    private static Bitmap loadBitmapFromFile(String strFilePath, String strImageName)
    {
        // Gives null for a null directory or name; decodeFile also gives null when the file cannot
        // be decoded.
        if(strFilePath == null | strImageName == null) return null;
        Bitmap bitmap = null;
        String filePathname = strFilePath + Constants.FILE_SEPARATOR + strImageName;
        try {
            bitmap = BitmapFactory.decodeFile(filePathname);
        } catch (Exception e) {
            Log.e("StrokeManager", e.getMessage());
        }
        return bitmap;
    }

    public static File createHighLightBitmapFile(String strOldBitmapPath, String strOldBitmapFileName,
            String strFilePath, String strImageName, Rect rect, int nReduceScaleF) {

        Long start = System.currentTimeMillis();
        Bitmap oldBitMap = loadBitmapFromFile(strOldBitmapPath, strOldBitmapFileName);
        if (oldBitMap == null) return null;
        Rect rec = new Rect();
        // The rect is divided by the factor to map it onto the reduced stored image, and negative
        // results are clamped to 0. For example, (-10, 40, 210, 100) with a factor of 2 becomes
        // (0, 20, 105, 50). A factor of 0 throws ArithmeticException here, unlike
        // createBitmapFile, which treats 0 as 1.
        rec.left = rect.left / nReduceScaleF < 0 ? 0 : rect.left / nReduceScaleF;
        rec.top = rect.top / nReduceScaleF < 0 ? 0 : rect.top / nReduceScaleF;
        rec.right = rect.right / nReduceScaleF < 0 ? 0 : rect.right / nReduceScaleF;
        rec.bottom = rect.bottom / nReduceScaleF < 0 ? 0 : rect.bottom / nReduceScaleF;

        int nW = oldBitMap.getWidth();
        int nH = oldBitMap.getHeight();

        Bitmap bitMapDest = Bitmap.createBitmap(nW, nH,Bitmap.Config.ARGB_8888);

        // The whole image is copied into the destination first, so only the region written back
        // after tinting differs from the source.
        int[] pixelsOld = new int[nW * nH];
        int[] pixelsNew = new int [rec.width()*rec.height()];

        oldBitMap.getPixels(pixelsOld, 0, nW, 0, 0, nW, nH);
        // Reads just the region, row by row, with a stride of rec.width().
        oldBitMap.getPixels(pixelsNew, 0, rec.width(), rec.left, rec.top, rec.width(), rec.height());

        bitMapDest.setPixels(pixelsOld, 0, nW, 0, 0, nW, nH);

        // tint the highlighted region towards yellow
        for(int i=0; i < pixelsNew.length; i++)
        {
            int oldPx = pixelsNew[i];
            int alpha = Color.alpha(oldPx);
            int r = Color.red(oldPx);
            int g = Color.green(oldPx);
            int b = Color.blue(oldPx);

            // Red and green rise by 30% and blue halves, then each value is capped to 0..255. For
            // example, (100, 200, 180) becomes (130, 255, 90), and alpha is kept.
            int red = (int)(r * 1.3);
            int green = (int)(g * 1.3);
            int blue = (int)(b * 0.5);

            if (red > 255) red = 255 ;
            if (red <= 0) red = 0;
            if (green > 255) green = 255 ;
            if (green <= 0) green = 0;
            if (blue > 255) blue = 255 ;
            if (blue <= 0) blue = 0;

            int defalut = Color.argb(alpha, red, green, blue);

            pixelsNew[i] = defalut;
        }

        bitMapDest.setPixels(pixelsNew, 0, rec.width(), rec.left, rec.top, rec.width(), rec.height());

        BufferedOutputStream out = null;
        File convertedFile = null;

        if (bitMapDest != null) {
            try {
                convertedFile = new File(strFilePath, strImageName);
                convertedFile.createNewFile();
                out = new BufferedOutputStream(new FileOutputStream(convertedFile));
                // The quality of 20 has no effect for PNG output.
                bitMapDest.compress(Bitmap.CompressFormat.PNG, 20, out);
                out.flush();
                out.close();
                if (!bitMapDest.isRecycled())
                    bitMapDest.recycle();

            } catch (Exception e) {
                e.printStackTrace();
                if (!bitMapDest.isRecycled())
                    bitMapDest.recycle();
                return null;
            } finally {
                if (out != null) {
                    try { out.close();
                          if (!bitMapDest.isRecycled())
                            bitMapDest.recycle();
                    } catch (IOException e) { e.printStackTrace();}
                }

            }
        } else {
            if (!bitMapDest.isRecycled())
                bitMapDest.recycle();
            return null;
        }

        // Each recycle is guarded by isRecycled because the try, finally and this line can all
        // reach the same bitmap.
        if (!bitMapDest.isRecycled())
            bitMapDest.recycle();

        Long end = System.currentTimeMillis();
        // Logs the elapsed milliseconds for loading, tinting and writing.
        Log.d("StrokeManager", "zzz Time : " + (end-start));
        return convertedFile;
    }

    public static File createCropBitmapFile(String strFilePath,String strFileName,
            Rect rect) {
        File croppedFile = null;
        Bitmap originBitmap = loadBitmapFromFile(strFilePath, strFileName);
        Bitmap croppedBitmap = null;

        if (originBitmap != null) {
            // The rect is used in the stored image's own coordinates, with no scaling.
            // createBitmap throws IllegalArgumentException when the rect leaves the bitmap, and
            // that happens outside the try block.
            croppedBitmap = Bitmap.createBitmap(originBitmap, rect.left, rect.top, rect.width(), rect.height());
        }

        if (croppedBitmap != null) {
            BufferedOutputStream out = null;
            try {
                // The output goes in the same directory, with the suffix added after the full
                // name, so "page.png" gives "page.png_thumb.png".
                croppedFile = new File(strFilePath, strFileName + "_thumb.png");
                croppedFile.createNewFile();
                out = new BufferedOutputStream(new FileOutputStream(croppedFile));
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Returns null on a write failure, although the file created above is left in
                // place.
                croppedFile = null;
            } finally {
                if (out != null) {
                    try { out.close();} catch (IOException e) { e.printStackTrace();}
                }
            }
        }
        return croppedFile;
    }
}

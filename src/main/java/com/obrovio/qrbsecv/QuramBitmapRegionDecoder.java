/*
 * Wrapper that serves region decoding from one of two backends. One is
 * QuramBitmapRegionDecoderInternal (mBrdQuram); the other is the platform BitmapRegionDecoder
 * (mBrd). The factories choose the backend and set mIsUseQuramRegionDecoder. Size, decode, recycle
 * and cancel calls then read that flag to pick which field to use. The internal backend is chosen
 * only for paths whose lowercased name ends in "jpg". File descriptors, streams and byte arrays
 * always use the platform decoder.
 */
package com.obrovio.qrbsecv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class QuramBitmapRegionDecoder {
    private static final String TAG = "QuramBitmapRegionDecoder";

    /**
     * Used only while mIsUseQuramRegionDecoder is true; mBrd is used otherwise.
     */
    public QuramBitmapRegionDecoderInternal mBrdQuram = null;
    public BitmapRegionDecoder mBrd = null;
    public boolean mIsUseQuramRegionDecoder = false;
    public boolean mIsUseSkia = false;

    public String mPathName = null;
    public int mWidth = -1;
    public int mHeight = -1;
    public boolean mIsShareable = false;
    
    public static QuramBitmapRegionDecoder newInstance(String pathName, boolean isShareable, QuramBitmapFactory.Options opts) {
        QuramBitmapRegionDecoder gbrd = new QuramBitmapRegionDecoder();

        // The match is case-insensitive, so "IMG.JPG" qualifies and "img.jpeg" does not.
        if (pathName.toLowerCase().endsWith("jpg")) {
            gbrd.mIsUseQuramRegionDecoder = true;
        } else {
            gbrd.mIsUseQuramRegionDecoder = false; 
        }
        
        try {
            if (gbrd.mIsUseQuramRegionDecoder) {
                gbrd.mBrdQuram = QuramBitmapRegionDecoderInternal.newInstance(pathName, isShareable, opts);
                // The internal decoder returned no instance, so the same path is opened with the
                // platform decoder and the flag is cleared so later calls route to mBrd.
                if (gbrd.mBrdQuram == null) {
                    // fall back to the platform decoder
                    gbrd.mIsUseQuramRegionDecoder = false;
                    gbrd.mBrd = BitmapRegionDecoder.newInstance(pathName, isShareable);
                }
            } else {
                gbrd.mBrd = BitmapRegionDecoder.newInstance(pathName, isShareable);
            }
        } catch (IOException e) {            
            Log.i(TAG, "newInstance : Bad Instance");
            e.printStackTrace();
            // A failed platform open makes the whole factory return null instead of a half-built
            // wrapper.
            gbrd = null;
        }
        
        return gbrd;
     }
    /**
     * Unlike newInstance, this offers no platform fallback. It returns null for any path not
     * ending in "jpg", and also when the internal decoder yields nothing or throws.
     */
    public static QuramBitmapRegionDecoder newInstanceWithDec(String pathName,
            Bitmap thumbnail, int sampleSizeOfThumbnail, boolean isShareable, QuramBitmapFactory.Options opts) {
        QuramBitmapRegionDecoder gbrd = new QuramBitmapRegionDecoder();

        if (pathName.toLowerCase().endsWith("jpg")) {
            gbrd.mIsUseQuramRegionDecoder = true;
            
            try {
                gbrd.mBrdQuram = QuramBitmapRegionDecoderInternal.newInstanceWithDec(pathName, thumbnail, sampleSizeOfThumbnail, isShareable, opts);
            } catch (IOException e) {            
                e.printStackTrace();
            }
            
            if (gbrd.mBrdQuram == null) {
                gbrd = null;
            }
        } else {
            gbrd = null;
        }
        
        return gbrd;
    }
    
    public static QuramBitmapRegionDecoder newInstance(FileDescriptor fd, boolean isShareable) {
        QuramBitmapRegionDecoder gbrd = new QuramBitmapRegionDecoder();
        try {
            gbrd.mIsUseQuramRegionDecoder = false;
            gbrd.mBrd = BitmapRegionDecoder.newInstance(fd, isShareable);
        } catch (IOException e) {            
            e.printStackTrace();
        }
        return gbrd;
     }

    public static QuramBitmapRegionDecoder newInstance(InputStream is, boolean isShareable) {
        QuramBitmapRegionDecoder gbrd = new QuramBitmapRegionDecoder();
        try {
            gbrd.mIsUseQuramRegionDecoder = false;
            gbrd.mBrd = BitmapRegionDecoder.newInstance(is, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gbrd;
     }
    
    public static QuramBitmapRegionDecoder newInstance(byte[] data, int offset, int length,
            boolean isShareable) {

        // The same range check as QrBitmapRegionDecoder: any negative offset or length, or offset
        // + length past data.length, throws before anything is opened.
        if (((offset | length) < 0) || data.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        QuramBitmapRegionDecoder gbrd = new QuramBitmapRegionDecoder();
        try {
            gbrd.mIsUseQuramRegionDecoder = false;
            gbrd.mBrd = BitmapRegionDecoder.newInstance(data, offset, length, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return gbrd;
    }
    
    public int getWidth() {
        return mIsUseQuramRegionDecoder ? mBrdQuram.getWidth() : mBrd.getWidth();
    }
    
    public int getHeight() {
        return mIsUseQuramRegionDecoder ? mBrdQuram.getHeight() : mBrd.getHeight();
    }
    
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options opts) {
        return mIsUseQuramRegionDecoder ? mBrdQuram.decodeRegion(rect, opts) : mBrd.decodeRegion(rect, opts);
    }
    
    /**
     * Releases only the active backend and nulls it, so a second call does nothing.
     */
    public void recycle() { 
        if (mIsUseQuramRegionDecoder) {
            if (mBrdQuram != null) {
                mBrdQuram.recycle();
                mBrdQuram = null; 
            }
        } else {
            if (mBrd != null) {
                mBrd.recycle();
                mBrd = null; 
            }
        }
    }
    
    public boolean isRecycled() {
        if (mIsUseQuramRegionDecoder) {
            // A null backend counts as recycled; otherwise the backend's own flag is returned.
            return mBrdQuram == null ? true : (mBrdQuram != null ?  mBrdQuram.isRecycled() : false);            
        } else {
            return mBrd == null ? true : (mBrd != null ? mBrd.isRecycled() : false);
        }
    }
    /**
     * Only the internal backend supports cancelling; on the platform path this does nothing.
     */
    public void cancelDecoding() {
        if (mIsUseQuramRegionDecoder) {
            if (mBrdQuram != null) {
                mBrdQuram.cancelDecoding();
            }
        }
    }
}

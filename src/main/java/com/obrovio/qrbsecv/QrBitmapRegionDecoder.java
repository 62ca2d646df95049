/*
 * Java side of a native region decoder. Static factories obtain instances through QrBitmapDecoder.
 * Each instance then passes its mHandle to the QrnativeGetWidth, QrnativeGetHeight,
 * QrnativeDecodeRegion and QrnativeClean calls. Once recycle() has run, mRecycled makes every size
 * or decode call throw IllegalStateException.
 */
package com.obrovio.qrbsecv;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class QrBitmapRegionDecoder {
    /**
     * Native handle that identifies this decoder in every QrBitmapDecoder call.
     */
    public int mHandle;
    public boolean mShared;
    private boolean mRecycled;
	
	public static QrBitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean isShareable)
    throws IOException {
    
    	// OR-ing the two values gives a negative result if either is negative. The second test
    	// rejects ranges past the end, for example offset 4 and length 10 on a 12-byte array (4 +
    	// 10 = 14 > 12).
    	if (((offset | length) < 0) || data.length < offset + length) {
    		throw new ArrayIndexOutOfBoundsException();
    	}
    	
    	return QrBitmapDecoder.QrnativeNewInstanceFromMemory(data, offset, length, isShareable);
    }	
    
    public static QrBitmapRegionDecoder newInstance(FileDescriptor fd,
    boolean isShareable) throws IOException {    
    	return null;
    }
    
    public static QrBitmapRegionDecoder newInstance(InputStream is,
    boolean isShareable) throws IOException {
    	 if (is.markSupported() == false) {
    		 is = new BufferedInputStream(is, 16 * 1024);
         } 
    	 
    	 if(is instanceof AssetManager.AssetInputStream) {
    		 
    	 }
    	return null;
    }
    
    public static QrBitmapRegionDecoder newInstance(String pathName,
    boolean isShareable) throws IOException {
    	QrBitmapRegionDecoder QrBrd = null;
    	// A null path skips the native call and returns null.
    	if (pathName != null) {
            QrBrd = QrBitmapDecoder.QrnativeNewInstance(pathName, 0, isShareable);
        }
    	
    	return QrBrd;
    }
    
    private QrBitmapRegionDecoder(int handle) {
        mHandle = handle;
        mShared = true;
        mRecycled = false;
    }

    /**
     * Returns null for a null rect or null options before the recycled check runs. The rectangle
     * must lie within 0..getWidth() by 0..getHeight().
     */
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options opts) {        
        Bitmap bitmap = null;
        if (rect == null || opts == null) return null;
        
        checkRecycled("QrBitmapRegionDecoder.decodeRegion called on recycled region decoder");
        if (rect.left < 0 || rect.top < 0 || rect.right > getWidth() || rect.bottom > getHeight()) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }
        
        // The native call takes origin plus size. For example, rect (10, 20, 110, 70) becomes x
        // 10, y 20, width 100, height 50.
        bitmap = QrBitmapDecoder.QrnativeDecodeRegion(mHandle, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top, opts);
        
        return bitmap;
    }
    
    public int getWidth() {
        checkRecycled("QrBitmapRegionDecoder.getWidth called on recycled region decoder");
        return QrBitmapDecoder.QrnativeGetWidth(mHandle);
    }

    public int getHeight() {
        checkRecycled("QrBitmapRegionDecoder.getHeight called on recycled region decoder");
        return QrBitmapDecoder.QrnativeGetHeight(mHandle);
    }
    
    /**
     * Idempotent: the native handle is cleaned at most once, because mRecycled blocks later calls.
     */
    public void recycle() {
        if (!mRecycled) {
        	QrBitmapDecoder.QrnativeClean(mHandle);
            mRecycled = true;
        }
    }

    public final boolean isRecycled() {
        return mRecycled;
    }
    private void checkRecycled(String errorMessage) {
        if (mRecycled) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Releases the native handle if the owner never called recycle().
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }
}

/*
 * Decodes animated GIF media items into an android Movie and draws the current frame onto a reused
 * RGB_565 bitmap, which the tile view gets as a backup image. initAGIF sets AGIF mode from
 * loadGIF, which takes one of three paths. DRM items are decrypted through DrmManagerClient and
 * passed to setGIFtoMovie. When start is true, a QuramWinkUtileAGIFThread fetches the data through
 * the static httpget. Otherwise the content stream is read into memory and decoded in place. Each
 * later call to updateAGIF draws one frame, using mMovieStart and mDuration or, once it reports
 * ready, the worker thread's values; every read is capped at MAXSUPPORTAGIFSIZE bytes.
 */
package com.obrovio.agif;

import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.TileImageViewAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

public class  QURAMWINKUTIL {
 private static final String TAG = QURAMWINKUTIL.class.getSimpleName();
 public boolean AGIF_MODE =  true;
 /**
  * Frame bitmap reused across updateAGIF calls; it is replaced only when the movie's width or
  * height changes.
  */
 public Bitmap mBeforBitmap = null;
 public Canvas  mCanvas = null;
 private Movie mMovie = null;
 private long  mMovieStart = 0;
 private long mDuration = 0;
 
 public boolean mAllshare = false;
 /**
  * Static so the worker thread can read the request; loadGIF sets it just before starting the
  * thread, so each new load replaces it for every instance.
  */
 public static HttpGet httpget = null;
 public InputStream m_is = null;
 public byte[] m_array = null;
 /**
  * 30 * 1024 * 1024 = 31,457,280 bytes, the upper bound on bytes read or buffered for any GIF.
  */
 public static final int MAXSUPPORTAGIFSIZE = 30*1024*1024;
 
 public boolean isReadyToDraw = false;
 /**
  * Worker for the start path; updateAGIF takes its movie only while mAllshare is true.
  */
 public QuramWinkUtileAGIFThread mLoadGIF = null;
 
 /**
  * Creates a new utility instance.
  */
  static final QURAMWINKUTIL create() {
	return new QURAMWINKUTIL();
  }
  
  /**
   * Private so instances come only through create(), which QuramAGIF uses.
   */
  private QURAMWINKUTIL () {
	  
	  
  }
  
  /**
   * Returns a stream over at most the first MAXSUPPORTAGIFSIZE bytes, or null for a null or empty
   * array; for example a 40 MiB array yields a stream over its first 30 MiB.
   */
  public InputStream streamMaxBound(byte[] _data) {
		InputStream out = null;
		if( _data != null && _data.length != 0 )	{
			int boundSize = _data.length;
			if( boundSize > MAXSUPPORTAGIFSIZE )
				boundSize = MAXSUPPORTAGIFSIZE;
			
			out = new ByteArrayInputStream( _data , 0 , boundSize );
		}
		return out;
	}
  
  /**
   * Buffer size comes from available(), capped at MAXSUPPORTAGIFSIZE; if available() reports 0 or
   * fails, boundSize stays 0 and null is returned.
   */
  public InputStream streamMaxBound(InputStream _stream) {
		InputStream out = null;
		int boundSize = 0;
		try {
			boundSize = _stream.available();
		} catch( Exception e ) 
		{
			Log.e( TAG , e.toString());
		}		
		
		if( _stream != null && boundSize != 0 ) 
		{			
			if( boundSize > MAXSUPPORTAGIFSIZE )
				boundSize = MAXSUPPORTAGIFSIZE;
			
			out = new BufferedInputStream( _stream , boundSize );
		}		
		return out;
	}
	/**
	 * Makes a single read call and returns null unless that one call fills all size bytes, so a
	 * short read or an IOException (read stays -1) gives null; size 0 returns an empty array.
	 */
	public static byte[] streamToBytes(InputStream is , int size) {
		int read = -1;
		
		byte[] data = new byte[size];
		try {
			read = is.read(data, 0, size);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (read != size) 
			data = null;
		
		return data;
	}
	
	/**
	 * Reads until end of stream or until _streamSize bytes are captured, then returns a copy
	 * trimmed to the captured length: a 20,000-byte body with _streamSize 30 MiB yields a
	 * 20,000-byte array, though the full buffer is allocated first.
	 */
	public static byte[] streamToBytesAllShare(InputStream is , int _streamSize) {
	    final int MAX_BUFFER_SIZE = 1024 * 8;
	    byte[] buffer = new byte[_streamSize];
	    byte[] output = null;
	 
	    int read = 0;
	    int chunk = 0;
	    int caputredSize = 0;
	 
	    // read is the space left in the buffer, clamped to 8 KiB per pass.
	    while((read = buffer.length - caputredSize) > 0) {
	        if(read > MAX_BUFFER_SIZE) {
	            read = MAX_BUFFER_SIZE;
	        }
	 
	        int loop = 0;
	        while(loop < read) {
	            try {
	            	chunk = is.read(buffer, caputredSize, read - loop);
	                
	            } catch(IOException e) {
	            	e.printStackTrace();
	            	// a failed read ends the stream
	            	chunk = -1;
	            }
	            if(chunk == -1) {
	                break;
	            }
	            loop += chunk;
	            caputredSize += chunk;
	        }
	 
	        // Without this break the outer loop would keep retrying a finished stream, because
	        // caputredSize no longer grows.
	        if(chunk == -1) {
	            break;
	        }
	    }
	    output = new byte[caputredSize];
		System.arraycopy(buffer, 0, output, 0, caputredSize);
		
	    return output;
	}
	
	/**
	 * Sets AGIF mode on both item and photoView from loadGIF's result; a null or empty mimeType
	 * falls back to the item's type, and non-gif types set both to false. If loadGIF throws, only
	 * photoView is reset. Locking on item serialises this with isAGIF on the same item.
	 */
	public void initAGIF( Context context ,MediaItem item , PhotoView photoView , int index , int current , String mimeType ,boolean start) {
		if( item != null) {
			synchronized( item ) {
				boolean loadWinkOK = false;
				if( mimeType == null ||  mimeType.isEmpty() == true )
					mimeType = item.getMimeType();
				if( mimeType != null && mimeType.contains("gif")) {
					{
						try {
							loadWinkOK = loadGIF( context ,item , index , current , mimeType, start);
						}
						catch( Exception e ){
							Log.d( TAG  , "Load agif fail" + e );
							photoView.resetAgifMode( false );
							return;
						}
					}
				}
				item.resetAgifMode( loadWinkOK );
				photoView.resetAgifMode( loadWinkOK );
			}
		} else {
			Log.d( TAG  , "AGIF item is null");
		}
	}
	
	/**
	 * Returns true when a decodable animation is ready or, when start is true, as soon as the
	 * worker thread is launched; DRM items are handled before the mime type is checked.
	 */
	public boolean loadGIF( Context context , MediaItem item, int index, int current, String mimeType ,boolean start){
		boolean result = false;		
		if (item == null) {
			return false;
		}
		if( item.isDrm() == true )
		{
			Log.i(TAG, "WINK AGIF Start Decode DRM");
			String pathName = item.getFilePath();
			
			DrmManagerClient drmclient = new DrmManagerClient(null);
			InputStream mis = null;
			long dataSize = new File(pathName).length();
			
			int rightsStatus = drmclient.checkRightsStatus(pathName, 7);
			 // Only a rights status of 0 goes on to decryption; any other status returns false.
			 if(rightsStatus == 0) {
				 DrmInfoRequest drmInfoRequest = new DrmInfoRequest(10, "application/vnd.oma.drm.content");
						
				 drmInfoRequest.put("drm_path", pathName);
				 drmInfoRequest.put("LENGTH", new Long(dataSize).toString());
				 drmInfoRequest.put("preview_option", "true");
						
				 DrmInfo resultInfo = drmclient.acquireDrmInfo(drmInfoRequest);
							
				if( resultInfo == null ) {
					 Log.e(TAG, "DrmInfo resultInfo is null");
					 result = false;
				} else {
					if (resultInfo.get("status").toString().equals("success") == true)
					{	
						if (resultInfo.getData() != null)
						{
							byte[] array = resultInfo.getData();
							Log.i(TAG, "array size = " + array.length);
							Log.i(TAG, "DRM decrypt Complete!!");
							// The decrypted bytes become an in-memory stream, which supports the
							// mark call in setGIFtoMovie.
							mis = streamMaxBound( array );
						}
						else
						{
							mis = null;
							Log.e(TAG, "DRM decrypt Faild");
						}
					}
					else 
					{
						mis = null;
						Log.e(TAG, "DRM decrypt Faild");
					}
						// Runs even after a failed decryption; setGIFtoMovie then logs the null
						// stream and returns false when index equals current.
						result = setGIFtoMovie( mis , index , current);				
						Log.i(TAG, "WINK AGIF Decode DRM complete");
					} 
			 } else {
				 Log.d( TAG  , "QURAMWINK AGIF - RightsStatus is invalid");
				 result = false;
			 }
				
				 
		} else if ( !mimeType.contains("gif") ) {
			return false;
		} 
		else 
		{
			// Clearing the old animation makes updateAGIF draw nothing until a new one is decoded.
			mMovie = null;
			mMovieStart = 0;
			mDuration = 0;

			if( start == true) {
				mAllshare = true;
				{				
					// The earlier worker is flagged and interrupted before it is replaced, so its
					// result is dropped once it checks the flag.
					if( mLoadGIF != null) {
						mLoadGIF.setTerminate();
						mLoadGIF.interrupt();
					}
					
					// Must come before start(), because run() reads this static field.
					httpget = new HttpGet(item.getContentUri().toString()); 
					mLoadGIF = new QuramWinkUtileAGIFThread();
					mLoadGIF.start();
				}
				result = true;
			} else 
			{
				mAllshare  = false;
				mMovieStart = 0;
				mDuration = 0;
				try {
					 
					   m_is= context.getContentResolver().openInputStream(Uri.parse(item.getContentUri().toString()));	   
					} catch (FileNotFoundException e) {
						Log.e(TAG, "AGIF IO Exception cautch while opening stream");
				} finally {
					 try {
						if( m_is != null) {
							// available() sets the buffer size, capped at 30 MiB; streamToBytes
							// must fill it in one read or m_array stays null.
							int m_streamSize =  m_is.available();
							if( m_streamSize > MAXSUPPORTAGIFSIZE ) 
								   m_streamSize = MAXSUPPORTAGIFSIZE;
							  m_array = streamToBytes( m_is , m_streamSize );
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch ( OutOfMemoryError e) {
			 			Log.d(TAG , "low memory - force GC");
			 			e.printStackTrace();
			 			result = false;
			 			System.gc();
			 			return result;
			 		}
					if( m_array != null ) {
						mMovieStart = 0;
						 Utils.closeSilently( m_is );
						 // Decoding works on an in-memory copy, whose stream supports mark, and
						 // the content stream is closed first.
						 m_is = new ByteArrayInputStream(m_array); 
						 
						 m_is.mark(0);
						 Movie mMovieTemp = Movie.decodeStream( m_is );
						 // The array field is cleared once decoded; the byte stream still holds
						 // the data until it is closed below.
						 m_array = null;
						 mMovie = mMovieTemp;
						 mMovieTemp = null;
						 if( mMovie == null ) {
							 Log.e(TAG, "Decode AGIF Failed");		
						 } else if( mMovie.duration() > 0 ) {
							 Log.d(TAG, "Decode Agif  Success");		
							 mMovieStart = 0;
							 mDuration = mMovie.duration();
						 }
					}  else 
						Log.e(TAG, "AGIF stream is null");
					if ( m_is != null) {
							try {
								 m_is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					
				}	
				if( mDuration != 0) {
					result = true;
				} else {
					result = false;
				}
				
			}				
		}
		return result;
	}
	
	/**
	 * Decodes only when index equals current; for any other index nothing changes and true is
	 * returned. mMovieStart is the uptime at decode, so playback starts from the first frame.
	 */
	public boolean setGIFtoMovie(  InputStream mis , int index , int current) {
		boolean result = true;
		if( index == current) {
			mMovie = null;
			mMovieStart = 0;
			mDuration = 0;
			
			if( mis != null)
			{
				mMovieStart  =  SystemClock.uptimeMillis();
				mis.mark(0);
				Movie mMovieTemp = Movie.decodeStream( mis );
				mMovie = mMovieTemp;
				if( mMovie == null ) {
					Log.e(TAG, "Decode AGIF Failed");
				} else if( mMovie.duration() > 0 ) {
					 Log.d(TAG, "Decode Agif  Success");		
					 mMovieStart  =  SystemClock.uptimeMillis();
					 mDuration = mMovie.duration();	 
				}
				
			}
			else
				Log.e(TAG, "AGIF stream is null");
			// A null stream, a failed decode or a zero duration all leave mDuration at 0 and give
			// false.
			if( mDuration <=  0) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Draws one frame per call: the frame time is elapsed uptime since start, modulo the duration;
	 * for example 2,500 ms elapsed on a 1,000 ms GIF gives setTime(500).
	 */
	public void updateAGIF( TileImageViewAdapter tileProvider ,PhotoView photoView ) {
		long now = SystemClock.uptimeMillis();

		// A start of 0, as the local path leaves it, makes timing begin at the first update.
		if( mMovieStart == 0)
			mMovieStart = now;
		
		long mStartTime = mMovieStart;
		long duration = mDuration;
		
		// In the start path nothing is drawn until the worker reports ready; after that its start
		// time, duration and movie replace the local ones.
		if( mAllshare == true && mLoadGIF.isReadyToDraw() != true ) {
			//not ready
		} else {
			if( mAllshare == true ) {
				mStartTime = mLoadGIF.getMovieStart();
				duration = mLoadGIF.getDuration();
				mMovie = mLoadGIF.getMovie();
			}
				
			if( mMovie != null && duration != 0) {
				int realtime = (int)((now - mStartTime) % duration);

 				boolean success = mMovie.setTime(realtime);
				
				if(success) {
	
					int width = mMovie.width();
					int height = mMovie.height();
					
					// The bitmap is reallocated only when missing or resized, and the old one is
					// recycled; otherwise the same bitmap is redrawn.
					if( mBeforBitmap == null || width != mBeforBitmap.getWidth() || height != mBeforBitmap.getHeight())	{
						Bitmap.Config config = Bitmap.Config.RGB_565;
						if( mBeforBitmap != null && mBeforBitmap.isRecycled() == false )
							mBeforBitmap.recycle();
						mBeforBitmap = Bitmap.createBitmap(width , height , config);
						mCanvas = new Canvas(mBeforBitmap);
					}
					if( mCanvas == null )
						mCanvas = new Canvas(mBeforBitmap);
					// Every pixel is reset to 0 before drawing, so no earlier frame shows through
					// the new one.
					mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					mMovie.draw(mCanvas, 0, 0);
					// The canvas is dropped after each draw, so the null check above rebuilds it
					// on the next call.
					mCanvas = null;
					tileProvider.setBackupImage(mBeforBitmap ,mBeforBitmap.getWidth() ,  mBeforBitmap.getHeight());

					// After the tile provider gets the new bitmap, invalidating the view makes it
					// redraw.
					photoView.notifyImageInvalidated(0);
				}
			}
		}
	}	
	
	/**
	 * True if the item is already in AGIF mode; otherwise a gif-typed item is read up to 30 MiB
	 * and must decode with a positive duration. Any exception, including a null mime type, or an
	 * out-of-memory error gives false, and the stream is closed in finally.
	 */
	public static boolean isAGIF(Context context, MediaItem item) {
		    boolean result = false;
		    if (item == null) {
			return false;
		    }
		    synchronized( item ) {
			if (item.getAgifMode() == true) {
			    result = true;
			} else {
			    InputStream mis = null;
			    long mDuration = 0;
			    int streamSize = 0;
			    try {
				if (item.getMimeType().contains("gif")) {
				    mis = context.getContentResolver().openInputStream(Uri.parse(item.getContentUri().toString()));
				    
				    if ( mis == null) {
					 Log.e(TAG, "InputStream is null!");
					 return false;
				    } else {
					streamSize =  mis.available();
					if( streamSize > MAXSUPPORTAGIFSIZE ) {
					    streamSize = MAXSUPPORTAGIFSIZE;
					}
					
					byte[] array = streamToBytes( mis , streamSize );
					
					if( array != null) {
					    InputStream byteStream = new ByteArrayInputStream(array); 
					    byteStream.mark(0);
					    Movie mMovieTemp = Movie.decodeStream( byteStream );
					    Utils.closeSilently( byteStream );
					    if( mMovieTemp != null) {
						 if(mMovieTemp.duration() > 0 ) {
						     Log.d(TAG, "isAGIF Decode Agif  Success");		
						     mDuration = mMovieTemp.duration();
						 } 
					    }
					} else {
					     Log.e(TAG, "AGIF stream is null");
					}
					if( mDuration <=  0) {
					    result = false;
					} else {
					    result = true;	
					}
				    }
				}
			    } catch( OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			    }catch(Exception e) {
				
			    } finally {
				Utils.closeSilently( mis );
			    }
			}
		    }
		    return result;
		}
}

/*
 * Background thread that downloads the GIF named by the static QURAMWINKUTIL.httpget, reads up to
 * MAXSUPPORTAGIFSIZE bytes into memory and decodes them into a Movie. QURAMWINKUTIL.updateAGIF
 * polls isReadyToDraw and then reads the movie, start time and duration through the getters.
 * setTerminate sets a flag that is checked after the response and again after the download; when
 * it is set, the stream and client are closed and isReadyToDraw stays false.
 */
package com.obrovio.agif;

import android.graphics.Movie;
import android.net.http.AndroidHttpClient;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class QuramWinkUtileAGIFThread  extends Thread{
	final String TAG				= "QuramWinkUtileAGIFThread";
	HttpResponse response					= null;
	AndroidHttpClient mHttpClient			= null;
	InputStream is 							= null;
	byte[] array 							= null;
	Movie movie								= null;
	long  movieStart						= 0;
	long  duration							= 0;
	boolean teminate						= false;
	boolean isReadyToDraw					= false;
	public  QuramWinkUtileAGIFThread() {
		isReadyToDraw = false;
		teminate = false;
		mHttpClient = AndroidHttpClient.newInstance("GIF Image");
		is = null;
		array = null;
		movie = null;
		movieStart = 0;
		duration = 0;
	}
	
	public long getMovieStart() {
		return movieStart;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public Movie getMovie()
	{
		return movie;
	}
	
	public boolean isReadyToDraw() {
		return isReadyToDraw;
	}
	
	public void setTerminate() {
		teminate = true;
	}
	
	@Override
	public void run() {
		isReadyToDraw = false;
		int m_streamSize = 0;
		try {
			// httpget must be set before start(); it is read once, here.
			response = mHttpClient.execute(QURAMWINKUTIL.httpget);
			HttpEntity entity = response.getEntity();
			
			if( entity != null) {
				try {
					is = entity.getContent();
				} catch (IOException e) {
				}
			} 
			if( teminate == true) {
				if ( is != null) {
						try {
							 is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				mHttpClient.close();
			} else {
				// The body is read to end of stream into a full 30 MiB buffer, because no length
				// is taken from the response.
				m_streamSize  =  QURAMWINKUTIL.MAXSUPPORTAGIFSIZE;

				try {
					array = QURAMWINKUTIL.streamToBytesAllShare( is , m_streamSize );
				} catch( OutOfMemoryError e) {
					Log.d(TAG , "low memory - force GC");
					e.printStackTrace();
					System.gc();
					// On out-of-memory the thread ends with isReadyToDraw false, so the caller
					// never draws.
					return;
				}
				if( teminate == true) {
					if ( is != null) 
					{
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mHttpClient.close();
				} else {
					if( array != null) {
						movieStart = SystemClock.uptimeMillis();
						is = new ByteArrayInputStream(array); 
						is.mark(0);
						Movie MovieTemp = Movie.decodeStream(is);
						this.array = null;
						this.movie = MovieTemp;
						MovieTemp = null;
						
						if( movie == null ) {
							Log.e(TAG, "Decode AGIF Failed");		
						} else if(movie.duration() > 0) {
							Log.d(TAG, "Decode Agif  Success");
							// movieStart is reset after decoding, so playback timing starts when
							// the movie is ready.
							movieStart = SystemClock.uptimeMillis();
							duration = movie.duration();
						}
					}  
					
					if ( is != null) 
					{
						try {
							is.close();
							mHttpClient.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Set even when decoding failed; updateAGIF then finds duration 0 and draws
					// nothing.
					isReadyToDraw = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			isReadyToDraw = false;
		}
	}
}

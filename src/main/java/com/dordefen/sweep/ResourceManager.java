/*
 * Decodes each dordefen's image into one shared Bitmap and turns it into a high-resolution
 * texture, decoding one image at a time. setSweep sizes that bitmap and the encoded-byte buffer
 * for a sweep. setCurrentDordefen sets dordefens within MAX_DISTANCE to become ready and the rest
 * void, queueing only real changes through setState. loop, called repeatedly on the thread that
 * owns the GL context, retires void entries, starts a DecodeImageTask for the queue head, and
 * uploads the bitmap once the task has cleared m_oDecodeImageTask. m_aQueue also serves as the
 * lock that loop and the background task share.
 */
package com.dordefen.sweep;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.util.Log;

import com.dordefen.util.ConversionUtil;

import java.util.ArrayList;

@TargetApi( 11 )
class ResourceManager
{
	/**
	 * Scratch list handed to Sweep.getNeighbours. Each entry's m_nDistance decides whether it is
	 * made ready or void.
	 */
	private ArrayList< Dordefen >		m_aNeighbours;

	/**
	 * Neighbours with m_nDistance up to this value are kept ready. It also sizes the texture pool:
	 * 2 gives 2*2+1 = 5 textures.
	 */
	static int						MAX_DISTANCE		= 2;

	/**
	 * Dordefens whose m_nState must still reach m_nTargetState. Index 0 is the one being decoded,
	 * or the next one to decode.
	 */
	public	ArrayList< Dordefen >		m_aQueue			= null;

	ImageProvider					m_oImageProvider	= null;
	Sweep							m_oSweep			= null;

	/**
	 * True when dordefens carry their own encoded bytes, so getImage uses those instead of reading
	 * through the image provider.
	 */
	private boolean					m_bPreloadedImages	= false;

	byte[]							m_baImage			= null;
	/**
	 * Single decode target, passed as inBitmap so each decode reuses its memory. Because every
	 * decode writes into it, only one decode may run at a time.
	 */
	Bitmap							m_bmImage			= null;
	private BitmapFactory.Options	m_bmOpts			= null;
	/**
	 * Non-null while a background decode runs. The task sets it back to null under the queue lock,
	 * and loop takes that as the signal to upload.
	 */
	private DecodeImageTask			m_oDecodeImageTask	= null;

	public ResourceManager( ImageProvider oImageProvider )
	{
		m_oImageProvider	= oImageProvider;

		m_oSweep			= null;
		m_aQueue			= new ArrayList< Dordefen >( );

		m_oDecodeImageTask	= null;
		m_bPreloadedImages	= false;

		//---------------------

		m_baImage			= null;
		m_bmImage			= null;
		m_bmOpts			= new BitmapFactory.Options( );
		m_bmOpts.inSampleSize			= 1;
		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888. fillTexturePool handles only
		// these two configs.
		m_bmOpts.inPreferredConfig		= Bitmap.Config.RGB_565;

		//---------------------

		m_aNeighbours		= new ArrayList< Dordefen >( );
	}

	public void dispose( )
	{
		// The running task decodes into m_bmImage, so it must finish before that bitmap is
		// recycled.
		waitForDecode( );

		m_oImageProvider	= null;
		m_oSweep			= null;

		m_aNeighbours		= null;

		m_baImage			= null;
		if( m_bmImage != null )
		{
			m_bmImage.recycle( );
		}
		m_bmImage			= null;
		if( m_oDecodeImageTask != null )
		{
			m_oDecodeImageTask.cancel( true );
		}
		m_oDecodeImageTask	= null;
	}
	
	private void waitForDecode( )
	{
		// The task nulls the field concurrently, so it is read once into a local. Exceptions from
		// get() are printed and otherwise ignored.
		DecodeImageTask oTask = m_oDecodeImageTask;
		if( null != oTask )
		{
			try
			{
				oTask.get( );
			}
			catch( Exception e )
			{
				e.printStackTrace( );
			}
		}
	}

	public void setImageProvider( ImageProvider oImageProvider )
	{
		m_oImageProvider = oImageProvider;
	}
	
	/**
	 * setSweep derives the shared bitmap's size from this value, so set it before setSweep.
	 */
	public void setImageSampleSize( int imageSampleSize )
	{
		m_bmOpts.inSampleSize = imageSampleSize;
	}
	
	public void setBitmapPreferredConfig( Bitmap.Config  config )
	{
		m_bmOpts.inPreferredConfig = config;
	}
	
	/**
	 * Allocates empty GL textures with the shared bitmap's size and format, then returns them to
	 * TexturePool so loop can reuse them when bCreateTexture is false. Needs a current GL context,
	 * and does nothing before setSweep has created m_bmImage.
	 */
	public void fillTexturePool( )
	{
		if( null == m_bmImage )
		{
			return;
		}
		
		int glPixelSize, glPixelType;
		if( m_bmOpts.inPreferredConfig == Bitmap.Config.ARGB_8888 )
		{
			glPixelSize = GLES20.GL_RGBA;
			glPixelType = GLES20.GL_UNSIGNED_BYTE;
		}
		else if( m_bmOpts.inPreferredConfig == Bitmap.Config.RGB_565 )
		{
			glPixelSize = GLES20.GL_RGB;
			glPixelType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
		}
		else
		{
			return;
		}
		
		int textureWidth = m_bmImage.getWidth( );
		int textureHeight = m_bmImage.getHeight( );
		
		if( Sweep.POT_TEXTURES )
		{
			if( !ConversionUtil.IsPowerOfTwo( textureWidth ) )
			{
				textureWidth	= ConversionUtil.NextPowerOfTwo( textureWidth );
			}
			if( !ConversionUtil.IsPowerOfTwo( textureHeight ) )
			{
				textureHeight	= ConversionUtil.NextPowerOfTwo( textureHeight );
			}
		}
		
		/*
		 * This method used when texture pool is used:
		 */
		int textureCount = ( MAX_DISTANCE * 2 ) + 1;//Desired
		// Passing null data to glTexImage2D below only allocates storage; the image is uploaded
		// later.
		int aID[] = new int[ textureCount ];

		TexturePool.clear( true );
		for( int i = 0; i < textureCount; i++ )
		{
			aID[ i ] = TexturePool.getTexture( );

			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, aID[ i ] );

			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D
								  , GLES20.GL_TEXTURE_MIN_FILTER
								  , (float) ( Dordefen.MIPMAPS ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR ) );

			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D
								  , GLES20.GL_TEXTURE_MAG_FILTER
								  , (float) GLES20.GL_LINEAR );

			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE );

			GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D
					, 0
					, glPixelSize
					, textureWidth
					, textureHeight
					, 0
					, glPixelSize
					, glPixelType
					, null );
		}
		
		// Textures are returned only after all are allocated, so getTexture hands out distinct ids
		// inside the first loop.
		for( int i = 0; i < textureCount; i++ )
		{
			TexturePool.returnTexture( aID[ i ] );
		}

		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
	}
	
	public void setSweep( Sweep oSweep )
	{
		// The decode task writes the buffer and bitmap that are replaced below, so it must finish
		// first.
		waitForDecode( );

		clearQueue( );

		m_bPreloadedImages	= false;

		m_baImage			= null;
		
		m_oSweep			= oSweep;

		if( null != m_oSweep )
		{
			/* If image must be rotated, the width and height are reversed */
			boolean isNeededSwapWidthHeight = false;
			if( m_oSweep.m_nOrientation == ExifInterface.ORIENTATION_ROTATE_90
					|| m_oSweep.m_nOrientation == ExifInterface.ORIENTATION_ROTATE_270 )
			{
				isNeededSwapWidthHeight = true;
			}

			// For example, a 4000x3000 image with ORIENTATION_ROTATE_90 yields a 3000x4000 bitmap.
			int imageWidth = isNeededSwapWidthHeight ?
					m_oSweep.m_nImageHeight
					: m_oSweep.m_nImageWidth;

			int imageHeight = isNeededSwapWidthHeight ?
					m_oSweep.m_nImageWidth
					: m_oSweep.m_nImageHeight;

			/* If the sampleSize>=2, the imageWidth/imageHeight are divided by the largest power of 2 not above sampleSize */
			if( m_bmOpts.inSampleSize > 1 )
			{
				// Counts the halvings: an inSampleSize of 4 gives powerOf2 = 2, so 3000 becomes
				// 750. An inSampleSize of 3 shifts only once, halving the size.
				int powerOf2 = 0, sampleSize = m_bmOpts.inSampleSize;
				while( sampleSize > 1 )
			    {
					sampleSize >>= 1;
					powerOf2++;
			    }

				imageWidth >>= powerOf2;
				imageHeight >>= powerOf2;
			}

			// A bitmap with matching dimensions is kept, so consecutive sweeps of equal size reuse
			// its memory.
			if( m_bmImage != null
					&& ( m_bmImage.getWidth( ) != imageWidth
					  || m_bmImage.getHeight( ) != imageHeight ) )
			{
				m_bmImage.recycle( );
				m_bmImage			= null;
			}

			if( m_bmImage == null )
			{
				m_bmImage			= Bitmap.createBitmap( imageWidth
														 , imageHeight
														 , m_bmOpts.inPreferredConfig );
			}

			// The first dordefen decides for the whole sweep whether images are preloaded. The sweep
			// needs at least one dordefen.
			m_bPreloadedImages	= m_oSweep.m_aVoovios.get( 0 ).m_baImage != null;

			if( !m_bPreloadedImages )
			{
				// Sized to the largest m_baSize so any dordefen's encoded bytes fit. getImage
				// decodes only the first m_baSize bytes of each.
				int imageSize = Integer.MIN_VALUE;
				for( int i = 0; i < m_oSweep.m_aVoovios.size( ); i++ )
				{
					if( m_oSweep.m_aVoovios.get( i ).m_baSize > imageSize )
					{
						imageSize		= m_oSweep.m_aVoovios.get( i ).m_baSize;
					}
				}

				m_baImage			= new byte[ imageSize ];
			}
		}
	}

	/**
	 * Has no effect until setSweep has supplied a sweep. It drops pending work, except a head that
	 * is decoding, before retargeting the neighbours.
	 */
	public void setCurrentDordefen( Dordefen oCurDordefen )
	{
		if( null != m_oSweep )
		{
			m_oSweep.getNeighbours( oCurDordefen, m_aNeighbours );

			synchronized( m_aQueue )
			{
				/*
				 * Remove all except first which is maybe decoding actually
				 */
				int startIndex = ( !m_aQueue.isEmpty( ) && m_aQueue.get( 0 ).m_nState == Dordefen.STATE_DECODING ) ? 1 : 0;
				int endIndex = m_aQueue.size( );
				if( startIndex < endIndex  )
				{
					m_aQueue.subList( startIndex, endIndex ).clear( );
				}
			}

			//Near neighbours must become ready, far ones void:
			for( int i = 0, len = m_aNeighbours.size( ); i < len; i++ )
			{
				Dordefen oDordefen = m_aNeighbours.get( i );

				if( oDordefen.m_nDistance <= MAX_DISTANCE )
				{
					setState( oDordefen, Dordefen.STATE_READY );
				}
				else
				{
					setState( oDordefen, Dordefen.STATE_VOID );
				}
			}
		}
	}
	
	/**
	 * For example, a READY dordefen queued for VOID and then retargeted to READY is found at an
	 * index above 0 and removed, leaving no work. A VOID dordefen not in the queue with target
	 * READY is appended.
	 */
	private void setState( Dordefen oDordefen, int nTargetState )
	{
		synchronized( m_aQueue )
		{
			oDordefen.m_nTargetState	= nTargetState;

			//Add final state to queue if it is
			//not there and last task is different state then this:
			int nIndex = m_aQueue.indexOf( oDordefen );
			// A dordefen is queued once, and only when its state differs from the new target. An
			// entry already queued is dropped instead. The exception is the head while it is
			// decoding, since the shared bitmap holds or will hold its image.
			if( nIndex == -1 && oDordefen.m_nTargetState != oDordefen.m_nState )
			{
				m_aQueue.add( oDordefen );
			}
			else if( nIndex != -1 && ( nIndex > 0 || oDordefen.m_nState != Dordefen.STATE_DECODING ) )
			{
				m_aQueue.remove( nIndex );
			}
		}
	}
	
	public void clearQueue( )
	{
		synchronized( m_aQueue )
		{
			// As in setCurrentDordefen, the head is kept while a decode task is running.
			int startIndex = ( null != m_oDecodeImageTask && !m_oDecodeImageTask.isCancelled( ) ) ? 1 : 0;
			int endIndex = m_aQueue.size( );
			if( startIndex < endIndex  )
			{
				m_aQueue.subList( startIndex, endIndex ).clear( );
			}
		}
	}
	
	/**
	 * Synchronous path: decodes on the calling thread and creates the texture directly, without
	 * the queue. It needs the GL thread.
	 */
	public void prepareDordefen( Dordefen oDordefen )
	{
		oDordefen.m_nTargetState	= Dordefen.STATE_READY;

		if( oDordefen.m_nState != oDordefen.m_nTargetState )
		{
			getImage( oDordefen );
			oDordefen.CreateHighResTexture( m_bmImage );
			oDordefen.m_nState = Dordefen.STATE_READY;
		}
	}
	
	public boolean getImage( Dordefen oDordefen )
	{
		boolean success = false;

		if( null == m_oImageProvider )
		{
			return success;
		}

		Bitmap bitmap = null;
		try
		{
			if( m_bPreloadedImages )//Preloaded images:
			{
				// The shared buffer is replaced by the dordefen's own array rather than filled.
				m_baImage = oDordefen.m_baImage;
			}
			else
			{
				m_oImageProvider.getImageDataByIndex( oDordefen.m_oSweep.m_strSEFFile
													, m_baImage
													, oDordefen.m_nId );
			}
			
			// If the decoder returns a different bitmap, the old one is recycled and replaced, so
			// m_bmImage always holds the latest decoded image.
			m_bmOpts.inBitmap = m_bmImage;
			bitmap = BitmapFactory.decodeByteArray( m_baImage
												  , 0
												  , oDordefen.m_baSize
												  , m_bmOpts );

			if( null != bitmap )
			{
				/* Could not reused, we have to recycle mBitmap and use the bitmap */
				if( bitmap != m_bmImage )
				{
					m_bmImage.recycle( );
					Log.i( "ResourceManager", "Bitmap was not reused in BitmapFactory.decodeByteArray() " );
				}
				/* Use the new decoded bitmap */
				m_bmImage = bitmap;
			}

			success = true;
		}
		catch( IllegalArgumentException  e )
		{
			if( null == bitmap )
			{
				Log.i( "ResourceManager", "IllegalArgumentException in BitmapFactory.decodeByteArray()" );
			}
		}
		catch( Error e )
		{
			// Logs memory figures in kilobytes and requests a collection. Returning false lets the
			// decode task reset the dordefen to void.
			if( e instanceof OutOfMemoryError )
			{
				// OUT OF MEMORY EXCEPTION:
				long maxMemory = Runtime.getRuntime( ).maxMemory( ) / 1024;
				long totalMemory = Runtime.getRuntime( ).totalMemory( ) / 1024;
				long freeMemory = Runtime.getRuntime( ).freeMemory( ) / 1024;
				long usedMemory = totalMemory - freeMemory;

				Log.e( "Memory Log (SweepView::ResourceManager)", "OutOfMemoryError decoding image " + oDordefen.m_nId );
				Log.i( "Memory Log (SweepView::ResourceManager)", "Memory: Used ("
						 + String.valueOf( usedMemory ) + "K), Free ("
						 + String.valueOf( freeMemory ) + "K), Total ("
						 + String.valueOf( totalMemory ) + "K), Max ("
						 + String.valueOf( maxMemory ) + "K)" );

				System.gc( );
			}
			else
			{
				e.printStackTrace( );
			}
		}

		return success;
	}
	
	/**
	 * Call repeatedly on the GL thread. When bCreateTexture is true a new texture is created;
	 * otherwise one from TexturePool is assigned and filled with m_bmImage.
	 */
	public void loop( final boolean bCreateTexture )
	{
		synchronized( m_aQueue )
		{
			if( !m_aQueue.isEmpty( ) )
			{
				Dordefen oDordefen;

				//Finish setting of void images from queue's tail:
				for( int i = m_aQueue.size( ) - 1; i >= 0; i-- )
				{
					oDordefen = m_aQueue.get( i );

					if( oDordefen.m_nState == Dordefen.STATE_READY
					 && oDordefen.m_nTargetState == Dordefen.STATE_VOID )
					{
						oDordefen.DestroyHighResTexture( true );
						oDordefen.m_nState = Dordefen.STATE_VOID;

						m_aQueue.remove( i );
					}
				}

				//Get next image from queue to prepare:
				if( !m_aQueue.isEmpty( ) )
				{
					oDordefen = m_aQueue.get( 0 );
	
					//Do the work:
					if( oDordefen.m_nTargetState == Dordefen.STATE_READY )
					{
						// State becomes DECODING while the queue lock is still held. A failing
						// task waits for this lock before it checks for DECODING, so it always
						// sees that state.
						if( oDordefen.m_nState == Dordefen.STATE_VOID && null == m_oDecodeImageTask )
						{
							m_oDecodeImageTask =  new DecodeImageTask( );
							m_oDecodeImageTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, oDordefen );
							oDordefen.m_nState = Dordefen.STATE_DECODING;
						}
						else if( oDordefen.m_nState == Dordefen.STATE_DECODING && null == m_oDecodeImageTask )
						{
							// DECODING with no task left means the decode succeeded, because a
							// failed task would have set VOID and removed the entry.
							if( bCreateTexture )
							{
								oDordefen.CreateHighResTexture( m_bmImage );
							}
							else
							{
								oDordefen.AssignHighResTexture( TexturePool.getTexture( ) );
								oDordefen.UpdateHighResTexture( m_bmImage );
							}

							oDordefen.m_nState	= Dordefen.STATE_READY;

							m_aQueue.remove( 0 );
						}
					}
					else if( oDordefen.m_nTargetState == Dordefen.STATE_VOID && oDordefen.m_nState == Dordefen.STATE_DECODING )
					{
						/* 
						 * NOTE: decoding can not be canceled, because same bitmap
						 * is used for decoding!!!
						 */
						oDordefen.m_nState = Dordefen.STATE_VOID;

						m_aQueue.remove( 0 );
					}
					else if( oDordefen.m_nState == oDordefen.m_nTargetState )
					{
						m_aQueue.remove( 0 );
					}
				}
			}
		}
	}

	/**
	 * Runs getImage on the shared thread pool. On failure it resets a still-decoding dordefen to
	 * void and dequeues it. On success it only clears m_oDecodeImageTask and leaves every GL call
	 * to loop.
	 */
	private class DecodeImageTask extends AsyncTask< Dordefen, Integer, Integer >
	{
		private Dordefen m_oDordefen = null;

		@Override
		protected Integer doInBackground( Dordefen... ldReq )
		{
			m_oDordefen = ldReq[ 0 ];

			if( !getImage( m_oDordefen ) )
			{
				synchronized( m_aQueue )
				{
					if( m_oDordefen.m_nState == Dordefen.STATE_DECODING )
					{
						m_oDordefen.m_nState = Dordefen.STATE_VOID;
						m_aQueue.remove( m_oDordefen );
					}
					m_oDecodeImageTask = null;
				}
				return -1;
			}
			else
			{
				/*
				 * Let loop call OpenGL API methods.
				 */

				synchronized( m_aQueue )
				{
					m_oDecodeImageTask = null;
				}

				m_oDordefen = null;
			}

			return 0;
		}

		@Override
		protected void onPreExecute( )
		{
			super.onPreExecute( );
		}

		@Override
		protected void onPostExecute( Integer result )
		{
			super.onPostExecute( result );
		}

		@Override
		protected void onCancelled( )
		{
			super.onCancelled( );
		}
	}
}

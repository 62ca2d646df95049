package com.sec.android.secvision.keypoint_matcher;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
Java interface to the keypoint_matcher library.

It is used for matching two photos and returning the keypoint matches.

@see Keypoint_Match
*/
public class KeyPointMatcher {
	static {			
        System.loadLibrary("somp");			
		System.loadLibrary("OpenCv");	
		System.loadLibrary("keypoint_matcher"); 			
    }
	
	/**
	 * These longs are native object handles. Each flag below records whether its handle has been
	 * created, and finalize relies on the flags to delete handles.
	 */
	public long pImageMatcher;
	public long pFeatureExtractor0; //Keep for the first image.
	public long pFeatureExtractor1; //Keep for the second image.
	
	public boolean imageMatcherExists ;
	public boolean FeatureExtractor0Exists ;
	public boolean FeatureExtractor1Exists ;
	
	/** this method is used to initialise the Keypoint matcher object 
	 * with no Feature extractor.<br>
	 * In order to use the matching functionality first extract the feature 
	 * points from images using extractFeaturePoints function and then 
	 * matchKeypoints() returns the keypoint matches between the two images.
	 * */ 
	public KeyPointMatcher( ) {
		// Only the matcher is created here. The extractor handles stay 0 until
		// extractFeaturePoints creates them on first use.
		pImageMatcher = InitMatcher( );
		imageMatcherExists = true;
	}

	
	public KeyPointMatcher( String detector, String descriptor, String matcher ) {
		pImageMatcher = InitMatcher( detector, descriptor, matcher );
		imageMatcherExists = true;
	}
	
	/**
	this constructor can allows initialisizing the limit on number of key points to extract
	as well as resize factor for the images being matches. 
	
	@param max_keypoints maximum keypoints allowed to extract.
	@param scale scaling factor for the images being matched.
	*/
	
	public KeyPointMatcher(int max_keypoints, double scale) {
		// The extractors must exist before the setters below run, because set_nKeypoints and
		// set_scale pass both extractor handles to native code.
		pFeatureExtractor0 = InitFeatureExtractor();
		pFeatureExtractor1 = InitFeatureExtractor();
		pImageMatcher = InitFeatureMatcher();
		
		FeatureExtractor0Exists = true;
		FeatureExtractor1Exists = true;
		imageMatcherExists = true;
		
		//set keypoints limit
		this.set_nKeypoints(max_keypoints);
		
		//set keypoints scale 
		this.set_scale(scale);
	}

	
	/**
	 * Extracts a list of matches between two images. 
	 * This method is used for extracting and matching the keypoints at once.
	 * @param image1 first image.
	 * @param image2 second image.
	 * @return If match, a List of Keypoint_Match. Otherwise null list.
	 * @see Keypoint_Match
	 */
	public List<Keypoint_Match> matchImages( Bitmap image1, Bitmap image2) {
		boolean res;
		// Every constructor sets this flag, and only finalize clears it. If the flag is clear, a
		// default matcher is created before matching.
		if(!imageMatcherExists) {
			pImageMatcher = InitMatcher( );
			Log.e("KeyPointMatcher","Calling matchImages without initilizing matcher module");
			imageMatcherExists = true;
		}
		long startTime = System.currentTimeMillis();
		res = matchImages( pImageMatcher, image1, image2 );
		long finishTime = System.currentTimeMillis() - startTime;
		Log.i("JAVA 10.6", "Call matchImages() NATIVE from java, time[ms]: " + finishTime);
		// A failed native match returns null, not an empty list.
		if( res == false )
			return null;
		else return this.getLastMatchResults( );
	}
	
	/**
	 * Extracts a list of matches between two images with given number of points and scale. 
	 * This method is used for extracting and matching the keypoints at once.
	 * @param image1 first image.
	 * @param image2 second image.
	 * @param max_keypoints maximum keypoints allowed to extract.
	 * @param scale scaling factor for the images being matched.
	 * @return If match, a List of Keypoint_Match. Otherwise null list.
	 * @see Keypoint_Match
	 */
	public List<Keypoint_Match> matchImages( Bitmap image1, Bitmap image2,int max_keypoints, double scale ) {
		boolean res;
		if(!imageMatcherExists) {
			pImageMatcher = InitMatcher();
			Log.e("KeyPointMatcher","Calling matchImages without initilizing matcher module");
			imageMatcherExists = true;
		}

		if(!FeatureExtractor0Exists) {
			pFeatureExtractor0 = InitFeatureExtractor();
			FeatureExtractor0Exists = true;
		}
		if(!FeatureExtractor1Exists) {
			pFeatureExtractor1 = InitFeatureExtractor();
			FeatureExtractor1Exists = true;
		}
		this.set_nKeypoints(max_keypoints);
		this.set_scale(scale);
		
		long startTime = System.currentTimeMillis();
		res = matchImages( pImageMatcher, image1, image2 );
		long finishTime = System.currentTimeMillis() - startTime;
		Log.i("JAVA 10.6", "Call matchImages() NATIVE from java, time[ms]: " + finishTime);
		if( res == false )
			return null;
		else return this.getLastMatchResults( );
	}	

	
	/**
	This method takes an image & image_id for which keypoints are required, 
	and extract the key feature points from these images.
	Same function is used to extract features from the first and second images.
		
	@param image1 image input
	@param image_id 0 selects the first feature extractor, any other value the second one.
	@return featureid returned by the native feature extraction.
	*/
	public int extractFeaturePoints( Bitmap image1, int image_id) {
		int featureid ;
		long startTime = System.currentTimeMillis();
		// An image_id of 0 selects extractor 0. Every other value, including negative ones,
		// selects extractor 1.
		if(image_id == 0) {
			if(!FeatureExtractor0Exists) {
				pFeatureExtractor0 = InitFeatureExtractor();
				Log.e("KeyPointMatcher","Calling FeatureExtractor0 without initilizing module");
				
				FeatureExtractor0Exists = true;
			}
			featureid = extractFeaturePoints(pFeatureExtractor0,image1);
		}
		else {
			if(!FeatureExtractor1Exists) {
				pFeatureExtractor1 = InitFeatureExtractor();
				Log.e("KeyPointMatcher","Calling FeatureExtractor1 without initilizing module");
				
				FeatureExtractor1Exists = true;
			}
			featureid = extractFeaturePoints(pFeatureExtractor1,image1);
		}
		

		long finishTime = System.currentTimeMillis() - startTime;
		Log.i("JAVA 10.6", "Call extractFeaturePoints() NATIVE from java, featureid:" + featureid);
		return featureid;
	}
	
	/**has to be called when the keypoints were already extracted from both images
	with extractFeaturePoints.
	@return the last match results, see getLastMatchResults.
	  */
	public List<Keypoint_Match> matchKeypoints( ) {
		
		if(imageMatcherExists == false) {
			Log.i("JAVA 10.6", "matchKeypoints: imageMatcher does not Exists" );
		}
		// The native boolean result is not checked. The list returned is whatever the matcher last
		// stored.
		matchKeypoints(pImageMatcher,pFeatureExtractor0,pFeatureExtractor1);
		Log.i("JAVA 10.6", "matchKeypoints: after matchKeypoints" );
		return this.getLastMatchResults( );
	}
	
	/**returns the last matched results between the first and second 
	images which are used to refer to the images using 0 and 1. <br>
	returns the well known result type List<Keypoint_match>
	 */
	public List<Keypoint_Match> getLastMatchResults( ) {
		List<Keypoint_Match> result;
		long startTime = System.currentTimeMillis();
		// m1 and m2 hold interleaved x,y pairs for images 0 and 1, and d holds one distance per
		// match. For example, 3 matches give m1 and m2 a length of 6 and d a length of 3.
		float[] m1 = this.getMatches( pImageMatcher, 0 );
		float[] m2 = this.getMatches( pImageMatcher, 1 );
		float[] d = this.getDistances( pImageMatcher );
		
		result = Keypoint_Match.create_list( m1, m2, d );
		Log.d("KeyPointMatcher", "result conversion: " + Long.toString(System.currentTimeMillis() - startTime) + " msec");
		return result;
	}
	
	/**this function used to clear the feature extractor data and also 
	match results after using it so that it doesnt consume memory unnecessarily */
	public void clean( ) {
		// This only clears the data. The handles and their flags stay valid, so the object can be
		// reused and finalize still deletes each handle once.
		clearMatcher( pImageMatcher);
		clearMatcher( pFeatureExtractor0);
		clearMatcher( pFeatureExtractor1);
	}
	/**this function used to clear the feature extractor data after using 
	it so that it doesnt consume memory unnecessarily for a selective featureid
	@param image_id value of 0 for the first extractor, any other value for the second */
	public void clean(int image_id) {
		if(image_id == 0)
			clearMatcher(pFeatureExtractor0);
		else 
			clearMatcher(pFeatureExtractor1);	
	}

	/**function to set the scaling factor for resizing the images just before extracting keypoints
	@param scale the scaling factor , the image width and height is resized by the factor
	 */
	public void set_scale( double scale ) {
		// The scale is applied to both extractors, so both images are resized by the same factor.
		set_scale( pFeatureExtractor0, scale );
		set_scale( pFeatureExtractor1, scale );
	}
	
	public void set_nKeypoints( int n_kpt ) {
		set_nKeypoints( pFeatureExtractor0, n_kpt );
		set_nKeypoints( pFeatureExtractor1, n_kpt );
	}
	
	private native long InitFeatureExtractor();
	private native long InitFeatureMatcher();
	
	private native float[] getMatches( long pImageMatcher, long image_id );
	private native boolean matchImages( long pImageMatcher, Bitmap image1,
		Bitmap image2 );
	private native long InitMatcher( );
	private native long InitMatcher( String detector_type,
		String descriptor_type, String matcher_type );
	
	private native void deleteMatcher( long pMatcher );
	private native void clearMatcher( long pMatcher );
	
	private native float get_ratioThreshold(long fExtractor);
	private native void set_ratioThreshold(long fExtractor, float ratioTh);
	private native double get_scale(long fExtractor);
	private native void set_scale(long fExtractor, double scale);
	private native int get_nKeypoints(long fExtractor);
	private native void set_nKeypoints(long fExtractor, int nKeypoints);
	private native float get_descriptor_distance_threshold(long fExtractor);
	private native void set_descriptor_distance_threshold(long fExtractor, float distanceTh);

		
	private native int extractFeaturePoints( long pFeatureExtractor, Bitmap image);
	private native boolean matchKeypoints(long pImageMatcher, long pFeatureExtractor0, long pFeatureExtractor1);
	private native float[] getDistances( long pImageMatcher );
	
	protected void finalize() throws Throwable {
		try {
			// Each handle is deleted only if its flag is set. The flag is then cleared, so a
			// second call does not delete the same handle again.
			if(imageMatcherExists)
				deleteMatcher( pImageMatcher );
			
			imageMatcherExists = false;
			
			if(FeatureExtractor0Exists)
				deleteMatcher( pFeatureExtractor0 );
			
			FeatureExtractor0Exists = false;
			
			if(FeatureExtractor1Exists)
				deleteMatcher( pFeatureExtractor1 );
			
			FeatureExtractor1Exists = false;
			
		} finally {
			super.finalize();
		}
	}

}

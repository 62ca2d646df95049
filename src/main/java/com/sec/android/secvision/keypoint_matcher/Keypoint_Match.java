package com.sec.android.secvision.keypoint_matcher;

import java.util.ArrayList;
import java.util.List;

/**
This class defines one match between two image interest points. 

@see KeyPointMatcher
 */
public class Keypoint_Match {
	/** X coordinate of the position of the 1st keypoint in the 1st image */
	public float x1;
	/** Y coordinate of the position of the 1st keypoint in the 1st image */
	public float y1;	
	/** X coordinate of the position of the 2nd keypoint in the 2nd image */
	public float x2;
	/** Y coordinate of the position of the 2nd keypoint in the 2nd image */
	public float y2;	
	
	/** Distance of the two keypoints */
	public float distance;
	
	/**
	 * m1 and m2 interleave coordinates as x0,y0,x1,y1,…. For example, two matches need m1 and m2
	 * of length 4 and distances of length 2.
	 */
	public static List<Keypoint_Match> create_list( float[] m1, float[] m2, float[] distances ) {
		List<Keypoint_Match>result;

		// These asserts run only when assertions are enabled. Otherwise the lengths are not
		// checked here.
		assert m1.length == m2.length;
		assert m2.length == distances.length*2;
		// An empty m1 returns null, not an empty list.
		if( m1.length == 0 )
			result = null;
		else {
			result = new ArrayList<Keypoint_Match>(distances.length);
			// The number of distances sets how many matches are built.
			for( int i = 0; i < distances.length; i++ ) {
				Keypoint_Match m = new Keypoint_Match();
				m.x1 = m1[i*2];
				m.y1 = m1[i*2+1];
				m.x2 = m2[i*2];
				m.y2 = m2[i*2+1];
				m.distance = distances[i];
				
				result.add( m );				
			}
		}
		return result;
	}
};

/*
 * Groups the face rows of the face provider into clusters of face paths, one per recommended
 * person and one per unnamed group. For each cluster it keeps a key, display name, name id, person
 * id and group id in parallel lists that share one index. run must be called first: it reads every
 * face row, drops faces on cloud images or outside the given album, and sorts each face into a
 * named or unnamed map. The index getters then read those parallel lists. Within a named cluster
 * each image keeps one face per person, and the losing faces are marked unknown through FaceList
 * and moved to the unnamed cluster of their group.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.arcsoft.provider.Columns;
import com.arcsoft.provider.FaceList;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FaceClustering extends Clustering {
    private static final String TAG = "FaceClustering";

    /**
     * Face lists of all clusters, indexed in step with mKeys, mNames, mNameIDs, mPersonIds and
     * mGroupIds; null until run, which replaces it at its start.
     */
    private ArrayList<ArrayList<Path>> mClusters;

    private Context mContext;
    /**
     * When true, run skips faces whose recommended id is 1 or less and builds no unnamed clusters.
     */
    private final boolean mOnlyFilterNamedCluster;
    /**
     * When true, run drops unconfirmed faces (recommended id differs from person id) from named
     * clusters, and skips any named cluster left with no confirmed face.
     */
    private final boolean mOnlyFilterConfirmedCluster;
    
    
    /**
     * Set by getPersonName in each of its cases and copied into mNameIDs right after each call, so
     * it holds the name id of the last name looked up.
     */
    public String mNameId = null;
    private ArrayList<String> mNames = new ArrayList<String>();
    private ArrayList<String> mNameIDs = new ArrayList<String>();
    private ArrayList<String> mKeys = new ArrayList<String>();
    private ArrayList<Integer> mPersonIds = new ArrayList<Integer>();
    private ArrayList<Integer> mGroupIds = new ArrayList<Integer>();
    


    public  FaceClustering(Context context, boolean onlyFilterNamedCluster) {
        mContext = context;
        mOnlyFilterNamedCluster = onlyFilterNamedCluster; // only named cluster
        mOnlyFilterConfirmedCluster = false; // include unconfirmed faces in namedcluster		
    }
	
    public  FaceClustering(Context context, boolean onlyFilterNamedCluster, boolean onlyFilterConfirmedCluster) {
        mContext = context;
        mOnlyFilterNamedCluster = onlyFilterNamedCluster; // only named cluster
        mOnlyFilterConfirmedCluster = onlyFilterConfirmedCluster; // only confirmed faces		
    }  
	
	/**
	 * Accumulates one cluster while run reads the cursor; named clusters put confirmed faces in
	 * mConfirmedList and the rest in mList, and the two are joined at the end, while unnamed
	 * clusters pass null for mConfirmedList and use only mList.
	 */
	public class Value {
		public int mPersonId;
		public int mGroupId;
		String mName;
		
		ArrayList<Path> mConfirmedList;   //valid in namedCluster;
		ArrayList<Path> mList;
		Value(int personId, int groupId,  String name, ArrayList<Path> confirmedlist, ArrayList<Path> list) {
			mPersonId = personId;
			mGroupId = groupId;
			mName = name;
			mConfirmedList = confirmedlist;
			mList = list;
		}
	}
	
	/**
	 * Tracks, for one image and one named cluster key, the face currently kept in that cluster;
	 * mMaxSimilarity is Integer.MAX_VALUE for a confirmed face so that no unconfirmed face can
	 * displace it.
	 */
	public class ImageFaceValue {
		public int mFaceId;
		public int mMaxSimilarity;
		public Path mPath;
		public ImageFaceValue(int faceId, int similarity, Path path ) {
			mFaceId = faceId;
			mMaxSimilarity = similarity;
			mPath = path; 
		}
	}
    
    /**
     * Works in three steps: build the album filter, read all face rows into the named and unnamed
     * maps, then flatten the maps into the parallel index lists with names from getPersonName.
     */
    public void run(MediaSet baseSet) {
    	HashMap<String, String> imgIDs = null;
        mClusters = new ArrayList<ArrayList<Path>>();

		boolean isByGroup = false;
		// Only these album types restrict faces to their own images; for any other set imgIDs
		// stays null and every non-cloud face is read.
		if (baseSet instanceof com.sec.android.gallery3d.data.LocalMergeAlbum 
				|| baseSet instanceof com.sec.android.gallery3d.data.ClusterAlbum) {
			isByGroup = true;	
			imgIDs = new HashMap<String, String>();
			String imgID ;
			ArrayList<MediaItem> items = baseSet.getMediaItem(0, baseSet.getMediaItemCount());
			if (!items.isEmpty()) {
				// Only the first item decides the path form, so the album is taken to hold either
				// all face paths or all plain image paths; in a face path, segment 1 is the image
				// id, as built below.
				if (items.get(0).getPath().toString().startsWith("/face")) // item.getPath is Face path 
				{
					for (MediaItem item : items) {
						imgID = item.getPath().split()[1];
						imgIDs.put(imgID, imgID);			
					}
				} else {
					for (MediaItem item : items) {
						imgID = item.getPath().getSuffix();
						imgIDs.put(imgID, imgID);			
					}					
				}

			}
		
		}



        HashMap<String, Value> unnamedMap = new HashMap<String, Value>();
        HashMap<String, Value> namedMap = new HashMap<String, Value>();
        StringBuilder buf = new StringBuilder();
        Cursor c = null;
		
	     	     
        ContentResolver cr = mContext.getContentResolver();
        c = null;
		HashMap<Integer, HashMap<String,ImageFaceValue>> imageHashMap = new HashMap<Integer, HashMap<String,ImageFaceValue>>();

		ArrayList<Integer> cloudIds = GalleryUtils.getCloudIds(mContext);
        try {
            c = cr.query(
            		Columns.FACES_URI,
            		new String[] {
                            "_id",              // 0 integer
                            "person_id",        // 1 integer
                            "recommended_id",   // 2 integer
                            "group_id",         // 3 integer
                            "face_data",        // 4 integer
                            "auto_group",       // 5 integer
                            "pos_left",         // 6 integer
                            "pos_top",          // 7 integer
                            "pos_right",        // 8 integer
                            "pos_bottom",       // 9 integer
                            "image_id",         // 10, interger					
                            "similarity"        // 11, interger						
                            }, 
                           null, 
                           null, 
                           "recommended_id desc,group_id desc");
            if (c == null) {
                return;
            }
            if (c.moveToFirst()) {
                do {
                    int faceId = c.getInt(0);
                    int personId = c.getInt(1);
                    int recommendedId = c.getInt(2);
                    int groupId = c.getInt(3);
                    int faceData = c.getInt(4);
                    int autoGroup = c.getInt(5);
                    int left = c.getInt(6);
                    int top = c.getInt(7);
                    int right = c.getInt(8);
                    int bottom = c.getInt(9);
                    int imageId = c.getInt(10);
					int similarity  = c.getInt(11);
					
					if (cloudIds.contains(imageId)) {
						continue; // skip cloud face
					}
					
					if (isByGroup && imgIDs != null) {
						if (imgIDs.get(String.valueOf(imageId)) == null) {   // image is not in baseSet;
							continue;
						}
					}
                    
                    // Named clusters are keyed by the recommended id alone, e.g. "7"; the unnamed
                    // branch and the demotions replace the key with "1/<groupId>".
                    String key = String.valueOf(recommendedId);

                    buf.delete(0, buf.length());
                    // After split the segments are: 1 image id, 2 face id, 3 face data, 4 to 7 the
                    // box, 8 recommended id, 9 person id, 10 group id, 11 the word people, 12 auto
                    // group. The indexes 8 and 10 used below and in convertPath rely on this
                    // order.
                    buf.append("/face/")
                            .append(imageId).append("/")
                            .append(faceId).append("/")
                            .append(faceData).append("/")
                            .append(left).append("/")
                            .append(top).append("/")
                            .append(right).append("/")
                            .append(bottom).append("/")
                            .append(recommendedId) .append("/")
                            .append(personId) .append("/")
                            .append(groupId) .append("/")
                            .append("people").append("/")
                            .append(autoGroup);
                    Path path = Path.fromString(buf.toString());
                    
                    // Rows with a recommended id of 1 or less fall to the unnamed branch below.
                    if (recommendedId > 1) {  // recommendedId>1: named cluster	
                        Value value = namedMap.get(key);
                        if (value == null) {
							ArrayList<Path> list = new ArrayList<Path>(); 
							ArrayList<Path> confirmedlist = new ArrayList<Path>(); 
                            value = new Value(recommendedId, groupId, "named", confirmedlist, list);
                            namedMap.put(key, value);
                        }

						// A face is confirmed when its person id equals the recommended id; it is
						// tracked with similarity Integer.MAX_VALUE so it wins over any
						// unconfirmed face of the same person in the same image.
						if (recommendedId == personId)  {
							value.mConfirmedList.add(path);		
							if (!imageHashMap.containsKey(imageId)) {
								HashMap<String, ImageFaceValue>  recommendedHash  = new HashMap<String, ImageFaceValue>();
								recommendedHash.put(key, new ImageFaceValue(faceId, Integer.MAX_VALUE, path));
								imageHashMap.put(imageId, recommendedHash);
							} else { 
								HashMap<String, ImageFaceValue>  recommendedHash  = imageHashMap.get(imageId);
								
								if (recommendedHash.containsKey(key)) {
									ImageFaceValue imageFaceValue = recommendedHash.get(key);
									// An unconfirmed face was kept for this person in this image,
									// so it leaves mList, is marked unknown, and joins the unnamed
									// cluster of its own group with segment 8 set to 1. If the
									// kept face is confirmed too, nothing is replaced and both
									// stay in mConfirmedList.
									if (imageFaceValue.mMaxSimilarity != Integer.MAX_VALUE) {
										value.mList.remove(imageFaceValue.mPath);
										String[] tempPath = imageFaceValue.mPath.split();
                                        FaceList.setFaceUnknownIgnoreAutoGroup(mContext,imageFaceValue.mFaceId);
										// For a kept face with group segment "5" this gives key
										// "1/5"; key is rebuilt at the top of each row, so reusing
										// it here does not carry over.
										key = String.valueOf(1) + "/" + tempPath[10];
                                        Value unnameedValue = unnamedMap.get(key);
                                        if (unnameedValue == null) {
											ArrayList<Path> list = new ArrayList<Path>(); 
                                        
                                            unnameedValue = new Value(1, Integer.valueOf(tempPath[10]), GalleryUtils.getString(mContext, R.string.unnamed), null, list); 
                                            unnamedMap.put(key, unnameedValue);
                                        }
                                        tempPath[8] = String.valueOf(1);
                                        unnameedValue.mList.add(Path.fromString(tempPath,"/"));
										imageFaceValue.mFaceId = faceId;
										imageFaceValue.mMaxSimilarity = Integer.MAX_VALUE;
										imageFaceValue.mPath = path;								

									}
									
								} else {
									recommendedHash.put(key, new ImageFaceValue(faceId, Integer.MAX_VALUE, path));
									imageHashMap.put(imageId, recommendedHash);
								}
								
							}
						} else {
						    if (mOnlyFilterConfirmedCluster) continue;  // only doing confirmedCluster
							
							// Added first, then taken out again below if another face of the same
							// image already holds this person with equal or higher similarity.
							value.mList.add(path);
							
							if (!imageHashMap.containsKey(imageId)) {
									HashMap<String, ImageFaceValue>  recommendedHash  = new HashMap<String, ImageFaceValue>();
									recommendedHash.put(key, new ImageFaceValue(faceId, similarity, path));
									imageHashMap.put(imageId, recommendedHash);
							} else { 
								HashMap<String, ImageFaceValue>  recommendedHash  = imageHashMap.get(imageId);
								
								if (recommendedHash.containsKey(key)) {
									ImageFaceValue imageFaceValue = recommendedHash.get(key);
									// Only strictly higher similarity replaces the kept face: with
									// kept 60 and new 75, the 60 face moves to unnamed and 75 is
									// kept; on a tie the new face loses.
									if (imageFaceValue.mMaxSimilarity < similarity) {
										value.mList.remove(imageFaceValue.mPath);
										FaceList.setFaceUnknownIgnoreAutoGroup(mContext,imageFaceValue.mFaceId);								
										String[] tempPath = imageFaceValue.mPath.split();
										key = String.valueOf(1) + "/" + tempPath[10];
										Value unnameedValue = unnamedMap.get(key);
										if (unnameedValue == null) {
											ArrayList<Path> list = new ArrayList<Path>();
											
											unnameedValue = new Value(1, Integer.valueOf(tempPath[10]), GalleryUtils.getString(mContext, R.string.unnamed), null, list); 
											unnamedMap.put(key, unnameedValue);
										}
										tempPath[8] = String.valueOf(1);
										unnameedValue.mList.add(Path.fromString(tempPath,"/"));
										imageFaceValue.mFaceId = faceId;
										imageFaceValue.mMaxSimilarity = similarity;
										imageFaceValue.mPath = path;

									} else {
										// The new face lost, so the path just appended to the end
										// of mList is removed and this face moves to the unnamed
										// cluster of its own group.
										if ((value.mList.size()-1)>=0) value.mList.remove(value.mList.size()-1);
										FaceList.setFaceUnknownIgnoreAutoGroup(mContext,faceId);		

	 									String[] tempPath = path.split();	
	 									key = String.valueOf(1) + "/" + groupId;
										Value unnameedValue = unnamedMap.get(key);
	 									if (unnameedValue == null) {
											ArrayList<Path> list = new ArrayList<Path>();
	 										
	 										unnameedValue = new Value(1, groupId, GalleryUtils.getString(mContext, R.string.unnamed), null, list); 
	 										unnamedMap.put(key, unnameedValue);
	 									}
	 									tempPath[8] = String.valueOf(1);								
	 									unnameedValue.mList.add(Path.fromString(tempPath,"/"));	
									
									}

									
								} else {
									recommendedHash.put(key, new ImageFaceValue(faceId, similarity, path));
									imageHashMap.put(imageId, recommendedHash);
								}
							}

						}											
                    } else  { // unnamed cluster, recommendedId =1
                        if (mOnlyFilterNamedCluster) continue;  // only doing namedCluster
                        // For recommended id 1 and group 3 the key is "1/3", the same form the
                        // demotions above use, so demoted faces join the group's existing unnamed
                        // cluster.
                        key = String.valueOf(recommendedId) + "/" + groupId;
                        Value value = unnamedMap.get(key);
                        if (value == null) {
							ArrayList<Path> list = new ArrayList<Path>(); 
                        
                            value = new Value(recommendedId, groupId, GalleryUtils.getString(mContext, R.string.unnamed), null, list);
                            unnamedMap.put(key, value);
                        }
                        value.mList.add(path);
                    }
                } while (c.moveToNext());
            }
        } finally {
            Utils.closeSilently(c);
        }
		imageHashMap.clear();

        String personName;

        // Named clusters come first in the index lists, in the HashMap's iteration order; each
        // list is the confirmed faces followed by the unconfirmed ones.
        for (Map.Entry<String, Value> entry : namedMap.entrySet()) {
			if (mOnlyFilterConfirmedCluster && entry.getValue().mConfirmedList.isEmpty()) continue;
			
			String key = entry.getKey();
			personName = getPersonName(cr, entry.getValue().mPersonId, entry.getValue().mGroupId, 0);
			mKeys.add(key);
			mNames.add(personName);
			// mNameId was set by the getPersonName call just above for this cluster.
			mNameIDs.add(mNameId);			
			entry.getValue().mConfirmedList.addAll(entry.getValue().mList); // add un-confirmed faces

			mClusters.add(entry.getValue().mConfirmedList);
			mPersonIds.add(entry.getValue().mPersonId);
			mGroupIds.add(entry.getValue().mGroupId);
        }

        if (!mOnlyFilterNamedCluster) {		
            // i numbers unnamed groups from 1 and only advances for a group id above 0, so the
            // untagged cluster of group 0 takes no number; groups 4, 0, 9 in iteration order
            // become _1, untagged, _2.
            int i=1;
            for (Map.Entry<String, Value> entry : unnamedMap.entrySet()) {
                String key = entry.getKey();
                ArrayList<Path> tmp = entry.getValue().mList;

                personName = getPersonName(cr, entry.getValue().mPersonId, entry.getValue().mGroupId, i);
                if (entry.getValue().mGroupId > 0) i++;
				mKeys.add(key);
				mNames.add(personName);
				mNameIDs.add(mNameId);			
                mClusters.add(tmp);
				mPersonIds.add(entry.getValue().mPersonId);
				mGroupIds.add(entry.getValue().mGroupId);
				
            }
        }

        namedMap.clear();
        unnamedMap.clear();
    }

    /**
     * Rebuilds a face path made by run for the same face with recommended id and person id 1 and
     * group id 0, keeping image, face, box and auto group, after marking the face unknown through
     * FaceList.setFaceUnknown; the input must have the segment layout built in run.
     */
    public Path convertPath(Path path) {
        String[] values = path.split();
        StringBuilder buf = new StringBuilder();

        int faceId = Integer.valueOf(values[2]);
        int personId = 1;
        int recommendedId = 1;
        int groupId = 0;
        int faceData = Integer.valueOf(values[3]);
        int autoGroup = Integer.valueOf(values[12]);
        int left = Integer.valueOf(values[4]);
        int top  = Integer.valueOf(values[5]);
        int right = Integer.valueOf(values[6]);
        int bottom = Integer.valueOf(values[7]);
        int imageId = Integer.valueOf(values[1]);

        FaceList.setFaceUnknown(mContext,faceId);

        buf.append("/face/")
                .append(imageId).append("/")
                .append(faceId).append("/")
                .append(faceData).append("/")
                .append(left).append("/")
                .append(top).append("/")
                .append(right).append("/")
                .append(bottom).append("/")
                .append(recommendedId) .append("/")
                .append(personId) .append("/")
                .append(groupId) .append("/")
                .append("people").append("/")
                .append(autoGroup);
        String p = buf.toString();

        return Path.fromString(p);
    }

    /**
     * run must have been called, since mClusters is null until then; index i refers to the same
     * cluster in every getter below.
     */
    public int getNumberOfClusters() {
        return mClusters.size();
    }

    public ArrayList<Path> getCluster(int index) {
        return mClusters.get(index);
    }

    public String getClusterName(int index) {
        return mNames.get(index);
    }
	
    public String getClusterNameID(int index) {
        return mNameIDs.get(index);
    }


    public String getClusterKey(int index) { 
		return mKeys.get(index);
    }
	
    /**
     * Chooses the display name by case: a person id above 1 reads the name column of that person's
     * row, a positive group id gives the localized unnamed label plus "_" and i, and anything else
     * gives the untagged label. Each case also sets mNameId, which the caller reads next.
     */
    String getPersonName(final ContentResolver cr, int personId, int groupId, int i) {
        Cursor c = null;
        String personName = "";
        
        if (personId>1) {    // namedCluster
        	mNameId = "";
            Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, personId);
			try {
	            c = cr.query( uri, new String[] { "name" }, null, null, null);
	            // With no row, or when the query throws (the exception is printed), the name stays
	            // empty.
	            if (c.moveToFirst()) {
	                personName = c.getString(0);
					// A stored name of profile/Me, in any letter case, is shown as profile/
					// followed by the localized word for me.
					if (personName.equalsIgnoreCase("profile/Me")) {
						personName = "profile/" + GalleryUtils.getString(mContext, R.string.me);
	                }
				}
	        } catch (Exception e){
                e.printStackTrace();
            } finally {
				Utils.closeSilently(c);			
			}           	
        } else  if (groupId > 0) { // unnamed face
        	personName = GalleryUtils.getString(mContext, R.string.unnamed) + "_" ; 
        	mNameId = "2131624185" + "_" + i;
        	personName = personName+i;
        } else {
        	mNameId = "2131624085";
        	personName = GalleryUtils.getString(mContext, R.string.untagged);        	
        }
        return personName;
    }
	
	/**
	 * Person id recorded for the cluster at index: the recommended id for named clusters, 1 or
	 * less for unnamed ones.
	 */
	public int getPersonId(int index) {
        return mPersonIds.get(index);
	}
	
	public int getGroupId(int index) {
        return mGroupIds.get(index);
	}
	
	
}

/*
 * Holds one face: a display name, a person id, and either a position rect parsed from text or
 * face-database fields such as face id, group, recommended id and face rect. Equality, hash and
 * ordering all use the person id alone, so two faces of the same person compare equal even when
 * their rects differ, and each of those needs a non-null person id. rotate maps the face rect into
 * a frame turned by 90 or 270 degrees.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Rect;

import com.arcsoft.provider.Columns;
import com.sec.android.gallery3d.common.Utils;

import java.util.StringTokenizer;

public class Face implements Comparable<Face> {
    private String mName;
    private String mFacePath;
    private String mPersonId;
    private int mFaceId;
    private int mGroupId;
    private int mFaceData;
    private int mRecommendedId;
    private Rect mFaceRect;
    private String mAlbumKey;
    private final Rect mPosition;
    private int mAutoGroup;

    public Face(String name, String id, String position) {
        mName = name;
        mPersonId = id;

        Utils.assertTrue(mName != null && mPersonId != null && position != null);
        // The position string holds whitespace-separated integers read four at a time as left,
        // top, right, bottom; with more than four, each later group overwrites the earlier one,
        // and a count that is not a multiple of four throws NoSuchElementException. For "10 20 110
        // 220" the width is 100 and the height 200.
        StringTokenizer tokenizer = new StringTokenizer(position);
        mPosition = new Rect();
        while (tokenizer.hasMoreElements()) {
            mPosition.left = Integer.parseInt(tokenizer.nextToken());
            mPosition.top = Integer.parseInt(tokenizer.nextToken());
            mPosition.right = Integer.parseInt(tokenizer.nextToken());
            mPosition.bottom = Integer.parseInt(tokenizer.nextToken());
        }
    }

    /**
     * Leaves the position empty, so getWidth and getHeight return 0, and the face fields at their
     * defaults.
     */
    public Face(String name, String id) {
        mName = name;
        mPersonId = id;
        mPosition = new Rect();
        mPosition.left = 0;
        mPosition.top = 0;
        mPosition.right = 0;
        mPosition.bottom = 0;
    }

    public Rect getPosition() {
        return mPosition;
    }

    public int getWidth() {
        return mPosition.right - mPosition.left;
    }

    public int getHeight() {
        return mPosition.bottom - mPosition.top;
    }

    public String getName() {
        return mName;
    }

    public Face(String name, int id, String personId, int recommendedId,
            int groupId, int faceData, Rect faceRect, int autoGroup) {
        mName = name;
        mFaceId = id;
        mPersonId = personId;
        mRecommendedId = recommendedId;
        mGroupId = groupId;
        mFaceData = faceData;
        // The face path is the directory constant followed by the faceData number as text.
        mFacePath = Columns.BaseColumns.FaceDir + mFaceData;
        mFaceRect = faceRect;
        mPosition = new Rect();
        mAutoGroup=autoGroup;
    }

    public Face(int id, String personId, int recommendedId,
            int groupId, int faceData, Rect faceRect, int autoGroup) {
        mFaceId = id;
        mPersonId = personId;
        mRecommendedId = recommendedId;
        mGroupId = groupId;
        mFaceData = faceData;
        mFacePath = Columns.BaseColumns.FaceDir + mFaceData;
        mFaceRect = faceRect;
        mPosition = new Rect();
        mAutoGroup=autoGroup;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public int getRecommendedId() {
        return mRecommendedId;
    }

    public void setRecommendedId(int recommendedId) {
        mRecommendedId = recommendedId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getFacePath() {
        return mFacePath;
    }

    public Rect getFaceRect() {
        return mFaceRect;
    }
    
    public int getGroupId() {
        return mGroupId;
    }

    public int getFaceData() {
        return mFaceData;
    }
    
    public int getFaceId() {
        return mFaceId;
    }
    
    public void setAlbumKey(String albumKey){
        mAlbumKey = albumKey;
    }
    
    public String getAlbumKey(){
        return mAlbumKey;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Face) {
            Face face = (Face) object;
            return mPersonId.equals(face.mPersonId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mPersonId.hashCode();
    }

    @Override
    public int compareTo(Face anotherFace) {
        return mPersonId.compareTo(anotherFace.mPersonId);
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    /**
     * Needs a face rect, which only the constructors taking one set; angles other than 90 and 270
     * (after -90 becomes 270) return null. With hight 1000 and rect (100, 200, 300, 400), 90 gives
     * (600, 100, 800, 300), since the new left is hight minus the old bottom.
     */
    public Rect rotate(int rotation, int width, int hight) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        Rect rt = null;
        if (rotation < 0) rotation += 360;
        if (rotation == 90) {
            left = hight - mFaceRect.bottom;
            top = mFaceRect.left;
            right = hight - mFaceRect.top;
            bottom = mFaceRect.right;
            rt = new Rect(left, top, right, bottom);
        } else if (rotation == 270) {
            left = mFaceRect.top;
            top = width - mFaceRect.right;
            right = mFaceRect.bottom;
            bottom = width - mFaceRect.left;
            rt = new Rect(left, top, right, bottom);
        }
        return rt;
    }

    public int getAutoGroup() {
        return mAutoGroup;
    }
}

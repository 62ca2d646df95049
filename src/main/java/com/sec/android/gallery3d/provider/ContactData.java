/*
 * A plain holder whose public fields callers fill and read directly, with no checks; strings start
 * null and the face id and auto group start at 0.
 */
package com.sec.android.gallery3d.provider;

/**
 * A contact shown for a face tag: how to reach the person and the face and group it belongs to.
 */
public class ContactData {
    public String contactName;
    public String lookupKey;
    public String phoneNum;
    public String email;
    public String chaton;
    public String description;
    public String story;
    public String snsMsg;
    public String snsPackage;
    public String snsTimeStamp;
    public String messageId;
    public int mFaceId;
    public int mAutoGroup;
}

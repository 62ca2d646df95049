/*
 * A holder whose public fields setSnsData overwrites all at once, so one call fully replaces an
 * earlier post; the fields can also be set one by one.
 */
package com.sec.android.gallery3d.provider;

/**
 * The newest social network post of a contact, as ContactProvider reads it from the contact's
 * stream items.
 */
public class SnsData {
    public String accountName;
    public String accountType;
    public String resPackage;
    public String text;
    public long timestamp;

    public void setSnsData(String accountName, String accountType, String resPackage, String text,
            long timestamp) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.resPackage = resPackage;
        this.text = text;
        this.timestamp = timestamp;
    }
}

/*
 * Five callbacks: interaction begin, ongoing interaction, interaction end, and two further events.
 */
package com.sec.android.gallery3d.ui;

public interface UserInteractionListener {
    public void onUserInteractionBegin();
    public void onUserInteraction();
    public void onUserInteractionEnd();
    public void onUserFlingUp();
    public void onUserDobuleTap();
}

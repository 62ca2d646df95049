/*
 * Receives change callbacks: whole-set change, or one index with a parameter.
 */
package com.sec.samsung.collage.glview;

public interface GContentObserver {

    public void onChanged();

    public void onChanged(int Index, int parm);

}

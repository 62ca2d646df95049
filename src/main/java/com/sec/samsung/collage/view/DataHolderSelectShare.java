/*
 * One shared instance, from getInstance, holding a single boolean flag that starts false and is
 * read and written through getData and setData.
 */
package com.sec.samsung.collage.view;

public class DataHolderSelectShare {

    private static final DataHolderSelectShare holder = new DataHolderSelectShare();
    private boolean isShared = false;

    public boolean getData()
    {
        return isShared ;
    }

    public void setData(boolean data)
    {
        this.isShared = data ;
    }

    public static DataHolderSelectShare getInstance(){
        return holder;
    }

}

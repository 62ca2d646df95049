/*
 * One shared instance holding a single boolean, which the selection check box sets true on select
 * all and false on unselect all.
 */
package com.sec.samsung.collage.view;

public class DataHolderSelect {

    private static final DataHolderSelect holder = new DataHolderSelect();
    private boolean isShared = false;

    public boolean getData()
    {
        return isShared ;
    }

    public void setData(boolean data)
    {
        this.isShared = data ;
    }

    public static DataHolderSelect getInstance(){
        return holder;
    }

}

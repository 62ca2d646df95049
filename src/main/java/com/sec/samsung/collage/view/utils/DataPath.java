/*
 * Builds media set path strings for the collage gallery from the data and status proxies, turning
 * the selected tab, view-by sources and media filter into filtered, clustered or combined paths.
 * Each call fetches the proxies by name from the GalleryFacade, so results follow whatever state
 * the status proxy holds at that moment. getOneAlbumPath passes the view-by selection through
 * getViewByTopSetPath, then adds a tab-specific cluster and a fixed prefix, and it also updates
 * the application's current cluster type as a side effect.
 */
package com.sec.samsung.collage.view.utils;

import android.content.Context;

import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.MediaFilterType;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.core.ViewByFilterType;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.IDataProxy;
import com.sec.samsung.collage.model.StatusProxy;

public class DataPath {

    /**
     * Starts from the data proxy's default top set and rewrites it with the media filter the
     * status proxy currently holds.
     */
    public static String getTopMediaSetPath(GalleryActivity activity) {
    	IDataProxy dp = (IDataProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("DATA_PROXY");
    	
        String path = dp.getTopMediaSet().getPath().toString();
        MediaFilterType currentfilter = getCurrentFilterType(activity);
        path = toFilterPath(path, currentfilter);
        return path;
    }
    
    /**
     * The Favorites tab always uses the LOCAL source whatever the view-by selection; other tabs
     * use the current view-by setting.
     */
    public static String getOneAlbumPath(GalleryActivity activity) {
    	StatusProxy sp = (StatusProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("STATUS_PROXY");
    	TabTagType currentTab = sp.getCurrentTabTagType();
    	String path;
    	if(currentTab == TabTagType.TAB_TAG_FAVORITES) {
			path = getViewByTopSetPath(activity.getAndroidContext(), ViewByFilterType.LOCAL.getIndex());
    	} else {
			path = getViewByTopSetPath(activity.getAndroidContext(), sp.getCurrentViewByType());
    	}

    	// Each clustered tab both rewrites the path and stores the same cluster number on the
    	// application, keeping the two in step; other tabs leave the path unclustered and the
    	// stored cluster type unchanged.
    	switch(currentTab)  {
    	case TAB_TAG_TIMELINE:
    	{
    		path = toClusterPath(path, 2);
    		activity.getGalleryApplication().setCurrentClusterType(2);
    		break;
    	}
    	case TAB_TAG_FACE:
    	{
    		path = toClusterPath(path, 32);
    		activity.getGalleryApplication().setCurrentClusterType(32);
    		break;
    	}
    	case TAB_TAG_FAVORITES:
    	{
    		path = toClusterPath(path, 8192);
    		activity.getGalleryApplication().setCurrentClusterType(8192);
    		break;
    	}
    	default:
    		break;
    	}
    	
    	// The prefix is added after clustering, so a path P becomes "/allinone" followed by the
    	// clustered P.
    	path = "/allinone" + path;
    	return path;
    }
    
    private static String toClusterPath(String path, int cluster) {
        return FilterUtils.newClusterPath(path, cluster);
    }
     
    private static String toFilterPath(String path, MediaFilterType filter)
    {
	return FilterUtils.switchFilterPath(path, FilterUtils.toFilterType(filter));
    }
	
    private static MediaFilterType getCurrentFilterType(GalleryActivity activity) {
    	StatusProxy sp = (StatusProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("STATUS_PROXY");
    	return sp.getCurrentMediaFilterType();
    }
    
    /**
     * The context must be a GalleryActivity because it is cast to one to reach the facade. viewBy
     * is tested once per source, so several sources can be selected at the same time.
     */
    public static String getViewByTopSetPath(Context context, int viewBy) {
    	DataProxy dp = (DataProxy) GalleryFacade.getInstance((GalleryActivity)context)
                .retrieveProxy("DATA_PROXY");
    	String path = null;
        int size = 0;
        // Collects the path of every selected source, each followed by a comma, inside a combo
        // wrapper.
        final StringBuilder LOW_POWER_PATH = new StringBuilder("/combo/{");
     
    	// ALL takes precedence: when it is set, the individual source options are never examined.
    	if (ViewByFilterType.ALL.isOptionSelected(viewBy)) {
    		path = dp.getTopMediaSet(3).getPath().toString();
    	} else {
    		if(ViewByFilterType.LOCAL.isOptionSelected(viewBy)) {
    			path = dp.getTopMediaSet(7).getPath().toString();
    			LOW_POWER_PATH.append(path).append(",");
    			size++;
    		}
    		if(ViewByFilterType.CLOUD.isOptionSelected(viewBy)) {
    			path = dp.getTopMediaSet(8).getPath().toString();
    			LOW_POWER_PATH.append(path).append(",");
    			size++;
    		}
    		if(ViewByFilterType.PICASA.isOptionSelected(viewBy)) {	
    			path = dp.getTopMediaSet(10).getPath().toString();
    			LOW_POWER_PATH.append(path).append(",");
    			size++;
    		}
    		if(ViewByFilterType.FACEBOOK.isOptionSelected(viewBy)) {
    			path = dp.getTopMediaSet(9).getPath().toString();
    			LOW_POWER_PATH.append(path).append(",");
    			size++;
    		}
    		if(ViewByFilterType.TCLOUD.isOptionSelected(viewBy)) {
    			path = dp.getTopMediaSet(12).getPath().toString();
    			LOW_POWER_PATH.append(path).append(",");
    			size++;
    		}
                 // Unless exactly one source is selected, use the combined path
                 if (size != 1) {
                     // With no source selected the result is "/combo/{}"; with LOCAL and CLOUD it
                     // is "/combo/{L,C,}", where L and C are their paths, keeping the trailing
                     // comma. With exactly one source, path already holds that source's own path.
                     LOW_POWER_PATH.append("}");
                     path = LOW_POWER_PATH.toString();
                 }
    	}
    	return path;
    }
    
    /**
     * Enum variant that selects a single source. ALL and any value not listed fall back to the
     * same set as the ALL option above, and a null filter throws when the switch evaluates it.
     */
    public static String getViewByTopSetPath(Context context, ViewByFilterType filter) {
    	DataProxy dp = (DataProxy) GalleryFacade.getInstance((GalleryActivity)context)
                .retrieveProxy("DATA_PROXY");
    	String path;
		switch(filter) {
		case LOCAL:
			path = dp.getTopMediaSet(7).getPath().toString();
			break;
		case CLOUD:
			path = dp.getTopMediaSet(8).getPath().toString();
			break;
		case PICASA:
			path = dp.getTopMediaSet(10).getPath().toString();
			break;
		case FACEBOOK:
			path = dp.getTopMediaSet(9).getPath().toString();
			break;
		case TCLOUD:
			path = dp.getTopMediaSet(12).getPath().toString();
			break;
		case ALL:
		default:
			path = dp.getTopMediaSet(3).getPath().toString();
			break;
    	} 
		return path;
    }
}

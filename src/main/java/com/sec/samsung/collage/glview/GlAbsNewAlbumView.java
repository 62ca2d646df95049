/*
 * An abstract list view that mostly hands its work to a second list view returned by the
 * subclass's getSourceView. Lifecycle calls run this view's own super step and then the matching
 * source step, and each one moves the source's mState in step (NONE to ACTIVE on create, ACTIVE
 * and PAUSED swapped on pause and resume, back to NONE on destroy). Listener setters store each
 * listener locally and copy it into the source's field. Touch, scale, refresh, air-motion and
 * adapter calls go only to the source. Every delegating method does nothing, or returns false,
 * when getSourceView returns null.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.view.ScaleGestureDetector;

public abstract class GlAbsNewAlbumView extends GlAbsListView {
	/**
	 * Set in onCreate from the root's config, so it is null until onCreate has run.
	 */
	protected GlConfig mGlConfig;
	/**
	 * Holds this default until setNewAlbumName replaces it.
	 */
	protected String mNewAlbumName = "New Album";
	/**
	 * This class only reads it through getDisplayFirst, so it stays 0 unless a subclass stores a
	 * value.
	 */
	protected int mDisplayFirst;
	
	
	public GlAbsNewAlbumView(Context context) {
        super(context);
    }
	
	public void setNewAlbumName(String name)
	{
		mNewAlbumName = name;
	}
	
	public String getNewAlbumName()
	{
		return mNewAlbumName;
	}
	
	@Override
    protected void onCreate()
    {
		// Read before super.onCreate and before initSourceView, so subclasses can use it while
		// setting up the source view.
		mGlConfig = getGlRoot().getGlConfig();
		
        super.onCreate();

        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	// The source shares this view's root, and it is assigned before initSourceView and
        	// srcView.onCreate so both can use it.
        	srcView.mGlRoot = mGlRoot;
        	initSourceView();
            // Only NONE is promoted, so a source already ACTIVE or PAUSED keeps its state;
            // onCreate is forwarded either way.
            if(srcView.mState == LAYER_STATE_NONE) {
            	srcView.mState = LAYER_STATE_ACTIVE;
            }
            srcView.onCreate();
        }
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
            // Only a PAUSED source becomes ACTIVE, but onResume is forwarded whatever its state.
            if(srcView.mState == LAYER_STATE_PAUSED) {
            	srcView.mState = LAYER_STATE_ACTIVE;
            }
            
            srcView.onResume();
        }
        
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
            // Only an ACTIVE source is marked PAUSED; onPause is forwarded in every case.
            if(srcView.mState == LAYER_STATE_ACTIVE) {
            	srcView.mState = LAYER_STATE_PAUSED;
            }
            
            srcView.onPause();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
            // Resetting to NONE lets a later onCreate promote the source to ACTIVE again.
            if(srcView.mState != LAYER_STATE_NONE) {
            	srcView.mState = LAYER_STATE_NONE;
            }
            
            srcView.onDestroy();
        }
    }
    
    /** Refreshes the source view. */
    @Override
    public void refreshView(boolean all)
    {
    	// Only the source view is refreshed; this view's own state is left untouched.
    	GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
            srcView.refreshView(all);
        }
    }
    
    @Override
    public void setAirMotionImageFling(int direction) {
		GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
            srcView.setAirMotionImageFling(direction);
        }
    }
	
	/** Set generic motion listener */
	@Override
	public void setOnGenericMotionListener(GlGenericMotion.OnGenericMotionListener listener) {
		// The same listener ends up on this view (through super) and on the source's motion
		// handler.
		super.setOnGenericMotionListener(listener);
    	GlAbsListView srcView = getSourceView();
        if(srcView != null) {
        	srcView.mGlGenericMotion.setOnGenericMotionListener(listener);
        }	
	}
	
	/** Set sub generic motion listener */
	@Override
	public void setOnGenericMotionListenerEx(GlGenericMotion.OnGenericMotionListener listener) {
		super.setOnGenericMotionListenerEx(listener);
    	GlAbsListView srcView = getSourceView();
        if(srcView != null) {
        	srcView.mGlGenericMotion.setOnGenericMotionListenerEx(listener);
        }
	}



    /** Set scroll state change listener */
    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
    	// The listener goes straight into the source's field rather than through its setter, and
    	// if getSourceView later returns another view, that view does not get it. The other
    	// listener setters below follow the same pattern.
    	mOnScrollListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnScrollListener = l;
        }
    }
    
    /** Set sub scroll state change listener */
    @Override
    public void setOnScrollListenerEx(OnScrollListener l)
    {
    	mOnScrollListenerEx = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnScrollListenerEx = l;
        }
    }

    /** Set item click listener */
    @Override
    public void setOnItemClickListener(OnItemClickListener l)
    {
    	mOnItemClickListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnItemClickListener = l;
        }        
    }
    
    /** Set sub item click listener */
    @Override
    public void setOnItemClickListenerEx(OnItemClickListenerEx l)
    {
    	mOnItemClickListenerEx = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnItemClickListenerEx = l;
        }        
    }

    /** Set item long click listener */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l)
    {
    	mOnItemLongClickListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnItemLongClickListener = l;
        }    
    }

    /** Set focus change listener */
    @Override
    public void setOnFocusChangedListener(OnFocusChangedListener l)
    {
    	mOnFocusChangedListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnFocusChangedListener = l;
        }   
    }

    /** Set view's status change listener */
    @Override
    public void setOnStatusChangedListener(OnStatusChangedListener l)
    {
    	mOnStatusChangedListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnStatusChangedListener = l;
        }
    }

    /** Set view's hovering event listener */
    @Override
    public void setOnHoverListener(OnHoverListener l)
    {
    	mOnHoverListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnHoverListener = l;
        }     
    }
    
    /** Set item click listener for drop target */
    @Override
    public void setOnDropItemClickListener(OnDropItemClickListener l)
    {
    	mOnDropItemClickListener = l;
        GlAbsListView srcView = getSourceView();
        if(srcView != null)
        {
        	srcView.mOnDropItemClickListener = l;
        }    
    }
    
    /** Set key listener */
    @Override
    public void setOnKeyListener(OnKeyListener l)
    {
    	mOnKeyListenner = l;            
    	GlAbsListView srcView = getSourceView();
        if(srcView != null) {
        	srcView.mOnKeyListenner = l;
        }
    }
    @Override
    protected boolean onPressed(int x, int y)
    {
    	GlAbsListView srcView = getSourceView();
        // Press, move and release are handled entirely by the source view; with no source, each
        // one returns false.
        return srcView == null ? false : srcView.onPressed(x, y);
    }

    @Override
    protected boolean onMoved(int dx, int dy)
    {
    	GlAbsListView srcView = getSourceView();
        return srcView == null ? false : srcView.onMoved(dx, dy);        
    }

    @Override
    protected boolean onReleased(int x, int y, int dx, int dy)
    {
    	GlAbsListView srcView = getSourceView();
        return srcView == null ? false : srcView.onReleased(x, y, dx, dy);
    }
    
    /* Scale gesture event */
    @Override
	public void onScale(ScaleGestureDetector detector) {
		GlAbsListView srcView = getSourceView();
        // With no source view, the scale gesture is simply dropped.
        if(srcView == null) return;
        srcView.onScale(detector);
	}

    /**
     * Called once per onCreate, after the source's root is set and before its onCreate runs.
     */
    protected abstract void initSourceView();

    /**
     * Called on every delegated call, so it may return null until a source exists.
     */
    public abstract GlAbsListView getSourceView();
    
    /** adding setOnGenericMotionListenerNewAlbumEx to get event for New album view */
	public void setOnGenericMotionListenerNewAlbumEx(GlGenericMotion.OnGenericMotionListener listener) {
		GlAbsListView srcView = getSourceView();
		if(srcView != null) {
			srcView.mGlGenericMotion.setOnGenericMotionListenerNewAlbumEx(listener);
		}
		// Unlike the other motion setters, this one skips super and sets the listener directly on
		// this view's own motion handler, after the source's.
		mGlGenericMotion.setOnGenericMotionListenerNewAlbumEx(listener);
	}
	
	public void setSrcViewAdapter(GlBaseAdapter adapter) {
		GlAbsListView srcView = getSourceView();
		if(srcView != null) {
			// Only the source receives the adapter; this view does not get one.
			srcView.setAdapter(adapter);
		}
	}
	/**
	 * initPos is passed through unchanged to setAdapter(adapter, int).
	 */
	public void setSrcViewAdapter(GlBaseAdapter adapter, int initPos) {
		GlAbsListView srcView = getSourceView();
		if(srcView != null) {
			srcView.setAdapter(adapter,initPos);
		}
	}
	public int getDisplayFirst()
	{
		return mDisplayFirst;
	}
	
	public int getAlbumFocus() {
		// Always 0 at this level; subclasses can override it.
		return 0;
	}
	
	public float getFloatResource(int id)
	{
		// The resource lookup is outside the try block, so a missing id is not caught here. Only a
		// string that fails to parse is caught, and that gives 0 (for example "abc" gives 0, while
		// "1.5" gives 1.5f).
		String str = mContext.getResources().getString(id);
		float ret =0;
		try{
			ret = Float.valueOf(str);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;	
	}
}

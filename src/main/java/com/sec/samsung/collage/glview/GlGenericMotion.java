/*
 * Forwards hover enter and cancel callbacks from GL objects to listeners at list level. Each of
 * the four public GlGenericMotionListener instances turns the hit object into an item index. It
 * passes that index, together with the owning GlAbsListView, to the OnGenericMotionListener stored
 * by the matching setter. A listener that was never set is skipped, and every callback reports the
 * event as handled by returning true. The Ex instance picks between two targets depending on
 * whether the object is a GlNewAlbumHeaderObject. onGenericMotionCancel(x, y) cancels three of the
 * five targets at once.
 */
package com.sec.samsung.collage.glview;

public class GlGenericMotion {
    /**
     * These are the forwarding targets. Each stays null until its setter is called, and while it
     * is null the matching events are dropped.
     */
    private OnGenericMotionListener mOnGenericMotionListener;
    private OnGenericMotionListener mOnGlGenericMotionTextListener;
    private OnGenericMotionListener mOnGenericMotionListenerEx;
    private OnGenericMotionListener mOnGenericMotionListenerNewAlbumEx;
    private OnGenericMotionListener mOnGenericMotionKeywordListener;
    
    private final GlAbsListView mGlAbsListView;
    /**
     * This is the list-level callback, where position is the item's mIndex.
     */
    public interface OnGenericMotionListener{
        void onGenericMotionEnter( GlAbsListView view, int position );
        void onGenericMotionCancel( GlAbsListView view );
    }
    
    /**
     * This is the object-level callback that GL objects are given. The coordinates are ignored by
     * all four instances below.
     */
    public interface GlGenericMotionListener {
        boolean onGenericMotionEnter( GlObject obj, int pointX, int pointY );
        boolean onGenericMotionCancel( GlObject obj );
    }
    
    public GlGenericMotion(GlAbsListView GlAbsListView){
        mGlAbsListView = GlAbsListView;
    }
    
    /**
     * This instance handles plain objects. The cast means obj must be a GlBaseObject, otherwise a
     * ClassCastException is thrown.
     */
    public GlGenericMotionListener mGlGenericMotionListener = new GlGenericMotionListener() {

        @Override
        public boolean onGenericMotionEnter( GlObject obj, int pointX, int pointY ) {
            final int itemIndex = ((GlBaseObject) obj).mIndex;
            if(mOnGenericMotionListener != null){
                mOnGenericMotionListener.onGenericMotionEnter( mGlAbsListView, itemIndex);
            }
            return true;
        }

        @Override
        public boolean onGenericMotionCancel( GlObject obj ) {
            if(mOnGenericMotionListener != null){
                mOnGenericMotionListener.onGenericMotionCancel( mGlAbsListView );
            }
            return true;
        }
    };
    
    public GlGenericMotionListener mGlGenericMotionTextListener = new GlGenericMotionListener() {

        @Override
        public boolean onGenericMotionEnter( GlObject obj, int pointX, int pointY ) {
            // A text object reports the index of the thumbnail it belongs to, so hovering a label
            // gives the same position as hovering its thumbnail.
            final int itemIndex = ((GlTextObject) obj).mGlThumbObject.mIndex;
            if(mOnGlGenericMotionTextListener != null){
                mOnGlGenericMotionTextListener.onGenericMotionEnter( mGlAbsListView, itemIndex);
            }
            return true;
        }

        @Override
        public boolean onGenericMotionCancel( GlObject obj ) {
            if(mOnGlGenericMotionTextListener != null){
                mOnGlGenericMotionTextListener.onGenericMotionCancel( mGlAbsListView );
            }
            return true;
        }
    };
    
    public GlGenericMotionListener mGlGenericMotionListenerEx = new GlGenericMotionListener() {

        @Override
        public boolean onGenericMotionEnter( GlObject obj, int pointX, int pointY ) {
            // The cast runs before the instanceof test, so header objects must also be
            // GlBaseObject instances to get this far.
            final int itemIndex = ((GlBaseObject) obj).mIndex;
            OnGenericMotionListener listener = null;
            if(obj instanceof GlNewAlbumHeaderObject){
                listener = mOnGenericMotionListenerNewAlbumEx;
            }else{
                listener = mOnGenericMotionListenerEx;
            }
            if(listener != null){
                listener.onGenericMotionEnter( mGlAbsListView, itemIndex);
            }
            
            return true;
        }

        @Override
        public boolean onGenericMotionCancel( GlObject obj ) {
            OnGenericMotionListener listener = null;
            // The same test as in enter is repeated, so a cancel reaches the same listener that
            // got the enter.
            if(obj instanceof GlNewAlbumHeaderObject){
                listener = mOnGenericMotionListenerNewAlbumEx;
            }else{
                listener = mOnGenericMotionListenerEx;
            }
            if(listener != null){
                listener.onGenericMotionCancel( mGlAbsListView );
            }
            return true;
        }
    };
    
    /**
     * This instance is for keyword objects. It uses the same mIndex lookup as the plain instance,
     * but sends to its own listener.
     */
    public GlGenericMotionListener mGlGenericMotionKeywordListener = new GlGenericMotionListener() {

        @Override
        public boolean onGenericMotionEnter( GlObject obj, int pointX, int pointY ) {
            final int itemIndex = ((GlBaseObject) obj).mIndex;
            if(mOnGenericMotionKeywordListener != null){
                mOnGenericMotionKeywordListener.onGenericMotionEnter( mGlAbsListView, itemIndex);
            }
            return true;
        }

        @Override
        public boolean onGenericMotionCancel( GlObject obj ) {
            if(mOnGenericMotionKeywordListener != null){
                mOnGenericMotionKeywordListener.onGenericMotionCancel( mGlAbsListView );
            }
            return true;
        }
    };
    
    /**
     * Each setter replaces any earlier listener, and passing null turns that route off.
     */
    public void setOnGenericMotionTextListener( OnGenericMotionListener listener ) {
        mOnGlGenericMotionTextListener = listener;
     }
    
    public void setOnGenericMotionListener( OnGenericMotionListener listener ) {
        mOnGenericMotionListener = listener;
     }
    
    public void setOnGenericMotionListenerEx( OnGenericMotionListener listener ) {
        mOnGenericMotionListenerEx = listener;
     }

    public void setOnGenericMotionListenerNewAlbumEx( OnGenericMotionListener listener ) {
        mOnGenericMotionListenerNewAlbumEx = listener;
    }
    
    public void setOnGenericMotionKeywordListener( OnGenericMotionListener listener ) {
        mOnGenericMotionKeywordListener = listener;
     }
    
    /**
     * The coordinates are unused. The text and keyword listeners are not notified, and the view
     * argument is null, so receivers must accept a null view.
     */
    public boolean onGenericMotionCancel( int pointX, int pointY ) {
        if(mOnGenericMotionListener != null){
            mOnGenericMotionListener.onGenericMotionCancel( null );
        }
        if(mOnGenericMotionListenerEx != null){
            mOnGenericMotionListenerEx.onGenericMotionCancel( null );
        }
        if(mOnGenericMotionListenerNewAlbumEx != null){
            mOnGenericMotionListenerNewAlbumEx.onGenericMotionCancel( null );
        }
        return true;
    }
}

/*
 * Maps a grid of items onto a small pool of reused GL objects and scrolls that grid vertically. A
 * caller first registers the object array. resetSet then gives each of the first mItemVisibleCnt
 * objects an item index and places it. setScroll and setScrollStep move the scroll position, and
 * when the whole-row step changes, procScrollStep wraps each object's index into the new window
 * and repositions it. moveTo and jumpTo move mItemFocused by grid arithmetic or by on-screen
 * distance, and results reach subclasses through the empty hooks update, onMove, onFocusChange,
 * onScroll, onScrollStep and makeVisible.
 */
package com.sec.samsung.collage.glview;

import android.util.Log;

/**
 * <code>GlScroller</code> class represents common object for handling GLObject.
 * GLObject을 다루기위한 가장 기본적인 정보를 가지고 있는 오브젝트
 */
public class GlScroller {
    private static final String TAG = GlScroller.class.getSimpleName();
    
    /**
     * Direction codes shared by moveTo and jumpTo; jumpTo maps them to screen coordinates, where
     * MOVE_DOWN looks for a smaller y.
     */
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_RIGHT = 2;
    public static final int MOVE_UP = 3;
    public static final int MOVE_DOWN = 4;
    public boolean mIsVertical;
    /** 아이템사이의 w간격 */
    public float mItemGapW;
    /** 아이템사이의 h간격 */
    public float mItemGapH;
    /** 아이템 w */
    public float mItemW;
    /** 아이템 h */
    public float mItemH;
    /** 아이템 시작 x */
    public float mItemStartX;
    /** 아이템 시작 y */
    public float mItemStartY;
    /** 아이템 시작 z */ 
    public float mItemStartZ;
    /** 전체 아이템 개수 */
    public int mItemCount;  
    /** 필요한 아이템 개수 */
    public int mItemVisibleCnt;
    /**
     * Columns per row: every index-to-row and column conversion divides by it, so it must be
     * non-zero before resetSet, setThumbPosition or the focus helpers run.
     */
    public int mItemHVisibleCnt; // 시작화면에서 표시될 아이템 개수 ! 가로
    public int mItemVVisibleCnt;
    /** 필요한 아이템 중 가장 작은 인덱스  
     * 이 인덱스는 현재 화면 스크롤의 상태를 의미하는 것으로 각 스크롤러의 mScrollOffset에 따라
     * 보이는 화면이 달라지기 때문에 이 필드를 사용시 각 스크롤의 mScrollOffset을 고려해서 사용해야함.
     */    
    public int mVisibleFirst;
    /** 필요한 아이템 중 가장 큰 인덱스 */
    public int mVisibleLast;
    /** 현재 아이템 중 스크롤 step */
    public int mScrollStep;
    /** 아이템 rowCount */
    public int mItemRowCount;

    /**
     * Set by resetSet, add and remove to the total row height minus mScrollVisibleH, or 0 when all
     * rows fit; e.g. 10 rows at gap 100 with 600 visible gives 400.
     */
    public float mScrollRange;      // scroll max range    
    /**
     * Same units as mItemGapH; whole rows scrolled is mScroll / mItemGapH truncated, which is what
     * mScrollStep tracks.
     */
    public float mScroll;       // real scroll pos
    public float mScrollVisibleH;   // scrollbar visible area height
    /**
     * mScrollVStart and mScrollVEnd bound, relative to mScroll, where moveTo lets a focused row's
     * position lie before it scrolls to pull it back.
     */
    public float mScrollVStart = 0.f;
    public float mScrollVEnd = 0.f;
    /** 스크롤 상태가 변경 시 또는 지연 로딩 시 어떤 로우로 부터 로드할 것인지를 결정하기 위해 참조 */
    public int mScrollOffset = 0;   // 세로 스크롤의 경우 앞쪽에서 몇개의 row를 미리 로드할 것인가.
        
    protected boolean mScrollBarEnabled;
    public boolean mInitVisible;
    
    /**
     * -1 means no item is focused; moveTo falls back to -1 when a move changes nothing.
     */
    public int mItemFocused = -1;
    
    private boolean mScrollBarVisible;
    protected GlScrollBar mScrollBar;

    /**
     * Passed as the second argument to setVisibility to say which cause a visibility change
     * belongs to: position in the window, or the initial flag mInitVisible.
     */
    public static int VISIBLE_BY_POS  = 0x0001;
    public static int VISIBLE_BY_INIT = 0x0002;
    
    protected static float SUGGESTED_HW_RATIO = 3.f / 4.f;
    
    /**
     * Only the first mItemVisibleCnt entries carry items, and each entry's mIndex is the item
     * index it currently shows; null entries are skipped by every loop.
     */
    public GlBaseObject [] glObjSet = null;
    
    public GlScroller() {
    }

    /**
     * Recomputes mVisibleFirst and mVisibleLast from scratch: they start at the empty markers
     * mItemCount and -1 so any valid index narrows them, and stay that way if no object falls in
     * the item range.
     */
    protected void procScrollStep() {
        int oScroll;
                
        mVisibleFirst = mItemCount;
        mVisibleLast = -1;

        if (glObjSet == null || glObjSet.length <= 0) {
            return;
        }
        
        // First item index of the window is rows scrolled minus the mScrollOffset preloaded rows,
        // times columns; e.g. step 5, offset 1, 3 columns gives 12, so the window covers 12 to 12
        // + mItemVisibleCnt - 1.
        oScroll = (mScrollStep - mScrollOffset) * mItemHVisibleCnt;
        
        for (int i = 0; i < mItemVisibleCnt && i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            boolean setThumb = false;
            
            if (glObj == null) {
                continue;
            }
            
            // wrap the recycled object's index into the current visible window
            while (glObj.mIndex < oScroll) {
                glObj.mIndex += mItemVisibleCnt;
                setThumb = true;
            }
            // Shifting by whole pool sizes keeps each object's index congruent to its slot modulo
            // mItemVisibleCnt, so given the consecutive indices resetSet assigns, the pool covers
            // each window index once; setThumb marks that the object now shows a different item.
            while (glObj.mIndex >= oScroll + mItemVisibleCnt) {
                glObj.mIndex -= mItemVisibleCnt;
                setThumb = true;
            }
        
            // Indices past either end of the list are hidden and lose the active flag; in-range
            // objects get update only when their item changed, but are always repositioned because
            // mScroll moved.
            if (0 <= glObj.mIndex && glObj.mIndex < mItemCount) {
                if (mVisibleLast < glObj.mIndex) {
                    mVisibleLast = glObj.mIndex;
                }
                if (mVisibleFirst > glObj.mIndex) {
                    mVisibleFirst = glObj.mIndex;
                }
                if (setThumb) {
                    update(glObj);
                }
                setThumbPosition(glObj);
                glObj.setVisibility(true, VISIBLE_BY_POS);
                glObj.mAttr |= GlBaseObject.GL_OBJ_ACTIVE;
            } else {
                glObj.setVisibility(false, VISIBLE_BY_POS);
                glObj.mAttr &= ~GlBaseObject.GL_OBJ_ACTIVE;
            }
        }

        // Hooks run after every object is placed, so overrides see the final visible range.
        onScrollStep(mScrollStep);
        onScroll();
    }

    /**
     * Jumps to a whole row: e.g. step 3 with gap 120 sets mScroll to 360, then re-runs
     * procScrollStep even when the step is unchanged.
     */
    public void setScrollStep(int step) {
        mScroll = mItemGapH * (float)step;
        mScrollStep = step;
        procScrollStep();
    }

    public void setScroll(float scroll) {
        if (mScroll == scroll) {
            return;
        }
        float oScroll = mScroll;
        // Old and new steps are compared by truncation; e.g. with gap 100, going from 250 to 290
        // keeps step 2, so only positions refresh, while 290 to 310 reaches step 3 and reassigns
        // objects through procScrollStep.
        int cScrl = (int)(oScroll / mItemGapH);
        mScrollStep = (int)(scroll / mItemGapH);
        mScroll = scroll;
        
        // The scroll bar is shown and refreshed before objects move; updateScrollBar does nothing
        // while mScrollBar is null.
        if (mScrollBarEnabled) {
            showScrollBar();
            updateScrollBar();
        }
        
        if (mScrollStep == cScrl) {
            
            for (int i = 0; i < mItemVisibleCnt && i < glObjSet.length; i++) {
                GlBaseObject glObj = glObjSet[i];
                if (glObj == null) {
                    continue;
                }
                
                if (glObj.mIndex < 0 || glObj.mIndex >= mItemCount) {
                    continue;
                }
                setThumbPosition(glObj);
            }

            onScroll();
            return;
        }

        procScrollStep();
    }

    /**
     * Centres a window of mItemVisibleCnt items on index and shifts it to fit the list, changing
     * only mVisibleFirst and mVisibleLast; an out-of-range index or one already inside the range
     * leaves them alone.
     */
    public void calulateVisibleRange(int index) {
        if (index < 0 || index >= mItemCount) {
            return;
        }
        
        if (mVisibleFirst <= index && index <= mVisibleLast) {
            return;
        }
        
        int start = index - (mItemVisibleCnt / 2);
        int end = start + mItemVisibleCnt - 1;
        
        // Example: 20 items, window 12, index 18 gives start 12 and end 23; end passes 19, so
        // start moves back by 4 to 8 and end becomes 19.
        if (start < 0) {
            end = end + (-start);
            start = 0;
        } else if (end >= mItemCount) {
            start = start - (end - mItemCount + 1);
            end = mItemCount - 1;
        }
        
        mVisibleFirst = start;
        mVisibleLast = end;
    }

    /**
     * Returns the object showing index, scrolling first if needed; null for an out-of-range index,
     * or when no pool object holds the index after the scroll.
     */
    public GlBaseObject scrollToVisible(int index) {
        if (index < 0 || index >= mItemCount) {
            return null;
        }
        
        if (mVisibleFirst <= index && index <= mVisibleLast) {
            return getObject(index);
        }

        calulateVisibleRange(index);
        // Rounds mVisibleFirst up to a row boundary: with 4 columns, first 9 gives row 3 and
        // scroll 3 * mItemGapH. onMove is told the target before setScroll applies it.
        int newRow = ((mVisibleFirst + mItemHVisibleCnt - 1) / mItemHVisibleCnt);
        float scroll = (float) newRow * mItemGapH;
        onMove(scroll);
        setScroll(scroll);
        return getObject(index);        
    }
    
    /**
     * Column is index mod columns and row is index div columns; x grows with column, and y falls
     * one gap per row and rises with mScroll, so scrolling lifts the grid. E.g. 3 columns, index
     * 7: column 1, row 2, y = mItemStartY - 2 * mItemGapH + mScroll. Size is reset every call.
     */
    public void setThumbPosition(GlBaseObject glObj) {
        if (glObj == null) {
            Log.w(TAG, "setThumbPosition: The obj is null.");
            return;
        }
        
        int ix = glObj.mIndex - ((glObj.mIndex / mItemHVisibleCnt) * mItemHVisibleCnt);
        int row = (glObj.mIndex / mItemHVisibleCnt);
        float x = (float)ix * mItemGapW + mItemStartX;
        float y = mItemStartY - (float)row * mItemGapH + mScroll;
        glObj.setPos(x, y, mItemStartZ);
        glObj.setSize(mItemW, mItemH);
    }
    
    public boolean moveTo(int dir) {
        return moveTo(dir, false, null);
    }
    
    public boolean moveTo(int dir, boolean isNewAlbumMode) {
    	return moveTo(dir, isNewAlbumMode, null);
    }
    
    public boolean moveTo(int dir, GlLayer glView) {
        return moveTo(dir, false, glView);
    }
    
    /**
     * If focus lies outside the visible range, including -1, it lands on mVisibleFirst and returns
     * true without any directional move.
     */
    public boolean moveTo(int dir, boolean isNewAlbumMode, GlLayer glView) {
        if (mItemFocused < mVisibleFirst || mVisibleLast < mItemFocused) {
            mItemFocused = mVisibleFirst;
            onFocusChange(mItemFocused);
            onMove(mScroll);
            update(mItemFocused);
            return true;
        }
        
        int oFocused = mItemFocused;
        // newScroll only records whether the move wants the window shifted one row; it is compared
        // with mScrollStep later, not applied directly.
        int newScroll = mScrollStep;
        
        switch (dir) {
            case MOVE_LEFT:
                // Left and right step one item; at a window edge they step past it and request a
                // scroll, but only if items remain beyond.
                if (mItemFocused > mVisibleFirst) {
                    mItemFocused--;
                } else if (mVisibleFirst > 0) {
                    mItemFocused--; newScroll--;
                }
                break;
            case MOVE_RIGHT:
                if (mItemFocused < mVisibleLast) {
                    mItemFocused++;
                } else if (mVisibleLast < mItemCount - 1) {
                    mItemFocused++; newScroll++;
                }
                break;
            case MOVE_UP:
                if (mItemFocused >= mVisibleFirst + mItemHVisibleCnt) {
                    mItemFocused -= mItemHVisibleCnt;
                } else if (mVisibleFirst >= mItemHVisibleCnt) {
                    mItemFocused -= mItemHVisibleCnt; newScroll--;
                }
                break;
            case MOVE_DOWN:
                // At the list's bottom with no full row below, down goes to the last visible item;
                // otherwise it moves a row, clamped to the last item, and requests a scroll.
                if (mItemFocused <= mVisibleLast - mItemHVisibleCnt) {
                    mItemFocused += mItemHVisibleCnt;
                } else if (mVisibleLast == mItemCount - 1) {
                    if (mItemFocused != mVisibleLast) {
                        mItemFocused = mVisibleLast;
                    }
                } else {
                    mItemFocused += mItemHVisibleCnt;
                    if (mItemFocused >= mItemCount) {
                        mItemFocused = mItemCount - 1;
                    }
                    newScroll++;
                }
                break;
            default:
                break;
        }

        // On the last item of a multi-row grid, unchanged focus still returns true; elsewhere
        // unchanged or negative focus clears focus to -1 and returns false.
        if (oFocused == mItemFocused && oFocused == mItemCount - 1 && mItemRowCount > 1) {
            // focus stays on the last item; nothing to do
        } else if (oFocused != mItemFocused && mItemFocused >= 0) {

            onFocusChange(mItemFocused);

            float newMoveScroll;
            // Row position in scroll units: integer row, plus one in new-album mode, plus one more
            // unless the view is a GlSpiralView, times mItemGapH. E.g. item 10, 4 columns,
            // default: (2 + 1) * gap.
            float focusPos = (float)(mItemFocused / mItemHVisibleCnt);
	    if (isNewAlbumMode) {
		focusPos += 1;
	    }
	    if ( (glView != null) && (glView instanceof GlSpiralView) ) {
		focusPos = (focusPos) * mItemGapH;
	    } else {
		focusPos = (focusPos + 1) * mItemGapH;
	    }
            // A row above mScrollVStart or below mScrollVEnd is scrolled just onto that boundary;
            // otherwise the scroll stays, with a requested step change snapping to mScrollStep *
            // mItemGapH, the current whole row.
            if (focusPos - mScroll < mScrollVStart) {
                newMoveScroll = focusPos - mScrollVStart;
                onMove(newMoveScroll);
            } else if (focusPos - mScroll > mScrollVEnd) {
                newMoveScroll = focusPos - mScrollVEnd;
                onMove(newMoveScroll);
            } else if (newScroll != mScrollStep) {
                newMoveScroll = mScrollStep * mItemGapH;
                onMove(newMoveScroll);
            } else {
                newMoveScroll = mScroll;
                onMove(newMoveScroll);
            }

            // The scroll is applied before the update calls, so both indices are looked up in the
            // window after the scroll.
            setScroll(newMoveScroll);

            update(oFocused);
            update(mItemFocused);

        } else {
            mItemFocused = -1;
            return false;
        }
        return true;
    }
    
    public boolean firstColFocused() {
        // Column tests use index mod columns; with focus -1 and at least two columns the remainder
        // is -1, so neither first nor last column matches.
        if ((mItemFocused % mItemHVisibleCnt) == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean lastColFocused() {
        if ((mItemFocused % mItemHVisibleCnt) == mItemHVisibleCnt - 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean firstRowFocused() {
        if (mItemFocused < mItemHVisibleCnt) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean lastRowFocused() {
        // Rows up to and including the focused item by ceiling division; e.g. item 8 with 4
        // columns gives 9 / 4 = 2, plus 1 for the remainder, so row 3.
        int rowCnt = ((mItemFocused + 1) / mItemHVisibleCnt);
        if ((mItemFocused + 1) % mItemHVisibleCnt > 0) {
            rowCnt++;
        }
        if (rowCnt == mItemRowCount) {
            return true;
        } else {
            return false;
        }
    }    
    
    /**
     * Picks the nearest visible pool object lying in the given direction from the focused one by
     * on-screen coordinates rather than by index, so it follows whatever layout setThumbPosition
     * or a subclass produced.
     */
    public boolean jumpTo(int direction) {
        if (glObjSet == null || glObjSet.length == 0) {
            Log.w(TAG, "no globject registered");
            return false;
        }

        float currentX = 0;
        float currentY = 0;
        GlBaseObject  toObject = null;
        
        GlBaseObject currentObject = getObject(mItemFocused);
        if (currentObject != null) {
            float minimumRange = Float.MAX_VALUE;
            
	    // Tolerance so objects on the same line, up to float error, do not count as lying in the
	    // move direction.
	    float delta = 0.001f;
            for (int i=0;i<glObjSet.length;i++) {
                GlBaseObject glObj = glObjSet[i];
                if (glObj == null) {
                    continue;
                }
                
                if (glObj.mVisible == false) {
                    continue;
                }
                
                if (glObj.mIndex == currentObject.mIndex) {
                    continue;
                }
                
                if (glObj.mIndex < mVisibleFirst || glObj.mIndex > mVisibleLast) {
                    continue;
                }
                
                float toX = glObj.getX();
                float toY = glObj.getY();
                currentX = currentObject.getX();
                currentY = currentObject.getY();

                // Down means a smaller y and up a larger y, matching setThumbPosition, where later
                // rows get lower y.
                if ( 
                        ((direction == MOVE_DOWN) && (toY < currentY - delta)) ||
                        ((direction == MOVE_UP) && (toY > currentY + delta)) ||
                        ((direction == MOVE_LEFT) && (toX < currentX - delta)) ||
                        ((direction == MOVE_RIGHT) && (toX > currentX + delta))) {
                    
                    // weight the cross-axis distance so the nearest item along the move direction wins
                    float ratio = 2.f;
                    // For up and down the sideways offset counts double, for left and right it
                    // counts half; e.g. moving right to an object 100 across and 40 down scores
                    // 100 * 0.5 + 40 = 90.
                    if (direction == MOVE_LEFT || direction == MOVE_RIGHT) {
                        ratio = .5f;
                    }
                    float r = Math.abs(Math.abs(toX - currentX) * ratio + Math.abs(toY - currentY));
                    // A candidate must beat the best by more than delta, so near ties keep the
                    // earlier object in the array.
                    if ((delta + r) < minimumRange) {
                        minimumRange = r;
                        toObject = glObj;
                    }
                }
            }
        }

        int oFocused = mItemFocused;
        // With focus outside the visible range, focus goes to mVisibleFirst whatever the
        // direction, and toObject can then be null if no pool object holds that index.
        if (oFocused >= mVisibleFirst && oFocused <= mVisibleLast) {
            if (toObject == null) {
                Log.w(TAG, "cannot find target");
                return false;
            } else {
                mItemFocused = toObject.mIndex;
            }
        } else {
            mItemFocused = mVisibleFirst;
            toObject = getObject(mItemFocused);
        }

        onFocusChange(mItemFocused);
        update(oFocused);
        update(toObject);
        
        makeVisible(toObject);

        return true;
    }

    /**
     * Empty hook; jumpTo calls it with the newly focused object, which may be null.
     */
    public void makeVisible(GlBaseObject glObj) {
    }

    public void reset() {
    }
    
    /**
     * Runs the per-object update hook on each non-null object in the used part of the pool.
     */
    public void update() {
        for (int i=0; i<mItemVisibleCnt && i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            if (glObj == null) {
                continue;
            }
            update(glObj);
        }
    }

    /**
     * Linear search of the used pool slots by item index; returns null when the item is not
     * currently loaded.
     */
    public GlBaseObject getObject(int index) {
        for (int i=0; i<mItemVisibleCnt && i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            if (glObj == null) {
                continue;
            }
            if (glObj.mIndex == index) {
                return glObj;
            }
        }
        
        return null;
    }
    
    /**
     * Does nothing when no pool object holds index, e.g. for a focus of -1.
     */
    public void update(int index) {
        GlBaseObject glObj = getThumbByIndex(index);
        if (glObj != null) {
            update(glObj);
        }
    }
    
    /**
     * Empty hook; the scroll, focus and edit methods call it when an object's item changed or must
     * be redrawn.
     */
    public void update(GlBaseObject glObj) {
        
    }
    
    /**
     * Every caller passes an absolute target scroll such as row * mItemGapH, before or instead of
     * setScroll.
     */
    public void onMove(float delta) {
        
    } 

    public void onFocusChange(int idx) {
        
    }

    public void onScroll() {
        
    }

    public void onScrollStep(int step) {
        
    }
    
    /**
     * set visible items array.
     */
    public void register(GlBaseObject glObj[]) {
        // Stored as given; procScrollStep, resetSet and jumpTo return early when it is null, while
        // the other loops read its length directly.
        glObjSet = glObj;
    }
    
    /**
     * 현재 보여지는 아이템들에서 파라미터로 넘어온 인덱스의 아이템 객체를 리턴함.
     */
    public GlBaseObject getThumbByIndex(int index) {
        // Same search as getObject; update(int) uses it.
        for (int i=0; i<mItemVisibleCnt && i < glObjSet.length; i++) {
            if (glObjSet[i] != null && glObjSet[i].mIndex == index) {
                return glObjSet[i];
            }
        }
        
        return null;
    }

    /**
     * <code>resetSet</code> resets the item count, visible range and object indexes starting from the given index
     */
    public void resetSet(int index, int count, boolean setScroll) {
        if (glObjSet == null || glObjSet.length <= 0) {
            return;
        }
        
        mItemCount = count;
        mItemRowCount = getItemRowCount();
        
        // Window start is the row of index minus mScrollOffset preloaded rows, in items; e.g.
        // index 14, 4 columns, offset 1 gives (3 - 1) * 4 = 8. Near the top it can be negative,
        // and those slots keep hidden negative indices.
        int oFirst = (index / mItemHVisibleCnt - mScrollOffset) * mItemHVisibleCnt;
        int oLast = oFirst + mItemVisibleCnt - 1;

        mVisibleFirst = oFirst;
        mVisibleLast = oLast;

        if (mVisibleFirst < 0) {
            mVisibleFirst = 0;
        }
        if (mVisibleLast >= mItemCount) {
            mVisibleLast = mItemCount - 1;
        }

        if (mScrollVisibleH < mItemGapH * mItemRowCount) {
            mScrollRange = mItemGapH * mItemRowCount - mScrollVisibleH;
        } else {
            mScrollRange = 0;
        }
        
        updateScrollBar();
        
        // Without setScroll, mScroll and mScrollStep stay unchanged and objects are placed with
        // the existing scroll.
        if (setScroll) {
            mScrollStep = index / mItemHVisibleCnt;
            mScroll = (float) mScrollStep * mItemGapH;
        }

        for (int i = 0; i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            
            if (glObj == null) {
                continue;
            }

            // Slots beyond mItemVisibleCnt are marked unused and hidden; the rest get consecutive
            // indices from oFirst, the layout procScrollStep's wrapping relies on.
            if (i >= mItemVisibleCnt) {
                glObj.mAttr &= ~(GlBaseObject.GL_OBJ_USED | GlBaseObject.GL_OBJ_ACTIVE);

                glObj.setVisibility(false, VISIBLE_BY_POS);
                continue;
            } else {
                glObj.mAttr |= GlBaseObject.GL_OBJ_USED;
            }

            glObj.mIndex = oFirst + i;

            // Only indices from 0 up to the clamped last are shown; initial visibility is applied
            // separately from mInitVisible, and update runs before placement.
            if ((glObj.mIndex >= 0) && (glObj.mIndex <= mVisibleLast)) {
                glObj.mAttr |= GlBaseObject.GL_OBJ_ACTIVE;
                glObj.setVisibility(true, VISIBLE_BY_POS);
                glObj.setVisibility(mInitVisible, VISIBLE_BY_INIT);
                update(glObj);
                setThumbPosition(glObj);
                
            } else {
                glObj.mAttr &= ~GlBaseObject.GL_OBJ_ACTIVE;
                glObj.setVisibility(false, VISIBLE_BY_POS);
            }
        }
    }

    protected int getItemRowCount() {
        // Ceiling division: 10 items in 4 columns gives 3 rows; 0 items gives 0.
        return (mItemCount + mItemHVisibleCnt - 1) / mItemHVisibleCnt;
    }

    /**
     * <code>getObjectForAdd</code> scrolls to the slot after the last item and returns its object
     * @return  GlBaseObject
     */
    public GlBaseObject getObjectForAdd() {
        // Rows once one more item exists; e.g. 8 items, 4 columns gives 3 rows, so the grid bottom
        // is at 3 * mItemGapH, and if that lies below the visible area the scroll puts it at the
        // bottom edge.
        int rowCnt = (mItemCount + mItemHVisibleCnt) / mItemHVisibleCnt;
        float oScroll = rowCnt * mItemGapH;

        if (mScroll + mScrollVisibleH < oScroll) {
            onMove(oScroll - mScrollVisibleH);
            setScroll(oScroll - mScrollVisibleH);
        }
        
        for (int i = 0; i < mItemVisibleCnt && i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            if (glObj == null) {
                continue;
            }

            // The new item's slot is index mItemCount; null is returned if no used pool object
            // holds it after scrolling.
            if (glObj.mIndex != mItemCount) {
                continue;
            }

            glObj.mAttr |= GlBaseObject.GL_OBJ_ACTIVE;
            glObj.setVisibility(true, VISIBLE_BY_POS);
            
            return glObj;
        }

        return null;
    }

    /**
     * <code>add</code> handling scroller content for adding thumbnail
     */
    public void add(int index, GlBaseObject glObj) {
        
        // Rebuilds count, window and scroll around index the way resetSet does, but leaves pool
        // objects, their indices and the scroll bar untouched.
        mItemCount++;
        mItemRowCount = getItemRowCount();
        mVisibleFirst = (index / mItemHVisibleCnt - mScrollOffset) * mItemHVisibleCnt;
        mVisibleLast = mVisibleFirst + mItemVisibleCnt - 1;
        
        if (mVisibleFirst < 0) {
            mVisibleFirst = 0;
        }
        if (mVisibleLast >= mItemCount) {
            mVisibleLast = mItemCount - 1;
        }
        
        if (mScrollVisibleH < mItemGapH * mItemRowCount) {
            mScrollRange = mItemGapH * mItemRowCount - mScrollVisibleH;
        } else {
            mScrollRange = 0;
        }
        
        mScrollStep = index / mItemHVisibleCnt;
        mScroll = (float) mScrollStep * mItemGapH;
    }

    /**
     * <code>remove</code> handling thumbnail for removing thumbnail
     */
    public void remove(GlBaseObject removeObj) {
        // Decrements the count, then shifts every object past the removed item down one index.
        mItemCount--;

        mVisibleLast = mVisibleFirst + mItemVisibleCnt;

        if (mVisibleLast >= mItemCount) {
            mVisibleLast = mItemCount - 1;
        }
            
        mItemRowCount = getItemRowCount();
        if (mScrollVisibleH < mItemGapH * mItemRowCount) {
            mScrollRange = mItemGapH * mItemRowCount - mScrollVisibleH;
        } else {
            mScrollRange = 0;
        }

        for (int i = 0; i < mItemVisibleCnt && i < glObjSet.length; i++) {
            GlBaseObject glObj = glObjSet[i];
            if (null == glObj) {
                continue;
            }
            
            // mLx and mLy record each object's position before setThumbPosition moves it.
            glObj.mLx = glObj.getX();
            glObj.mLy = glObj.getY();
             
            if (glObj.mIndex > removeObj.mIndex) {
                glObj.mIndex--;

                if (glObj.mIndex < mVisibleFirst || glObj.mIndex > mVisibleLast) {
                    glObj.mAttr &= ~GlBaseObject.GL_OBJ_ACTIVE;
                    glObj.setVisibility(false, VISIBLE_BY_POS);
                    continue;
                }
                
                // An object that was inactive and shifts into the window now shows a different
                // item, so it is activated and updated before being placed.
                if ((glObj.mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                    glObj.mAttr |= GlBaseObject.GL_OBJ_ACTIVE;
                    glObj.setVisibility(true, VISIBLE_BY_POS);
                    update(glObj);
                }
                setThumbPosition(glObj);
            }
        }
        
        // reuse the removed object for the slot at the end of the visible window
        removeObj.mIndex = (mVisibleFirst + mItemVisibleCnt - 1);
        setThumbPosition(removeObj);
        // The reused object stays hidden when that end slot lies past the last item.
        if (removeObj.mIndex < mVisibleFirst || removeObj.mIndex > mVisibleLast) {
            removeObj.mAttr &= ~GlBaseObject.GL_OBJ_ACTIVE;
            removeObj.setVisibility(false, VISIBLE_BY_POS);
        } else {
            removeObj.mAttr |= GlBaseObject.GL_OBJ_ACTIVE;
            removeObj.setVisibility(true, VISIBLE_BY_POS);
            update(removeObj);
            removeObj.mLx = removeObj.getX();
            removeObj.mLy = removeObj.getY();
        }
    }

    public void setScrollBarObject(GlScrollBar scrollBar, boolean enabled) {
        mScrollBar = scrollBar;
        mScrollBarEnabled = enabled;
    }

    public void setScrollBarEnable(boolean enabled) {
        mScrollBarEnabled = enabled;
    }

    public GlScrollBar getScrollBar() {
        return mScrollBar;
    }

    public void showScrollBar() {
        mScrollBarVisible = true;
        // fadeIn runs only when the bar is not fully opaque; mScrollBarVisible is what lets
        // updateScrollBar refresh it.
        if (mScrollBar != null && mScrollBar.getAlpha() < 1f) {
            mScrollBar.fadeIn(0L, 1L);
        }
    }

    public void hideScrollBar() {
        mScrollBarVisible = false;
        if (mScrollBar != null) {
            mScrollBar.fadeOut(500l);
        }
    }

    public void hideScrollBarImmediately() {
        if (mScrollBar != null) {
            // Cancels pending animation and fades out at once, but leaves mScrollBarVisible as it
            // was.
            mScrollBar.cancelPendingAmin();
            mScrollBar.fadeOut(0L, 1L);
        }
    }

    protected void updateScrollBar() {
        if (mScrollBar == null || !mScrollBarVisible) {
            return;
        }
        // Reports the current scroll against the range 0 to mScrollRange.
        mScrollBar.update(mScroll, 0f, mScrollRange);
    }
}

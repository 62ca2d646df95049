/*
 * Stand-in for the vendor pen SDK's SpenPageDoc: one page of a note, with its objects, its
 * background and the undo / redo history of its edits.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A note page. Every change of its objects is one history step (or several changes made between
 * startHistoryGroup and endHistoryGroup, e.g. one sweep of the eraser), which undo and redo take
 * back and replay. The page counts as changed while its history is not where it was when the
 * history was last cleared or the note was last saved.
 */
public class SpenPageDoc {
    /** The background image is drawn at its own size in the page's middle. */
    public static final int BACKGROUND_IMAGE_MODE_CENTER = 0;
    /** The background image is stretched over the whole page. */
    public static final int BACKGROUND_IMAGE_MODE_STRETCH = 1;
    /** The background image is scaled to fit the page, keeping its shape, in the page's middle. */
    public static final int BACKGROUND_IMAGE_MODE_FIT = 2;

    /** Told of each new history step and of undo / redo becoming possible or not. */
    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    /** What an undo or redo changed: the page area to draw again. */
    public static class HistoryUpdateInfo {
        public final RectF rect;

        HistoryUpdateInfo(RectF rect) {
            this.rect = rect;
        }
    }

    /** One change of the object list: an object added at, or removed from, an index. */
    private static class Change {
        final boolean added;
        final int index;
        final SpenObjectBase object;

        Change(boolean added, int index, SpenObjectBase object) {
            this.added = added;
            this.index = index;
            this.object = object;
        }
    }

    private static class Step {
        final long id;
        final ArrayList<Change> changes = new ArrayList<Change>();

        Step(long id) {
            this.id = id;
        }
    }

    private final int mWidth;
    private final int mHeight;
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();
    private final ArrayDeque<Step> mUndo = new ArrayDeque<Step>();
    private final ArrayDeque<Step> mRedo = new ArrayDeque<Step>();
    private long mLastStepId;
    private long mCleanStepId;
    private Step mGroup;
    private HistoryListener mListener;
    private Bitmap mBackgroundImage;
    private Bitmap mVolatileBackgroundImage;
    private int mBackgroundImageMode = BACKGROUND_IMAGE_MODE_CENTER;
    private boolean mValid = true;

    SpenPageDoc(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isValid() {
        return mValid;
    }

    /** The page can't be used once its note is closed. */
    void close() {
        mValid = false;
        mObjects.clear();
        mUndo.clear();
        mRedo.clear();
        mListener = null;
        mBackgroundImage = null;
        mVolatileBackgroundImage = null;
    }

    private void checkValid() {
        if (!mValid) {
            throw new SpenAlreadyClosedException("the page's note is closed");
        }
    }

    // ---- objects

    public void appendObject(SpenObjectBase object) {
        checkValid();
        Step step = beginChange();
        apply(step, new Change(true, mObjects.size(), object));
        endChange(step);
    }

    public void removeObject(SpenObjectBase object) {
        checkValid();
        int index = mObjects.indexOf(object);
        if (index < 0) {
            return;
        }
        Step step = beginChange();
        apply(step, new Change(false, index, object));
        endChange(step);
    }

    /** Puts pieces where object was (an eraser cutting a stroke), as one history step. */
    public void replaceObject(SpenObjectBase object, List<SpenObjectBase> pieces) {
        checkValid();
        int index = mObjects.indexOf(object);
        if (index < 0) {
            return;
        }
        Step step = beginChange();
        apply(step, new Change(false, index, object));
        for (int i = 0; i < pieces.size(); i++) {
            apply(step, new Change(true, index + i, pieces.get(i)));
        }
        endChange(step);
    }

    /** Removes every object, as one history step. */
    public void removeAllObject() {
        checkValid();
        if (mObjects.isEmpty()) {
            return;
        }
        Step step = beginChange();
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            apply(step, new Change(false, i, mObjects.get(i)));
        }
        endChange(step);
    }

    /** The page's objects of the given type (SpenObjectBase.TYPE_STROKE ...), in drawing order. */
    public ArrayList<SpenObjectBase> getObjectList(int type) {
        checkValid();
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase o : mObjects) {
            if (o.getType() == type) {
                list.add(o);
            }
        }
        return list;
    }

    /** All objects in drawing order. */
    public List<SpenObjectBase> getObjectList() {
        checkValid();
        return new ArrayList<SpenObjectBase>(mObjects);
    }

    /** The number of objects; every object here is visible, so includeInvisible changes nothing. */
    public int getObjectCount(boolean includeInvisible) {
        checkValid();
        return mObjects.size();
    }

    // ---- background

    /** The page's saved background, read from an image file; IllegalArgumentException if unreadable. */
    public void setBackgroundImage(String path) {
        checkValid();
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot read the background image " + path);
        }
        mBackgroundImage = bitmap;
    }

    void setBackgroundImage(Bitmap bitmap) {
        mBackgroundImage = bitmap;
    }

    /** The saved background (null when none); what setBackgroundImage set. */
    public Bitmap getSavedBackgroundImage() {
        return mBackgroundImage;
    }

    /** A background shown over the saved one but never saved with the note. */
    public void setVolatileBackgroundImage(Bitmap bitmap) {
        checkValid();
        mVolatileBackgroundImage = bitmap;
    }

    /** The background to draw: the volatile one if set, else the saved one, else null. */
    public Bitmap getBackgroundImage() {
        return mVolatileBackgroundImage != null ? mVolatileBackgroundImage : mBackgroundImage;
    }

    public void setBackgroundImageMode(int mode) {
        checkValid();
        if (mode < BACKGROUND_IMAGE_MODE_CENTER || mode > BACKGROUND_IMAGE_MODE_FIT) {
            throw new IllegalArgumentException("background image mode " + mode);
        }
        mBackgroundImageMode = mode;
    }

    public int getBackgroundImageMode() {
        return mBackgroundImageMode;
    }

    // ---- history

    public void setHistoryListener(HistoryListener listener) {
        mListener = listener;
    }

    /** Changes made until endHistoryGroup become one history step. */
    public void startHistoryGroup() {
        checkValid();
        if (mGroup == null) {
            mGroup = new Step(0);
        }
    }

    public void endHistoryGroup() {
        Step group = mGroup;
        mGroup = null;
        if (group != null && !group.changes.isEmpty()) {
            commit(group);
        }
    }

    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    public boolean isChanged() {
        return topStepId() != mCleanStepId;
    }

    /** Forgets the history; the page as it is now counts as unchanged. */
    public void clearHistory() {
        checkValid();
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        mUndo.clear();
        mRedo.clear();
        mCleanStepId = topStepId();
        notifyAbility(undoable, redoable);
    }

    /** The page as it is now is what the file holds. */
    void markSaved() {
        mCleanStepId = topStepId();
    }

    /** Takes back the last step; returns the area it changed (empty when nothing to undo). */
    public HistoryUpdateInfo[] undo() {
        checkValid();
        if (mUndo.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        Step step = mUndo.pop();
        for (int i = step.changes.size() - 1; i >= 0; i--) {
            Change c = step.changes.get(i);
            if (c.added) {
                mObjects.remove(c.index);
            } else {
                mObjects.add(c.index, c.object);
            }
        }
        mRedo.push(step);
        notifyAbility(undoable, redoable);
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo(area(step))};
    }

    /** Replays the last undone step; returns the area it changed (empty when nothing to redo). */
    public HistoryUpdateInfo[] redo() {
        checkValid();
        if (mRedo.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        Step step = mRedo.pop();
        for (Change c : step.changes) {
            if (c.added) {
                mObjects.add(c.index, c.object);
            } else {
                mObjects.remove(c.index);
            }
        }
        mUndo.push(step);
        notifyAbility(undoable, redoable);
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo(area(step))};
    }

    private long topStepId() {
        return mUndo.isEmpty() ? 0 : mUndo.peek().id;
    }

    private Step beginChange() {
        return mGroup != null ? mGroup : new Step(0);
    }

    private void endChange(Step step) {
        if (step != mGroup && !step.changes.isEmpty()) {
            commit(step);
        }
    }

    private void apply(Step step, Change change) {
        if (change.added) {
            mObjects.add(change.index, change.object);
        } else {
            mObjects.remove(change.index);
        }
        step.changes.add(change);
    }

    private void commit(Step changes) {
        boolean undoable = isUndoable();
        boolean redoable = isRedoable();
        Step step = new Step(++mLastStepId);
        step.changes.addAll(changes.changes);
        mUndo.push(step);
        mRedo.clear();
        if (mListener != null) {
            mListener.onCommit(this);
        }
        notifyAbility(undoable, redoable);
    }

    private void notifyAbility(boolean undoable, boolean redoable) {
        if (mListener == null) {
            return;
        }
        if (undoable != isUndoable()) {
            mListener.onUndoable(this, isUndoable());
        }
        if (redoable != isRedoable()) {
            mListener.onRedoable(this, isRedoable());
        }
    }

    private static RectF area(Step step) {
        RectF r = new RectF();
        for (Change c : step.changes) {
            r.union(c.object.getRect());
        }
        return r;
    }
}

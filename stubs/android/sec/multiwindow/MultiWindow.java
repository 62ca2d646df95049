/*
 * Stand-in for the vendor framework class android.sec.multiwindow.MultiWindow (split and pop-up
 * windows). Its answers come from Activity.isInMultiWindowMode() and the frame of the
 * activity's window.
 */
package android.sec.multiwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

/** The window state of one activity. */
public class MultiWindow {
    private final Activity mActivity;

    private MultiWindow(Activity activity) {
        mActivity = activity;
    }

    public static MultiWindow createInstance(Activity activity) {
        return new MultiWindow(activity);
    }

    /** True while the activity shares the screen (split or pop-up window). */
    public boolean isMultiWindow() {
        return mActivity.isInMultiWindowMode();
    }

    /**
     * A pop-up (pinned-up) window is a multi-window that is narrower and shorter than the
     * screen; a split window spans the screen one way.
     */
    public boolean isPinup() {
        if (!isMultiWindow()) {
            return false;
        }
        Rect rect = getRect();
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        return rect.width() < dm.widthPixels && rect.height() < dm.heightPixels;
    }

    /** The visible frame of the activity's window; the whole display before it has a window. */
    public Rect getRect() {
        Rect rect = new Rect();
        Window window = mActivity.getWindow();
        View decor = window != null ? window.peekDecorView() : null;
        if (decor != null) {
            decor.getWindowVisibleDisplayFrame(rect);
        }
        if (rect.isEmpty()) {
            DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            rect.set(0, 0, dm.widthPixels, dm.heightPixels);
        }
        return rect;
    }
}

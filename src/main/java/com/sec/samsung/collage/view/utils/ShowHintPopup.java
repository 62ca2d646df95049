package com.sec.samsung.collage.view.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a view's content description as a short toast placed near the view.
 */
public class ShowHintPopup {

    /**
     * Returns false without a toast when the description is null or empty, and true once shown. A
     * positive offsetY is used as given; otherwise the action bar height is used, or 0 without
     * one, and context must be an Activity.
     */
    public static boolean onButtonLongClick(View v, Context context, int offsetY) {
        if (v.getContentDescription() == null || v.getContentDescription().length() == 0) {
            return false;
        }

        int[] screenPos = new int[2]; // origin is screen, not window
        Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        v.getLocationOnScreen(screenPos);
        v.getWindowVisibleDisplayFrame(displayFrame);

        final int width = v.getWidth();
        final int height = v.getHeight();
        final int midy = screenPos[1] + height / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // In case the actionbar is hidden, you may need to pass an offset.
        int offset = 0;
        if (offsetY > 0) {
            offset = offsetY;
        } else {
            // Calculate action bar height
            ActionBar actionBar = ((Activity)context).getActionBar();
            if (actionBar != null) {
                offset = actionBar.getHeight();
            }
        }

        Toast cheatSheet = Toast.makeText(context, v.getContentDescription(),
                Toast.LENGTH_SHORT);
        // Screen-space centre is compared with the visible frame height to pick the top or bottom
        // placement.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT,
                    screenWidth - screenPos[0] - width / 2, offset);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, offset);
        }
        cheatSheet.show();

        return true;
    }

    public static boolean onButtonLongClick(View v, Context context) {
        return onButtonLongClick(v, context, -1);
    }
}

/*
 * Part of the stand-in for the vendor pen SDK's setting panels (SpenSettingPenLayout,
 * SpenSettingRemoverLayout): what both panels share.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A floating panel: a title bar the user drags it by (within the container it was given), an
 * indicator pointing at the tool button it belongs to, and the settings below. Its settings are
 * kept in a file between uses. View mode 0 shows every setting; another mode only the size.
 */
abstract class SettingPanel extends LinearLayout {
    private static final String TAG = "SpenSettingPanel";
    static final int MAX_SIZE = 72;

    protected SpenSurfaceView mCanvasView;
    private final String mSettingFilePath;
    private final ViewGroup mContainer;
    private final float mRatio;
    private final View mIndicator;
    private int mIndicatorPosition;
    private int mViewMode;
    private float mDragX;
    private float mDragY;

    SettingPanel(Context context, String settingFilePath, RelativeLayout container, float ratio,
            String title) {
        super(context);
        mSettingFilePath = settingFilePath;
        mContainer = container;
        mRatio = ratio > 0 ? ratio : 1f;
        setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(Math.max(1, dp(1)), Color.GRAY);
        background.setCornerRadius(dp(4));
        setBackground(background);
        setVisibility(GONE);

        mIndicator = new View(context);
        mIndicator.setBackgroundColor(Color.GRAY);
        addView(mIndicator, new LayoutParams(dp(12), dp(4)));

        TextView titleBar = new TextView(context);
        titleBar.setText(title);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(dp(8), dp(6), dp(8), dp(6));
        titleBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDrag(event);
            }
        });
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The panel was dragged to a new place. */
    abstract void onMovedByUser();

    /** Shows or hides the settings that only the full view mode shows. */
    abstract void showFullSettings(boolean full);

    abstract void writeSettings(DataOutputStream out) throws IOException;

    abstract void readSettings(DataInputStream in) throws IOException;

    /** The user chose this size (1 .. MAX_SIZE) on the size bar. */
    abstract void onSizeChosen(int size);

    /** Adds the bar the user picks the size with. */
    SeekBar addSizeBar() {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(MAX_SIZE - 1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    onSizeChosen(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density * mRatio);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    /** The x, in the container, of the tool button the indicator points at. */
    public void setIndicatorPosition(int x) {
        mIndicatorPosition = x;
        placeIndicator();
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
        placeIndicator();
    }

    public void setViewMode(int mode) {
        if (mode != mViewMode) {
            mViewMode = mode;
            showFullSettings(mode == 0);
            onResizedByMode();
        }
    }

    /** The view mode changed the panel's size. */
    void onResizedByMode() {
    }

    /** Keeps the settings for the next panel and lets go of the canvas. */
    public void close() {
        if (mSettingFilePath != null) {
            DataOutputStream out = null;
            try {
                out = new DataOutputStream(new FileOutputStream(mSettingFilePath));
                writeSettings(out);
            } catch (IOException e) {
                Log.w(TAG, "cannot keep the settings in " + mSettingFilePath, e);
            } finally {
                closeQuietly(out);
            }
        }
        mCanvasView = null;
    }

    /** Reads the settings the last panel kept, if any. */
    void restoreSettings() {
        if (mSettingFilePath == null || !new File(mSettingFilePath).isFile()) {
            return;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(mSettingFilePath));
            readSettings(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read the settings in " + mSettingFilePath, e);
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }

    private void placeIndicator() {
        int max = Math.max(0, getWidth() - mIndicator.getWidth());
        mIndicator.setTranslationX(Math.max(0, Math.min(mIndicatorPosition - getX(), max)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIndicator();
    }

    private boolean onDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragX = event.getRawX() - getX();
                mDragY = event.getRawY() - getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX() - mDragX;
                float y = event.getRawY() - mDragY;
                if (mContainer != null && mContainer.getWidth() > 0) {
                    x = Math.max(0, Math.min(x, mContainer.getWidth() - getWidth()));
                    y = Math.max(0, Math.min(y, mContainer.getHeight() - getHeight()));
                }
                setX(x);
                setY(y);
                placeIndicator();
                return true;
            }
            case MotionEvent.ACTION_UP:
                onMovedByUser();
                return true;
            default:
                return false;
        }
    }

    /** A text button of the panel. */
    TextView newButton(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(6), dp(6), dp(6), dp(6));
        button.setOnClickListener(listener);
        return button;
    }

    static void mark(TextView button, boolean selected) {
        button.setSelected(selected);
        button.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
    }
}

/*
 * Stand-in for the vendor pen SDK's eraser setting panel SpenSettingRemoverLayout: pick the
 * eraser's size and kind, or clear the page; the choice goes to the canvas it was given.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The eraser panel. */
public class SpenSettingRemoverLayout extends SettingPanel {
    /** Told when the user drags the panel. */
    public interface ActionListener {
        void onMoved();
    }

    /** Told when the user asks to clear the whole page. */
    public interface EventListener {
        void onClearAll();
    }


    private SpenSettingRemoverInfo mInfo = new SpenSettingRemoverInfo();
    private ActionListener mActionListener;
    private EventListener mEventListener;
    private final SeekBar mSizeBar;
    private final LinearLayout mTypeRow;
    private final TextView mCutButton;
    private final TextView mStrokeButton;

    public SpenSettingRemoverLayout(Context context, String settingFilePath,
            RelativeLayout container) {
        this(context, settingFilePath, container, 1f);
    }

    public SpenSettingRemoverLayout(Context context, String settingFilePath,
            RelativeLayout container, float ratio) {
        super(context, settingFilePath, container, ratio, "Eraser");
        mSizeBar = addSizeBar();

        mTypeRow = new LinearLayout(context);
        mCutButton = newButton("Erase part", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfo.type = 0;
                apply();
            }
        });
        mStrokeButton = newButton("Erase stroke", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfo.type = 1;
                apply();
            }
        });
        mTypeRow.addView(mCutButton);
        mTypeRow.addView(mStrokeButton);
        addView(mTypeRow);

        addView(newButton("Clear all", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onClearAll();
                }
            }
        }));
        restoreSettings();
        refresh();
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void setRemoverListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setInfo(SpenSettingRemoverInfo info) {
        if (info != null) {
            mInfo = new SpenSettingRemoverInfo(info);
            refresh();
        }
    }

    @Override
    void onSizeChosen(int size) {
        mInfo.size = size;
        apply();
    }

    private void apply() {
        refresh();
        if (mCanvasView != null) {
            mCanvasView.setRemoverSettingInfo(new SpenSettingRemoverInfo(mInfo));
        }
    }

    private void refresh() {
        mSizeBar.setProgress(Math.max(0, Math.min(Math.round(mInfo.size) - 1, MAX_SIZE - 1)));
        mark(mCutButton, mInfo.type == 0);
        mark(mStrokeButton, mInfo.type != 0);
    }

    @Override
    void onMovedByUser() {
        if (mActionListener != null) {
            mActionListener.onMoved();
        }
    }

    @Override
    void showFullSettings(boolean full) {
        mTypeRow.setVisibility(full ? VISIBLE : GONE);
    }

    @Override
    void writeSettings(DataOutputStream out) throws IOException {
        out.writeFloat(mInfo.size);
        out.writeInt(mInfo.type);
    }

    @Override
    void readSettings(DataInputStream in) throws IOException {
        mInfo.size = in.readFloat();
        mInfo.type = in.readInt();
    }
}

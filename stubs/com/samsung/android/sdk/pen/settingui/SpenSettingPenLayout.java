/*
 * Stand-in for the vendor pen SDK's pen setting panel SpenSettingPenLayout: pick the pen, its
 * size and its colour; the choice goes to the canvas it was given.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The pen panel. */
public class SpenSettingPenLayout extends SettingPanel {
    /** Told when the user drags the panel or its view mode changes its size. */
    public interface ActionListener {
        void onMoved();

        void onResized();
    }

    private static final int[] COLORS = {
        Color.BLACK, Color.WHITE, Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.BLUE,
        0xFF8000FF,
    };

    private SpenSettingPenInfo mInfo = new SpenSettingPenInfo();
    private ArrayList<SpenSettingPenInfo> mPenInfoList = new ArrayList<SpenSettingPenInfo>();
    private ActionListener mActionListener;
    private final LinearLayout mPenRow;
    private final LinearLayout mColorRow;
    private final SeekBar mSizeBar;

    public SpenSettingPenLayout(Context context, String settingFilePath,
            RelativeLayout container) {
        this(context, settingFilePath, container, 1f);
    }

    public SpenSettingPenLayout(Context context, String settingFilePath,
            RelativeLayout container, float ratio) {
        super(context, settingFilePath, container, ratio, "Pen");
        mPenRow = new LinearLayout(context);
        addView(mPenRow);

        mSizeBar = addSizeBar();

        mColorRow = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pen keeps its transparency; only the colour changes.
                    int alpha = Color.alpha(mInfo.color) != 0 ? Color.alpha(mInfo.color) : 0xFF;
                    mInfo.color = (alpha << 24) | (color & 0xFFFFFF);
                    apply();
                }
            });
            LayoutParams lp = new LayoutParams(dp(28), dp(28));
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            mColorRow.addView(swatch, lp);
        }
        addView(mColorRow);
        restoreSettings();
        refresh();
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /** Each pen's last setting; picking a pen in the panel starts from its entry. */
    public void setPenInfoList(ArrayList<SpenSettingPenInfo> list) {
        mPenInfoList = list != null ? list : new ArrayList<SpenSettingPenInfo>();
        mPenRow.removeAllViews();
        for (int i = 0; i < mPenInfoList.size(); i++) {
            final int index = i;
            String name = mPenInfoList.get(i).name;
            mPenRow.addView(newButton(name.substring(name.lastIndexOf('.') + 1),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mInfo = new SpenSettingPenInfo(mPenInfoList.get(index));
                            apply();
                        }
                    }));
        }
        refresh();
    }

    public SpenSettingPenInfo getInfo() {
        return new SpenSettingPenInfo(mInfo);
    }

    public void setInfo(SpenSettingPenInfo info) {
        if (info != null) {
            mInfo = new SpenSettingPenInfo(info);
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
            mCanvasView.setPenSettingInfo(new SpenSettingPenInfo(mInfo));
        }
    }

    private void refresh() {
        mSizeBar.setProgress(Math.max(0, Math.min(Math.round(mInfo.size) - 1, MAX_SIZE - 1)));
        for (int i = 0; i < mPenRow.getChildCount(); i++) {
            mark((TextView) mPenRow.getChildAt(i), mPenInfoList.get(i).name.equals(mInfo.name));
        }
    }

    @Override
    void onMovedByUser() {
        if (mActionListener != null) {
            mActionListener.onMoved();
        }
    }

    @Override
    void onResizedByMode() {
        if (mActionListener != null) {
            mActionListener.onResized();
        }
    }

    @Override
    void showFullSettings(boolean full) {
        mPenRow.setVisibility(full ? VISIBLE : GONE);
        mColorRow.setVisibility(full ? VISIBLE : GONE);
    }

    @Override
    void writeSettings(DataOutputStream out) throws IOException {
        out.writeUTF(mInfo.name != null ? mInfo.name : "");
        out.writeFloat(mInfo.size);
        out.writeInt(mInfo.color);
    }

    @Override
    void readSettings(DataInputStream in) throws IOException {
        mInfo.name = in.readUTF();
        mInfo.size = in.readFloat();
        mInfo.color = in.readInt();
    }
}

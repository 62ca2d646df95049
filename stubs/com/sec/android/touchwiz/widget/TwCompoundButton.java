/*
 * Stand-in for the vendor widget com.sec.android.touchwiz.widget.TwCompoundButton, a two-state
 * button of the vendor's widget set: here android.widget.CompoundButton, whose change listener
 * is told about this button.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** A CompoundButton whose change listener takes the vendor type. */
public abstract class TwCompoundButton extends CompoundButton {

    /** Told when the checked state of the button changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(TwCompoundButton buttonView, boolean isChecked);
    }

    protected TwCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(TwCompoundButton.this, isChecked);
            }
        });
    }
}

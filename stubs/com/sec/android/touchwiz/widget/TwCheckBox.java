/*
 * Stand-in for the vendor widget com.sec.android.touchwiz.widget.TwCheckBox: a check box drawn
 * and behaving as android.widget.CheckBox (the platform's check box style).
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A check box in the platform's check box style, inflated from layouts. */
public class TwCheckBox extends TwCompoundButton {

    public TwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }
}

/*
 * A Switch subclass with only the two-argument constructor that layout inflation calls.
 */
package com.app.lottery.live.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings screen, declared in XML.
 */
public class IHSwitch extends Switch {

    public IHSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

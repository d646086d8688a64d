package com.sollario.feedapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The seek bar of the text-size panel: each step is a quarter of the text size multiplier, from
 * 0.25 up (step 3 is 1.0).
 */
public class CustomSeekBar extends AppCompatSeekBar {

    /**
     * This is the constructor layout inflation calls, so the bar can be declared in XML.
     */
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

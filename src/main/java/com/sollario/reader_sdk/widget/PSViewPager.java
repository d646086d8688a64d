/*
 * Adds nothing to ViewPager; its one constructor is the attribute-set form that layout inflation
 * calls.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager used in layouts.
 */
public class PSViewPager extends ViewPager {

    public PSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

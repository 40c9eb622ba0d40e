/*
 * A plain ViewPager subclass whose constructor only hands the layout's context and attributes to
 * ViewPager.
 */
package com.lorrilix.minitv.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed screens.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

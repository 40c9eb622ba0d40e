package com.lorrilix.minitv.fragments;

import android.support.v4.app.Fragment;

import com.lorrilix.minitv.utils.MyViewPager;
import com.lorrilix.minitv.utils.PagerSlidingTabStrip;

/**
 * A screen that shows one pager page per menu tab under a tab strip.
 */
public class BasePagerFragment extends Fragment {

    protected MyViewPager pager;
    protected PagerSlidingTabStrip tabs;
}

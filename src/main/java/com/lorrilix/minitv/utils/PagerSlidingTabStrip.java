package com.lorrilix.minitv.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilix.minitv.R;

/**
 * The served tab strip with what the pager screens add: the selected tab styled apart from the
 * others, tab clicks that can be blocked, and the screens' strip colour.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    /** Whether the tabs have tabs of their own; the pager screens set it to false. */
    public boolean hasChild;
    private boolean restrictTabClick;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With true, taps on the tabs are ignored from the next styling on. */
    public void isRestrictTabClick(boolean restrict) {
        restrictTabClick = restrict;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
        updateTabStyles(true);
    }

    /**
     * Gives every tab the strip's text colour, or with selectedApart the selected one its own.
     */
    public void updateTabStyles(boolean selectedApart) {
        ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setClickable(!restrictTabClick);
            boolean selected = selectedApart && i == pager.getCurrentItem();
            tab.setTextColor(selected ? getResources().getColor(R.color.tab_strip_text_color_selected) : getTextColor());
        }
    }

    public void changeBackGroundColor() {
        setBackgroundColor(getResources().getColor(R.color.tab_strip_background));
    }
}

package com.lorrilix.minitv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.minitv.fragments.MovieCategoryFragment;
import com.lorrilix.minitv.fragments.TabItemsFragment;
import com.lorrilix.minitv.models.MenuTabModel;

import java.util.List;

/**
 * One page per menu tab, titled with the tab's name: a category page for a "Browse Category" tab,
 * else the list of the tab's items.
 */
public class MoviesContainerAdapter extends FragmentPagerAdapter {

    private final List<MenuTabModel> menuList;

    public MoviesContainerAdapter(FragmentManager fm, List<MenuTabModel> menuList) {
        super(fm);
        this.menuList = menuList;
    }

    /** The page of a "Browse Category" tab. */
    protected TabItemsFragment categoryPage() {
        return new MovieCategoryFragment();
    }

    @Override
    public Fragment getItem(int position) {
        MenuTabModel tab = menuList.get(position);
        TabItemsFragment page = "Browse Category".equalsIgnoreCase(tab.menu_fix_flag) ? categoryPage() : new TabItemsFragment();
        return page.forTab(tab);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position).menu_name;
    }
}

package com.lorrilix.minitv.adapters;

import android.support.v4.app.FragmentManager;

import com.lorrilix.minitv.fragments.TabItemsFragment;
import com.lorrilix.minitv.fragments.VODCategoryFragment;
import com.lorrilix.minitv.models.MenuTabModel;

import java.util.List;

/** The VOD screen's pages: as the Movies screen's, with VOD's category page. */
public class VodContainerAdapter extends MoviesContainerAdapter {

    public VodContainerAdapter(FragmentManager fm, List<MenuTabModel> menuList) {
        super(fm, menuList);
    }

    @Override
    protected TabItemsFragment categoryPage() {
        return new VODCategoryFragment();
    }
}

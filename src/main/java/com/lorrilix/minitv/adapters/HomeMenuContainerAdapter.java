package com.lorrilix.minitv.adapters;

import android.support.v4.app.FragmentManager;

import com.lorrilix.minitv.models.MenuTabModel;

import java.util.List;

/** The pages of a Home menu screen: one list of items per tab. */
public class HomeMenuContainerAdapter extends MoviesContainerAdapter {

    public HomeMenuContainerAdapter(FragmentManager fm, List<MenuTabModel> menuList) {
        super(fm, menuList);
    }
}

package com.lorrilix.minitv.fragments;

/** The page of a "Browse Category" tab of the VOD screen, on which no filter applies. */
public class VODCategoryFragment extends TabItemsFragment {
}

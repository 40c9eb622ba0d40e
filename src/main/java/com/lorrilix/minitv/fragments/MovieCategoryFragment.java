package com.lorrilix.minitv.fragments;

/** The page of a "Browse Category" tab of the Movies screen, on which no filter applies. */
public class MovieCategoryFragment extends TabItemsFragment {
}

/*
 * Shows the VOD section as a pager of menu tabs. On creation it logs a visit, restyles the host
 * activity's bars and, when online, requests the tab list. onResponse parses the JSON into
 * AssetMenuTabsModel and then builds the pager through intViewPager, shows an empty-state message,
 * or on codes 220 and 201 wipes preferences and restarts at SplashActivity. intViewPager wires the
 * adapter, the tab strip and a page-change listener that keeps the application's screen-name stack
 * and the analytics calls in step with the selected tab. Several methods cast the activity to
 * MainActivity.
 */
package com.lorrilix.minitv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;
import com.lorrilix.minitv.adapters.VodContainerAdapter;
import com.lorrilix.minitv.application.NexgTvApplication;
import com.lorrilix.minitv.firebase.FirebaseTracker;
import com.lorrilix.minitv.interfaces.ApiResponseListener;
import com.lorrilix.minitv.models.AssetMenuTabsModel;
import com.lorrilix.minitv.models.MenuTabModel;
import com.lorrilix.minitv.utils.ApiCall;
import com.lorrilix.minitv.utils.ApiConstants;
import com.lorrilix.minitv.utils.AppConstants;
import com.lorrilix.minitv.utils.AppSharedPrefrence;
import com.lorrilix.minitv.utils.AppUtils;
import com.lorrilix.minitv.utils.MyViewPager;
import com.lorrilix.minitv.utils.NetworkConnection;
import com.lorrilix.minitv.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ApiResponseListener so that ApiCall reports the tabs request back through onResponse
 * or onError; pager is inherited rather than declared here.
 */
public class VODContainerFragment extends BasePagerFragment implements ApiResponseListener {

    private View view;
    private Activity activity;
    private ProgressBar bar;
    private VodContainerAdapter adapter;
    private ObjectMapper objectMapper;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private PagerSlidingTabStrip tabs; /**< Sliding tab strip. */
    AssetMenuTabsModel assetMenuTabsModel;
    private Boolean isRegistered = false;
    /**
     * Kept as a field, so each reload writes the same three keys into the same map and overwrites
     * the old values rather than adding entries.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vod_container, container, false);
        activity = getActivity();
        // Starts a fresh screen-name stack headed by the VOD tab name; clearChildList below
        // empties the child names, so intViewPager can add the first tab's name to a clean list.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_vod));
        new FirebaseTracker(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        new FirebaseTracker(activity).trackScreenEvent(getString(R.string.tab_vod), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.tab_vod), "Visit");
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        bar = view.findViewById(R.id.pbar);
        // The empty state shown here uses the empty_state layout, while hitWebservice makes its
        // own connectivity check and writes to the separate emptyText view.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        // onResponse and onError both use tabs, and intViewPager uses pager, so these lookups must
        // be done before either callback runs.
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.hasChild = false;
        return view;
    }

    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            view.findViewById(R.id.emptyText).setVisibility(View.GONE);
            String language = AppSharedPrefrence.getString(activity, "vodlanguage");
            String genre = AppSharedPrefrence.getString(activity, "vodgenre");
            // The filter counts as applied when either stored value, once trimmed, is longer than
            // 5 characters: a 7-character language counts, a 5-character one does not.
            if (language.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("type", "vod");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // The tag and request code 1 go with the request, but onResponse and onError ignore
            // requestCode, so this fragment must not start other requests through the same
            // listener.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headers, this, "Movies_Menu", 1);
        } else {
            view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }
    private void updateActionBarUI() {
        // Checks for AppCompatActivity but then casts to MainActivity, so the host must be a
        // MainActivity.
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The response can arrive after the fragment has been detached, and getResources and
        // getString throw in that state, so the UI is only touched while the fragment is added and
        // the activity is not finishing.
        if (isAdded()) {
            /**< Fragment currently added to its parent Activity. */
            if (!activity.isFinishing()) {
                try {
                    objectMapper = new ObjectMapper();
                    assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                    // Code 200 means success; 220 and 201 erase every stored preference and
                    // restart at the splash screen; any other code shows the server's
                    // error_message.
                    if (assetMenuTabsModel.error_code == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        tabs.setVisibility(View.VISIBLE);
                        List<MenuTabModel> menuList = assetMenuTabsModel.result;
                        // intViewPager reads menuList.get(0), so an empty list must go to the
                        // "nothing" message instead.
                        if (menuList.size() > 0) {
                            intViewPager(menuList);
                        } else {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                        AppSharedPrefrence.clearAllPrefs(activity);
                        startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    } else {
                        tabs.setVisibility(View.INVISIBLE);
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(assetMenuTabsModel.error_message);
                        view.findViewById(R.id.emptyText).setVisibility(View.GONE);
                    }
                    // The progress bar is hidden for every code, including after the activity has
                    // been told to finish.
                    bar.setVisibility(View.GONE);

                } catch (IOException e) {
                    e.printStackTrace();
                    tabs.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.GONE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    view.findViewById(R.id.emptyText).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
        }
    }

    /**
     * Does the same as onActivityCreated, for callers that need to put the VOD title back after
     * the fragment is already shown.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
        }
    }

    @Override
    public void onError(String errorResponse, int requestCode) {
        // Unlike the parse-failure path, this leaves the emptyText view as it is.
        if (isAdded())  /**< Fragment currently added to its parent Activity. */ {
            if (!activity.isFinishing()) {
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
        }
    }

    private void intViewPager(final List<MenuTabModel> menuList) {
        // A reload puts the first tab's name in place of the name of the tab shown before, as a
        // swipe does, so names don't pile up.
        if (adapter != null && NexgTvApplication.getInstance().screensStrings.size() > 1) {
            NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
        }
        // A new adapter is built on every successful response, so a reload replaces all the pages
        // instead of merging them with the old ones.
        adapter = new VodContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tabs alive off-screen, with integer division: 6 tabs keep 3, and 1 tab
        // gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit((menuList.size() / 2));
        // Converts 4 dp to pixels for the current screen; at density 2.0 this gives 8 pixels
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // The pager opens on the first tab, so the filter icon is set from that tab's flag;
        // "Browse Category" tabs hide it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
        // Adds the first tab's name to both the child list and the screen stack, and then reports
        // the combined path from getAllScreenVisit to Firebase and Vizury.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        new FirebaseTracker(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        new FirebaseTracker(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        // A reload replaces the listener of the earlier tabs rather than adding one more.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Same rule as for the first tab: category tabs hide the filter icon and all other
                // tabs show it.
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                tabs.updateTabStyles(true);
                // Drops the previous tab's name before adding the new one, so swiping keeps a
                // single tab name at the end of the stack; the size check avoids removing from an
                // empty list.
                if(NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size()-1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                new FirebaseTracker(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                new FirebaseTracker(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
                NexgTvApplication.getInstance().sendVisitEventToVizury(activity, NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /*
     * Reloads the VOD menu tabs.
     * */
    public void hitVodFilterService() {
        // Sends the request again with the language and genre filters as currently stored, so the
        // filter-applied state on MainActivity is worked out again from them.
        hitWebservice();
    }

    /*
     * Hides the filter icon in the action bar when the current tab is a category tab.
     * */
    public void hideFilterIcon() {
        // Looks up the current page by the tag that FragmentPagerAdapter gives its pages; if no
        // fragment has that tag, or the page isn't a VODCategoryFragment, the icon is left
        // unchanged.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fragment != null && fragment instanceof VODCategoryFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }

}

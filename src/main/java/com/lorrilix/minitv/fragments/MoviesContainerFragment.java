/*
 * Shows the movie section. On creation it records screen visits with analytics, restyles the host
 * activity's bars and either requests the movie menu tabs or shows a no-internet message. The
 * response is parsed with Jackson and builds a view pager with one page per tab, linked to the tab
 * strip. Failures show an empty state, except codes 220 and 201, which clear preferences and
 * restart at the splash screen. Tab changes keep the application's shared screen-name stack in
 * step with the visible tab. The request and tab paths cast the host to MainActivity, so the host
 * must be one.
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
import com.lorrilix.minitv.adapters.MoviesContainerAdapter;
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
 * Registers itself as the ApiResponseListener for the menu request, so results come back to
 * onResponse or onError on this same instance.
 */
public class MoviesContainerFragment extends BasePagerFragment implements ApiResponseListener {
    private ProgressBar bar;
    private View view;

    //adapter
    private MoviesContainerAdapter adapter;

    /**
     * Kept across requests; hitWebservice puts the same three keys each time, so repeat calls
     * overwrite the values rather than add entries.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ObjectMapper objectMapper;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    //classes
    AssetMenuTabsModel assetMenuTabsModel;
    private Activity activity;
    //views
    private PagerSlidingTabStrip tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_movies_container, container, false);
        // Stored first because updateActionBarUI, hitWebservice and every later callback read this
        // field rather than calling getActivity again.
        activity = getActivity();
        // Starts a fresh analytics stack named for the movies tab; intViewPager and the page
        // listener later push tab names onto it.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_movies));

        FirebaseTracker firebaseTracker = new FirebaseTracker(activity);
        firebaseTracker.trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        firebaseTracker.trackScreenEvent(getString(R.string.tab_movies), "Visit");

        //VizuryApi
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity,getString(R.string.tab_movies),"Visit");

        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        bar = view.findViewById(R.id.pbar);
        // Offline at creation, the message goes into the lin_empty_state block, while the offline
        // branch inside hitWebservice writes to the separate emptyText view.
        if (AppUtils.isInternetOn(getActivity()))
            hitWebservice();
        else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        tabs.hasChild = false;
        return view;
    }

    /**
     * Also reached through hitMoviesFilterService, so each call re-reads the stored filters and
     * refreshes the host's filter state before requesting.
     */
    private void hitWebservice() {
        NetworkConnection networkConnection = NetworkConnection.getInstance();
        if (networkConnection.isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            TextView tvEmpty = view.findViewById(R.id.emptyText);
            tvEmpty.setVisibility(View.GONE);
            String language = AppSharedPrefrence.getString(activity, "movielanguage");
            String genre = AppSharedPrefrence.getString(activity, "moviegenre");
            // A filter counts as applied when either stored string, trimmed, is longer than five
            // characters; a 5-character value alone gives false and a 7-character one gives true.
            if (language.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            }
            else{
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("type", "movie");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> headerParam = new HashMap<>();
            headerParam.put("appinventiv", "lorrilix");
            // The stored OTP session id is sent as the authorization header of each menu request.
            headerParam.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // The tag "Movies_Menu" and code 1 go to ApiCall; onResponse ignores the code, so this
            // fragment handles only this one request.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headerParam, this, "Movies_Menu", 1);
        } else {
            TextView tvEmpty = view.findViewById(R.id.emptyText);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    /**
     * The instanceof test admits any AppCompatActivity, yet each call below casts to MainActivity.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity)activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
            ((MainActivity)activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_movies));
            ((MainActivity)activity).showBottomTab();
            ((MainActivity)activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int code) {
        // Skips all view work once the fragment is detached or the activity is finishing;
        // getResources on a detached fragment throws IllegalStateException.
        if (isAdded() && !activity.isFinishing())
            try {
                objectMapper = new ObjectMapper();
                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                // Code 200 with at least one tab builds the pager; code 200 with an empty result
                // list shows the "nothing" message instead.
                if (assetMenuTabsModel.error_code == 200) {
                    lin_empty_state.setVisibility(View.GONE);
                    tabs.setVisibility(View.VISIBLE);
                    List<MenuTabModel> menuData = assetMenuTabsModel.result;
                    if(menuData.size() > 0){
                        intViewPager(menuData);
                    }else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }

                }
                else if (assetMenuTabsModel.error_code != 220 && assetMenuTabsModel.error_code != 201) {
                    // Reached for any code other than 200, 220 and 201; hides the tabs and shows
                    // the empty state.
                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    TextView tvEmpty = (TextView) view.findViewById(R.id.emptyText);
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    // Codes 220 and 201 wipe every stored preference, then open the splash screen
                    // and finish the current activity.
                    AppSharedPrefrence.clearAllPrefs(activity);
                    startActivity(new Intent(activity, SplashActivity.class));
                    activity.finish();
                }
                // Runs after each of the three code branches, so the spinner never stays visible
                // once a response is parsed.
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                TextView tvEmpty = (TextView) view.findViewById(R.id.emptyText);
                tvEmpty.setVisibility(View.GONE);
            }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sets the title once the activity exists; setFragmentTitle gives the host a way to set it
        // again later.
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));
        }
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));
        }
    }
    @Override
    public void onError(String message, int code) {
        if (isAdded() && !activity.isFinishing())
        {view.findViewById(R.id.tv_view_guide).setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
         }}


    private void intViewPager(final List<MenuTabModel> menuList) {
        // A reload puts the first tab's name in place of the name of the tab shown before, as a
        // swipe does, so names don't pile up.
        if (adapter != null && NexgTvApplication.getInstance().screensStrings.size() > 1) {
            NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
        }
        // A new adapter is made on every load. It is built with the child fragment manager, so the
        // page fragments belong to this fragment and not to the activity.
        adapter = new MoviesContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tab count off screen, using integer division: 7 tabs give 3 and 1 tab
        // gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // Converts 4 dp to pixels for the current screen density; at a density of 2.0 the margin
        // is 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // Page 0 is shown after a load, so the first tab's flag decides the filter icon; a "Browse
        // Category" tab hides it and any other tab shows it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Category")) {

            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }

        // Pushes the first tab's name onto both stacks, then reports the string from
        // getAllScreenVisit to Firebase and Vizury as a visit.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseTracker firebaseTracker = new FirebaseTracker(activity);
        firebaseTracker.trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        firebaseTracker.trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

        //VizuryApi
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity,NexgTvApplication.getInstance().getAllScreenVisit(),"Visit");

        // A reload replaces the listener of the earlier tabs rather than adding one more.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same icon rule as the first load, applied to the newly selected tab.
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                tabs.updateTabStyles(true);

                // Pops the previous tab's name, if the stack has any entry, before pushing the new
                // one, so only the current tab's name sits on top.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0)
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseTracker firebaseTracker = new FirebaseTracker(activity);
                firebaseTracker.trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                firebaseTracker.trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

                //VizuryApi
                NexgTvApplication.getInstance().sendVisitEventToVizury(activity,NexgTvApplication.getInstance().getAllScreenVisit(),"Visit");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Entry point for the host after the filters change; it reruns the request, which also
     * re-reads the stored filter values.
     */
    public void hitMoviesFilterService(){
        hitWebservice();
    }

    public void hideFilterIcon() {
        // Looks up the visible page by a tag built from the pager id and the current position; if
        // no fragment has that tag, nothing changes.
        String tag = "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        // The filter icon is hidden only when the visible page is a MovieCategoryFragment; this
        // method never shows the icon.
        if(fragment!=null && fragment instanceof MovieCategoryFragment)
            ((MainActivity)activity).filterIcon(false);
    }
}

/*
 * Loads the menu tabs for one content type from the server and shows each tab as a page of a
 * tabbed pager. When the device is offline, the server returns an error code or the list is empty,
 * it shows an empty-state message instead. onCreateView reads the arguments into menu_name and
 * params, sets up the host toolbar and calls hitWebservice. The reply comes back through
 * onResponse or onError of this same listener. onResponse passes a non-empty list to intViewPager,
 * which keeps the application's screen-name list in step with the tab shown. The host is cast to
 * MainActivity throughout.
 */
package com.lorrilix.minitv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;
import com.lorrilix.minitv.adapters.HomeMenuContainerAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMenuFragment extends BasePagerFragment implements ApiResponseListener {


    private Activity activity;
    /**
     * The last parsed reply; it is replaced on every response.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    List<MenuTabModel> menuList = new ArrayList<>();
    String[] list;
    private ObjectMapper objectMapper;
    private ProgressBar bar;
    private HomeMenuContainerAdapter adapter;
    /**
     * This is a field, so content_type, put in once in onCreateView, stays for every later
     * request, and each call overwrites the same plateform and catlogue keys.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String menu_name;
    TextView empty_state_text;
    LinearLayout lin_empty_state;

    /** The no-argument form with which the system recreates the screen from its arguments. */
    public HomeMenuFragment() {
    }

    /**
     * Both go into the arguments, so they outlive a recreation. The content type goes into params
     * in onCreateView and is sent on every later request. menu_name prefixes the stored filter
     * keys and becomes the screen title.
     */
    public HomeMenuFragment(String contentType,String menu_name) {
        Bundle args = new Bundle();
        args.putString("content_type", contentType);
        args.putString("menu_name", menu_name);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu_container, container, false);
        // The host is kept here because the response callbacks and the action-bar setup below all
        // use it; updateActionBarUI must run after this assignment.
        activity = getActivity();
        menu_name = getArguments().getString("menu_name");
        params.put("content_type", getArguments().getString("content_type"));
        // A fresh analytics stack is started under the exclusive screen name and the child list is
        // cleared, so the tab names added later in intViewPager sit on top of this screen alone.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.exclusive));
        new FirebaseTracker(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        new FirebaseTracker(activity).trackScreenEvent(getString(R.string.exclusive), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.exclusive), "Visit");
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        TextView emptyText = view.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);
        tabs.hasChild = false;
        pager.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        // When offline, no request is made and the no-connection message goes into the empty state
        // straight away.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        return view;
    }


    public void hitWebservice() {
        // This second check matters when hitExclusiveFilterService calls in later, where being
        // offline gives a toast instead of the empty state.
        if (NetworkConnection.getInstance().isConnected(activity)) {

            bar.setVisibility(View.VISIBLE);
            // The stored filters are keyed by menu_name, so each menu keeps its own language and
            // genre values.
            String lang = AppSharedPrefrence.getString(activity, menu_name + "language");
            String genre = AppSharedPrefrence.getString(activity, menu_name + "genre");
            // Either trimmed value being longer than five characters counts as an applied filter;
            // here that only sets the host's filter flag, and neither value goes into params.
            if (lang.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            // The session id saved at sign-in is sent as the authorization header on each call.
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // The answer arrives in onResponse or onError of this fragment; 1 is the apiCode those
            // callbacks receive.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headers, this, "Live_Tv_Menu", 1);
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
        }
    }


    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).hideBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
            ((MainActivity) activity).showActionBarMenus();
            ((MainActivity) activity).filterIcon(false);
        }
    }


    /**
     * Needs a list with at least one entry, since the first tab's name is read at once; onResponse
     * only calls it with a non-empty list.
     */
    private void intViewPager(final List<MenuTabModel> menuList) {
        // A reload puts the first tab's name in place of the name of the tab shown before, as a
        // swipe does, so names don't pile up.
        if (adapter != null && NexgTvApplication.getInstance().screensStrings.size() > 1) {
            NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
        }

        // A new adapter is built on every load, so a reload shows the new list from scratch and is
        // not merged with the old one.
        adapter = new HomeMenuContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Half the tab count is kept alive on each side, so with 7 tabs 3 neighbours stay loaded.
        // With 1 tab the result is 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        tabs.setViewPager(pager);
        // The first tab is shown after setup, so its name is added to both the child and the
        // screen lists and sent as a visit.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        new FirebaseTracker(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
        new FirebaseTracker(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

        // A reload replaces the listener of the earlier tabs rather than adding one more.
        pager.clearOnPageChangeListeners();
        // The listener captures this load's menuList, so positions always index the list the
        // current adapter was built from.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tab strip so the selected tab's look follows the swipe.
                tabs.updateTabStyles(true);
                // Replace the last screen name with the newly selected tab
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }
                // The same position is used for both name lists and for the visit events, which
                // read the joined names back through getAllScreenVisit.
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {


            ((MainActivity) activity).setScreenTitle(menu_name);

        }

    }


    /**
     * Public twin of the title step in onActivityCreated, for callers that need to put this
     * screen's title back on the host.
     */
    public void setFragmentTitle(){
        if (activity instanceof AppCompatActivity) {


            ((MainActivity) activity).setScreenTitle(menu_name);

        }

    }

    /**
     * Looks up the child by the tag form that a FragmentPagerAdapter gives its pages, with the
     * pager id and the current position. The result is null when no child holds that tag.
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }


    /**
     * Reloads the tabs with the same params; the stored filters only decide the host's filter
     * flag, as in hitWebservice.
     */
    public void hitExclusiveFilterService() {
        hitWebservice();
    }


    @Override
    public void onResponse(String response, int apiCode) {

        // A reply that comes after the fragment is detached or the host is finishing is dropped,
        // since getResources and the views below need an attached fragment.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        try {
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

            // On 200 the empty state is hidden before the list is checked, so a reload that
            // succeeds clears an earlier message.
            if (assetMenuTabsModel.error_code == 200) {
                tabs.setVisibility(View.VISIBLE);
                lin_empty_state.setVisibility(View.GONE);

                List<MenuTabModel> list = assetMenuTabsModel.result;
                if (list.size() > 0) {
                    intViewPager(list);
                    tabs.setVisibility(View.VISIBLE);
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }


            } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                // Session no longer valid: reset and restart from splash
                AppSharedPrefrence.clearAllPrefs(activity);
                // Starting the splash before finish means the host is finishing afterwards, so any
                // later callback stops at the guard above.
                Intent intent = new Intent(activity, SplashActivity.class);
                startActivity(intent);
                activity.finish();
            } else {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.tv_no_record));

            }


        } catch (IOException e) {
            // An unreadable reply is shown as a failed request.
            e.printStackTrace();
            // onError hides the bar and shows the no-record text, so this path ends in the same
            // state as a failed request.
            onError(e.getMessage(), apiCode);

        }


        // Runs on every path that reaches the end, including after onError from the catch.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String response, int apiCode) {
        // The same guard as onResponse, for the same reason.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText(getResources().getString(R.string.tv_no_record));

    }
}

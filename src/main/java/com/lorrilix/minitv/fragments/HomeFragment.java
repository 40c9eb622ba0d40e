/*
 * Runs the home screen: a paged list of content items under a resume header for an unfinished
 * show, a horizontal strip of menu tabs, pull-to-refresh, and an age and PIN gate in front of
 * adult items. Every network reply comes back to onResponse or onError, which branch on a request
 * code: 1 for a content page, 3 for a profile update, 5 for the resume asset and 10 for the menu
 * tabs. The shared params map, the paging counters and the isPagination and isPullToRefresh flags
 * decide whether a content reply replaces the list or appends to it. Item clicks and the Resume
 * button write the chosen asset into MainActivity fields before asking the activity to start
 * playback.
 */
package com.lorrilix.minitv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;
import com.lorrilix.minitv.adapters.HomeOptionsItemsAdapter;
import com.lorrilix.minitv.application.NexgTvApplication;
import com.lorrilix.minitv.datepickers.AgeConfirmationDialog;
import com.lorrilix.minitv.firebase.FirebaseTracker;
import com.lorrilix.minitv.interfaces.ApiResponseListener;
import com.lorrilix.minitv.models.AssetMenuTabsModel;
import com.lorrilix.minitv.models.AssetModel;
import com.lorrilix.minitv.models.AssetResponseModel;
import com.lorrilix.minitv.models.HomeContentModel;
import com.lorrilix.minitv.models.HomeModel;
import com.lorrilix.minitv.models.MenuTabModel;
import com.lorrilix.minitv.utils.ApiCall;
import com.lorrilix.minitv.utils.ApiConstants;
import com.lorrilix.minitv.utils.AppConstants;
import com.lorrilix.minitv.utils.AppSharedPrefrence;
import com.lorrilix.minitv.utils.AppUtils;
import com.lorrilix.minitv.utils.NetworkConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, API reply, swipe-refresh and date-picker listener, so every callback
 * lands on this one instance and works through its shared fields.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Backing list handed to the adapter once in onCreateView. onResponse changes it in place
     * rather than replacing it, so the adapter keeps seeing the same object. List position minus
     * one, for the header, indexes its result.
     */
    private HomeContentModel homeContentModel;
    ListView mlistView;
    private Activity activity;
    private View mView;
    /**
     * Prefix of the preference keys that hold the filters, so they are read as "homelanguage" and
     * "homegenre".
     */
    private String module = "home";
    private ObjectMapper objectMapper;
    /**
     * One map shared by every request. The content and menu calls only put keys into it, so keys
     * from an earlier call remain until getVideoDataFromChargeCode or getDataForUpdateProfile
     * clears it.
     */
    HashMap<String, String> params = new HashMap<>();
    private HomeOptionsItemsAdapter adapter;

    private HorizontalScrollView tabs;
    private LinearLayout linTabs;

    /**
     * Sent as "limit" with each page request; totalPageCount is derived from it.
     */
    private int limit = 10;
    /**
     * Page last requested. hitServiceForHome resets it to 1 and the scroll listener advances it.
     */
    private int currentPage = 1;
    /**
     * Page total, recomputed from each first-page reply. The scroll listener stops requesting once
     * currentPage reaches it.
     */
    private int totalPageCount = 1;

    boolean loadingMore = false;

    /*----- code for current show display-----*/
    private FrameLayout fl_resume;
    private ProgressBar showProgress;
    private ProgressBar thumbnailProgressBar;
    private ImageView thumbnailIV;
    /**
     * Parsed code-5 reply, whose assetData fills the resume header in showCurretShowUi.
     */
    private AssetResponseModel assetResumeModel;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tv_title;
    private TextView tv_marked_watched;
    private NetworkImageView channelLogo;
    private Button bt_resume;
    private LinearLayout lin_tabs;

    ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    /**
     * Item last clicked, kept in a field so the code-3 reply can still pass it to confirmPinDialog
     * after the profile update returns.
     */
    private HomeModel showModel;

    /*---- Age confirmation data ------*/
    private String name;
    /**
     * Profile values taken from the cached profile in onCreateView and refreshed by the code-3
     * reply (name, declared just above, is filled the same way). getDataForUpdateProfile sends
     * them back with each update.
     */
    private String mobile;
    private String dob;
    private String pin;
    private String email;
    /**
     * Becomes true when Done in createNewPinDialog accepts a PIN, and nothing in this class sets
     * it back. While true, a code-3 reply that carries a PIN starts playback instead of asking for
     * the PIN again.
     */
    private Boolean isPinCreated = false;

    /*--- for pull to refresh implementation -----*/
    SwipeRefreshLayout swipeRefreshLayout;

    /*---- check header added in list or Not-----*/
    private Boolean isHeaderAdded = false;
    /**
     * Lets hitServiceForHome skip the centre progress bar while the swipe spinner is already
     * showing. hitServiceForHome clears it after this one use.
     */
    private Boolean isPullToRefresh = false;
    /**
     * True while a later page is loading. It makes onResponse append the rows and keep
     * totalPageCount unchanged.
     */
    private Boolean isPagination = false;
    /**
     * Inflated once and added as the list header, so every list position is one higher than its
     * index in the result.
     */
    private View headerView;
    /**
     * True when a charge code for an unfinished show is stored. It keeps the empty-state text from
     * covering the resume header.
     */
    private Boolean isHeader = false;
    private AssetResponseModel assetResponseModel;
    /**
     * Menu-tab reply. onClick turns a tab's tag index back into an entry of its result.
     */
    AssetMenuTabsModel assetMenuTabsModel;

    /**
     * Finds the views, sets up the header, adapter and listeners, and starts the menu and page-1
     * requests. bar and lin_empty_state are looked up before the requests are sent because the
     * reply handlers use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_home));

        new FirebaseTracker(activity).trackScreenView(getString(R.string.tab_home));
        new FirebaseTracker(activity).trackScreenEvent(getString(R.string.tab_home), "Visit");
        NexgTvApplication.getInstance().sendVisitEventToVizury(activity, getString(R.string.tab_home), "Visit");

        tabs = (HorizontalScrollView) mView.findViewById(R.id.tabs);

        lin_tabs=mView.findViewById(R.id.lin_tabs);
        // Inflated without a parent because addHeaderView below attaches it to the list.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_resume_on_home, null);
        fl_resume = headerView.findViewById(R.id.fl_resume);

        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        empty_state_text = mView.findViewById(R.id.empty_text);
        lin_empty_state = mView.findViewById(R.id.empty_state);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        swipeRefreshLayout.setOnRefreshListener(this);

        //set action bar u i's
        updateActionBarUI();
        // Offline, only the empty-state text is shown and neither the list nor the menu is
        // requested. A later pull-to-refresh requests only the content list, not the menu.
        if (AppUtils.isInternetOn(activity)) {
            bar.setVisibility(View.VISIBLE);
            hitMenuServiceForHome();
            hitServiceForHome();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        homeContentModel = new HomeContentModel();

        /*---- adding header for resume -------*/
        mlistView.addHeaderView(headerView);
        // The header is added before setAdapter, an order that older Android versions require for
        // ListView headers.
        adapter = new HomeOptionsItemsAdapter(activity, homeContentModel);
        mlistView.setAdapter(adapter);

        mView.findViewById(R.id.iv_quicky).setOnClickListener(this);

        //get user profile info
        String profileInfo = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // The cached profile is accepted when its error_code is 200 or 212. getString throws
        // JSONException on a missing key, so a profile without one of these keys stops at that key
        // and leaves the fields after it unchanged.
        if (profileInfo != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(profileInfo);
                String errorCode = jsonObject.getString("error_code");
                if (errorCode.equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin")) {
                        pin = jsonObject.getJSONObject("result").getString("pin");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Copies the clicked item's code, packs and id into MainActivity, then plays it or runs
        // the adult gate. A known age of 18 or more goes on to the PIN check, a lower age gets the
        // refusal dialog, and an unknown dob opens the date picker.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // position 0 is the resume header, list items start at 1
                if (activity instanceof MainActivity && position > 0) {
                    showModel = homeContentModel.getResult().get(position - 1);

                    ((MainActivity) activity).charge_code = showModel.code;
                    ((MainActivity) activity).packs = showModel.getPacks();
                    ((MainActivity) activity).asset_id = showModel._id;
                    ((MainActivity) activity).isResume = false;

                    ((MainActivity) activity).currentTab = "1";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                    // An is_adult that is null, or any value other than "yes" in any case, plays
                    // the item at once.
                    if (showModel.is_adult != null) {
                        if (showModel.is_adult.equalsIgnoreCase("yes")) {
                            if (dob != null && !dob.equalsIgnoreCase("")) {
                                // dob must start with a four-digit year or parseInt throws. Age
                                // counts whole years, so 18 is reached on the 18th birthday.
                                int age = AppUtils.ageInYears(dob);
                                if (age >= 18) {
                                    checkUserPinAvailable(showModel);

                                } else {
                                    ageValidationfailedDialog();
                                }
                            } else {

                                // With no dob on record the user is asked for one. Whether the
                                // item then plays depends on onDateSet and the code-3 reply.
                                setUSerDate(showModel);
                            }
                        } else {
                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                        }
                    } else {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int listSize = mlistView.getCount();
                // The next page is fetched only once scrolling stops with the last row visible and
                // pages remain.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ((mlistView.getLastVisiblePosition()) >= (listSize - 1)) {
                        if (currentPage < totalPageCount) {
                            if (currentPage < totalPageCount) {
                                // isPagination is set before the request so that onResponse
                                // appends this page instead of replacing the list.
                                currentPage += 1;
                                isPagination = true;
                                hitServiceForHome(currentPage);
                            }
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {

            }
        });

        return mView;
    }

    /**
     * Requests the menu tabs as request 10; the reply builds the tab strip and the activity's
     * menu. Nothing is sent when NetworkConnection reports no connection, and no empty state is
     * shown for that case here.
     */
    private void hitMenuServiceForHome() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            params.put("home", "1");
            params.put("mtype", "home");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);

            Map<String, String> headerParam = new HashMap<>();
            headerParam.put("appinventiv", "lorrilix");
            // Every request sends the stored session id as authorization. A content reply with
            // code 220 or 201 clears the preferences and returns to SplashActivity.
            headerParam.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headerParam, this, "Live_Tv_Menu", 10);
        }
    }

    /**
     * Loads page 1 and resets the paging state. onRefresh reaches it with isPullToRefresh already
     * set, and onCreateView calls it at start.
     */
    public void hitServiceForHome() {
        fl_resume.setVisibility(View.GONE);
        isPagination = false;
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        // Paging starts over, so the scroll listener counts up from page 1 again.
        currentPage = 1;
        isPullToRefresh = false;
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        // A stored language or genre longer than five characters after trimming marks the filter
        // as applied in the activity. For example, a six-character genre switches the filter on
        // even if the language is short.
        if (language.trim().length() > 5 || genre.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }

        params.put("genre", genre);
        params.put("language", language);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", limit + "");
        params.put("page_no", "1");

        Map<String, String> headerParam = new HashMap<>();
        headerParam.put("appinventiv", "lorrilix");
        headerParam.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerParam, this, "LiveTv", 1);
    }

    /**
     * Loads one later page with the same filters and limit. Unlike the no-argument form, it
     * neither hides the resume header nor shows the progress bar, and it leaves isPagination as
     * the scroll listener set it. The reply goes through the same code-1 branch.
     */
    private void hitServiceForHome(int CurrentPage) {

        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        if (language.trim().length() > 5 || genre.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }

        params.put("genre", genre);
        params.put("language", language);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", limit + "");
        params.put("page_no", CurrentPage + "");
        loadingMore = true;

        Map<String, String> headerParam = new HashMap<>();
        headerParam.put("appinventiv", "lorrilix");
        headerParam.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerParam, this, "LiveTv", 1);
    }

    /**
     * Handles the quick button and the menu tabs. A tab's tag holds its index into
     * assetMenuTabsModel.result, set when the code-10 reply built the strip.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_quicky:
                ((MainActivity) activity).loadQuickyFragment();
                break;
            case R.id.rl_tab:
                // The index is also stored in the activity as homeMenuFragmentPos before the tab's
                // model is passed on.
                int pos= (int) view.getTag();
                ((MainActivity) activity).homeMenuFragmentPos=pos;
                ((MainActivity) activity).loadHomeMenuFragment(assetMenuTabsModel.result.get(pos));
                break;
        }
    }

    /**
     * Sets the toolbar title once the host activity exists. setFragmentTitle applies the same
     * string.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_home_news));
        }
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_home_news));
        }
    }


    /*-----update actionbar UI for home section------*/
    private void updateActionBarUI() {
        // Hides the action-bar spinner, applies the home colours to the status bar and toolbar,
        // and shows the bottom tabs.
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).showBottomTab();
        }
    }

    /**
     * Branches on the request code: 1 for a content page, 3 for a profile update, 5 for the resume
     * asset, 10 for the menu tabs. Replies that arrive after the fragment is detached or while the
     * activity is finishing are dropped. After the branch, both the progress bar and the refresh
     * spinner are hidden.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                // The mapper is kept in a field because the code-5 branch reads it without
                // creating its own.
                objectMapper = new ObjectMapper();
                try {

                    lin_empty_state.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);

                    // This local shadows the field. this.homeContentModel is the list the adapter
                    // shows.
                    HomeContentModel homeContentModel = objectMapper.readValue(response, HomeContentModel.class);

                    if (homeContentModel.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        // Total pages are worked out from every page 1 (start, refresh, filter),
                        // from the server count and limit. Example: count 25, limit 10 gives
                        // 25 / 10 = 2 with 5 left over, so 3 pages; a count of 10 or less gives 1.
                        if (!isPagination) {

                            if (homeContentModel.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = homeContentModel.count / limit;
                                int remaining = homeContentModel.count % limit;

                                if (remaining > 0) {
                                    totalPageCount++;
                                }
                            }
                        }

                        fl_resume.setVisibility(View.GONE);
                        // Page 1 clears the old rows before adding the new ones. A later page is
                        // added after the rows already shown.
                        if (this.homeContentModel != null && !isPagination) {
                            if (this.homeContentModel.getResult().size() > 0) {
                                this.homeContentModel.getResult().clear();
                            }
                        }

                        this.homeContentModel.addDataToList(homeContentModel.getResult());
                        adapter.notifyDataSetChanged();

                        if (!AppSharedPrefrence.getString(activity, "charge_code").equalsIgnoreCase("")) {
                            // A stored charge code means there is an unfinished show. Its header
                            // is requested only when the activity is not on live TV, the code does
                            // not contain "LIV" and resumeProgress is above 0. isHeader is still
                            // set whenever a code is stored.
                            if (!((MainActivity) activity).isLiveTv && !AppSharedPrefrence.getString(activity, "charge_code").contains("LIV")) {
                                if (((MainActivity) activity).resumeProgress > 0)
                                    getVideoDataFromChargeCode(AppSharedPrefrence.getString(activity, "charge_code"));
                            }
                            isHeader = true;
                        } else {
                            isHeader = false;
                        }
                        if (this.homeContentModel.getResult().size() == 0 & !isHeader) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }

                    } else if (homeContentModel.getError_code() == 220 || homeContentModel.getError_code() == 201) {
                        // Codes 220 and 201 end the session: every preference is cleared,
                        // SplashActivity is started and this activity finishes.
                        AppSharedPrefrence.clearAllPrefs(activity);
                        startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    } else {
                        // Any other code keeps the rows already shown and shows the empty state
                        // only when there are none.
                        if (this.homeContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable reply is shown as a failed request.
                    onError(e.getMessage(), requestCode);
                }
            } else if (requestCode == 3) {
                // Reply to getDataForUpdateProfile, which is sent from onDateSet and from the Done
                // button of createNewPinDialog.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errorCode = jsonObject.getString("error_code");
                        // Only 200 is accepted here, while the cached read in onCreateView also
                        // takes 212; email is not refreshed here. Only an accepted reply is stored
                        // as the profile that the next onCreateView reads.
                        if (errorCode.equals("200")) {
                            // The raw reply replaces the cached profile, so the next onCreateView
                            // starts from these values.
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");
                                // Same age rule as the item click; under 18 nothing further
                                // happens.
                                if (!dob.equalsIgnoreCase("")) {
                                    int age = AppUtils.ageInYears(dob);
                                    if (age >= 18) {

                                        if (this.pin != null && !this.pin.trim().equalsIgnoreCase("")) {

                                            // With a PIN on the server, a PIN just created plays
                                            // at once. Otherwise the user confirms the stored PIN
                                            // for the item last clicked.
                                            if (isPinCreated) {//new pin

                                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                                            } else {
                                                confirmPinDialog(showModel);
                                            }

                                        } else {

                                            createNewPinDialog();
                                        }

                                    }
                                }

                            } else if (!dob.equalsIgnoreCase("") && AppUtils.ageInYears(dob) >= 18) {
                                // No PIN yet: only an adult is asked to create one.
                                createNewPinDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 5) {
                // Resume-asset reply. Only error_code 200 shows the header; any other code, or a
                // parse failure caught below, leaves it hidden.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.getInt("error_code");

                    if (errorCode == 200) {
                        isHeaderAdded = true;
                        // In this class the code-5 request is sent only from the code-1 branch,
                        // which has already created objectMapper.
                        assetResumeModel = objectMapper.readValue(response, AssetResponseModel.class);
                        fl_resume.setVisibility(View.VISIBLE);
                        showCurretShowUi(headerView);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestCode==10){
                // Builds one row per menu tab in lin_tabs, each tagged with its index for onClick.
                // The activity receives the same list through createMenu first.
                try {
                    objectMapper = new ObjectMapper();
                    assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel .class);
                    if (assetMenuTabsModel.error_code==200) {
                        lin_empty_state.setVisibility(View.GONE);
                        List<MenuTabModel> menuList = assetMenuTabsModel.result;

                        if (menuList.size() > 0) {
                            ((MainActivity) activity).createMenu(menuList);
                            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            for (int i = 0; i < menuList.size(); i++) {
                                // Inflated without a parent because addView below attaches the row
                                // to the strip.
                                View itemView = inflater.inflate(R.layout.row_tabs, null );
                                TextView tvTab=itemView.findViewById(R.id.tv_tab);
                                ImageView ivTab=itemView.findViewById(R.id.iv_tab);


                                try {
                                    // The icon is 25 dp square, converted to pixels. A null or
                                    // blank URL leaves the ImageView as inflated, and any
                                    // exception while building or loading the icon only skips the
                                    // icon, not the row.
                                    String url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 25),
                                            AppUtils.dpToPx(activity, 25), menuList.get(i).image_public_id_active);
                                    if (url != null && url.trim().length() > 0) {
                                        Picasso.with(activity).load(url).fit().placeholder(activity.getResources().getDrawable(R.drawable.icon_not_loaded_purple)).into(ivTab, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                               // Separators sit between tabs, so only the last tab hides its own.
                               View view=itemView.findViewById(R.id.seperator);
                                // The field is overwritten for each row and ends up holding the
                                // last tab. Each row's click target is still its own rl_tab view.
                                linTabs=itemView.findViewById(R.id.rl_tab);
                                if(i==menuList.size()-1)
                                    view.setVisibility(View.GONE);
                                else
                                    view.setVisibility(View.VISIBLE);
                                tvTab.setText(menuList.get(i).menu_name);
                                linTabs.setTag(i);
                                linTabs.setOnClickListener(this);
                                lin_tabs.addView(itemView);
                            }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only a failed content request shows the empty state, and only when no rows are on screen.
     * Failures of other requests just stop the spinners.
     */
    @Override
    public void onError(String message, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                if (homeContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No record found");
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /*code for displaying the current show on homefragment*/
    // get video data from charge code
    public void getVideoDataFromChargeCode(String chargeCode) {
        // Requests the asset behind a stored charge code as request 5. The shared params are
        // cleared, but the query itself uses a separate map that holds only charge_code.
        params.clear();

        HashMap<String, String> chargeCodeParams = new HashMap<>();
        chargeCodeParams.put("charge_code", chargeCode);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.GETVIDEOURL.path, chargeCodeParams, header, this, "home", 5);
    }

    //showing current running show with  resume bar
    private void showCurretShowUi(View headerView) {
        // Binds the resume header to assetResumeModel and wires the Resume and Mark watched
        // actions. The views are looked up on each call.
        AssetModel asset = assetResumeModel.assetData;
        this.showProgress = headerView.findViewById(R.id.progressBar);
        thumbnailProgressBar = headerView.findViewById(R.id.pb_thumbnail);
        tvStartTime =  headerView.findViewById(R.id.tv_start_time);
        tvEndTime = headerView.findViewById(R.id.tv_end_time);
        this.tv_title =  headerView.findViewById(R.id.tv_title);
        this.tv_marked_watched =  headerView.findViewById(R.id.tv_marked_watch);
        this.channelLogo =  headerView.findViewById(R.id.iv_channel_logo);
        this.thumbnailIV =  headerView.findViewById(R.id.thumbnail);
        bt_resume =  headerView.findViewById(R.id.button);
        ImageLoader iL = NexgTvApplication.getInstance().getImageLoader();
        // Percent watched. The product with 100 is taken before dividing so integer division does
        // not drop to 0 early. Example: resumeProgress 30000 against a duration of 120000 gives 25.
        showProgress.setProgress((((MainActivity) activity).resumeProgress * 100) / AppUtils.getShowPassedDurationInMilliSeconds(asset.hours, asset.min, asset.sec));
        tvStartTime.setText("00:00");
        // The end time joins hours, minutes and seconds as stored, with colons between them; no
        // padding is added here.
        tvEndTime.setText(asset.hours + ":" + asset.min + ":" + asset.sec);
        tv_title.setText(asset.name);

        // Loads the thumbnail through the shared image loader. The spinner is hidden once a bitmap
        // arrives or the load fails, and an immediate reply without a bitmap leaves it showing
        // until a later callback.
        iL.get(asset.image, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    thumbnailIV.setImageBitmap(response.getBitmap());
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Marks playback as a resume and points the activity at this asset before asking it for
        // the video URL.
        bt_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.isResume = true;
                mainActivity.charge_code = asset.code;
                mainActivity.asset_id = asset._id;
                ((MainActivity) activity).getVideoUrlFromChargeCode();
            }
        });

        // Forgets the unfinished show in the activity and in preferences, so the next content
        // reply finds no charge code and requests no header.
        tv_marked_watched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).resumeModel = null;
                ((MainActivity) activity).resumeProgress = 0;
                ((MainActivity) activity).charge_code = "";
                ((MainActivity) activity).isResume = false;
                AppSharedPrefrence.putString(activity, "charge_code", "");
                AppSharedPrefrence.putCount(activity, "resumeProgress", 0);
                fl_resume.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Opens the date picker preset to today, with today as the latest date that can be chosen. The
     * choice arrives in onDateSet.
     */
    private void setUSerDate(HomeModel model) {

        final Calendar calendar = Calendar.getInstance();
        AgeConfirmationDialog datePickerDialog = AgeConfirmationDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
        datePickerDialog.setMaxDate(calendar);

    }


    /**
     * A non-empty stored PIN must be confirmed. With no PIN, the user is asked to create one.
     */
    private void checkUserPinAvailable(HomeModel showModel) {

        if (pin != null && !pin.equalsIgnoreCase("")) {

            confirmPinDialog(showModel);

        } else {

            createNewPinDialog();//create new pin
        }


    }

    /**
     * Refusal dialog for users under 18. Its OK button only dismisses it and nothing plays.
     */
    private void ageValidationfailedDialog() {

        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView ok_button = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age_failed_dialog.cancel();

            }
        });
        age_failed_dialog.show();

    }

    //create new pin dialog
    private void createNewPinDialog() {

        // Both fields must hold exactly four characters and match, compared ignoring case, before
        // the PIN is sent through getDataForUpdateProfile. Skip closes the dialog without saving
        // anything.
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);

        TextView done_button = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView skip_button = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);

        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {

                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {

                        // Set before the request so that the code-3 reply starts playback instead
                        // of asking for the PIN that was just created.
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();

                    } else {

                        AppUtils.showToast(activity, "PIN not matched");
                    }

                } else {

                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }

            }
        });

        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();

    }

    /**
     * Compares a four-character entry with the stored pin, ignoring case. On a match it starts
     * playback for the item already stored in the MainActivity fields and closes; a mismatch
     * leaves the dialog open with a toast.
     */
    private void confirmPinDialog(final HomeModel showModel) {

        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView done_button = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView cancel_button = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);


        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (et_confirm_pin.getText().toString().length() == 4) {

                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {

                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }

            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();

    }

    /**
     * Posts the known profile fields as request 3, adding the PIN when one is given and leaving
     * out null values. The shared params are cleared first, so only these keys are sent.
     */
    private void getDataForUpdateProfile(String pin) {
        bar.setVisibility(View.VISIBLE);
        params.clear();
        if (pin != null) {
            params.put("pin", pin);
        }
        if (name != null) {
            params.put("first_name", name);
        }
        if (dob != null) {
            params.put("dob", dob);
        }
        if (email != null) {
            params.put("email", email);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, headers, this, "ProfileActivity", 3);
    }

    /**
     * Shows the swipe spinner and reloads page 1. isPullToRefresh keeps the centre progress bar
     * hidden during the reload.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;
        isPagination = false;
        hitServiceForHome();
    }


    /**
     * Only the date parts are used; hourOfDay, minute and seconds are ignored.
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int seconds) {

        // Stored as "year month day" with the month made 1-based, so monthOfYear 0 becomes 1. The
        // string starts with the four-digit year that ageInYears reads back.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        // The profile update below runs whether or not this check fails; the under-18 dialog is
        // only shown on top. Its reply (code 3) repeats the age check before any PIN step.
        if (AppUtils.ageInYears(dob) < 18) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }

    /**
     * Wraps text in an HTML font tag, for example "Hi" with "#fff" gives <font
     * color=#fff>Hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }
}

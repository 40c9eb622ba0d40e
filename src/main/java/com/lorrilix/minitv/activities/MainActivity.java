/*
 * Hosts three tab screens and at most one Home menu screen in one container, and drives filtering
 * and playback for them. Tab screens are added once, tagged "tab0" to "tab2", and switched by hide
 * and show so their state survives. A menu screen is added on the back stack above the hidden tab,
 * and the back-stack listener gives the toolbar back to the tab when it is popped. Filter edits go
 * through FilterActivity and come back as a reload of the screen shown. Playback needs charge_code
 * set before getVideoUrlFromChargeCode; the reply starts a player, whose returned position is kept
 * for resuming.
 */
package com.lorrilix.minitv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.minitv.R;
import com.lorrilix.minitv.fragments.HomeFragment;
import com.lorrilix.minitv.fragments.HomeMenuFragment;
import com.lorrilix.minitv.fragments.InfoFragment;
import com.lorrilix.minitv.fragments.MoviesContainerFragment;
import com.lorrilix.minitv.fragments.VODContainerFragment;
import com.lorrilix.minitv.interfaces.ApiResponseListener;
import com.lorrilix.minitv.models.AssetResponseModel;
import com.lorrilix.minitv.models.MenuTabModel;
import com.lorrilix.minitv.utils.ApiCall;
import com.lorrilix.minitv.utils.ApiConstants;
import com.lorrilix.minitv.utils.AppSharedPrefrence;
import com.lorrilix.minitv.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: a toolbar with the screen's title and filter, the drawer of Home menu entries,
 * and the bottom tabs Home, Movies and VOD, whose screens are kept and switched by show and hide.
 * A Home menu screen opens above them until Back. It also plays: it asks for the stream of
 * charge_code, shows the asset's info and hands the stream to a video player.
 */
public class MainActivity extends AppCompatActivity implements ApiResponseListener {

    /**
     * Request codes that let onActivityResult tell a returning filter from a returning player.
     */
    private static final int REQUEST_FILTER = 1;
    private static final int REQUEST_PLAYER = 2;
    /** The extra in which a video player takes and gives back the position, in milliseconds. */
    public static final String EXTRA_POSITION = "position";
    /**
     * Parallel arrays indexed by tab position (0 Home, 1 Movies, 2 VOD), in the same order as
     * tabFragments.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_movies, R.id.tab_vod};
    private static final int[] TAB_COLORS = {R.color.tab_home, R.color.tab_movies, R.color.tab_vod};

    /** What the next getVideoUrlFromChargeCode plays. */
    public String charge_code = "";
    public List<String> packs;
    public String asset_id;
    /** Whether the player starts at resumeProgress. */
    public boolean isResume;
    public String currentTab;
    public ImageView iv_clicked_image;
    public int homeMenuFragmentPos;
    public boolean isLiveTv;
    /** Where the last show stopped, in milliseconds. */
    public int resumeProgress;
    /** The reply for the show played last. */
    public AssetResponseModel resumeModel;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;

    /**
     * Built with the activity. After a restore, onCreate swaps in the instances the fragment
     * manager recreated.
     */
    private final Fragment[] tabFragments = {new HomeFragment(), new MoviesContainerFragment(), new VODContainerFragment()};
    /**
     * Index into tabFragments of the tab under any menu screen. It is 0 on a first start, so Home
     * opens first.
     */
    private int shownTab;
    /**
     * Non-null only while a Home menu screen is open on the back stack.
     */
    private HomeMenuFragment homeMenuFragment;
    private Spinner spinner;
    private TextView filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        spinner = findViewById(R.id.spinner);
        filter = findViewById(R.id.tv_filter);
        // The last saved stop position, so a resume still works after the app restarts.
        resumeProgress = AppSharedPrefrence.getCount(this, "resumeProgress");
        findViewById(R.id.tv_menu).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        filter.setOnClickListener(view -> openFilter());
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(view -> selectTab(tab));
        }
        // Back from a Home menu screen shows the tab below it again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // The count drops to 0 when the menu screen is popped, either by Back or by
            // showHomeMenu replacing it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                homeMenuFragment = null;
                restoreTab();
            }
        });
        if (savedInstanceState != null) {
            // The fragment manager brings the screens back; the fields point at them again.
            for (int i = 0; i < tabFragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (restored != null) {
                    tabFragments[i] = restored;
                }
            }
            // Only showHomeMenu adds a fragment under the tag "menu"; this is null when no menu
            // screen was open.
            homeMenuFragment = (HomeMenuFragment) getSupportFragmentManager().findFragmentByTag("menu");
            shownTab = savedInstanceState.getInt("shownTab");
        }
        // With a menu screen restored, the tab stays hidden, and its toolbar is set up only when
        // the menu is popped.
        if (homeMenuFragment == null) {
            selectTab(shownTab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shownTab", shownTab);
    }

    private void selectTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding every added tab first leaves exactly one visible, whichever was shown before.
        for (Fragment fragment : tabFragments) {
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = tabFragments[tab];
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The tag lets onCreate find this instance again after the activity is recreated.
            transaction.add(R.id.container, fragment, "tab" + tab);
        }
        // commitNow, not commit, so isAdded and the hidden state are current when restoreTab or
        // the next selectTab runs.
        transaction.commitNow();
        shownTab = tab;
        restoreTab();
    }

    /** Gives the toolbar and the bottom tabs back to the tab's screen. */
    private void restoreTab() {
        Fragment fragment = tabFragments[shownTab];
        // Each tab takes its color from TAB_COLORS; for example, tab 1 uses R.color.tab_movies.
        toolbar.setBackgroundColor(getResources().getColor(TAB_COLORS[shownTab]));
        showBottomTab();
        // Shown by default; the Movies and VOD screens then decide whether to hide it.
        filterIcon(true);
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof MoviesContainerFragment) {
            ((MoviesContainerFragment) fragment).setFragmentTitle();
            ((MoviesContainerFragment) fragment).hideFilterIcon();
        } else {
            ((VODContainerFragment) fragment).setFragmentTitle();
            ((VODContainerFragment) fragment).hideFilterIcon();
        }
    }

    private Fragment shownScreen() {
        // The menu screen covers the tab, so it wins when both exist.
        return homeMenuFragment != null ? homeMenuFragment : tabFragments[shownTab];
    }

    /** The prefix under which a screen's language and genre filter is stored. */
    public String filterKey(Fragment screen) {
        if (screen instanceof HomeFragment) {
            return "home";
        } else if (screen instanceof MoviesContainerFragment) {
            return "movie";
        } else if (screen instanceof VODContainerFragment) {
            return "vod";
        }
        // Any other screen is a Home menu screen, keyed by its menu_name argument. For example, a
        // menu named "Kids" stores its languages under "Kidslanguage".
        return screen.getArguments().getString("menu_name");
    }

    private void openFilter() {
        Fragment screen = shownScreen();
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra(FilterActivity.EXTRA_FROM_HOME, screen instanceof HomeFragment);
        // A menu screen passes its content_type as the asset type; a tab passes its key, for
        // example "movie".
        intent.putExtra(FilterActivity.EXTRA_ASSET_TYPE, screen == homeMenuFragment ? screen.getArguments().getString("content_type") : filterKey(screen));
        intent.putExtra(FilterActivity.EXTRA_KEY, filterKey(screen));
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, which Apply sends, triggers a reload; leaving the filter by Back changes
        // nothing.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            Fragment screen = shownScreen();
            if (screen instanceof HomeFragment) {
                ((HomeFragment) screen).hitServiceForHome();
            } else if (screen instanceof MoviesContainerFragment) {
                ((MoviesContainerFragment) screen).hitMoviesFilterService();
            } else if (screen instanceof VODContainerFragment) {
                ((VODContainerFragment) screen).hitVodFilterService();
            } else {
                ((HomeMenuFragment) screen).hitExclusiveFilterService();
            }
        } else if (requestCode == REQUEST_PLAYER && data != null) {
            // A player that returns no position leaves the previous value, which is saved either
            // way.
            resumeProgress = data.getIntExtra(EXTRA_POSITION, resumeProgress);
            AppSharedPrefrence.putCount(this, "resumeProgress", resumeProgress);
        }
    }

    public void setScreenTitle(String title) {
        ((TextView) findViewById(R.id.tv_screen_title)).setText(title);
    }

    public Spinner getSpinnnerInActionBar() {
        return spinner;
    }

    public void hideScreenDropdown() {
        spinner.setVisibility(View.GONE);
    }

    public void showActionBarMenus() {
        findViewById(R.id.action_menus).setVisibility(View.VISIBLE);
    }

    public void filterIcon(boolean show) {
        filter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Marks the filter icon while a filter narrows the screen shown. */
    public void isFilterApplied(boolean applied) {
        filter.setSelected(applied);
    }

    public void showBottomTab() {
        findViewById(R.id.bottom_tabs).setVisibility(View.VISIBLE);
    }

    public void hideBottomTab() {
        findViewById(R.id.bottom_tabs).setVisibility(View.GONE);
    }

    /** Fills the drawer with the Home menu entries; a tap opens the entry's screen. */
    public void createMenu(final List<MenuTabModel> menuList) {
        // Names are listed in menuList order, so a tapped row's position indexes menuList
        // directly.
        List<String> names = new ArrayList<>();
        for (MenuTabModel tab : menuList) {
            names.add(tab.menu_name);
        }
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            loadHomeMenuFragment(menuList.get(position));
        });
    }

    public void loadHomeMenuFragment(MenuTabModel tab) {
        showHomeMenu(tab.content_type, tab.menu_name);
    }

    public void loadQuickyFragment() {
        showHomeMenu("quicky", getString(R.string.quicky));
    }

    /** Opens a Home menu screen above the tab shown, in place of one already open. */
    private void showHomeMenu(String contentType, String menuName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops any menu screen already open, which also runs the back-stack listener, so at most
        // one menu screen is stacked.
        fragmentManager.popBackStackImmediate();
        homeMenuFragment = new HomeMenuFragment(contentType, menuName);
        // The tab is hidden, not removed, so popping this entry shows it again with its state
        // intact.
        fragmentManager.beginTransaction().hide(tabFragments[shownTab]).add(R.id.container, homeMenuFragment, "menu").addToBackStack(null).commit();
    }

    /** Asks for the stream of charge_code; the reply plays it. */
    public void getVideoUrlFromChargeCode() {
        Map<String, String> params = new HashMap<>();
        // The value the caller set just before this call; it is an empty string if none has been
        // set yet.
        params.put("charge_code", charge_code);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // The session ID saved in preferences is sent as the authorization header.
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.GETVIDEOURL.path, params, headers, this, "Video_Url", 1);
    }

    @Override
    public void onResponse(String response, int code) {
        try {
            AssetResponseModel reply = new ObjectMapper().readValue(response, AssetResponseModel.class);
            // Any error_code other than 200 shows the server's message and starts nothing.
            if (reply.error_code != 200) {
                AppUtils.showToast(this, reply.error_message);
                return;
            }
            resumeModel = reply;
            // Saved so the code of the last asset played outlasts the activity.
            AppSharedPrefrence.putString(this, "charge_code", charge_code);
            findViewById(R.id.info_container).setVisibility(View.VISIBLE);
            // replace keeps at most one info screen in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.info_container, new InfoFragment(reply.assetData)).commit();
            Intent player = new Intent(Intent.ACTION_VIEW);
            player.setDataAndType(Uri.parse(reply.url), "video/*");
            // Only a resume passes the start position. TabItemsFragment sets isResume to false, so
            // its plays start at the beginning.
            if (isResume) {
                player.putExtra(EXTRA_POSITION, resumeProgress);
            }
            // Started for a result so that the player's stop position comes back in
            // onActivityResult.
            startActivityForResult(player, REQUEST_PLAYER);
        } catch (IOException e) {
            // A reply that is not valid JSON for AssetResponseModel shows the parser's message
            // instead.
            AppUtils.showToast(this, e.getMessage());
        }
    }

    @Override
    public void onError(String message, int code) {
        AppUtils.showToast(this, message);
    }
}
